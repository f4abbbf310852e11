/*
 * MTU response record with the MTU size and a raw int result, both reached through the handle from
 * create; destroy releases it.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltSensorPacketRequestMtuRsp {

    public static native long create();
    public static native void destroy(long instance);

    public static native int get_mtu_size(long instance);
    public static native int get_result(long instance);

    public static native void set_mtu_size(long instance, int value);
    public static native void set_result(long instance, int value);

}
