/*
 * Exposes channel number, message id and two timestamps through the long handle from create, with
 * destroy taking the same handle at the end.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

/**
 * The method names and signatures match FitAntRxMesg exactly, but under default JNI linking these
 * natives bind to symbols built from this class name, so each class needs its own native entries.
 */
public class FitAntTxMesg {

    public static native long create();

    public static native void destroy(long handle);

    public static native int get_channel_number(long handle);

    public static native int get_fractional_timestamp(long handle);

    public static native int get_mesg_id(long handle);

    public static native long get_timestamp(long handle);

    public static native void set_channel_number(long handle, int value);

    public static native void set_fractional_timestamp(long handle, int value);

    public static native void set_mesg_id(long handle, int value);

    public static native void set_timestamp(long handle, long value);
}
