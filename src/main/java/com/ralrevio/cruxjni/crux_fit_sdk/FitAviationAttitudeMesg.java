/*
 * Stores a timestamp plus a millisecond field natively; create yields the handle and every getter,
 * setter and destroy takes it as their first argument.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitAviationAttitudeMesg {

    public static native long create();

    public static native void destroy(long handle);

    public static native long get_timestamp(long handle);

    public static native int get_timestamp_ms(long handle);

    public static native void set_timestamp(long handle, long value);

    public static native void set_timestamp_ms(long handle, int value);
}
