/*
 * Defines ten int codes, 0 to 9, each naming one kind of advanced-trainer data, plus a marker
 * annotation for ints that hold them.
 */
package com.ralrevio.crux.sensor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorAdvancedTrainerDataType {

    /**
     * Has no members and SOURCE retention, so it is dropped at compile time and checks no values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxSensorAdvancedTrainerDataTypeEnum {
    }

    public static final int HUB_HEIGHT = 0;
    public static final int WHEEL_BASE = 1;
    public static final int TILT_MODE = 2;
    public static final int CURRENT_TILT = 3;
    public static final int TARGET_TILT = 4;
    public static final int TILT_LIMIT_MINIMUM = 5;
    public static final int TILT_LIMIT_MAXIMUM = 6;
    public static final int ZERO_TILT_OFFSET = 7;
    public static final int AUTO_SPINDOWN_RESULTS_COUNT = 8;
    public static final int DIAGNOSTICS_TYPE = 9;
}
