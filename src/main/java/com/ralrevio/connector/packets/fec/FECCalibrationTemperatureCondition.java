/*
 * Converts calibration temperature condition codes 0x00 to 0x03 to constants and back, and
 * fromValue returns null for any code outside that range.
 */
package com.ralrevio.connector.packets.fec;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public enum FECCalibrationTemperatureCondition {
    NOT_APPLICABLE(0x00),
    TOO_LOW(0x01),
    OK(0x02),
    TOO_HIGH(0x03),
    ;

    @NonNull
    public static final FECCalibrationTemperatureCondition[] conditions = FECCalibrationTemperatureCondition.values();

    private final int value;

    FECCalibrationTemperatureCondition(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear search over the cached array; for example 0x03 gives TOO_HIGH and 0x04 gives null.
     */
    @Nullable
    public static FECCalibrationTemperatureCondition fromValue(int value) {
        for (FECCalibrationTemperatureCondition condition : FECCalibrationTemperatureCondition.conditions) {
            if (condition.value == value)
                return condition;
        }
        return null;
    }
}
