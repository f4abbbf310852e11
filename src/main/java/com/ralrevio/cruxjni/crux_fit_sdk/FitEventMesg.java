/*
 * Reads and writes an event message kept on the native side, one field per accessor, always
 * through the long handle that create returns. destroy takes the same handle, and there is no Java
 * state between calls.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitEventMesg {

    public static native long create();

    public static native void destroy(long handle);

    /**
     * The data field is passed as long while data16 is a separate int field; the Java side keeps
     * no link between them, so a caller who wants both in agreement must set both.
     */
    public static native long get_data(long handle);

    public static native int get_data16(long handle);

    public static native int get_event(long handle);

    public static native int get_event_group(long handle);

    public static native int get_event_type(long handle);

    /**
     * Front and rear gear values and their gear numbers are four independent int fields; no
     * accessor derives one from another.
     */
    public static native int get_front_gear(long handle);

    public static native int get_front_gear_num(long handle);

    public static native int get_opponent_score(long handle);

    public static native int get_rear_gear(long handle);

    public static native int get_rear_gear_num(long handle);

    public static native int get_score(long handle);

    public static native long get_timestamp(long handle);

    public static native void set_data(long handle, long value);

    public static native void set_data16(long handle, int value);

    /**
     * Event, event group and event type are separate setters, so building an event means calling
     * each one that the caller needs.
     */
    public static native void set_event(long handle, int value);

    public static native void set_event_group(long handle, int value);

    public static native void set_event_type(long handle, int value);

    public static native void set_front_gear(long handle, int value);

    public static native void set_front_gear_num(long handle, int value);

    public static native void set_opponent_score(long handle, int value);

    public static native void set_rear_gear(long handle, int value);

    public static native void set_rear_gear_num(long handle, int value);

    public static native void set_score(long handle, int value);

    public static native void set_timestamp(long handle, long value);
}
