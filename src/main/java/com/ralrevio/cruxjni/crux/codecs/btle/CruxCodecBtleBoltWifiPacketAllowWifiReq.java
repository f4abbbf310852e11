/*
 * Native request record with one boolean allow flag, reached through the handle from create.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltWifiPacketAllowWifiReq {

    public static native long create();
    public static native void destroy(long instance);

    public static native boolean get_allow(long instance);

    public static native void set_allow(long instance, boolean value);

}
