/*
 * Turns each location fix into zero or more interpolated locations: latitude, longitude and
 * heading each go through their own Interpolator, whose outputs land in a small per-channel
 * buffer. addLocation then pairs the three buffers slot by slot and passes each matched triple to
 * the subclass's onInterpolatedLocation. Calls are synchronized, and the buffers are emptied
 * before each call returns.
 */
package com.ralrevio.support.routes;

import com.ralrevio.common.avg.Interpolator;
import com.ralrevio.common.log.Log;

public abstract class StdLocationInterpolator {
    private static final String TAG = "StdLocationInterpolator";

    private static final int INTERPOLATION_MS = 1000;
    private static final int MAX_INTERPOLATION_MS = (3 * 10 * 1000);   // Match buffer size
    /**
     * One more than 30000 / 1000 = 30; outputs past the last slot are logged and dropped.
     */
    private static final int MAX_BUFFER_SIZE = 31;

    private static class MyInterpolator extends Interpolator {
        // Buffer to carry the output of the interpolation operation
        int index = 0;
        final long[] times = new long[MAX_BUFFER_SIZE];
        final double[] values = new double[MAX_BUFFER_SIZE];

        MyInterpolator() {
            super(INTERPOLATION_MS, MAX_INTERPOLATION_MS);
        }

        @Override
        protected void onInterpolatedValue(long timeMs, double value, double keepMePlease) {
            if (index < MAX_BUFFER_SIZE) {
                times[index] = timeMs;
                values[index] = value;
                index++;
            } else
                Log.e(TAG, "onInterpolatedValue unexpected index", index, MAX_BUFFER_SIZE);
        }
    }

    private final MyInterpolator lats = new MyInterpolator();
    private final MyInterpolator lons = new MyInterpolator();
    private final MyInterpolator headings = new MyInterpolator();

    protected abstract void onInterpolatedLocation(
        long timeMs, double latDeg, double lonDeg, double headingDeg);

    public synchronized void addLocation(long timeMs, double latDeg, double lonDeg, double headingDeg) {
        lats.add(timeMs, latDeg);
        lons.add(timeMs, lonDeg);
        headings.add(timeMs, headingDeg);
        // A count mismatch drops the whole batch. With equal counts, each slot is emitted only if
        // all three times agree, and a mismatched slot is logged and skipped.
        if ((lats.index == lons.index) && (lats.index == headings.index)) {
            for (int i = 0; i < lats.index; i++) {
                if ((lats.times[i] == lons.times[i]) && (lats.times[i] == headings.times[i]))
                    onInterpolatedLocation(lats.times[i], lats.values[i], lons.values[i], headings.values[i]);
                else
                    Log.e(TAG, "addLocation unexpected times", lats.times[i], lons.times[i], headings.times[i]);
            }
        } else
            Log.e(TAG, "addLocation unexpected indexes", lats.index, lons.index, headings.index);
        // Reset even after a mismatch, so each call emits only outputs from its own three add
        // calls.
        lats.index = lons.index = headings.index = 0;
    }
}
