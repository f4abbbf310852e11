package com.ralrevio.cruxjni.crux_fit_sdk;

/**
 * Wraps a native segment-identity record behind the long handle from create, released with
 * destroy. Flags and codes are int, while the key and device id are long.
 */
public class FitSegmentIdMesg {
    public static native long create();
    public static native void destroy(long p0);
    public static native void set_selection_type(long p0,int p1);
    public static native int get_selection_type(long p0);
    public static native void set_enabled(long p0,int p1);
    public static native int get_enabled(long p0);
    /**
     * user_profile_primary_key and device_id take long, so values above Integer.MAX_VALUE stay
     * intact. Java applies no range check.
     */
    public static native void set_user_profile_primary_key(long p0,long p1);
    public static native long get_user_profile_primary_key(long p0);
    public static native void set_device_id(long p0,long p1);
    public static native long get_device_id(long p0);
    public static native void set_default_race_leader(long p0,int p1);
    public static native int get_default_race_leader(long p0);
    public static native void set_delete_status(long p0,int p1);
    public static native int get_delete_status(long p0);
    public static native void set_sport(long p0,int p1);
    public static native int get_sport(long p0);
}
