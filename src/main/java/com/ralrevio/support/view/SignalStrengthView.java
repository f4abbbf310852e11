/*
 * Draws five vertical bars whose heights show a signal level stored as a 0..1 fraction, which is
 * set from XML or derived from an RSSI in dBm. onSizeChanged computes the bounds and bar sizes
 * that onDraw reuses, so drawing before a size is known produces zero-size bars. setRssi converts
 * the dBm value into the fraction and triggers a redraw.
 */
package com.ralrevio.support.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralrevio.support.R;

/**
 * View representing signal strength (0-100%).
 */
public class SignalStrengthView extends View {

    private static final int NUM_BARS = 5;
    private static final float BAR_GAP = 0.2f;
    private static final float BAR_HEIGHT_OFF = 0.2f;
    private static final float BAR_HEIGHT_ON_BASE = 0.6f;
    private static final float BAR_HEIGHT_ON_INCREMENT = 0.1f;

    private static final int MIN_DBM = -75;
    private static final int MAX_DBM = -35;

    /**
     * A bar is drawn tall only when the strength exceeds its threshold. The first threshold also
     * decides whether the on color is used at all.
     */
    private final float[] mSignalThresholds = {0.1f, 0.2f, 0.3f, 0.5f, 0.7f};

    private RectF mBar;
    private int mOffColor;
    private int mOnColor;
    private Paint mPaint;
    private float mSignalStrength = 0f;
    private float mBarWidth;
    private float mBarGap;
    private RectF mBounds;

    @SuppressLint("CustomViewStyleable")
    public SignalStrengthView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mBounds = new RectF();
        mBar = new RectF();
        mBarWidth = 0f;
        mBarGap = 0f;

        TypedArray a;
        a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SignalStrengthView, 0, 0);
        try {
            mSignalStrength = a.getFloat(R.styleable.SignalStrengthView_signalStrength, 0f);
            mOnColor = a.getColor(R.styleable.SignalStrengthView_onColor, Color.GREEN);
            mOffColor = a.getColor(R.styleable.SignalStrengthView_offColor, Color.TRANSPARENT);
        } finally {
            a.recycle();
        }

        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At or below 0.1, every bar is drawn short in the off color. Above it, all five bars use
        // the on color and only the bars whose threshold is passed are tall. For example, at 0.4
        // the thresholds 0.1, 0.2 and 0.3 are passed, so bars 0 to 2 are 0.6, 0.7 and 0.8 of the
        // height and bars 3 and 4 are 0.2.
        if (mSignalStrength > mSignalThresholds[0]) {
            // Draw a signal
            mPaint.setColor(mOnColor);

            // Draw lines...
            for (int i = 0; i < NUM_BARS; ++i) {
                float height = mBounds.height() * BAR_HEIGHT_OFF;

                if (mSignalStrength > mSignalThresholds[i]) {
                    // Draw a taller bar
                    final float scaledIncrement = BAR_HEIGHT_ON_INCREMENT * i;
                    height = mBounds.height() * (BAR_HEIGHT_ON_BASE + scaledIncrement);
                }

                mBar.set(0, 0, mBarWidth, height);
                // offsetTo places the bar so that its bottom sits on mBounds.bottom, which keeps
                // all bars aligned at the bottom. Each bar moves one width plus one gap to the
                // right of the previous one.
                mBar.offsetTo(i * (mBarWidth + mBarGap), mBounds.bottom - mBar.height());
                canvas.drawRect(mBar, mPaint);
            }
        } else {
            mPaint.setColor(mOffColor);
            mBar.set(0, 0, mBarWidth, mBounds.height() * BAR_HEIGHT_OFF);

            // Draw all bars in the off state
            for (int i = 0; i < NUM_BARS; ++i) {
                mBar.offsetTo(i * (mBarWidth + mBarGap), mBounds.bottom - mBar.height());
                canvas.drawRect(mBar, mPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);

        // The top corner is our origin. In order to keep the bars near the bottom, we constrain our height.
        final float availableWidth = w - (getPaddingLeft() + getPaddingRight());
        final float availableHeight = h - (getPaddingTop() + getPaddingBottom());
        mBounds = new RectF(0, 0, availableWidth, availableHeight);

        // Five bars plus four gaps of 0.2 bar width each take 5.8 bar widths, so dividing by 5.8
        // makes bars and gaps fill the width exactly. For example, 116 px gives bars of 20 px and
        // gaps of 4 px.
        final float arbitraryWeight = availableWidth / 5.8f;
        mBarWidth = arbitraryWeight;
        mBarGap = mBarWidth * BAR_GAP;
    }

    /**
     * Update the indicator view with new RSSI values.
     *
     * @param rssi RSSI in dBm, 0 means invalid
     * @return true if the RSSI value was valid
     */
    public boolean setRssi(int rssi) {
        final boolean ans;
        if (rssi == 0) {
            // Invalid RSSI value
            ans = false;
            mSignalStrength = 0f;
        } else {
            ans = true;
            // Shift range then calculate percentage
            final int shifted = rssi + -MIN_DBM;
            final int dynamicRange = MAX_DBM - MIN_DBM;
            mSignalStrength = (shifted / (float) dynamicRange);
        }
        invalidate();
        requestLayout();
        return ans;
    }
}
