/*
 * Static native accessors for a map action response carrying a boolean success flag, a long tile
 * pack id, an int map action and an int map pack version, each with a getter and setter on the
 * handle from create; destroy frees it.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltCfgPacketSendMapActionRsp {

    //=============================================================================
    // CruxCodecBtleBoltCfgPacketSendMapActionRsp
    //=============================================================================

    public static native long create();

    public static native void destroy(long instance);

    public static native boolean get_success(long instance);

    public static native long get_tile_pack_id(long instance);

    public static native int get_map_action(long instance
);
    public static native int get_map_pack_version(long instance
);
    public static native void set_success(long instance, boolean is_success);

    public static native void set_tile_pack_id(long instance, long tile_pack_id);

    public static native void set_map_action(long instance, int map_action);

    public static native void set_map_pack_version(long instance, int map_pack_version);

}
