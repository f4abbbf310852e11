/*
 * Forget response record holding a result code and the network id it refers to, both accessed
 * through the handle from create.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltWifiPacketForgetWifiRsp {

    public static native long create();
    public static native void destroy(long instance);

    public static native int get_result(long instance);
    public static native int get_wifi_network_id(long instance);

    public static native void set_result(long instance, int value);
    public static native void set_wifi_network_id(long instance, int value);

}
