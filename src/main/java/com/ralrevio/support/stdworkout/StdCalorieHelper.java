package com.ralrevio.support.stdworkout;

import com.ralrevio.common.datatypes.CalorieHelper;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.datatypes.Weight;
import com.ralrevio.common.log.Log;

/**
 * Turns heart-rate samples into calorie increments, reported through onCalorieData.
 */
public abstract class StdCalorieHelper {

    private static final String TAG = "StdCalorieHelper";

    private final int mGender;
    private final double mWeightKg;
    private final double mAgeYears;
    private final double mHrMaxBpm;
    private final double mHeightCm;
    private final int mLifestyle;

    private long mLastTimeMs = -1;

    private Rate mLastCalRate;

    public StdCalorieHelper(int gender, Weight weight, double ageYears, int hrMaxBpm,
            Distance height, int lifestyle) {
        mGender = gender;
        mWeightKg = weight.asKg();
        mAgeYears = ageYears;
        mHrMaxBpm = hrMaxBpm;
        mHeightCm = height.asCm();
        mLifestyle = lifestyle;
    }

    /**
     * A sensor has provided a sample of heartrate data.
     *
     * The StdCalorieHelper uses just the timestamp and value (bpm).
     *
     * @param sensorId uniquely identifies the sensor that provided the data
     * @param timeMs the time when the data was recorded, in ms
     * @param hrBpm the heartrate in bpm
     */
    public void addHeartrate(int sensorId, long timeMs, double hrBpm) {

        // The result is used as a per-minute rate by Rate.fromEventsPerMinute.
        double calPerHr = CalorieHelper.calcFoodCalPerMinFromHeartrateBpm(hrBpm, mHrMaxBpm, mGender,
                mWeightKg, mHeightCm, mAgeYears, mLifestyle);

        Rate currentCalRate = Rate.fromEventsPerMinute(calPerHr);

        // The first sample only sets the baseline and reports nothing.
        if ((mLastCalRate != null) && (mLastTimeMs != -1)) {
            long deltaMs = timeMs - mLastTimeMs;
            // Gaps of 30 s or more, and zero or negative gaps, produce no calories. The sample
            // still becomes the new baseline, so the next delta is measured from it.
            if ((deltaMs > 0) && (deltaMs < 30000)) { // less than 30 seconds
                double obtainedCals = currentCalRate.getEventsOverPeriod(mLastCalRate, deltaMs);
                onCalorieData(sensorId, timeMs, currentCalRate.asEventsPerSecond(), deltaMs,
                        obtainedCals);
            } else {
                Log.v(TAG, "addHeartrate +30s since last sample ignore", deltaMs);
            }
        }

        mLastCalRate = currentCalRate;
        mLastTimeMs = timeMs;
    }

    /**
     * @param sensorId the sensor id
     * @param timeMs the time the data was recorded
     * @param instantCps the instant calorie rate, in calories per second
     * @param deltaTimeMs the period of time that has passed (over which the calories were earned)
     * @param deltaValueCal the calories burned over the period deltaTimeMs
     */
    protected abstract void onCalorieData(int sensorId, long timeMs, double instantCps,
            long deltaTimeMs, double deltaValueCal);
}
