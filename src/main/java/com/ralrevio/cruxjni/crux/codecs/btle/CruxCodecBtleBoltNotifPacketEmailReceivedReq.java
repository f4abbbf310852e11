/*
 * Static natives over a handle from create for an email request with sender, subject and email
 * string fields and an int request id. Each string has a Java getter that decodes bytes from
 * native code, a raw bytes getter and a String setter. destroy frees the handle.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltNotifPacketEmailReceivedReq {

    public static native long create();
    public static native void destroy(long instance);

    /**
     * Fetches the raw bytes from native code and decodes them as UTF-8; a null array gives an
     * empty string, and any exception is printed and also gives an empty string, so callers cannot
     * tell a missing sender from a failed read.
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
     * Same null and exception handling as get_sender: either case yields an empty string.
     */
    public static String get_subject(long instance) {
        try {
            byte[] bytes = get_subject_as_bytes(instance);
            return bytes == null ? "" : new String(bytes, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_subject_as_bytes(long instance);
    public static native void set_subject(long instance, String subject);

    /**
     * Same handling again; the bytes getter below returns the native array without any decoding.
     */
    public static String get_email(long instance) {
        try {
            byte[] bytes = get_email_as_bytes(instance);
            return bytes == null ? "" : new String(bytes, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_email_as_bytes(long instance);
    public static native void set_email(long instance, String email);

    public static native int get_request_id(long instance);
    public static native void set_request_id(long instance, int requestId);
}
