package com.ralrevio.connector.pages.antplus.shifting;

import android.support.annotation.Nullable;

/**
 * The component of a shifting system, by its ANT+ code (the codes of
 * CruxSensorComponentType_.CruxAntShiftingComponentType). fromCode gives null for a code not listed.
 */
public enum ANTPlusShiftingComponentType {

    SYSTEM(0),
    FRONT_DERAILLEUR(1),
    REAR_DERAILLEUR(2),
    LEFT_SHIFTER(3),
    RIGHT_SHIFTER(4),
    EXTENSION_SHIFTER_ONE(5),
    LEFT_EXTENSION_SHIFTER_ONE(6),
    RIGHT_EXTENSION_SHIFTER_ONE(7),
    EXTENSION_SHIFTER_TWO(8),
    LEFT_EXTENSION_SHIFTER_TWO(9),
    RIGHT_EXTENSION_SHIFTER_TWO(10),
    UNKNOWN(15);

    private final int code;

    ANTPlusShiftingComponentType(int code) {
        this.code = code;
    }

    @Nullable
    public static ANTPlusShiftingComponentType fromCode(int code) {
        for (ANTPlusShiftingComponentType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
