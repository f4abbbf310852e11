/*
 * Shows one main value with units, a title and two labelled secondary values, in a horizontal or
 * vertical arrangement chosen by an XML attribute. Construction inflates the chosen layout, looks
 * up its seven text views and then pushes each attribute through the public setters. Each text
 * setter ignores null or empty input and keeps the text already shown, so the layout's own texts
 * stay until a non-empty value arrives.
 */
package com.ralrevio.fitness.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevio.fitness.R;
import com.ralrevio.fitness.FitnessRes;

import me.grantland.widget.AutofitTextView;

/**
 * The display cell is an equal size single value (DISPLAY CELL),
 * the split, multi value cell contains a main metric and two secondary metrics.
 */
public class SplitDisplayCellView extends RelativeLayout {

    /**
     * Set once in init after inflation; every setter writes to these.
     */
    private TextView titleView;
    private TextView unitsView;
    private AutofitTextView mainView;
    private AutofitTextView split1View;
    private AutofitTextView split2View;
    private TextView splitLabel1View;
    private TextView splitLabel2View;

    public SplitDisplayCellView(Context context) {
        super(context);
        init(null, 0);
    }

    public SplitDisplayCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SplitDisplayCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, FitnessRes.styleable.SplitDisplayCellView, defStyle, 0);
        // Integer attribute index 10 selects the layout: 0, also the default, gives the horizontal
        // layout and 1 the vertical one.
        switch (a.getInteger(10, 0)) {
            case 0:
                LayoutInflater.from(getContext())
                              .inflate(R.layout.split_display_cell_view_horizontal, this, true);
                break;
            case 1:
                LayoutInflater.from(getContext())
                              .inflate(R.layout.split_display_cell_view_vertical, this, true);
                break;
        }

        // The lookups must follow inflation, since these ids exist only in the inflated layout.
        titleView = (TextView) findViewById(R.id.sdcv_title);
        mainView = (AutofitTextView) findViewById(R.id.sdcv_main);
        unitsView = (TextView) findViewById(R.id.sdcv_units);
        split1View = (AutofitTextView) findViewById(R.id.sdcv_split1);
        split2View = (AutofitTextView) findViewById(R.id.sdcv_split2);
        splitLabel1View = (TextView) findViewById(R.id.sdcv_splitLabel1);
        splitLabel2View = (TextView) findViewById(R.id.sdcv_splitLabel2);

        // Attributes go through the setters, so any one left unset in XML keeps the layout's
        // default text.
        setTitle(a.getString(7));
        final String mainValStr = a.getString(9);
        if (mainValStr != null) {
            setMainValue(mainValStr);
        }
        // The title background falls back to the stop color when index 0 is unset.
        titleView.setBackgroundColor(a.getColor(0,
                getContext().getResources().getColor(R.color.stop)));
        setSplitValue1(a.getString(4));
        setSplitValue2(a.getString(5));
        setSplitLabel1(a.getString(2));
        setSplitLabel2(a.getString(3));
        // Units are hidden unless index 1 is true.
        setShowUnits(a.getBoolean(1, false));
        setUnits(a.getString(8));

        com.ralrevio.support.view.ViewStyler.apply(this);

        // Recycled only after every attribute has been read.
        a.recycle();
    }

    /**
     * @param title Nullable.
     */
    public void setTitle(@Nullable String title) {
        // Null or "" leaves the current title unchanged, so this method cannot blank it.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * @param units Nullable.
     */
    public void setUnits(@Nullable String units) {
        if (!TextUtils.isEmpty(units)) {
            unitsView.setText(units);
        }
    }

    /**
     * @param value Nullable.
     */
    public void setMainValue(@Nullable String value) {
        if (!TextUtils.isEmpty(value)) {
            mainView.setText(value);
        }
    }

    /**
     * @param splitValue1 Nullable.
     */
    public void setSplitValue1(@Nullable String splitValue1) {
        if (!TextUtils.isEmpty(splitValue1)) {
            split1View.setText(splitValue1);
        }
    }

    /**
     * @param splitValue2 Nullable.
     */
    public void setSplitValue2(@Nullable String splitValue2) {
        if (!TextUtils.isEmpty(splitValue2)) {
            split2View.setText(splitValue2);
        }
    }

    /**
     * @param splitLabel1 Nullable.
     */
    public void setSplitLabel1(@Nullable String splitLabel1) {
        if (!TextUtils.isEmpty(splitLabel1)) {
            splitLabel1View.setText(splitLabel1);
        }
    }

    /**
     * @param splitLabel2 Nullable.
     */
    public void setSplitLabel2(@Nullable String splitLabel2) {
        if (!TextUtils.isEmpty(splitLabel2)) {
            splitLabel2View.setText(splitLabel2);
        }
    }

    /**
     * @param showUnits Show the units.
     */
    public void setShowUnits(boolean showUnits) {
        // INVISIBLE keeps the units view's space in the layout, so the other views do not shift
        // when units are toggled.
        if (showUnits) {
            unitsView.setVisibility(View.VISIBLE);
        } else {
            unitsView.setVisibility(View.INVISIBLE);
        }
    }
}
