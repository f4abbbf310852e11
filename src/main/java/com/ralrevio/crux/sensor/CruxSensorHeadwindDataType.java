/*
 * Nine int codes, 0 to 8, for headwind sensor data kinds, with a marker annotation and a toString
 * that turns a code back into its constant's name.
 */
package com.ralrevio.crux.sensor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorHeadwindDataType {

    /**
     * Placed on toString's parameter; with SOURCE retention and no members it checks nothing at
     * run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxSensorHeadwindDataTypeEnum {
    }

    public static final int SPEED = 0;
    public static final int MODE = 1;
    public static final int CONFIG = 2;
    public static final int CONFIG_HR_CEILING_1 = 3;
    public static final int CONFIG_HR_CEILING_2 = 4;
    public static final int CONFIG_HR_CEILING_3 = 5;
    public static final int CONFIG_HR_CEILING_4 = 6;
    public static final int CONFIG_FAN_SPEED_MAX = 7;
    public static final int CONFIG_FAN_SPEED_MIN = 8;

    /**
     * Each known code returns its constant's own name. Any other int gives "UNKNOWN_" followed by
     * the number, e.g. 9 gives "UNKNOWN_9", so the result is never null.
     */
    public static String toString(@CruxSensorHeadwindDataTypeEnum int dataType) {
        switch (dataType) {
            case SPEED:
                return "SPEED";
            case MODE:
                return "MODE";
            case CONFIG:
                return "CONFIG";
            case CONFIG_HR_CEILING_1:
                return "CONFIG_HR_CEILING_1";
            case CONFIG_HR_CEILING_2:
                return "CONFIG_HR_CEILING_2";
            case CONFIG_HR_CEILING_3:
                return "CONFIG_HR_CEILING_3";
            case CONFIG_HR_CEILING_4:
                return "CONFIG_HR_CEILING_4";
            case CONFIG_FAN_SPEED_MAX:
                return "CONFIG_FAN_SPEED_MAX";
            case CONFIG_FAN_SPEED_MIN:
                return "CONFIG_FAN_SPEED_MIN";
            default:
                return "UNKNOWN_" + dataType;
        }
    }

}
