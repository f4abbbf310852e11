/*
 * Exposes a file capabilities message natively through the long handle that create returns.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitFileCapabilitiesMesg {

    public static native long create();

    public static native void destroy(long handle);

    public static native int get_flags(long handle);

    public static native int get_max_count(long handle);

    /**
     * The maximum size is the only long field here; flags, count, index and type use int.
     */
    public static native long get_max_size(long handle);

    public static native int get_message_index(long handle);

    public static native int get_type(long handle);

    public static native void set_flags(long handle, int value);

    public static native void set_max_count(long handle, int value);

    public static native void set_max_size(long handle, long value);

    public static native void set_message_index(long handle, int value);

    public static native void set_type(long handle, int value);
}
