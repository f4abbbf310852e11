/*
 * Response record carrying a single boolean allow flag, accessed through the handle from create.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltWifiPacketAllowWifiRsp {

    public static native long create();
    public static native void destroy(long instance);

    public static native boolean get_allow(long instance);

    public static native void set_allow(long instance, boolean value);

}
