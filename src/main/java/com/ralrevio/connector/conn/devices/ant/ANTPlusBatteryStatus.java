/*
 * Translates battery state between the app's Battery.BatteryLevel and ANT+ status codes held as
 * ints. At class load the static block indexes each constant by its code. fromCode reads that
 * index and falls back to INVALID, and fromBatteryLevel converts from the app's level enum.
 */
package com.ralrevio.connector.conn.devices.ant;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.capabilities.Battery;

public enum ANTPlusBatteryStatus
{
    /*!
        The battery is new.
     */
    NEW(0x1),

    /*!
        The battery is in good condition.
     */
    GOOD(0x2),

    /*!
        The battery is OK.
     */
    OK(0x3),

    /*!
        The battery is low.
     */
    LOW(0x4),

    /*!
        The battery is critically low.
     */
    CRITICAL(0x5),

    /*!
        The battery status is not known.
     */
    UNKNOWN(0x7),

    /*!
        Any code not defined above is considered invalid.
     */
    INVALID(com.garmin.fit.BatteryStatus.INVALID);

    @NonNull
    public static final ANTPlusBatteryStatus[] ALL = ANTPlusBatteryStatus.values();

    /**
     * Filled only by the static block below, and declared above it because static initializers run
     * in textual order.
     */
    @NonNull
    private static SparseArray<ANTPlusBatteryStatus> BY_CODE = new SparseArray<>();

    static
    {
        for (ANTPlusBatteryStatus tune : ALL)
        {
            // If two constants shared a code, class loading would fail with this error instead of
            // one constant silently shadowing the other in the index.
            if (BY_CODE.indexOfKey(tune.code) >= 0)
            {
                throw new AssertionError("Non unique code " + tune.code);
            }

            BY_CODE.put(tune.code, tune);
        }
    }

    private final int code;

    private ANTPlusBatteryStatus(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    /**
     * Four levels map to the constant with the same name, so NEW and OK are never produced here;
     * any other level logs an assertion failure and yields UNKNOWN.
     */
    @NonNull
    public static ANTPlusBatteryStatus fromBatteryLevel(@NonNull Battery.BatteryLevel batteryLevel)
    {
        switch (batteryLevel)
        {
            case CRITICAL:
                return CRITICAL;
            case LOW:
                return LOW;
            case GOOD:
                return GOOD;
            case UNKNOWN:
                return UNKNOWN;

            default:
                Logger2.assertFail(batteryLevel.name());
                return UNKNOWN;
        }
    }

    /**
     * Never returns null: fromCode(0x4) returns LOW, and a code with no constant returns INVALID.
     */
    @NonNull
    public static ANTPlusBatteryStatus fromCode(int code)
    {
        final ANTPlusBatteryStatus batteryStatus = BY_CODE.get(code);

        return (batteryStatus != null)  ? batteryStatus : INVALID;
    }
}
