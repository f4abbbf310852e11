/*
 * Wraps a native monitoring record behind the long handle from create, released with destroy. The
 * record mixes long-valued counters with int-valued fields, some of which carry the same quantity
 * at a narrower width.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitMonitoringMesg {
    public static native long create();
    public static native void destroy(long p0);
    public static native void set_device_index(long p0,int p1);
    public static native int get_device_index(long p0);
    public static native void set_calories(long p0,int p1);
    public static native int get_calories(long p0);
    /**
     * distance, cycles and active_time take long, while their _16 counterparts below take int.
     * They are separate native calls, and setting one does not update the other in Java.
     */
    public static native void set_distance(long p0,long p1);
    public static native long get_distance(long p0);
    public static native void set_cycles(long p0,long p1);
    public static native long get_cycles(long p0);
    public static native void set_active_time(long p0,long p1);
    public static native long get_active_time(long p0);
    public static native void set_activity_type(long p0,int p1);
    public static native int get_activity_type(long p0);
    public static native void set_activity_subtype(long p0,int p1);
    public static native int get_activity_subtype(long p0);
    public static native void set_local_timestamp(long p0,long p1);
    public static native long get_local_timestamp(long p0);
    /**
     * Java does no masking on the _16 values, so the int the caller gives is exactly the int the
     * native call receives.
     */
    public static native void set_distance_16(long p0,int p1);
    public static native int get_distance_16(long p0);
    public static native void set_cycles_16(long p0,int p1);
    public static native int get_cycles_16(long p0);
    public static native void set_active_time_16(long p0,int p1);
    public static native int get_active_time_16(long p0);
    public static native void set_timestamp(long p0,long p1);
    public static native long get_timestamp(long p0);
}
