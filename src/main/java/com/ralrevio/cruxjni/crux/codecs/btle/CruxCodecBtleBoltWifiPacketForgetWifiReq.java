/*
 * Native request record naming one network by its int id, accessed through the handle from create.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltWifiPacketForgetWifiReq {

    public static native long create();
    public static native void destroy(long instance);

    public static native int get_wifi_network_id(long instance);

    public static native void set_wifi_network_id(long instance, int value);

}
