/*
 * Wraps a native power-zone record with two int fields behind the long handle from create,
 * released with destroy.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitPowerZoneMesg {
    public static native long create();
    public static native void destroy(long p0);
    public static native void set_high_value(long p0,int p1);
    public static native int get_high_value(long p0);
    public static native void set_message_index(long p0,int p1);
    public static native int get_message_index(long p0);
}
