/*
 * Shows a row with a title and a value plus unit pair. inflateContent attaches the layout to this
 * view and stores three TextViews. The three overridden getters expose the title, the value and
 * the unit view, so a superclass that asks for those views gets real ones rather than null. Each
 * constructor runs init after the superclass constructor with the same attributes.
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
 * A list item view showing a title and a value + unit pair.
 */
public class UIItemSimpleLine2 extends UIItemBase {

    public UIItemSimpleLine2(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public UIItemSimpleLine2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIItemSimpleLine2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * All three fields are marked nullable, because they stay null until inflateContent runs or if
     * an id is missing from the layout.
     */
    @Nullable private TextView titleTextView;
    @Nullable private TextView valueTextView;
    @Nullable private TextView unitOfMeasureTextView;

    @Override
    protected @Nullable TextView getValueTextView() {
        return valueTextView;
    }

    @Override
    protected @Nullable TextView getTitleTextView() {
        return titleTextView;
    }

    @Override
    protected @Nullable TextView getValueUnitMeasureTextView() {
        // Returns the unit TextView under the base class's value-unit getter name.
        return unitOfMeasureTextView;
    }

    @Override
    protected void inflateContent(@NonNull Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        assert (inflater != null);
        // attachToRoot is true, so the inflated views become this row's children and the three
        // lookups below search them.
        inflater.inflate(R.layout.uiitem_simpleline2, this, true);
        
        titleTextView = (TextView) findViewById(R.id.uii_sl2_title);
        valueTextView = (TextView) findViewById(R.id.uii_sl2_value);
        unitOfMeasureTextView = (TextView) findViewById(R.id.uii_sl2_unit_of_measure);
    }
}
