/*
 * Stores a zone's high bpm and message index natively; create's handle is taken by both accessors
 * and by destroy.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitHrZoneMesg {

    public static native long create();

    public static native void destroy(long handle);

    public static native int get_high_bpm(long handle);

    public static native int get_message_index(long handle);

    public static native void set_high_bpm(long handle, int value);

    public static native void set_message_index(long handle, int value);
}
