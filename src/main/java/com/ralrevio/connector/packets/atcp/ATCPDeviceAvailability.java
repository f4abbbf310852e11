/*
 * Maps ATCP device availability codes 0 to 2 onto enum constants. There are two lookups: one
 * returns null for an unlisted code, and the other swaps in a default supplied by the caller.
 */
package com.ralrevio.connector.packets.atcp;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

enum ATCPDeviceAvailability {

    UNKNOWN(0), AVAILABLE(1), NOT_AVAILABLE(2);

    public final static @NonNull ATCPDeviceAvailability[] all = ATCPDeviceAvailability.values();

    private final int code;

    private ATCPDeviceAvailability(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
    
    public boolean isAvailable() {
        // Only AVAILABLE counts, so UNKNOWN and NOT_AVAILABLE both give false.
        return (this == AVAILABLE);
    }

    /**
     * @return the matching ATCPDeviceAvailability or defaultDeviceAvailability if unknown
     */
    public static @NonNull ATCPDeviceAvailability fromCode(int code, @NonNull ATCPDeviceAvailability defaultDeviceAvailability) {
        ATCPDeviceAvailability deviceAvailability = fromCode(code);
        // E.g. fromCode(7, UNKNOWN) finds no match, receives null from the scan and returns
        // UNKNOWN; fromCode(2, UNKNOWN) returns NOT_AVAILABLE.
        return deviceAvailability != null ? deviceAvailability : defaultDeviceAvailability;
    }

    /**
     * @return the matching ATCPDeviceAvailability or null if unknown
     */
    public static @Nullable ATCPDeviceAvailability fromCode(int code) {
        for (ATCPDeviceAvailability deviceAvailability : all) {
            if (deviceAvailability.code == code) {
                return deviceAvailability;
            }
        }
        return null;
    }

}
