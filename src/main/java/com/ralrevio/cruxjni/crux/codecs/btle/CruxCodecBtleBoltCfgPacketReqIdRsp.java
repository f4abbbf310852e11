/*
 * Static native accessors for a response packet with an int request id and an int result code,
 * both read and written through the long handle from create until destroy frees it.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltCfgPacketReqIdRsp {

    //=============================================================================
    // CruxCodecBtleBoltCfgPacketReqIdRsp
    //=============================================================================

    public static native long create();

    public static native void destroy(long instance);

    public static native int get_req_id( long instance);

    public static native int get_result_code(long instance
);
    public static native void set_req_id(long instance, int req_id);

    public static native void set_result_code(long instance, int result_code);
}
