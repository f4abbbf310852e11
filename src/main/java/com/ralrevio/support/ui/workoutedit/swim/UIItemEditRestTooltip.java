/*
 * Inflates the rest tooltip layout and offers the same three-value, three-header interface as the
 * trim graph tooltip, using the trim_tooltip ids inside its own layout. Every constructor calls
 * initViews to look up the six child views once. setValues then writes the values and units, and
 * each header setter replaces one header's text.
 */
package com.ralrevio.support.ui.workoutedit.swim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralrevio.support.ui.R;
import com.ralrevio.support.ui.common.UIItemValue;

/**
 * Presents three values of data with matching headers.
 */
public class UIItemEditRestTooltip extends ConstraintLayout {

    /**
     * Set only by initViews; the header setters dereference them, so the layout must provide every
     * header id.
     */
    private TextView startHeaderView, durationHeaderView, endHeaderView;
    private UIItemValue firstValue, secondValue, thirdValue;

    public UIItemEditRestTooltip(@NonNull Context context) {
        super(context);
        initViews(context, null, 0);
    }

    public UIItemEditRestTooltip(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public UIItemEditRestTooltip(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    protected void initViews(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.ui_item_edit_rest_tooltip, this, true);
        // These ids have the same names as in the trim graph tooltip's layout, so this layout must
        // keep exactly these ids for the lookups to succeed.
        firstValue = findViewById(R.id.trim_tooltip_value_first);
        secondValue = findViewById(R.id.trim_tooltip_value_second);
        thirdValue = findViewById(R.id.trim_tooltip_value_third);
        startHeaderView = findViewById(R.id.trim_tooltip_start_header);
        endHeaderView = findViewById(R.id.trim_tooltip_end_header);
        durationHeaderView = findViewById(R.id.trim_tooltip_duration_header);
    }

    /**
     * Set all the Tooltip values and units.
     */
    public void setValues(@NonNull String firstV, @NonNull String secondV, @NonNull String thirdV,
                          @NonNull String unitFirstV, @NonNull String unitThirdV) {
        // The checks come before any write, so the three values and units are set all together or
        // not at all.
        if (firstValue == null) { return; }
        if (secondValue == null) { return; }
        if (thirdValue == null) { return; }

        firstValue.setValue(firstV, false);
        firstValue.setUnit(unitFirstV, false);

        secondValue.setValue(secondV, false);
        // unitFirstV serves both the first and second values; for example, units "m" and "s" give
        // first m, second m and third s.
        secondValue.setUnit(unitFirstV, false);

        thirdValue.setValue(thirdV, false);
        thirdValue.setUnit(unitThirdV, false);
    }

    // Header texts: start, end, duration
    public void setStartHeaderText(String headerText) {
        // Changes only the start header; the end and duration headers have their own calls and can
        // be set in any order.
        startHeaderView.setText(headerText);
    }

    public void setEndHeaderText(String headerText) {
        endHeaderView.setText(headerText);
    }

    public void setDurationHeaderText(String headerText) {
        durationHeaderView.setText(headerText);
    }

}
