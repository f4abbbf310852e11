/*
 * Discovery-start response record holding two separate result codes, one for BTLE and one for ANT,
 * each read and written through the handle from create.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltSensorPacketStartDiscoveryRsp {

    public static native long create();

    public static native void destroy(long instance);

    public static native int get_btle_result_code(long instance);

    public static native int get_ant_result_code(long instance);

    public static native void set_btle_result_code(long instance, int value);

    public static native void set_ant_result_code(long instance, int value);
}
