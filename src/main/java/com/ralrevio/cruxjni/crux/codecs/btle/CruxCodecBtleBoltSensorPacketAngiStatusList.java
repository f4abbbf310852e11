/*
 * Native-handle accessors for a status list's length; the handle from create is passed to each
 * call and released only by destroy.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltSensorPacketAngiStatusList {

    public static native long create();
    public static native void destroy(long instance);

    public static native int get_angi_status_list_len(long instance);
    public static native void set_angi_status_list_len(long instance, int value);

}
