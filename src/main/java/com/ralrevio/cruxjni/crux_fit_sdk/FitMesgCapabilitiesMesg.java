/*
 * Wraps a native capabilities record behind a long handle from create, with destroy to finish.
 * Every field crosses JNI as a signed int.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitMesgCapabilitiesMesg {
    public static native long create();
    public static native void destroy(long p0);
    public static native void set_file(long p0,int p1);
    public static native int get_file(long p0);
    public static native void set_mesg_num(long p0,int p1);
    public static native int get_mesg_num(long p0);
    public static native void set_count_type(long p0,int p1);
    public static native int get_count_type(long p0);
    /**
     * count is read back as a plain int whatever count_type holds. The Java side does not tie the
     * two together.
     */
    public static native void set_count(long p0,int p1);
    public static native int get_count(long p0);
    public static native void set_message_index(long p0,int p1);
    public static native int get_message_index(long p0);
}
