/*
 * Names the multisport configuration types as int constants, and maps each one to a label and to
 * the ordered workout type ids of its legs. toString serves logging and callers alike.
 * getWorkoutTypes also uses toString to name an unexpected value in its assertion message.
 */
package com.ralrevio.crux.track;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class CruxPmsCfgType {

    private static final String TAG = "CruxPmsCfgType";

    public static final int TRIATHLON = 0;

    public static final int DUATHLON = 1;

    public static final int AQUATHLON = 2;

    public static final int AQUABIKE = 3;

    public static final int BIKE_RUN = 4;

    public static final int OFF_ROAD_TRIATHLON = 5;

    /**
     * CUSTOM sits apart from the 0 to 5 run of preset values. getWorkoutTypes has no case for it,
     * so it takes the default branch there.
     */
    public static final int CUSTOM = 255;

    /**
     * Source-retention marker for int parameters that hold these constants. It is not kept in
     * class files, so nothing checks it at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxPmsCfgTypeEnum {
    }

    public static String toString(@CruxPmsCfgTypeEnum int pmsCfgType) {
        switch (pmsCfgType) {
            case TRIATHLON:
                return "TRIATHLON";
            case DUATHLON:
                return "DUATHLON";
            case AQUATHLON:
                return "AQUATHLON";
            case AQUABIKE:
                return "AQUABIKE";
            case BIKE_RUN:
                return "BIKE_RUN";
            case OFF_ROAD_TRIATHLON:
                return "OFF_ROAD_TRIATHLON";
            case CUSTOM:
                return "CUSTOM";
            // Values outside the constant set still get a label, such as UNKNOWN_7 for 7, so log
            // lines stay readable after the Log.assert_ call.
            default:
                Log.assert_();
                return "UNKNOWN_" + pmsCfgType;
        }
    }

    public static List<Integer> getWorkoutTypes(@CruxPmsCfgTypeEnum int pmsCfgType) {
        Log.v(TAG, "Retrieving associated workout types for pmsCfgType " + pmsCfgType);
        // A new list is built on each call, in the order of the race legs. A leg that repeats,
        // such as the run in DUATHLON, is added twice.
        List<Integer> workoutTypes = new ArrayList<>();

        switch (pmsCfgType) {
            case TRIATHLON:
                workoutTypes.add(26); // Swim
                workoutTypes.add(0); // Bike
                workoutTypes.add(1); // Run
                break;
            case DUATHLON:
                workoutTypes.add(1); // Run
                workoutTypes.add(0); // Bike
                workoutTypes.add(1); // Run
                break;
            case AQUATHLON:
                workoutTypes.add(1); // Run
                workoutTypes.add(26); // Swim
                workoutTypes.add(1); // Run
                break;
            case AQUABIKE:
                workoutTypes.add(26); // Swim
                workoutTypes.add(0); // Bike
                break;
            case BIKE_RUN:
                workoutTypes.add(0); // Bike
                workoutTypes.add(1); // Run
                break;
            case OFF_ROAD_TRIATHLON:
                workoutTypes.add(26); // Swim
                workoutTypes.add(13); // Bike
                workoutTypes.add(4); // Run
                break;
            // Unknown values, CUSTOM included, leave the list empty rather than null.
            default:
                Log.assert_("Unexpected pmsCfgType " + toString(pmsCfgType));
        }
        return workoutTypes;
    }
}
