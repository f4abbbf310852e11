/*
 * Converts hardware state codes 0x01 to 0x04 to constants and back, with a lookup that returns
 * null and a variant that falls back to a given default.
 */
package com.ralrevio.connector.packets.fec;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Hardware states.
 */
public enum FECState {
    ASLEEP(0x01),
    READY(0x02),
    IN_USE(0x03),
    FINISHED_PAUSED(0x04),
    ;

    @NonNull
    public static final FECState[] states = FECState.values();

    private final int value;

    FECState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * No constant has code 0x00, so fromValueOrDefault(0, READY) returns READY.
     */
    @NonNull
    public static FECState fromValueOrDefault(int value, @NonNull FECState defaultState) {
        FECState result = fromValue(value);
        return result == null ? defaultState : result;
    }

    @Nullable
    public static FECState fromValue(int value) {
        for (FECState state : FECState.states) {
            if (state.value == value)
                return state;
        }
        return null;
    }
}
