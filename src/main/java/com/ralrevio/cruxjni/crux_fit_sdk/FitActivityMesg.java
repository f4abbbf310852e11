/*
 * Reads and writes the fields of an activity message held entirely on the native side. The Java
 * class keeps no state: every method is static and native, and the only link between calls is the
 * long handle that create returns. Each get_ reads one field through that handle and each set_
 * writes one. destroy takes the same handle, and the class has no finalizer, cleaner or close
 * method, so ending the handle's life is left to the caller.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitActivityMesg {

    public static native long create();

    public static native void destroy(long handle);

    public static native int get_event(long handle);

    public static native int get_event_group(long handle);

    public static native int get_event_type(long handle);

    public static native long get_local_timestamp(long handle);

    public static native int get_num_sessions(long handle);

    public static native long get_timestamp(long handle);

    public static native long get_total_timer_time(long handle);

    public static native int get_type(long handle);

    public static native void set_event(long handle, int event);

    public static native void set_event_group(long handle, int event_group);

    public static native void set_event_type(long handle, int event_type);

    public static native void set_local_timestamp(long handle, long local_timestamp);

    public static native void set_num_sessions(long handle, int num_sessions);

    public static native void set_timestamp(long handle, long timestamp);

    public static native void set_total_timer_time(long handle, long total_timer_time);

    public static native void set_type(long handle, int type);
}
