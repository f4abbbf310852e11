/*
 * Integer constants for the radio type of a Bluetooth device, plus a helper that names a type for
 * logs.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The radio a Bluetooth device uses, as {@link BluetoothDevice#getBluetoothDeviceType()} gives it.
 */
public class BluetoothDeviceType {

    /**
     * Lets lint flag int arguments that are not one of these four constants; with SOURCE retention
     * the check happens at build time only and the annotation is gone at run time.
     */
    @IntDef({UNKNOWN, CLASSIC, LE, DUAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BluetoothDeviceTypeEnum {}

    public static final int UNKNOWN = 0;
    public static final int CLASSIC = 1;
    public static final int LE = 2;
    public static final int DUAL = 3;

    /**
     * Unlisted values give UNKNOWN_ and the number, e.g. 7 gives UNKNOWN_7.
     */
    public static String toString(int deviceType) {
        switch (deviceType) {
            case UNKNOWN:
                return "UNKNOWN";
            case CLASSIC:
                return "CLASSIC";
            case LE:
                return "LE";
            case DUAL:
                return "DUAL";
            default:
                return "UNKNOWN_" + deviceType;
        }
    }
}
