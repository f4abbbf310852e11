/*
 * Reads and writes a file id message kept on the native side, through the long handle that create
 * returns and destroy takes.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitFileIdMesg {

    public static native long create();

    public static native void destroy(long handle);

    public static native int get_manufacturer(long handle);

    public static native int get_number(long handle);

    public static native int get_product(long handle);

    /**
     * Serial number and time created are passed as long; manufacturer, number, product and type
     * are int.
     */
    public static native long get_serial_number(long handle);

    public static native long get_time_created(long handle);

    public static native int get_type(long handle);

    public static native void set_manufacturer(long handle, int value);

    public static native void set_number(long handle, int value);

    public static native void set_product(long handle, int value);

    public static native void set_serial_number(long handle, long value);

    public static native void set_time_created(long handle, long value);

    public static native void set_type(long handle, int value);
}
