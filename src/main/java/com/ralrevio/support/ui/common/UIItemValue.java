/*
 * Shows a bare value and its unit of measure with no title. inflateContent attaches the value
 * layout to this view and stores the two TextViews. getValueTextView and
 * getValueUnitMeasureTextView return them to the superclass, and they are null before inflation.
 * Instances of this class sit inside UILineGraphTooltip, which sets their text.
 */
package com.ralrevio.support.ui.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ralrevio.support.ui.R;

/**
 * A list item view containing two TextViews, one showing a value and the other its unit of measure.
 */
public class UIItemValue extends UIItemBase {

    public UIItemValue(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public UIItemValue(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIItemValue(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Both fields stay null until inflateContent runs, or if the layout lacks the id.
     */
    @Nullable private TextView valueTextView;
    @Nullable private TextView unitOfMeasureTextView;

    @Override
    protected @Nullable TextView getValueTextView() {
        return valueTextView;
    }

    @Override
    protected @Nullable TextView getValueUnitMeasureTextView() {
        return unitOfMeasureTextView;
    }

    @Override
    protected void inflateContent(@NonNull Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        assert (inflater != null);
        // Attaching to this view lets the ids below resolve inside this item.
        inflater.inflate(R.layout.uiitem_value, this, true);
        
        valueTextView = (TextView) findViewById(R.id.uii_value_value);
        unitOfMeasureTextView = (TextView) findViewById(R.id.uii_value_unit_measure);
    }
}
