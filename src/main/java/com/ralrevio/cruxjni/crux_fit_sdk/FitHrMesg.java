/*
 * Holds a timestamp, a fractional timestamp and a time256 field natively behind the long handle
 * from create.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitHrMesg {

    public static native long create();

    public static native void destroy(long handle);

    /**
     * The fractional timestamp and time256 are int while the timestamp is long.
     */
    public static native int get_fractional_timestamp(long handle);

    public static native int get_time256(long handle);

    public static native long get_timestamp(long handle);

    public static native void set_fractional_timestamp(long handle, int value);

    public static native void set_time256(long handle, int value);

    public static native void set_timestamp(long handle, long value);
}
