/*
 * Resamples each data type's samples onto a 1000 ms grid, using one lazily created
 * CruxInterpolator per type. Each resampled point is reported through onInterpolatedValue, tagged
 * with the sensor id of that type's most recent sample. Every interpolator receives the same
 * maximum interpolation time. The map is a plain EnumMap with no locking, so callers must
 * serialize their calls.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.utility.CruxInterpolator;

import java.util.EnumMap;
import java.util.Map;

/**
 * Interpolates a value to 1Hz
 */
public abstract class StdDataInterpolator {

    /**
     * After reset() this map is empty, so the next sample of any type starts a fresh interpolator.
     */
    private final Map<CruxDataType, MyInterpolator> mInterpolators = new EnumMap<>(CruxDataType.class);

    private final long mMaxInterpolationTimeMs;

    protected StdDataInterpolator(long maxInterpolationTimeMs) {
        mMaxInterpolationTimeMs = maxInterpolationTimeMs;
    }

    protected abstract void onInterpolatedValue(int sensorId, CruxDataType cruxDataType, long timestamp, double value);

    public void add(int sensorId, CruxDataType cruxDataType, long timestamp, double value) {
        MyInterpolator interpolator = getInterpolator(cruxDataType);
        interpolator.add(sensorId, timestamp, value);
    }

    /**
     * For delta input, the first sample of a type only anchors the interpolator at 0 with its
     * timestamp, and its value is discarded. Later deltas are added on top of that running value.
     */
    public void add_Dy(int sensorId, CruxDataType cruxDataType, long absTimestamp, double value) {
        MyInterpolator interpolator = getInterpolator(cruxDataType);
        if (!interpolator.isInitialised()) {
            interpolator.add(sensorId, absTimestamp, 0);
        } else {
            interpolator.add_Dy(sensorId, absTimestamp, value);
        }
    }

    public void reset() {
        mInterpolators.clear();
    }

    private MyInterpolator getInterpolator(CruxDataType cruxDataType) {
        MyInterpolator interpolator = mInterpolators.get(cruxDataType);
        if (interpolator == null) {
            interpolator = new MyInterpolator(cruxDataType, mMaxInterpolationTimeMs);
            mInterpolators.put(cruxDataType, interpolator);
        }
        return interpolator;
    }

    private class MyInterpolator {

        final CruxDataType cruxDataType;
        final CruxInterpolator interpolator;
        /**
         * Starts at -1 and is overwritten by each add. Points emitted afterwards, even those
         * between earlier samples, are therefore attributed to the latest sensor.
         */
        int sensorId = -1;

        MyInterpolator(CruxDataType cruxDataType, long maxInterpolationTimeMs) {
            this.cruxDataType = cruxDataType;
            // 1000 is the output period in ms, which gives the 1 Hz rate.
            interpolator = new CruxInterpolator(1000, maxInterpolationTimeMs) {

                @Override
                protected void onInterpolatedValue(long newTimestamp, double newValue, double instantDuration) {
                    StdDataInterpolator.this.onInterpolatedValue(MyInterpolator.this.sensorId, MyInterpolator.this.cruxDataType, newTimestamp, newValue);
                }

            };
        }

        void add(int newSensorId, long timestamp, double value) {
            sensorId = newSensorId;
            interpolator.add(timestamp, value);
        }

        void add_Dy(int newSensorId, long timestamp, double value) {
            sensorId = newSensorId;
            interpolator.add_Dy(timestamp, value);
        }

        boolean isInitialised() {
            return interpolator.isInitialized();
        }

    }
}
