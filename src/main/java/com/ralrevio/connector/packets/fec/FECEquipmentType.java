/*
 * Converts equipment type codes to constants and back; the codes are not contiguous (0x10, then
 * 0x13 to 0x19), so lookups search the cached array instead of indexing by ordinal.
 */
package com.ralrevio.connector.packets.fec;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public enum FECEquipmentType {
    GENERAL(0x10),
    TREADMILL(0x13),
    ELLIPTICAL(0x14),
    STATIONARY_BIKE(0x15),
    ROWER(0x16),
    CLIMBER(0x17),
    NORDIC_SKIER(0x18),
    TRAINER(0x19),;

    @NonNull
    public static final FECEquipmentType[] types = FECEquipmentType.values();

    private final int value;

    FECEquipmentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public boolean isTrainer() {
        return this == TRAINER;
    }

    /**
     * Never returns null as long as defaultType is not null: an unlisted code such as 0x11 or 0x12
     * falls back to defaultType.
     */
    @NonNull
    public static FECEquipmentType fromValueOrDefault(int value, @NonNull FECEquipmentType defaultType) {
        FECEquipmentType result = fromValue(value);
        return result == null ? defaultType : result;
    }

    @Nullable
    public static FECEquipmentType fromValue(int value) {
        for (FECEquipmentType type : FECEquipmentType.types) {
            if (type.value == value)
                return type;
        }
        return null;
    }
}
