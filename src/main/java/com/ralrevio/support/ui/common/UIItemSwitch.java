/*
 * Shows a row with a title and an android.widget.Switch. inflateContent attaches the switch layout
 * to this view and keeps both widgets, and the overridden getters hand them to the superclass.
 * Each constructor calls init after super with the same attributes.
 */
package com.ralrevio.support.ui.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Switch;
import android.widget.TextView;

import com.ralrevio.support.ui.R;

/**
 * A list item view containing a single line of text and a {@link android.widget.Switch}.
 */
public class UIItemSwitch extends UIItemBase {

    public UIItemSwitch(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public UIItemSwitch(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIItemSwitch(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private TextView titleTextView;
    /**
     * Null until inflateContent has found the switch id.
     */
    private Switch toggleSwitch;

    @Override
    protected @Nullable TextView getTitleTextView() {
        return titleTextView;
    }

    @Override
    protected @Nullable Switch getSwitch() {
        // Returns a null Switch before inflation, so callers of the getter must allow for that.
        return toggleSwitch;
    }

    @Override
    protected void inflateContent(@NonNull Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        assert (inflater != null);
        // The layout is attached to this view, so both ids below are searched among its children.
        inflater.inflate(R.layout.uiitem_switch, this, true);
        
        titleTextView = (TextView) findViewById(R.id.uii_s_title);
        // The cast requires the layout's view with this id to be an android.widget.Switch.
        toggleSwitch = (Switch) findViewById(R.id.uii_s_switch);
    }
}
