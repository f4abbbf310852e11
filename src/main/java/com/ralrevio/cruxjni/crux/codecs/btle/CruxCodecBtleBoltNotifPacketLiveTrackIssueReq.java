/*
 * Static natives: create a handle, get or set its int req id, free it with destroy.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltNotifPacketLiveTrackIssueReq {

    public static native long create();
    public static native void destroy(long instance);

    public static native int get_req_id(long instance);
    public static native void set_req_id(long instance, int reqId);
}
