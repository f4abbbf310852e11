package com.ralrevio.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralrevio.common.android.Screen;
import com.ralrevio.support.R;

import java.text.DecimalFormat;

/**
 * Tile showing a title, a value and units. It holds two sets of texts, and a click flips between
 * them when the two-argument setters were used.
 */
public class Widget extends FrameLayout {

    private DecimalFormat mDecimalFormat = new DecimalFormat("0.0");

    private final Info mInfo0 = new Info();
    private final Info mInfo1 = new Info();
    /**
     * True shows mInfo0; false shows mInfo1.
     */
    private boolean mIsPrimary = true;

    private TextView mTitleView;
    private TextView mUnitsView;
    private TextView mValueView;
    private ProgressBar mProgressBar;

    /**
     * While true, the value is hidden and the progress bar is shown instead.
     */
    private boolean mIndeterminant;

    public Widget(Context context) {
        super(context);
        init(null, 0);
    }

    public Widget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public Widget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    @Override
    public boolean performClick() {
        // The flip and refresh run from the runnable handed to spinX, not at the moment of the
        // click.
        AnimationHelper.spinX(new Runnable() {
            @Override
            public void run() {
                mIsPrimary = !mIsPrimary;
                refreshView();
            }
        }, Widget.this);

        return super.performClick();
    }

    /**
     * Affects only later float and double values; text already shown is not reformatted. An
     * invalid pattern makes DecimalFormat throw IllegalArgumentException.
     */
    public void setFormat(String format) {
        mDecimalFormat = new DecimalFormat(format);
    }

    public void setIndeterminant(boolean indeterminant) {
        mIndeterminant = indeterminant;
        refreshView();
    }

    public void setPrimary(boolean isPrimary) {
        mIsPrimary = isPrimary;
        refreshView();
    }

    /**
     * The single-argument setters show the same text on both sides, return to the primary side and
     * turn off click toggling.
     */
    public void setTitle(@Nullable String title) {
        mIsPrimary = true;
        mInfo0.title = title;
        mInfo1.title = title;
        setClickable(false);
        refreshView();
    }

    /**
     * The two-argument setters enable toggling but keep whichever side is currently shown.
     */
    public void setTitle(@Nullable String title0, @Nullable String title1) {
        mInfo0.title = title0;
        mInfo1.title = title1;
        setClickable(true);
        refreshView();
    }

    public void setUnits(@Nullable String units) {
        mIsPrimary = true;
        mInfo0.units = units;
        mInfo1.units = units;
        setClickable(false);
        refreshView();
    }

    public void setUnits(@Nullable String units0, @Nullable String units1) {
        mInfo0.units = units0;
        mInfo1.units = units1;
        setClickable(true);
        refreshView();
    }

    /**
     * Updates the value in this Widget and switches to the primary value.
     *
     * @param value The new value.
     */
    public void setValue(double value) {
        // With the default pattern "0.0", 3.14159 shows as "3.1". The decimal separator follows
        // the default locale.
        setValue(mDecimalFormat.format(value));
    }

    /**
     * Updates both values in this Widget - the primary vale is shown first.
     *
     * @param primary   The new primary value.
     * @param secondary The new secondary value.
     */
    public void setValue(double primary, double secondary) {
        setValue(mDecimalFormat.format(primary), mDecimalFormat.format(secondary));
    }

    /**
     * Updates the value in this Widget and switches to the primary value.
     *
     * @param value The new value.
     */
    public void setValue(float value) {
        setValue(mDecimalFormat.format(value));
    }

    /**
     * Updates both values in this Widget - the primary vale is shown first.
     *
     * @param primary   The new primary value.
     * @param secondary The new secondary value.
     */
    public void setValue(float primary, float secondary) {
        setValue(mDecimalFormat.format(primary), mDecimalFormat.format(secondary));
    }

    /**
     * Updates the value in this Widget and switches to the primary value.
     *
     * @param value The new value.
     */
    public void setValue(long value) {
        setValue(value + "");
    }

