/*
 * Native record for a hidden-network connect request: SSID, password and request id, each accessed
 * through the handle from create. Strings go in as Java strings but come out as raw bytes, which
 * the two wrappers decode as UTF-8.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltWifiPacketConnectHiddenWifiReq {

    public static native long create();
    public static native void destroy(long instance);

    /**
     * A null byte array or any exception, printed to standard error, becomes an empty string, so
     * an unset SSID and an empty one look the same.
     */
    public static String get_ssid(long instance) {
        try {
            byte [] data = get_ssid_as_bytes(instance);
            if (data == null) { return ""; }
            return new String(data, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_ssid_as_bytes(long instance);
    /**
     * Same fallback as get_ssid: null or a decoding failure returns an empty string.
     */
    public static String get_password(long instance) {
        try {
            byte [] data = get_password_as_bytes(instance);
            if (data == null) { return ""; }
            return new String(data, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_password_as_bytes(long instance);
    public static native int get_request_id(long instance);

    public static native void set_ssid(long instance, String value);
    public static native void set_password(long instance, String value);
    public static native void set_request_id(long instance, int value);

}
