/*
 * Static native accessors for the select-route response packet: an int request id and an int
 * result code, reached through the long handle create returns and freed with destroy.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltCfgPacketSelectRouteRsp {

    //=============================================================================
    // CruxCodecBtleBoltCfg_PacketSelectRouteRsp
    //=============================================================================

    public static native long create();

    public static native void destroy(long instance);

    public static native int get_req_id( long instance);

    public static native int get_result_code(long instance
);
    public static native void set_req_id(long instance, int req_id);

    public static native void set_result_code(long instance, int result_code);

}
