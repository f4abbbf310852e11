/*
 * Exposes a device settings message's active time zone and UTC offset natively, with the offset
 * passed as long.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitDeviceSettingsMesg {

    public static native long create();

    public static native void destroy(long handle);

    public static native int get_active_time_zone(long handle);

    public static native long get_utc_offset(long handle);

    public static native void set_active_time_zone(long handle, int value);

    public static native void set_utc_offset(long handle, long value);
}
