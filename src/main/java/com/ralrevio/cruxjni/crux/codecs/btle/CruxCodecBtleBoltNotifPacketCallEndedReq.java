/*
 * Static natives: create a handle, get or set its int request id, free it with destroy.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltNotifPacketCallEndedReq {

    public static native long create();
    public static native void destroy(long instance);

    public static native int get_request_id(long instance);
    public static native void set_request_id(long instance, int requestId);
}
