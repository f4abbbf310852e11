/*
 * Static natives over a handle from create: read or write its int result, then free it with
 * destroy.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltNotifPacketFindMyElemntRsp {

    public static native long create();
    public static native void destroy(long instance);

    public static native int get_find_my_elemnt_result(long instance);
    public static native void set_find_my_elemnt_result(long instance, int findMyElemntResult);
}
