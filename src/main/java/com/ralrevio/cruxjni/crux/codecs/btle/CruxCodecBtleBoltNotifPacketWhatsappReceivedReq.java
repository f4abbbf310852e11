/*
 * Static natives over a handle from create for a WhatsApp request that carries sender and message
 * strings and an int request id. The Java getters decode the native bytes, the setters take a
 * String, and destroy frees the handle.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltNotifPacketWhatsappReceivedReq {

    public static native long create();
    public static native void destroy(long instance);

    /**
     * Decodes the native bytes as UTF-8; a null array, or any exception, which is printed, returns
     * an empty string, so an empty sender and a failed read look the same.
     */
    public static String get_sender(long instance) {
        try {
            byte[] bytes = get_sender_as_bytes(instance);
            return bytes == null ? "" : new String(bytes, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_sender_as_bytes(long instance);
    public static native void set_sender(long instance, String sender);

    /**
     * Same null and exception handling as get_sender.
     */
    public static String get_message(long instance) {
        try {
            byte[] bytes = get_message_as_bytes(instance);
            return bytes == null ? "" : new String(bytes, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_message_as_bytes(long instance);
    public static native void set_message(long instance, String message);

    public static native int get_request_id(long instance);
    public static native void set_request_id(long instance, int requestId);
}
