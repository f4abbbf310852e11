/*
 * Shows a title together with a Spinner and hands both to UIItemBase through getter overrides, the
 * spinner through the public getSpinner. Both fields are set only in inflateContent, so the
 * getters return null until it has run.
 */
package com.ralrevio.support.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UIItemVerticalDropdown extends UIItemBase {

    private Spinner spinner;
    private TextView titleTextView;

    public UIItemVerticalDropdown(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    @Override
    protected void inflateContent(@NonNull Context context) {
        // Inflated straight into this view, so the two lookups below find the title and spinner
        // among its children.
        LayoutInflater.from(context).inflate(com.ralrevio.support.ui.R.layout.ui_item_vertical_dropdown, this, true);

        titleTextView = findViewById(com.ralrevio.support.ui.R.id.ui_item_vertical_dropdown_title);
        spinner = findViewById(com.ralrevio.support.ui.R.id.ui_item_vertical_dropdown_spinner);
    }

    public UIItemVerticalDropdown(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIItemVerticalDropdown(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Public, so callers can reach the spinner to set its adapter and selection; it is null before
     * inflateContent has run.
     */
    @Override
    @Nullable
    public Spinner getSpinner() {
        return spinner;
    }
    @Override
    @Nullable
    protected TextView getTitleTextView() {
        return titleTextView;
    }
}
