/*
 * Static native accessors for a packet holding only an int request id, addressed by the long
 * handle that create returns and destroy frees.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltCfgPacketReqId {

    //=============================================================================
    // CruxCodecBtleBoltCfgPacketReqId
    //=============================================================================

    public static native long create( );

    public static native void destroy(long instance);

    public static native  int get_req_id( long instance);

    public static native void set_req_id(long instance, int req_id);
}
