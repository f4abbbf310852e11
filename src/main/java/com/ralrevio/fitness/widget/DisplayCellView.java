package com.ralrevio.fitness.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevio.fitness.R;

import me.grantland.widget.AutofitTextView;

/**
 * Displays an equal size single value (DISPLAY CELL).
 * The cell contains a title, value and units.
 * <p>The value may contain an alphabetic string.
 */
public class DisplayCellView extends RelativeLayout {

    private TextView titleView;
    private TextView unitsView;
    private AutofitTextView valueView;

    private String title;
    private String units;
    private String value;
    private boolean showUnits;

    public DisplayCellView(Context context) {
        super(context);
        init(null, 0);
    }

    public DisplayCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public DisplayCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        initLayout(attrs, defStyle, R.layout.display_cell_view);
    }

    /**
     * The layout given must contain dcv_title as a TextView, dcv_main as an AutofitTextView and
     * dcv_units as a TextView.
     */
    protected void initLayout(AttributeSet attrs, int defStyle, int resourceId) {
        LayoutInflater.from(getContext()).inflate(resourceId, this, true);

        titleView = findViewById(R.id.dcv_title);
        valueView = findViewById(R.id.dcv_main);
        unitsView = findViewById(R.id.dcv_units);

        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.DisplayCellView, defStyle, 0);

        title = a.getString(R.styleable.DisplayCellView_dcv_title);
        value = a.getString(R.styleable.DisplayCellView_dcv_value);
        units = a.getString(R.styleable.DisplayCellView_dcv_units);
        showUnits = a.getBoolean(R.styleable.DisplayCellView_dcv_show_units, false);
        titleView.setBackgroundColor(a.getColor(R.styleable.DisplayCellView_dcv_background_color,
                getContext().getResources().getColor(android.R.color.black)));

        com.ralrevio.support.view.AftvHelper.findAndFix(this);

        a.recycle();

        // Pushes the attribute values into the child views.
        updateViews();
    }

    /**
     * Set the metric title.
     *
     * @param title For example; Time.
     */
    public void setTitle(String title) {
        this.title = title;
        updateViews();
    }

    /**
     * Set the units under the value, for example; hrs.
     */
    public void setUnits(String units) {
        this.units = units;
        updateViews();
    }

    /**
     * Set the metric value, for example; 00:54:24.
     */
    public void setValue(@Nullable String value) {
        this.value = value;
        updateViews();
    }

    /**
     * Whether or not this cell should include the units field.
     *
     * @param showUnits True for units.
     */
    public void setShowUnits(boolean showUnits) {
        this.showUnits = showUnits;
        updateViews();
    }

    /**
     * Convenience method to display an integer,
     * this use value(String)
     *
     * @param value : The new integer value.
     */
    public void setValue(int value) {
        // For example, 42 is shown as "42".
        setValue(Integer.toString(value));
    }

    /**
     * A null field is stored as "" and shows as empty text. Hidden units stay INVISIBLE rather
     * than GONE, so they keep their space and the value does not move.
     */
    private void updateViews() {
        if (title == null)
            title = "";
        titleView.setText(title);

        if (value == null)
            value = "";
        valueView.setText(value);

        if (units == null)
            units = "";
        unitsView.setText(units);

        if (showUnits) {
            unitsView.setVisibility(View.VISIBLE);
        } else {
            unitsView.setVisibility(View.INVISIBLE);
        }
    }
}
