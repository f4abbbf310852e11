/*
 * Smooths a location-based speed before it enters the MovAvg window. A first jump of more than 0.5
 * m/s up or down is held at the previous value. A second jump in a row is then accepted, but moves
 * at most 2 m/s per sample. The window stores the smoothed value, so each sample is compared with
 * the last smoothed value, not the last raw reading.
 */
package com.ralrevio.connector.conn.devices.internal;

import androidx.annotation.NonNull;

import com.ralrevio.common.avg.MovAvg;
import com.ralrevio.common.log.Log;

public class MovAvgSonyGpsLocationBasedSpeed extends MovAvg {

    private static final String TAG = "MovAvgSonyGpsLocationBasedSpeed";


    /**
     * These flags record whether the previous sample was held, so that a second jump in the same
     * direction gets through.
     */
    private boolean mLastWasOvershoot = false;
    private boolean mLastWasUndershoot = false;


    public MovAvgSonyGpsLocationBasedSpeed(long windowSize) {
        super(windowSize);
    }

    @Override
    public synchronized @NonNull
    MovAvg reset() {
        super.reset();

        mLastWasOvershoot = false;
        mLastWasUndershoot = false;

        return this;
    }

    public synchronized double addSpeedMps(long timeMs, double speedMps) {

        final int size = count();
        // The first sample after a reset passes through unchanged and seeds the window.
        if (size == 0) {
            add(timeMs, speedMps);
            return speedMps;
        }

        final Entry lastEntry = getEntry(size - 1);
        // A missing last entry clears the window and returns the raw speed without adding it.
        if (lastEntry == null) {
            Log.e(TAG, "addSpeedMps prevEntry is null - resetting");
            reset();
            return speedMps;
        }

        final double last = lastEntry.getValue();

        final double res;

        // MUST TRY AND MAKE UP FOR UNDERSHOOT WHEN EVENTUALLY ACHIEVE A HIGHER NON OVERSHOOT
        final boolean undershoot = speedMps < last - 0.5F;
        final boolean overshoot = speedMps > last + 0.5F;

        // Example with a last value of 10 and readings of 7, 7, 7, 7: the results are 10 (held), 8
        // (a step of 2), 8 (held again as a fresh undershoot against 8) and then 7.
        if (undershoot && !mLastWasUndershoot) {
            // WARP BACK TO THE LAST VALUE
            res = last;
            mLastWasUndershoot = true;
            mLastWasOvershoot = false;
        } else if (overshoot && !mLastWasOvershoot) {
            // WARP BACK TO THE LAST VALUE
            res = last;
            mLastWasUndershoot = false;
            mLastWasOvershoot = true;
        } else {
            // STEP TOWARDS THE NEW VALUE - CAN TAKE x TICKS TO CATCH UP ON UNDERSHOOTS
            if (speedMps > last) {
                res = last + Math.min(2.0, speedMps - last);
            } else {
                res = last - Math.min(2.0, last - speedMps);
            }
            mLastWasUndershoot = false;
            mLastWasOvershoot = false;
        }

        add(timeMs, res);
        return res;
    }

}
