/*
 * Static native functions over a C++ error-description packet held as a long handle, with get/set
 * pairs for up time, error level, error code and manufacturer error code.
 */
package com.ralrevio.cruxjni.crux.codecs.ant;

/**
 * CruxPacketAntRadarErrorDescription
 */
public class CruxPacketAntRadarErrorDescription {
    public static native long create();

    public static native void destroy(long instance);

    public static native long get_up_time_ms(long instance);

    public static native void set_up_time_ms(long instance, long uptime_ms);

    /**
     * CruxCodecAntRadarErrorLevel.toString names this int, e.g. 2 gives CRITICAL;
     * CruxCodecAntRadarErrorCode.toString does likewise for the error code, e.g. 1 gives
     * RADAR_SATURATED.
     */
    public static native int get_error_level(long instance);

    public static native void set_error_level(long instance, int error_level);

    public static native int get_error_code(long instance);

    public static native void set_error_code(long instance, int error_code);

    /**
     * Unlike the level and code ints, the manufacturer code crosses JNI as a long.
     */
    public static native long get_manufacturer_error_code(long instance);

    public static native void set_manufacturer_error_code(long instance, long manu_error_code);

}
