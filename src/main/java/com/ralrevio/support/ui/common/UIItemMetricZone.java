package com.ralrevio.support.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrevio.support.ui.R;

/**
 * An item that shows a title, the zone range, the time and percentage of time in the zone and a coloured progress bar.
 */
public class UIItemMetricZone extends UIItemBase {

    public UIItemMetricZone(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public UIItemMetricZone(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIItemMetricZone(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @Nullable private TextView rangeTextView;
    @Nullable private TextView titleTextView;
    
    @Nullable private TextView timeInZoneTextView;
    @Nullable private TextView timeInZonePercentTextView;
    @Nullable private ProgressBar progressBar;

    /**
     * Sets the percentage of time spent in the zone.
     */
    public void setPercent(@NonNull String txt) {
        setTextWithAnimation(timeInZonePercentTextView, txt, false);
    }
    
    /**
     * Show the progress bar
     * @param colour the colour of the bar
     * @param percentage the percentage time in the zone, only used to display the bar length
     */
    public void setZoneProgress(@ColorInt int colour, int percentage) {
        // Does nothing if the layout has no progress bar. Each call builds and installs a new
        // drawable with the given colour.
        if (progressBar != null) {
            
            ColorDrawable background = new ColorDrawable(Color.WHITE);
            // The secondary layer is white like the background, so secondary progress never shows.
            ColorDrawable secondaryColorDrawable = new ColorDrawable(Color.WHITE);
            ColorDrawable progressColorDrawable = new ColorDrawable(colour);
            // The bar scales with the drawable level, anchored on the left. A width scale of 1
            // lets the width follow the progress fraction, and -1 leaves the height unscaled. For
            // example, 25 of a max of 100 draws a quarter-width bar.
            ScaleDrawable scaleDrawable = new ScaleDrawable(progressColorDrawable, Gravity.LEFT, 1, -1);
            
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {
                    background, secondaryColorDrawable, scaleDrawable
            });
            
            // These ids let ProgressBar match each layer to its background, secondary and progress
            // roles.
            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.secondaryProgress);
            layerDrawable.setId(2, android.R.id.progress);
            
            progressBar.setProgressDrawable(layerDrawable);
            // percentage is read against the bar's max, which is the layout's value or the
            // ProgressBar default of 100.
            progressBar.setProgress(percentage);
        }
    }
    
    /**
     * Sets the zone range text, "-" if null.
     */
    public void setRange(@Nullable String txt) {
        if (txt == null) {
            txt = "-";
        }
        
        setTextWithAnimation(rangeTextView, txt, false);
    }
    
    /**
     * Sets the duration of time spent in the zone.
     */
    public void setTime(@NonNull String txt) {
        setTextWithAnimation(timeInZoneTextView, txt, false);
    }

    @Override
    protected @Nullable TextView getTitleTextView() {
        return titleTextView;
    }

    @Override
    protected void inflateContent(@NonNull Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        assert (inflater != null);
        inflater.inflate(R.layout.uiitem_metric_zone, this, true);

        rangeTextView = (TextView) findViewById(R.id.uii_mz_range);
        
        titleTextView = (TextView) findViewById(R.id.uii_mz_title);
        
        timeInZoneTextView = (TextView) findViewById(R.id.uii_mz_tiz);
        timeInZonePercentTextView = (TextView) findViewById(R.id.uii_mz_tiz_percent);
        
        progressBar = (ProgressBar) findViewById(R.id.uii_mz_progress_bar);
    }
}
