/*
 * Response record holding one int scan result, read and written through the handle from create.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltWifiPacketStartWifiScanRsp {

    public static native long create();
    public static native void destroy(long instance);

    public static native int get_result(long instance);

    public static native void set_result(long instance, int value);

}
