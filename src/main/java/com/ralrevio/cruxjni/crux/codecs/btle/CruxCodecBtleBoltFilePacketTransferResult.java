/*
 * Static native accessors for a transfer-result packet, addressed by the long handle from create,
 * with a request id and an int result.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltFilePacketTransferResult {

    public static native long create();

    public static native void destroy(long instance);

    public static native int get_req_id(long instance);

    public static native void set_req_id(long instance, int req_id);

    public static native int get_result(long instance);

    public static native void set_result(long instance, int result);
}
