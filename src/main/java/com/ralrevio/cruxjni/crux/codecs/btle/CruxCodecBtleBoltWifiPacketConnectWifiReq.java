/*
 * Connect request record that pairs a password with a numeric wifi id rather than an SSID,
 * accessed through the handle from create.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltWifiPacketConnectWifiReq {

    public static native long create();
    public static native void destroy(long instance);

    /**
     * Null bytes or any exception give an empty string after the trace is printed, so a failed
     * read looks the same as an empty password.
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
    public static native int get_wifi_id(long instance);

    public static native void set_password(long instance, String value);
    public static native void set_wifi_id(long instance, int value);

}
