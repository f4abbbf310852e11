/*
 * Static natives over a handle from create that carry a caller string and an int request id;
 * destroy frees it.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltNotifPacketCallIncomingReq {

    public static native long create();
    public static native void destroy(long instance);

    /**
     * Decodes the native bytes as UTF-8; a null array or any exception returns an empty string, so
     * a missing value and a failure look the same.
     */
    public static String get_caller(long instance) {
        try {
            byte[] bytes = get_caller_as_bytes(instance);
            return bytes == null ? "" : new String(bytes, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_caller_as_bytes(long instance);
    public static native void set_caller(long instance, String caller);

    public static native int get_request_id(long instance);
    public static native void set_request_id(long instance, int requestId);
}
