/*
 * Response record with one int result, accessed through the handle from create.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltWifiPacketSetRegionCodeRsp {

    public static native long create();
    public static native void destroy(long instance);

    public static native int get_result(long instance);

    public static native void set_result(long instance, int value);

}
