/*
 * Static native functions over a C++ function-set-event packet held as a long handle, with get/set
 * pairs for up time and sequence number.
 */
package com.ralrevio.cruxjni.crux.codecs.ant;

/**
 * CruxPacketAntShiftingAntplusFunctionSetEvent
 */
public class CruxPacketAntShiftingAntplusFunctionSetEvent {
    public static native long create();

    public static native void destroy(long instance);

    public static native long get_up_time_ms(long instance);

    public static native void set_up_time_ms(long instance, long uptime_ms);

    /**
     * The sequence number is an int, unlike the long up time.
     */
    public static native int get_sequence_number(long instance);

    public static native void set_sequence_number(long instance, int sequence_number);

}
