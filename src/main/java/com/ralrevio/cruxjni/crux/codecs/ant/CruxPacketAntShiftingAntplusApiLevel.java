/*
 * Static native functions over a C++ shifting API-level packet held as a long handle, with get/set
 * pairs for up time, type and level.
 */
package com.ralrevio.cruxjni.crux.codecs.ant;

/**
 * CruxPacketAntShiftingAntplusApiLevel
 */
public class CruxPacketAntShiftingAntplusApiLevel {
    public static native long create();

    public static native void destroy(long instance);

    public static native long get_up_time_ms(long instance);

    public static native void set_up_time_ms(long instance, long  uptime_ms);

    /**
     * The type int can be compared with CruxCodecAntShiftingApiLevelType, where 0 is SHIFTER and 1
     * is DISPLAY.
     */
    public static native int get_type(long instance);

    public static native void set_type(long instance, int codec_shifting_api_level_type);

    /**
     * The level crosses JNI as a long while the type is an int.
     */
    public static native long get_level(long instance);

    public static native void set_level(long instance, long antplus_shift_api_level);

}
