package com.ralrevio.support.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.support.ui.R;

/**
 * Builds a row with a title, a Spinner, a second line, an editable value and a detail text by
 * inflating a fixed layout into itself. It exposes those views to UIItemBase through overridden
 * getters. The value field is an EditText returned as a TextView. setValueDetailHidden shows or
 * hides the value and detail as a pair. Each constructor forwards to the inherited init.
 */
public class UIItemDropdown extends UIItemBase {

    private TextView detailTextView;
    private TextView line2TextView;
    private Spinner spinner;
    private TextView titleTextView;
    private EditText valueEditText;

    /**
     * A row created in code passes null attributes and a zero default style attribute to init.
     */
    public UIItemDropdown(@NonNull Context context) {
        // Required for code usage
        // non-view inflation
        super(context);
        init(context, null, 0);
    }

    /**
     * Both views are used without a null check, so call this only after inflateContent has
     * assigned them and only with a layout that holds both IDs.
     */
    public void setValueDetailHidden(boolean valueDetailHidden) {
        if (valueDetailHidden) {
            // GONE, unlike INVISIBLE, also frees the space the views took up, so the layout can
            // shift the other views.
            valueEditText.setVisibility(GONE);
            detailTextView.setVisibility(GONE);
        } else {
            valueEditText.setVisibility(VISIBLE);
            detailTextView.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void inflateContent(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.ui_item_dropdown, this, true);

        titleTextView = findViewById(R.id.ui_item_dropdown_title);
        spinner = findViewById(R.id.ui_item_dropdown_spinner);
        line2TextView = findViewById(R.id.ui_item_dropdown_line2);
        valueEditText = findViewById(R.id.ui_item_dropdown_value);
        detailTextView = findViewById(R.id.ui_item_dropdown_detail);
    }

    public UIItemDropdown(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Required for XML usage
        // view inflation
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIItemDropdown(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @Nullable
    @Override
    protected TextView getDetailTextView() {
        return detailTextView;
    }

    @Nullable
    @Override
    protected TextView getLine2TextView() {
        return line2TextView;
    }

    @Nullable
    @Override
    public Spinner getSpinner() {
        return spinner;
    }

    @Nullable
    @Override
    protected TextView getTitleTextView() {
        return titleTextView;
    }

    @Nullable
    @Override
    protected TextView getValueTextView() {
        return valueEditText;
    }
}
