/*
 * Reads and writes a course message's sport and capabilities fields natively; every call other
 * than create takes create's handle.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitCourseMesg {

    public static native long create();

    public static native void destroy(long handle);

    public static native long get_capabilities(long handle);

    public static native int get_sport(long handle);

    public static native void set_capabilities(long handle, long value);

    public static native void set_sport(long handle, int value);
}
