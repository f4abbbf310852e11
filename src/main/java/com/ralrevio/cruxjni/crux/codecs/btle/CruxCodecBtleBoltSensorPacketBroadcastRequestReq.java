/*
 * Static accessors on a native broadcast request record: create gives a handle that each getter
 * and setter takes first, and the record holds a broadcast type code and a requested flag.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltSensorPacketBroadcastRequestReq {

    public static native long create();
    public static native void destroy(long instance);

    public static native int get_broadcast_type(long instance);
    public static native boolean get_requested(long instance);

    public static native void set_broadcast_type(long instance, int value);
    public static native void set_requested(long instance, boolean value);

}
