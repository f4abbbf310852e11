package com.ralrevio.connector.pages.antplus.bikepower;

import android.support.annotation.Nullable;

/**
 * The component of a bike power sensor, by its ANT+ code (the codes of
 * CruxSensorComponentType_.CruxAntBikePowerComponentType). fromCode gives null for a code not listed.
 */
public enum ANTPlusBikePowerComponentType {

    RIGHT_PEDAL(0),
    LEFT_PEDAL(1),
    UNKNOWN(15);

    private final int code;

    ANTPlusBikePowerComponentType(int code) {
        this.code = code;
    }

    @Nullable
    public static ANTPlusBikePowerComponentType fromCode(int code) {
        for (ANTPlusBikePowerComponentType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
