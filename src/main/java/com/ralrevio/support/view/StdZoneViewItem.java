/*
 * Draws one zone row: a full-size background in the inverted background color, overlaid by a
 * filled, right-slanted shape in the zone's color, with a label and a value range as child text
 * views. There are two ways to fill it. Inflating from XML takes the label, color and limits from
 * styled attributes. The programmatic constructor takes a StdZone and fills everything through
 * refreshView. onSizeChanged rebuilds the shape path that onDraw paints, and the label's text
 * color is picked from the zone color's luminance so it stays readable on top of it.
 */
package com.ralrevio.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ralrevio.support.R;
import com.ralrevio.support.resources.StdZone;

import java.util.Locale;

public class StdZoneViewItem extends RelativeLayout {

    /**
     * Field initializers run after super() returns, so this wraps the already constructed layout;
     * it is used only for the two child lookups after inflation.
     */
    private final ViewHelper mViewHelper = new ViewHelper(this);

    @NonNull
    private final TextView mLabelTextView;

    @NonNull
    private final TextView mValueTextView;

    @NonNull
    private final Paint mZoneColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @NonNull
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @NonNull
    private final Path mBackgroundShapePath = new Path();

    /**
     * Stays null for views inflated from XML unless setZone is called, so refreshView returns at
     * once and the attribute values set in the constructor remain shown.
     */
    @Nullable
    private StdZone mZone;

    /**
     * Set only by setMaxZone and never cleared; it switches the value text from a closed range to
     * an open-ended floor.
     */
    private boolean mIsMax;

    public StdZoneViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context)
                .inflate(R.layout.std_zone_view_item, this, true);

        mLabelTextView = (TextView) mViewHelper.findNonNull(R.id.szvi_label);
        mValueTextView = (TextView) mViewHelper.findNonNull(R.id.szvi_value);

        // ViewGroups skip onDraw by default; without this neither the background nor the slanted
        // zone shape would be painted.
        setWillNotDraw(false);

        mBackgroundPaint.setColor(ContextCompat.getColor(context, R.color.std_background_inverted));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StdZoneViewItem, 0, 0);

        if (a != null) {
            String zoneViewLabel = a.getString(R.styleable.StdZoneViewItem_zoneViewLabel);
            int zoneColor = a.getColor(R.styleable.StdZoneViewItem_zoneViewColor, Color.WHITE);
            // Defaults when the attributes are absent are white for the color and a 0-50 range.
            int zoneViewUpperLimit = a.getInt(R.styleable.StdZoneViewItem_zoneViewUpperLimit, 50);
            int zoneViewLowerLimit = a.getInt(R.styleable.StdZoneViewItem_zoneViewLowerLimit, 0);

            mLabelTextView.setText(zoneViewLabel);
            mLabelTextView.setTextColor(textColorFromBackgroundLuminance(luminanceOf(zoneColor)));

            mValueTextView.setText(String.format(Locale.getDefault(), "%d-%d", zoneViewLowerLimit, zoneViewUpperLimit));

            mZoneColorPaint.setColor(zoneColor);
            mZoneColorPaint.setStyle(Paint.Style.FILL);

            a.recycle();
        }
    }

    public StdZoneViewItem(Context context, StdZone stdZone) {
        super(context);

        LayoutInflater.from(context)
                .inflate(R.layout.std_zone_view_item, this, true);

        mLabelTextView = (TextView) mViewHelper.findNonNull(R.id.szvi_label);
        mValueTextView = (TextView) mViewHelper.findNonNull(R.id.szvi_value);

        setWillNotDraw(false);

        mBackgroundPaint.setColor(ContextCompat.getColor(context, R.color.std_background_inverted));

        setZone(stdZone);
    }

    /**
     * The background rectangle is drawn first so the zone shape covers its left part; the label
     * and value children are drawn after onDraw returns, on top of both.
     */
    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // Paint background
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mBackgroundPaint);

        // Paint the shape path
        canvas.drawPath(mBackgroundShapePath, mZoneColorPaint);
    }

    /**
     * May be called before setZone: the flag is kept and applied when a zone arrives, because
     * refreshView returns early while mZone is null.
     */
    public void setMaxZone() {
        mIsMax = true;
        refreshView();
    }

    public void setZone(StdZone stdZone) {
        mZone = stdZone;
        refreshView();
    }

    protected void refreshView() {
        if (mZone == null) {
            return;
        }

        // getColorId is a color resource id, resolved here against the current context's
        // resources.
        int zoneColor = ContextCompat.getColor(getContext(), mZone.getColorId());
        mZoneColorPaint.setColor(zoneColor);
        mZoneColorPaint.setStyle(Paint.Style.FILL);

        mLabelTextView.setText(mZone.getNameId());

        int lowerLimit = mZone.getFloor();
        int upperLimit = mZone.getCeil();

        // With floor 180 and ceil 200 this shows "180+" for the max zone and "180-200" otherwise;
        // digits follow the default locale.
        if (mIsMax) {
            mValueTextView.setText(String.format(Locale.getDefault(), "%d+", lowerLimit));
        } else {
            mValueTextView.setText(String.format(Locale.getDefault(), "%d-%d", lowerLimit, upperLimit));
        }

        mLabelTextView.setTextColor(textColorFromBackgroundLuminance(luminanceOf(zoneColor)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Update shape path
        int extraSlant = (int) (w * 0.6f);
        // The shape is a quadrilateral with a slanted right edge. For w=200 and h=40, extraSlant
        // is 120 and the points are (0,0), (0,40), (120,40) and (140,0).
        mBackgroundShapePath.reset();
        mBackgroundShapePath.moveTo(0, 0);
        mBackgroundShapePath.lineTo(0, h);
        mBackgroundShapePath.lineTo(extraSlant, h);
        mBackgroundShapePath.lineTo(extraSlant + (int) (h * 0.5), 0);
        mBackgroundShapePath.close();
    }

    /**
     * @param color in the form 0xAARRGGBB
     * @return the luminance [0.0, 1.0] of the color
     */
    private float luminanceOf(int color) {
        // Alpha is ignored, so a translucent color is judged as if it were opaque.
        float r = Color.red(color) / 255f;
        float g = Color.green(color) / 255f;
        float b = Color.blue(color) / 255f;
        // Uses the Rec. 709 weights on the unlinearized channels; pure white gives 1.0, pure red
        // about 0.21 and pure green about 0.72.
        float luminance = (float) ((0.2126 * r) + (0.7152 * g) + (0.0722 * b));
        return luminance;
    }

    private int textColorFromBackgroundLuminance(float luminance) {
        int colorId;

        // The comparison is strict, so a luminance of exactly 0.5 gets the inverted foreground;
        // red (0.21) gets the inverted foreground, green (0.72) the normal one.
        if (luminance > 0.5) {
            colorId = R.color.std_foreground;
        } else {
            colorId = R.color.std_foreground_inverted;
        }

        return ContextCompat.getColor(getContext(), colorId);
    }

}
