/*
 * Shows a workout's fuel total and fuel rate as text and tints the whole widget's background by
 * the fuel rate. Each constructor runs init, which inflates the layout into this view, seeds
 * placeholder text and sets the default background. updateWorkout then replaces both texts and
 * picks a color through getFuelColor, which calls blendColors to mix two of the static colors
 * inside one rate band.
 */
package com.ralrevio.fitness.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ralrevio.common.log.Logger;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.workout.metrics.WorkoutMetric;
import com.ralrevio.fitness.workout.metrics.WorkoutPeriod;
import com.ralrevio.support.view.ViewBinder;

public class NikeFuelWorkoutWidget extends RelativeLayout {
    
    private static final Logger logger = new Logger("NikeFuelWorkoutWidget");
    
    private ViewBinder viewBinder;
    
    /**
     * Background used before any update and again whenever the fuel rate metric has no value.
     */
    private static int defaultColor = Color.rgb(0x0f, 0x67, 0xae);
    
    private static int greenColor = Color.rgb(0x4b, 0xad, 0x31);
    
    private static int yellowColor = Color.rgb(0xf5, 0xdc, 0x00);
    
    private static int redColor = Color.rgb(0xe2, 0x14, 0x2d);
    
    public NikeFuelWorkoutWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public NikeFuelWorkoutWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public NikeFuelWorkoutWidget(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is true, so the layout's views become children of this view, and the binder
        // is created only after this call, once those children exist.
        inflater.inflate(R.layout.nikefuel_workout_widget, this, true);
        viewBinder = new ViewBinder(this);
        
        // Initial values
        viewBinder.setText(R.id.nfww_fuel, "0");
        viewBinder.setText(R.id.nfww_fuelrate, "--");
        
        setBackgroundColor(defaultColor);
    }
    
    /**
     * Both metrics must be non-null and are formatted for the same period; only the rate metric
     * decides the background.
     */
    public void updateWorkout(WorkoutMetric fuelRateWorkoutMetric, WorkoutMetric fuelWorkoutMetric, WorkoutPeriod workoutPeriod) {
        final String fuelTxt = fuelWorkoutMetric.format(workoutPeriod);
        viewBinder.setText(R.id.nfww_fuel, fuelTxt);
        
        final String fuelRateTxt = fuelRateWorkoutMetric.format(workoutPeriod);
        viewBinder.setText(R.id.nfww_fuelrate, fuelRateTxt);
        
        // Without a rate value the background goes back to the default instead of keeping the
        // color from an earlier update.
        if (fuelRateWorkoutMetric.hasValue()) {
            int color = getFuelColor(fuelRateWorkoutMetric.getValue().asDouble());
            logger.e("setBackgroundColor", color);
            setBackgroundColor(color);
        } else {
            logger.e("setBackgroundColor TRANSPARENT");
            setBackgroundColor(defaultColor);
        }
    }
    
    /**
     * Rates under 7.99 map to red, under 17.99 to yellow, and 27.99 or more to green. In between,
     * the portion is (rate - 18) / 10, so a rate of 23 gives 0.5, halfway from yellow to green.
     */
    private static int getFuelColor(double fuelRate) {
        if (fuelRate < 7.99) {
            return redColor;
        } else if (fuelRate < 17.99) {
            return yellowColor;
        } else if (fuelRate < 27.99) {
            // Blend from yellow at 18 towards green at 28
            final double diff = 10.0 - (28.0 - fuelRate);
            final double pct = diff / 10.0;
            return blendColors(yellowColor, greenColor, pct);
        } else {
            return greenColor;
        }
    }
    
    /**
     * Get the color that is portion of the way from fromColor to toColor ex blendColors(BLACK, WHITE, 0.25)
     * would return #3f3f3f
     * 
     * @param fromColor RGB Color ex BLACK = 0x000000 ex RED = 0xff0000
     * @param toColor RGB Color ex BLACK = 0x000000 ex RED = 0xff0000
     * @param portion 0.0 - 1.0 where 0.0 -> fromColor, 1.0 -> toColor
     * @return the blended RGB color
     */
    private static int blendColors(int fromColor, int toColor, double portion) {
        int r1 = Color.red(fromColor);
        int g1 = Color.green(fromColor);
        int b1 = Color.blue(fromColor);
        
        int r2 = Color.red(toColor);
        int g2 = Color.green(toColor);
        int b2 = Color.blue(toColor);
        
        int dr = r2 - r1;
        int dg = g2 - g1;
        int db = b2 - b1;
        
        // Compound assignment narrows each double sum back to int by truncation, so a channel step
        // of 63.75 lands on 63.
        r1 += dr * portion;
        g1 += dg * portion;
        b1 += db * portion;
        
        // Color.rgb yields an opaque color, so any alpha in the inputs is dropped.
        return Color.rgb(r1, g1, b1);
    }
    
}
