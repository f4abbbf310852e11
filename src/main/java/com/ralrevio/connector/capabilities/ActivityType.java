package com.ralrevio.connector.capabilities;

import android.util.SparseArray;

/**
 * The activity a device measures, as coded on the wire by the TXCP and MAM packets.
 */
public enum ActivityType {
    NONE(0),
    RUNNING(1),
    X_COUNTING(2),
    CYCLING(3),
    INDOOR_CYCLING(4),
    ELLIPTICAL(5),
    RUNNING_FILTERED(6),
    SWIMMING(7);

    private static final SparseArray<ActivityType> CODE_LOOKUP = new SparseArray<>();

    static {
        for (ActivityType e : values()) {
            CODE_LOOKUP.put(e.code, e);
        }
    }

    private final int code;

    ActivityType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * @return the type with this code, or null if the code is unknown
     */
    public static ActivityType fromCode(int code) {
        return CODE_LOOKUP.get(code);
    }
}
