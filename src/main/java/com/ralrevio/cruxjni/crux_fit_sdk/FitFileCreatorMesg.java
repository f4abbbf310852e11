/*
 * Holds hardware and software version fields natively behind the handle from create, both as int.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitFileCreatorMesg {

    public static native long create();

    public static native void destroy(long handle);

    public static native int get_hardware_version(long handle);

    public static native int get_software_version(long handle);

    public static native void set_hardware_version(long handle, int value);

    public static native void set_software_version(long handle, int value);
}
