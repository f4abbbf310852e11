/*
 * Connect response record with a result, a sequence number and the wifi id, each a raw int read
 * and written through the handle from create.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltWifiPacketConnectWifiRsp {

    public static native long create();
    public static native void destroy(long instance);

    public static native int get_result(long instance);
    public static native int get_sequence(long instance);
    public static native int get_wifi_id(long instance);

    public static native void set_result(long instance, int value);
    public static native void set_sequence(long instance, int value);
    public static native void set_wifi_id(long instance, int value);

}