    /**
     * Updates both values in this Widget - the primary vale is shown first.
     *
     * @param primary   The new primary value.
     * @param secondary The new secondary value.
     */
    public void setValue(long primary, long secondary) {
        setValue(primary + "", secondary + "");
    }

    /**
     * Updates both the value in this Widget and switches to the primary value.
     *
     * @param value The new value.
     */
    public void setValue(@Nullable String value) {
        mIsPrimary = true;
        mInfo0.value = value;
        mInfo1.value = value;
        setClickable(false);
        // Only null switches to the spinner; an empty string is shown as an empty value.
        mIndeterminant = (value == null);
        refreshView();
    }

    /**
     * Updates both values in this Widget - the primary vale is shown first.
     *
     * @param primary   The new primary value.
     * @param secondary The new secondary value.
     */
    public void setValue(@Nullable String primary, @Nullable String secondary) {
        mInfo0.value = primary;
        mInfo1.value = secondary;
        setClickable(true);
        // Only the primary value decides whether the widget is indeterminate. A null secondary
        // just shows empty text.
        mIndeterminant = (primary == null);
        refreshView();
    }

    private void init(AttributeSet attrs, int defStyle) {
        final Context context = getContext();

        LayoutInflater.from(getContext())
                .inflate(R.layout.widget, this, true);

        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Widget, defStyle, 0);
        mInfo0.title = a.getString(R.styleable.Widget_Widget_Title);
        mInfo0.value = a.getString(R.styleable.Widget_Widget_Value);
        mInfo0.units = a.getString(R.styleable.Widget_Widget_Units);

        // Defaults to 300 sp, converted to pixels for this screen.
        float valueSize = a.getDimensionPixelSize(R.styleable.Widget_Widget_ValueSize, Screen.spToPx(context, 300));

        setPadding(20, 10, 20, 10);
        setBackgroundResource(R.drawable.button_wahoo_blue_bg);

        mTitleView = findViewById(R.id.wid_title);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setSingleLine();

        mValueView = findViewById(R.id.wid_value);
        mValueView.setGravity(Gravity.CENTER);
        mValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize);
        mValueView.setTextColor(Color.WHITE);

        mProgressBar = findViewById(R.id.wid_wait);

        mUnitsView = findViewById(R.id.wid_units);
        mUnitsView.setTextColor(Color.WHITE);
        mUnitsView.setSingleLine();

        // Starts hidden so that the first refreshView in a determinate state takes the show branch
        // and fades the value in.
        mValueView.setVisibility(View.INVISIBLE);

        a.recycle();

        AftvHelper.findAndFix(this);

        refreshView();
    }

    private void refreshView() {
        if (mIsPrimary) {
            mTitleView.setText(mInfo0.title);
            mValueView.setText(mInfo0.value);
            mUnitsView.setText(mInfo0.units);
        } else {
            mTitleView.setText(mInfo1.title);
            mValueView.setText(mInfo1.value);
            mUnitsView.setText(mInfo1.units);
        }

        // Units are gone whenever their text is empty, including after a null was set.
        if (mUnitsView.getText().toString().isEmpty()) {
            mUnitsView.setVisibility(View.GONE);
        } else {
            mUnitsView.setVisibility(View.VISIBLE);
        }

        // Acts only on a change of state, detected through the value view's visibility, so
        // repeated refreshes don't restart the fades.
        if (mIndeterminant && (mValueView.getVisibility() == View.VISIBLE)) {
            mValueView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            AnimationHelper.fade(.4f, null, -1, this);
        } else if (!mIndeterminant && (mValueView.getVisibility() == View.INVISIBLE)) {
            mValueView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
            AnimationHelper.fadeIn(this);
        }
    }

    private static class Info {
        /**
         * init overwrites these with whatever the XML attributes give, which is null when an
         * attribute is absent.
         */
        String title = "";
        String units = "";
        String value = "";
    }

}
