/*
 * Has the same broadcast type and requested fields as the request record, plus a result code. All
 * three are read and written through the long handle from create, and the caller must pair create
 * with destroy.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltSensorPacketBroadcastRequestRsp {

    public static native long create();
    public static native void destroy(long instance);

    public static native int get_broadcast_type(long instance);
    public static native boolean get_requested(long instance);
    /**
     * The result is a raw int from native code; no named constants for it are defined in this
     * package.
     */
    public static native int get_broadcast_result(long instance);

    public static native void set_broadcast_type(long instance, int value);
    public static native void set_requested(long instance, boolean value);
    public static native void set_broadcast_result(long instance, int value);

}
