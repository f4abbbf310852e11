/*
 * Static natives over a handle from create that carry a boolean success flag and an int request
 * id; destroy frees it.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltNotifPacketSendNotifRsp {

    public static native long create();
    public static native void destroy(long instance);

    public static native boolean get_success(long instance);
    public static native void set_success(long instance, boolean success);

    public static native int get_request_id(long instance);
    public static native void set_request_id(long instance, int requestId);
}
