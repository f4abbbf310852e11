/*
 * Static native accessors for a partition info request whose one int field, partition_type, pairs
 * with the APP_DATA_DIR (1) and MAPS_DIR (2) constants in CruxCodecBtleBoltCfg.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltCfgPacketSendGetPartitionInfoReq {

    //=============================================================================
    // CruxCodecBtleBoltCfgPacketSendGetPartitionInfoReq
    //=============================================================================

    public static native long create();

    public static native void destroy(long instance);

    public static native int get_partition_type(long instance);

    public static native void set_partition_type(long instance, int partition_type);
}
