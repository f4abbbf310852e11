/*
 * Exposes a course point message kept on the native side, with a getter and setter per field and
 * destroy for the handle that create returns.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitCoursePointMesg {

    public static native long create();

    public static native void destroy(long handle);

    /**
     * Distance and timestamp travel as long, while the position and the remaining fields travel as
     * int.
     */
    public static native long get_distance(long handle);

    public static native int get_favorite(long handle);

    public static native int get_message_index(long handle);

    public static native int get_position_lat(long handle);

    public static native int get_position_long(long handle);

    public static native long get_timestamp(long handle);

    public static native int get_type(long handle);

    public static native void set_distance(long handle, long value);

    public static native void set_favorite(long handle, int value);

    public static native void set_message_index(long handle, int value);

    /**
     * Latitude and longitude are separate int setters with no pairing on the Java side, so setting
     * one leaves the other as it was set before.
     */
    public static native void set_position_lat(long handle, int value);

    public static native void set_position_long(long handle, int value);

    public static native void set_timestamp(long handle, long value);

    public static native void set_type(long handle, int value);
}
