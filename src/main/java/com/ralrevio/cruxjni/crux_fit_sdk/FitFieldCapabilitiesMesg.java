/*
 * Exposes a field capabilities message's five int fields through the long handle that create
 * returns, with destroy taking the same handle.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitFieldCapabilitiesMesg {

    public static native long create();

    public static native void destroy(long handle);

    public static native int get_count(long handle);

    public static native int get_field_num(long handle);

    public static native int get_file(long handle);

    public static native int get_mesg_num(long handle);

    public static native int get_message_index(long handle);

    /**
     * Each setter writes a single field, so a caller setting file, mesg_num and field_num together
     * makes three calls.
     */
    public static native void set_count(long handle, int value);

    public static native void set_field_num(long handle, int value);

    public static native void set_file(long handle, int value);

    public static native void set_mesg_num(long handle, int value);

    public static native void set_message_index(long handle, int value);
}
