/*
 * Converts target power limit codes 0x00 to 0x03 to constants and back; codes 0 to 3 are all
 * taken, so lookups fail only for values outside that range.
 */
package com.ralrevio.connector.packets.fec;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public enum FECTargetPowerLimits {
    AT_TARGET_POWER(0x00),
    TOO_LOW(0x01),
    TOO_HIGH(0x02),
    UNDETERMINED(0x03),
    ;

    @NonNull
    public static final FECTargetPowerLimits[] limits = FECTargetPowerLimits.values();

    private final int value;

    FECTargetPowerLimits(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns defaultLimit only when fromValue finds no match, for example for code 4.
     */
    @NonNull
    public static FECTargetPowerLimits fromValueOrDefault(int value, @NonNull FECTargetPowerLimits defaultLimit) {
        FECTargetPowerLimits result = fromValue(value);
        return result == null ? defaultLimit : result;
    }

    @Nullable
    public static FECTargetPowerLimits fromValue(int value) {
        for (FECTargetPowerLimits limit : FECTargetPowerLimits.limits) {
            if (limit.value == value)
                return limit;
        }
        return null;
    }
}
