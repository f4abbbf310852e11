/*
 * Integer constants for pedal monitor graph types, running from NONE at 0 through six force-vector
 * and torque-chart variants at 1 to 6, with helpers to validate, name and count them. isValid
 * accepts only the six graph variants and treats NONE as invalid. toString names all seven values,
 * logs any other input as unexpected, and returns "ERR" for it. size counts all seven values,
 * including NONE.
 */
package com.ralrevio.crux.display;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Logger2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxPedalMonitorGraphType {

    public static final int NONE = 0;

    public static final int FORCE_VECTORS_POWER_LR = 1;

    public static final int FORCE_VECTORS_BALANCE_LR = 2;

    public static final int FORCE_VECTORS_EFFICIENCY_LR = 3;

    public static final int TORQUE_CHART_POWER_LR = 4;

    public static final int TORQUE_CHART_BALANCE_LR = 5;

    public static final int TORQUE_CHART_EFFICIENCY_LR = 6;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxPedalMonitorGraphTypeEnum{}

    public static boolean isValid(int cruxPedalMonitorGraphType) {
        // Rejects NONE (0) and anything outside 1 to 6; for example, 4 returns true, while 0 and 7
        // return false.
        switch (cruxPedalMonitorGraphType) {
            case FORCE_VECTORS_POWER_LR:
            case FORCE_VECTORS_BALANCE_LR:
            case FORCE_VECTORS_EFFICIENCY_LR:
            case TORQUE_CHART_POWER_LR:
            case TORQUE_CHART_BALANCE_LR:
            case TORQUE_CHART_EFFICIENCY_LR:
                return true;
            default:
                return false;
        }
    }

    @NonNull
    public static String toString(int cruxPedalMonitorGraphType) {
        // Unlike isValid, this names NONE; an out-of-range value such as 9 is reported through
        // Logger2.unexpected and yields "ERR".
        switch (cruxPedalMonitorGraphType) {
            case NONE:
                return "NONE";
            case FORCE_VECTORS_POWER_LR:
                return "FORCE_VECTORS_POWER_LR";
            case FORCE_VECTORS_BALANCE_LR:
                return "FORCE_VECTORS_BALANCE_LR";
            case FORCE_VECTORS_EFFICIENCY_LR:
                return "FORCE_VECTORS_EFFICIENCY_LR";
            case TORQUE_CHART_POWER_LR:
                return "TORQUE_CHART_POWER_LR";
            case TORQUE_CHART_BALANCE_LR:
                return "TORQUE_CHART_BALANCE_LR";
            case TORQUE_CHART_EFFICIENCY_LR:
                return "TORQUE_CHART_EFFICIENCY_LR";
            default:
                Logger2.unexpected(cruxPedalMonitorGraphType);
                return "ERR";
        }
    }

    public static int size() {
        // Counts NONE plus the six graph types, so valid indices are 0 to 6; new constants need
        // this count raised to match.
        return 7;
    }

}
