/*
 * Builds a row with a title, an image button and a Switch by inflating a fixed layout into itself.
 * It exposes those views to UIItemBase through overridden getters. Each constructor forwards its
 * arguments to the inherited init. The fields stay null until inflateContent assigns them, so each
 * getter returns null before inflation.
 */
package com.ralrevio.support.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.support.ui.R;

public class UIItemActionSwitch extends UIItemBase {

    private ImageButton actionImageButton;
    private Switch switchView;
    private TextView titleTextView;

    /**
     * A row created in code passes null attributes and a zero default style attribute to init.
     */
    public UIItemActionSwitch(@NonNull Context context) {
        // Required for code usage
        // non-view inflation
        super(context);
        init(context, null, 0);
    }

    @Override
    protected void inflateContent(@NonNull Context context) {
        // The layout is attached to this row, so the switch and button become its children and
        // findViewById can find them.
        LayoutInflater.from(context).inflate(R.layout.ui_item_action_switch, this, true);

        titleTextView = findViewById(R.id.ui_item_action_switch_title);
        actionImageButton = findViewById(R.id.ui_item_action_switch_action);
        // The switch is handed out only through getSwitch, which overrides a hook of UIItemBase.
        switchView = findViewById(R.id.ui_item_action_switch_switch);
    }

    public UIItemActionSwitch(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Required for XML usage
        // view inflation
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIItemActionSwitch(@NonNull Context context, @Nullable AttributeSet attrs,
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
    protected Switch getSwitch() {
        return switchView;
    }

    @Nullable
    @Override
    protected TextView getTitleTextView() {
        return titleTextView;
    }
}
