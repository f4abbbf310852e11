/*
 * Maps the integer codes 0x00 to 0x02 of a calibration speed condition to enum constants and back;
 * fromValue searches the cached constant array and returns null for any other code.
 */
package com.ralrevio.connector.packets.fec;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public enum FECCalibrationSpeedCondition {
    NOT_APPLICABLE(0x00),
    TOO_LOW(0x01),
    OK(0x02),
    ;

    /**
     * Cached once because values() builds a new array on each call.
     */
    @NonNull
    public static final FECCalibrationSpeedCondition[] conditions = FECCalibrationSpeedCondition.values();

    private final int value;

    FECCalibrationSpeedCondition(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Nullable
    public static FECCalibrationSpeedCondition fromValue(int value) {
        for (FECCalibrationSpeedCondition condition : FECCalibrationSpeedCondition.conditions) {
            if (condition.value == value)
                return condition;
        }
        return null;
    }
}
