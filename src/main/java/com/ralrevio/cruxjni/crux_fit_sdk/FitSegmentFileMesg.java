package com.ralrevio.cruxjni.crux_fit_sdk;

/**
 * Wraps a native record with a long key and int fields, behind the handle from create and released
 * with destroy.
 */
public class FitSegmentFileMesg {
    public static native long create();
    public static native void destroy(long p0);
    /**
     * The key uses long, so values above 2147483647 remain positive.
     */
    public static native void set_user_profile_primary_key(long p0,long p1);
    public static native long get_user_profile_primary_key(long p0);
    public static native void set_enabled(long p0,int p1);
    public static native int get_enabled(long p0);
    public static native void set_message_index(long p0,int p1);
    public static native int get_message_index(long p0);
}
