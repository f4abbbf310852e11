/*
 * Holds six int fields natively behind the long handle from create, and destroy takes that handle.
 * The base type, sizes, offsets and num are each read and written on their own.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitFieldConvert {

    public static native long create();

    public static native void destroy(long handle);

    public static native int get_base_type(long handle);

    public static native int get_max_local_size(long handle);

    public static native int get_num(long handle);

    /**
     * The input and local offsets are distinct fields with distinct accessors; neither is computed
     * from the other or from size here.
     */
    public static native int get_offset_in(long handle);

    public static native int get_offset_local(long handle);

    public static native int get_size(long handle);

    public static native void set_base_type(long handle, int value);

    public static native void set_max_local_size(long handle, int value);

    public static native void set_num(long handle, int value);

    public static native void set_offset_in(long handle, int value);

    public static native void set_offset_local(long handle, int value);

    public static native void set_size(long handle, int value);
}
