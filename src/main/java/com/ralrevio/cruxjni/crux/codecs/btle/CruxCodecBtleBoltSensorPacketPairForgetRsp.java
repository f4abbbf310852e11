/*
 * Response counterpart of the pair/forget request: the same pair flag and sensor id plus an int
 * result code, accessed through the handle from create and released by destroy.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltSensorPacketPairForgetRsp {

    public static native long create();
    public static native void destroy(long instance);

    public static native boolean get_pair(long instance);
    public static native int get_sensor_id(long instance);
    public static native int get_result_code(long instance);

    public static native void set_pair(long instance, boolean value);
    public static native void set_sensor_id(long instance, int value);
    public static native void set_result_code(long instance, int value);

}
