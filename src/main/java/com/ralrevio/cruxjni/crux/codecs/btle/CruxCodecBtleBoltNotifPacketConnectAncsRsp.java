/*
 * Static natives over a handle from create: read or write its int status, then free it with
 * destroy.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltNotifPacketConnectAncsRsp {

    public static native long create();
    public static native void destroy(long instance);

    public static native int get_ancs_connect_status(long instance);
    public static native void set_ancs_connect_status(long instance, int ancsConnectStatus);
}
