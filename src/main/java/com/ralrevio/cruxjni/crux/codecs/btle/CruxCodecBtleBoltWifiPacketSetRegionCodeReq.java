/*
 * Region code request record holding the code as a string and its format as an int type, both
 * accessed through the handle from create.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltWifiPacketSetRegionCodeReq {

    public static native long create();
    public static native void destroy(long instance);

    /**
     * Decodes the stored bytes as UTF-8; null or any exception gives an empty string. For example,
     * a two-letter code pairs with type ISO_3166_1_ALPHA_2, value 0.
     */
    public static String get_region_code(long instance) {
        try {
            byte [] data = get_region_code_as_bytes(instance);
            if (data == null) { return ""; }
            return new String(data, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_region_code_as_bytes(long instance);
    public static native int get_region_code_type(long instance);

    public static native void set_region_code(long instance, String value);
    public static native void set_region_code_type(long instance, int value);

}
