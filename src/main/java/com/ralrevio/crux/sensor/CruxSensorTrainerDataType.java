/*
 * Defines the integer codes for trainer data fields and names them for logs. One code selects the
 * mode, and the rest carry settings such as target power or simulated grade.
 */
package com.ralrevio.crux.sensor;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorTrainerDataType {

    public static final int MODE = 0x00;
    public static final int ERG_MODE_POWER_WATTS = 0x01;
    public static final int RES_MODE_RES_PERC = 0x02;
    public static final int LEVEL_MODE_LEVEL = 0x03;
    public static final int SIM_MODE_WEIGHT_KG = 0x04;
    public static final int SIM_MODE_WIND_RESIS_COEF = 0x05;
    public static final int SIM_MODE_WIND_SPEED_MPS = 0x06;
    public static final int SIM_MODE_GRADE_PERC = 0x07;
    public static final int SIM_MODE_ROLL_RESIS_COEF = 0x08;
    public static final int SIM_MODE_WHEEL_CIRC_MM = 0x09;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxSensorTrainerDataTypeEnum {
    }

    /**
     * Matches codes 0x00 to 0x09. Anything else falls through the switch to the final return.
     */
    @NonNull
    public static String toString(final @CruxSensorTrainerDataTypeEnum int typeIndex) {
        switch (typeIndex) {
            case MODE:
                return "MODE";
            case ERG_MODE_POWER_WATTS:
                return "ERG_MODE_POWER_WATTS";
            case RES_MODE_RES_PERC:
                return "RES_MODE_RES_PERC";
            case LEVEL_MODE_LEVEL:
                return "LEVEL_MODE_LEVEL";
            case SIM_MODE_WEIGHT_KG:
                return "SIM_MODE_WEIGHT_KG";
            case SIM_MODE_WIND_RESIS_COEF:
                return "SIM_MODE_WIND_RESIS_COEF";
            case SIM_MODE_WIND_SPEED_MPS:
                return "SIM_MODE_WIND_SPEED_MPS";
            case SIM_MODE_GRADE_PERC:
                return "SIM_MODE_GRADE_PERC";
            case SIM_MODE_ROLL_RESIS_COEF:
                return "SIM_MODE_ROLL_RESIS_COEF";
            case SIM_MODE_WHEEL_CIRC_MM:
                return "SIM_MODE_WHEEL_CIRC_MM";
        }
        // No log is written for unknown values, so 12 gives "UNKNOWN_12" and the caller gets no
        // other signal.
        return "UNKNOWN_" + typeIndex;
    }


}
