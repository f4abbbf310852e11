/*
 * Native record carrying one requested MTU size as an int, accessed through the handle from
 * create.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltSensorPacketRequestMtuReq {

    public static native long create();
    public static native void destroy(long instance);

    public static native int get_mtu_size(long instance);

    public static native void set_mtu_size(long instance, int value);

}
