package com.ralrevio.cruxjni.crux.data_types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Feature codes run 0 to 6 with UNKNOWN apart at 255. They must match the numbering used by
 * is_supported_by_workout_type.
 */
@SuppressWarnings("unused")
public class CruxWorkoutProfileFeatureType {

    public static final int OPTICAL_HR = 0;             // Is the device measuring heart rate by optical means.
    public static final int GPS = 1;                    // GPS enabled
    public static final int AUTO_PAUSE = 2;             // Auto pause, enabled
    public static final int AUTO_LAP = 3;               // Auto Lap at a pre-defined distance.
    public static final int AUTO_INTERVAL = 4;          // Auto Interval is enabled.
    public static final int WORK_REST_TIMER = 5;        // Is there a work/rest timer set for this workout.
    public static final int NEXT = 6;                   // Workout Next

    public static final int UNKNOWN = 255;              // Unknown / not set / default.

    @IntDef({OPTICAL_HR, GPS, AUTO_PAUSE, AUTO_LAP, AUTO_INTERVAL, WORK_REST_TIMER, NEXT, UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxWorkoutProfileFeatureTypeEnum {
    }

    /**
     * The feature code comes first and the workout type second. workoutType carries no annotation,
     * so nothing checks its value at compile time.
     */
    public static native boolean is_supported_by_workout_type(int featureType, int workoutType);
}
