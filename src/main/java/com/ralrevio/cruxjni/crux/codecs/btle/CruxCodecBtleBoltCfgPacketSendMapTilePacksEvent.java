/*
 * Static native accessors for a map tile packs event whose one field, tile_pack_statuses, is held
 * as a single long; create and destroy manage the handle.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltCfgPacketSendMapTilePacksEvent {

    //=============================================================================
    // CruxCodecBtleBoltCfgPacketSendMapTilePacksEvent
    //=============================================================================

    public static native long create();

    public static native void destroy(long instance);

    public static native long get_tile_pack_statuses(long instance);

    public static native void set_tile_pack_statuses(long instance, long tile_pack_statuses);

}
