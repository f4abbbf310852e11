/*
 * Exposes a goal message held natively, with one getter and setter per field and a long handle
 * from create as the only shared state. destroy takes the same handle and the class has no
 * finalizer or close method.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitGoalMesg {

    public static native long create();

    public static native void destroy(long handle);

    public static native int get_enabled(long handle);

    /**
     * Start date, end date, target value and value are the four long fields; the rest are int.
     */
    public static native long get_end_date(long handle);

    public static native int get_message_index(long handle);

    public static native int get_recurrence(long handle);

    public static native int get_recurrence_value(long handle);

    public static native int get_repeat(long handle);

    public static native int get_sport(long handle);

    public static native long get_start_date(long handle);

    public static native int get_sub_sport(long handle);

    public static native long get_target_value(long handle);

    public static native int get_type(long handle);

    public static native long get_value(long handle);

    public static native void set_enabled(long handle, int value);

    public static native void set_end_date(long handle, long value);

    public static native void set_message_index(long handle, int value);

    /**
     * Recurrence and its recurrence value are separate setters, so changing one does not touch the
     * other.
     */
    public static native void set_recurrence(long handle, int value);

    public static native void set_recurrence_value(long handle, int value);

    public static native void set_repeat(long handle, int value);

    public static native void set_sport(long handle, int value);

    public static native void set_start_date(long handle, long value);

    public static native void set_sub_sport(long handle, int value);

    public static native void set_target_value(long handle, long value);

    public static native void set_type(long handle, int value);

    public static native void set_value(long handle, long value);
}
