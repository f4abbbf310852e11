/*
 * A ViewPager that treats any StdMapView child as scrollable, so horizontal drags over an embedded
 * map go to the map instead of turning the page.
 */
package com.ralrevio.fitness.ui.workout;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.ralrevio.support.map.StdMapView;

public class WFWorkoutActivityViewPager extends ViewPager {

    public WFWorkoutActivityViewPager(Context context) {
        super(context);
    }

    public WFWorkoutActivityViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Returning true for a map makes ViewPager leave the gesture to it for any dx. Other views
        // fall back to ViewPager's normal check.
        if (v instanceof StdMapView) {
            return true;
        } else {
            // Pass responsibility to my superclass
            return super.canScroll(v, checkV, dx, x, y);
        }
    }
}
