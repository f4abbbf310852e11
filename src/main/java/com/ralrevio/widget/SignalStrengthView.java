/*
 * Draws five bottom-aligned bars whose heights encode a signal level. The level is read from XML
 * attributes at inflation and can later be replaced through setRssi. onSizeChanged must run before
 * drawing, since it fixes the bar width and gap that onDraw uses. onDraw then lights bars by
 * comparing the level with one threshold per bar.
 */
package com.ralrevio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralrevio.support.StyleableIds;

/**
 * A view to show signal strength
 * 
 * Set rssi 0 to hide
 * Set any other rssi to show, scaled from -75 (0%) to -35 (100%)
 */
public class SignalStrengthView extends View {
    
    private static final int BAR_COUNT = 5;
    
    private static final float BAR_MIN_HEIGHT = 0.2f;
    private static final float BAR_HEIGHT_BASE = 0.6f;
    private static final float BAR_HEIGHT_STEP = 0.1f;
    private static final float BAR_GAP_RATIO = 0.2f;
    
    // -35 = 100%
    // -75 = 0%
    private static final int RSSI_STRONG = -35;
    private static final int RSSI_WEAK = -75;
    
    /**
     * One threshold per bar; a bar is raised only when level is strictly greater than its entry.
     */
    private static final float[] levelThresholds = {0.1f, 0.2f, 0.3f, 0.5f, 0.7f};
    
    private float level = 0.0f;
    
    private int onColor;
    
    private int offColor;
    
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF bounds = new RectF();
    private RectF barRect = new RectF();
    
    private float barWidth = 0;
    private float barGap = 0;
    
    public SignalStrengthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // The array is recycled in finally so it is released even if reading an attribute throws.
        // Missing attributes default to level 0, Color.GREEN for on and transparent for off.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.SignalStrengthView, 0, 0);
        try {
            level = array.getFloat(StyleableIds.SignalStrengthView_signalStrength, 0.0f);
            onColor = array.getColor(StyleableIds.SignalStrengthView_onColor, Color.GREEN);
            offColor = array.getColor(StyleableIds.SignalStrengthView_offColor, Color.TRANSPARENT);
        } finally {
            array.recycle();
        }
        
        paint.setStyle(Paint.Style.FILL);
    }
    
    public boolean setRssi(int rssi) {
        boolean disable = true;
        
        if (rssi == 0) {
            level = 0;
        } else {
            // level = (rssi + 75) / 40, so -55 gives 0.5 and -35 gives 1.0. It is not clamped: -20
            // gives 1.375, which lights every bar, and -90 gives a negative level that is drawn
            // like the hidden state.
            int numerator = rssi + (-RSSI_WEAK);
            int denominator = RSSI_STRONG - RSSI_WEAK;
            level = (float) numerator / (float) denominator;
            disable = false;
        }
        
        invalidate();
        requestLayout();
        
        return !disable;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // The negated comparison also sends a NaN level into this branch, which draws every bar at
        // minimum height in offColor.
        if (!(level > levelThresholds[0])) {
            paint.setColor(offColor);
            barRect.set(0, 0, barWidth, bounds.height() * BAR_MIN_HEIGHT);
            for(int i = 0; i < BAR_COUNT; i++) {
                barRect.offsetTo(i * (barWidth + barGap), bounds.bottom - barRect.height());
                canvas.drawRect(barRect, paint);
            }
            
        } else {
            paint.setColor(onColor);
            for(int i = 0; i < BAR_COUNT; i++) {
                // Unlit bars stay at 20% of the height, while lit bar i rises to 60% plus 10% per
                // index. At level 0.5, bars 0 to 2 reach 60, 70 and 80% and bars 3 and 4 stay
                // short.
                float height = bounds.height() * BAR_MIN_HEIGHT;
                if (level > levelThresholds[i]) {
                    height = bounds.height() * (BAR_HEIGHT_BASE + i * BAR_HEIGHT_STEP);
                }
                
                barRect.set(0, 0, barWidth, height);
                barRect.offsetTo(i * (barWidth + barGap), bounds.bottom - barRect.height());
                canvas.drawRect(barRect, paint);
            }
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        float barsWidth = (float)w - (getPaddingLeft() + getPaddingRight());
        float barsHeight = (float)h - (getPaddingTop() + getPaddingBottom());
        bounds = new RectF(0, 0, barsWidth, barsHeight);
        
        // Five bars plus four gaps of 0.2 bar width take 5.8 bar widths. A 58 px content width
        // therefore gives 10 px bars with 2 px gaps, and the last bar ends at 58.
        barWidth = barsWidth / ((BAR_COUNT + ((BAR_COUNT - 1) * BAR_GAP_RATIO)));
        barGap = barWidth * BAR_GAP_RATIO;
    }
    
}
