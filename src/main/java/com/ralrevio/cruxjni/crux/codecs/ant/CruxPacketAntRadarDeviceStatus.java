/*
 * Static native functions over a C++ device-status packet held as a long handle: create and
 * destroy bracket its life, and get/set pairs cover up time, device state and the clear-targets
 * flag.
 */
package com.ralrevio.cruxjni.crux.codecs.ant;

/**
 * CruxPacketAntRadarDeviceStatus
 */
public class CruxPacketAntRadarDeviceStatus {
    /**
     * CruxCodecAntRadar.getDeviceStatus is documented to return a pointer of this kind.
     */
    public static native long create();

    public static native void destroy(long instance);

    public static native long get_up_time_ms(long instance);

    public static native void set_up_time_ms(long instance, long uptime_ms);

    /**
     * CruxCodecAntRadarDeviceState.toString can name the int, e.g. 3 gives SHUTDOWN_FORCED and 7
     * gives UNKNOWN_7.
     */
    public static native int get_device_state(long instance);

    public static native void set_device_state(long instance, int device_state);

    public static native boolean get_clear_targets(long instance);

    public static native void set_clear_targets(long instance, boolean clear_targets);

}
