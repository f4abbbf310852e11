package com.ralrevio.crux.track;

import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.crux.data_types.CruxAutoLapMode;

/** The cfg defaults that depend on the workout type of a profile. */
public class CruxCfgDefaults {

    /** Optical heart rate is measured unless the user turns it off. */
    public static boolean getOpticalHrEnabled(int workoutType) {
        return true;
    }

    /** One kilometre or one mile, by the user's distance units. */
    public static double getAutoLapDistanceM(int workoutType, boolean metric) {
        return metric ? 1000 : Distance.fromMiles(1).asMeters();
    }

    /** Auto lap is off until the user chooses a mode. */
    public static int getAutoLapDefault(int workoutType) {
        return CruxAutoLapMode.OFF;
    }
}
