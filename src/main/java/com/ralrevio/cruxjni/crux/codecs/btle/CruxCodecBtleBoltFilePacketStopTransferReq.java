/*
 * Static native accessors for a stop-transfer request packet, addressed by the long handle from
 * create and carrying only a request id.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltFilePacketStopTransferReq {
    
    public static native long create();
    
    public static native void destroy(long instance);
    
    public static native int get_req_id(long instance);

    public static native void set_req_id(long instance, int req_id);
    
}
