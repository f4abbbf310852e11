/*
 * Static native accessors for a map action request: a long tile pack id and an int map action,
 * whose codes 0 to 6 are named in CruxCodecBtleBoltCfg.CruxBoltMapAction.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltCfgPacketSendMapActionReq {

    //=============================================================================
    // CruxCodecBtleBoltCfgPacketSendMapActionReq
    //=============================================================================

    public static native long create();

    public static native void destroy(long instance);

    public static native long get_tile_pack_id(long instance);

    public static native int get_map_action(long instance
);
    public static native void set_tile_pack_id(long instance, long tile_pack_id);

    public static native void set_map_action( long instance, int map_action);

}
