/*
 * Builds a row with a title, a second text line, an image button and a Switch by inflating a fixed
 * layout into itself. The four views are exposed to UIItemBase through overridden getters. The
 * class also lets callers fade the button. Each constructor forwards to the inherited init. Fields
 * stay null until inflateContent runs, so the getters, and the alpha setter, see null before then.
 */
package com.ralrevio.support.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.support.ui.R;

public class UIItemActionSwitchLine2 extends UIItemBase {

    private ImageButton actionImageButton;
    private TextView line2TextView;
    private Switch switchView;
    private TextView titleTextView;

    public UIItemActionSwitchLine2(@NonNull Context context) {
        // Required for code usage
        // non-view inflation
        super(context);
        init(context, null, 0);
    }

    @Override
    protected void inflateContent(@NonNull Context context) {
        // attachToRoot is true, so the inflated views become children of this row and findViewById
        // can search them.
        LayoutInflater.from(context).inflate(R.layout.ui_item_action_switch_line2, this, true);

        titleTextView = findViewById(R.id.ui_item_action_switch_line2_title);
        line2TextView = findViewById(R.id.ui_item_action_switch_line2_line2);
        actionImageButton = findViewById(R.id.ui_item_action_switch_line2_action);
        switchView = findViewById(R.id.ui_item_action_switch_line2_switch);
    }

    /**
     * View alpha runs from 0, fully transparent, to 1, opaque. For example, 0.4 draws the button
     * at 40 percent opacity. Changing alpha does not change whether the button is enabled or
     * clickable.
     */
    public void setActionImageButtonAlpha(@FloatRange(from = 0.0, to = 1.0) float alpha) {
        // Before inflateContent has run, or when the layout lacks the button ID, the field is null
        // and the call does nothing.
        if (actionImageButton != null) {
            actionImageButton.setAlpha(alpha);
        }
    }

    public UIItemActionSwitchLine2(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Required for XML usage
        // view inflation
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIItemActionSwitchLine2(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @Nullable
    @Override
    protected ImageButton getActionImageButton() {
        return actionImageButton;
    }

    @Nullable
    @Override
    protected TextView getLine2TextView() {
        return line2TextView;
    }

    @Nullable
    @Override
    protected Switch getSwitch() {
        return switchView;
    }

    @Nullable
    @Override
    protected TextView getTitleTextView() {
        return titleTextView;
    }
}
