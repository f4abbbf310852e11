/*
 * Holds index, num and size fields natively behind the long handle from create. There is no Java
 * state, and destroy takes the same handle as the accessors.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitDevFieldConvert {

    public static native long create();

    public static native void destroy(long handle);

    public static native int get_index(long handle);

    public static native int get_num(long handle);

    public static native int get_size(long handle);

    public static native void set_index(long handle, int value);

    public static native void set_num(long handle, int value);

    public static native void set_size(long handle, int value);
}
