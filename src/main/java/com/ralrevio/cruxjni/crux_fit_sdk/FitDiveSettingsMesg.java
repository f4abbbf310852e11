/*
 * Holds one heart rate source field natively behind the handle from create.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitDiveSettingsMesg {

    public static native long create();

    public static native void destroy(long handle);

    public static native int get_heart_rate_source(long handle);

    public static native void set_heart_rate_source(long handle, int value);
}
