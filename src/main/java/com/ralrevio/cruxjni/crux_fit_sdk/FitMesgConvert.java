/*
 * Wraps a native record of five int fields behind the long handle from create, released with
 * destroy. Unlike the message wrappers beside it, this record has no message_index or timestamp
 * accessors.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitMesgConvert {
    public static native long create();
    public static native void destroy(long p0);
    public static native void set_arch(long p0,int p1);
    public static native int get_arch(long p0);
    public static native void set_global_mesg_num(long p0,int p1);
    public static native int get_global_mesg_num(long p0);
    public static native void set_num_fields(long p0,int p1);
    public static native int get_num_fields(long p0);
    public static native void set_num_dev_fields(long p0,int p1);
    public static native int get_num_dev_fields(long p0);
    /**
     * reserved_1 is exposed like any other field, and Java passes the int through unrestricted.
     */
    public static native void set_reserved_1(long p0,int p1);
    public static native int get_reserved_1(long p0);
}
