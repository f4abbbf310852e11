/*
 * Static native functions over a C++ shifting system-status packet held as a long handle: create
 * and destroy bracket its life, and get/set pairs cover up time, front and rear gear counts, event
 * count and front and rear gear indexes.
 */
package com.ralrevio.cruxjni.crux.codecs.ant;

/**
 * CruxPacketAntShiftingAntplusShiftingSysStatus
 */
public class CruxPacketAntShiftingAntplusShiftingSysStatus {
    public static native long create();

    public static native void destroy(long instance);

    public static native long get_up_time_ms(long instance);

    public static native void set_up_time_ms(long instance, long  up_time_ms);

    /**
     * Gear counts and gear indexes are separate int fields, so a count and its index are set by
     * two distinct calls.
     */
    public static native int get_front_gear_count(long instance);

    public static native void set_front_gear_count(long instance, int front_gear_count);

    public static native int get_rear_gear_count(long instance);

    public static native void set_rear_gear_count(long instance, int rear_gear_count);

    public static native int get_event_count(long instance);

    public static native void set_event_count(long instance, int event_count);

    /**
     * No Java code checks an index against its gear count; any int given to a setter is passed
     * straight to native code.
     */
    public static native int get_front_gear_index(long instance);

    public static native void set_front_gear_index(long instance, int front_gear_index);

    public static native int get_rear_gear_index(long instance);

    public static native void set_rear_gear_index(long instance, int rear_gear_index);

}
