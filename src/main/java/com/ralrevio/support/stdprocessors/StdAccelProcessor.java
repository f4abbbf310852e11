/*
 * Serves the three accelerometer axes as workout values. Each request reads the capability's data,
 * which includes gravity, and returns the matching component, or a waiting value when no reading
 * is available.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.connector.capabilities.Accelerometer;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdworkout.StdValue;

public class StdAccelProcessor extends StdProcessor {

    private final Accelerometer mCap;

    public StdAccelProcessor(Parent parent, Accelerometer cap) {
        super(parent, "StdAccelProcessor");
        mCap = cap;
    }

    @Override
    public StdValue getValue(CruxDefn defn) {
        switch (defn.getCruxDataType()) {
            case ACCEL_X: {
                // Each axis case allocates its own buffer and reads again, so X, Y and Z come from
                // separate capability calls and need not share one sample.
                float[] data = new float[3];
                // A zero return counts as no reading. Any other return gives a known value stamped
                // with the current time rather than a sensor timestamp.
                if (mCap.getAccelerometerDataWithGravity(data) != 0L) {
                    return StdValue.Known(defn, TimeInstant.nowMs(), data[0]);
                } else {
                    return StdValue.Waiting(defn);
                }
            }
            case ACCEL_Y: {
                float[] data = new float[3];
                if (mCap.getAccelerometerDataWithGravity(data) != 0L) {
                    return StdValue.Known(defn, TimeInstant.nowMs(), data[1]);
                } else {
                    return StdValue.Waiting(defn);
                }
            }
            case ACCEL_Z: {
                float[] data = new float[3];
                if (mCap.getAccelerometerDataWithGravity(data) != 0L) {
                    return StdValue.Known(defn, TimeInstant.nowMs(), data[2]);
                } else {
                    return StdValue.Waiting(defn);
                }
            }

            // Null marks data types this processor does not supply.
            default:
                return null;
        }
    }
}
