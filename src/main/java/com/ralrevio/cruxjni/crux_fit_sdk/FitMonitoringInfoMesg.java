/*
 * Wraps a native record with two long time fields, reached through create's handle and released
 * with destroy.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitMonitoringInfoMesg {
    public static native long create();
    public static native void destroy(long p0);
    /**
     * The two timestamps are set by separate calls, and no offset between them is computed in
     * Java.
     */
    public static native void set_local_timestamp(long p0,long p1);
    public static native long get_local_timestamp(long p0);
    public static native void set_timestamp(long p0,long p1);
    public static native long get_timestamp(long p0);
}
