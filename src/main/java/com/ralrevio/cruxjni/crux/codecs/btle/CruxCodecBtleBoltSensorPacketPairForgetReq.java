/*
 * Native request record pairing a boolean pair flag with a sensor id, both set and read through
 * the handle returned by create.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltSensorPacketPairForgetReq {

    public static native long create();
    public static native void destroy(long instance);

    public static native boolean get_pair(long instance);
    public static native int get_sensor_id(long instance);

    public static native void set_pair(long instance, boolean value);
    public static native void set_sensor_id(long instance, int value);

}
