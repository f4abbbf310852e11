/*
 * Wraps a native record holding a long timestamp and a separate int timestamp_ms, reached through
 * create's handle and released with destroy.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitNmeaSentenceMesg {
    public static native long create();
    public static native void destroy(long p0);
    public static native void set_timestamp(long p0,long p1);
    public static native long get_timestamp(long p0);
    public static native void set_timestamp_ms(long p0,int p1);
    public static native int get_timestamp_ms(long p0);
}
