/*
 * Builds a row with a title, a second line, a Switch, an image button and a highlight view by
 * inflating a fixed layout into itself. The five views go to UIItemBase through overridden
 * getters. The button is exposed through the action2 hook, not the plain action hook.
 * disableSwitch turns off the switch. Each constructor forwards to the inherited init.
 */
package com.ralrevio.support.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.support.ui.R;

public class UIItemSwitchLine2 extends UIItemBase {

    private ImageButton actionImageButton;
    private TextView line2TextView;
    private Switch switchView;
    private View highlightView;
    private TextView titleTextView;

    /**
     * A row created in code passes null attributes and a zero default style attribute to init.
     */
    public UIItemSwitchLine2(@NonNull Context context) {
        // Required for code usage
        // non-view inflation
        super(context);
        init(context, null, 0);
    }

    /**
     * Only disables the switch and leaves its checked state as it is. The null check makes the
     * call do nothing before inflation or when the layout lacks the switch ID.
     */
    public void disableSwitch() {
        if (switchView != null) {
            switchView.setEnabled(false);
        }
    }

    @Override
    protected void inflateContent(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.ui_item_switch_line2, this, true);

        titleTextView = findViewById(R.id.ui_item_switch_line2_title);
        line2TextView = findViewById(R.id.ui_item_switch_line2_line2);
        switchView = findViewById(R.id.ui_item_switch_line2_switch);
        // The button is found through the action2 ID and returned from getAction2ImageButton, so
        // the base class gets it through that hook and getActionImageButton is not overridden
        // here.
        actionImageButton = findViewById(R.id.ui_item_switch_line2_action2);
        // The highlight view is handed to UIItemBase only through getHighlightView.
        highlightView = findViewById(R.id.ui_item_switch_line2_highlight);
    }

    public UIItemSwitchLine2(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Required for XML usage
        // view inflation
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIItemSwitchLine2(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @Nullable
    @Override
    protected ImageButton getAction2ImageButton() {
        return actionImageButton;
    }

    @Nullable
    @Override
    protected View getHighlightView() {
        return highlightView;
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
