/*
 * Enumerates a second, separate set of ANT device type codes. fromCode finds a constant by
 * scanning the cached values, and returns UNKNOWN when no constant has the code.
 */
package com.ralrevio.connector.conn.stacks.ant;

import android.support.annotation.NonNull;

public enum ANTDeviceTypeShim {

    DI2(1),
    
    UNKNOWN(65535);

    public final static @NonNull
    ANTDeviceTypeShim[] types = values();

    private final int code;

    private ANTDeviceTypeShim(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * @return the matching ANTDeviceTypeShim or ANTDeviceTypeShim.UNKNOWN
     */
    public static @NonNull ANTDeviceTypeShim fromCode(int code) {
        // Linear scan over the few constants, e.g. code 1 returns DI2 and code 2 falls through to
        // UNKNOWN.
        for (ANTDeviceTypeShim type : types) {
            if (type.code == code) {
                return type;
            }
        }
        return ANTDeviceTypeShim.UNKNOWN;
    }

}
