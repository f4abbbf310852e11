/*
 * Static native accessors for a partition info response: an int partition type plus available and
 * total space in bytes, held as longs so that sizes above 2 GiB fit. create returns the handle
 * that every call takes, and destroy frees it.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltCfgPacketSendGetPartitionInfoRsp {

    //=============================================================================
    // CruxCodecBtleBoltCfgPacketSendGetPartitionInfoRsp
    //=============================================================================

    public static native long create();

    public static native void destroy(long instance);

    public static native int get_partition_type(long instance);

    public static native long get_available_space_bytes(long instance);

    public static native long get_total_space_bytes(long instance);

    public static native void set_partition_type( long instance, int partition_type);

    public static native void set_available_space_bytes( long instance, long available_space_bytes);

    public static native void set_total_space_bytes( long instance, long total_space_bytes);
}
