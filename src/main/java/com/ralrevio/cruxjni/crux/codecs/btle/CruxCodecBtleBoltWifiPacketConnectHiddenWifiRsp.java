/*
 * Hidden-connect response record holding the request id, a sequence number, a result and a
 * separate blob transfer result. All are raw ints accessed through the handle from create.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltWifiPacketConnectHiddenWifiRsp {

    public static native long create();
    public static native void destroy(long instance);

    public static native int get_request_id(long instance);
    public static native int get_sequence(long instance);
    public static native int get_result(long instance);
    public static native int get_blob_transfer_result(long instance);

    public static native void set_request_id(long instance, int value);
    public static native void set_sequence(long instance, int value);
    public static native void set_result(long instance, int value);
    public static native void set_blob_transfer_result(long instance, int value);

}
