/*
 * Defines the indoor, outdoor and unknown location codes, an array holding all three, and a
 * Java-side toString for them.
 */
package com.ralrevio.cruxjni.crux.data_types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("unused")
public class CruxWorkoutLocationType {
    /**
     * Although the array is declared before the constants, it holds 0, 1 and 255, because those
     * fields are compile-time constants whose values are fixed before the array is built.
     */
    public static final int[] VALUES = {CruxWorkoutLocationType.INDOOR, CruxWorkoutLocationType.OUTDOOR, CruxWorkoutLocationType.UNKNOWN};
    public static final int INDOOR = 0;
    public static final int OUTDOOR = 1;
    public static final int UNKNOWN = 255;

    @IntDef({INDOOR, OUTDOOR, UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxWorkoutLocationTypeEnum {
    }

    public static String toString(@CruxWorkoutLocationTypeEnum int type) {
        switch (type) {
            case INDOOR:
                return "INDOOR";
            case OUTDOOR:
                return "OUTDOOR";
            case UNKNOWN:
                return "UNKNOWN";
        }

        // For example, 2 returns "UNKNOWN_2".
        return "UNKNOWN_" + type;
    }
}
