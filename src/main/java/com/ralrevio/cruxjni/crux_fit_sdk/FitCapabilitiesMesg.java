/*
 * Exposes two long fields of a native capabilities message through the handle from create. Both
 * getters and setters use long, matching each other.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitCapabilitiesMesg {

    public static native long create();

    public static native void destroy(long handle);

    public static native long get_connectivity_supported(long handle);

    public static native long get_workouts_supported(long handle);

    public static native void set_connectivity_supported(long handle, long value);

    public static native void set_workouts_supported(long handle, long value);
}
