/*
 * Lists device type codes as int constants and turns them into readable names. It also declares
 * natives that map product identifiers to these codes and look up per-type properties, such as
 * base names, ROM prefixes, hardware version and feature flags. toString works entirely in Java;
 * everything else calls native code. String results come back as UTF-8 bytes, and the helpers at
 * the end decode them, returning "" on null or failure.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltType {

    /**
     * With SOURCE retention this is only a compile-time marker for ints that should hold one of
     * the codes below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltTypeEnum {
    }

    public static final int ELEMNT = 0;
    public static final int BOLT = 1;
    public static final int MINI = 2;
    public static final int RIVAL = 3;
    public static final int ROAM = 4;
    public static final int BOLT_2 = 5;
    public static final int ROAM_1_1 = 6;
    public static final int ROAM_2 = 7;
    public static final int ACE = 8;
    public static final int ROAM_3 = 9;
    public static final int BOLT_3 = 10;

    /**
     * UNKNOWN sits apart at 255, outside the 0–10 run. There is no VALUES array here, so this list
     * of constants is the only record of the codes.
     */
    public static final int UNKNOWN = 255;

    public static String toString(@CruxBoltTypeEnum int type) {
        // Known codes map to their constant names. Any other value, for example 42, becomes
        // "UNKNOWN_42", while 255 prints as plain "UNKNOWN".
        switch (type) {
            case ELEMNT:
                return "ELEMNT";
            case BOLT:
                return "BOLT";
            case MINI:
                return "MINI";
            case RIVAL:
                return "RIVAL";
            case ROAM:
                return "ROAM";
            case BOLT_2:
                return "BOLT_2";
            case ROAM_1_1:
                return "ROAM_1_1";
            case ROAM_2:
                return "ROAM_2";
            case ACE:
                return "ACE";
            case ROAM_3:
                return "ROAM_3";
            case BOLT_3:
                return "BOLT_3";
            case UNKNOWN:
                return "UNKNOWN";
            default:
                return "UNKNOWN_" + type;
        }
    }

    /**
     * Only this native and clone_log_tag_as_bytes work from strings alone. The rest take a type
     * code as cls, except the two from_* natives, which return one.
     */
    public static native byte[] clone_app_token_as_bytes(String cruxProductFwVersion); // String
    public static native byte[] clone_log_tag_as_bytes(String tag); // String
    public static native byte[] clone_versions_json_url_as_bytes(int cls, int id, String base); // String
    /**
     * Both from_* natives go from product identifiers to a CruxBoltTypeEnum code, which is the
     * opposite direction of get_wahoo_product_type below.
     */
    public static native int from_product_id(int type, int id); // CruxBoltTypeEnum
    public static native int from_product_type(int type); // CruxBoltTypeEnum
    public static native byte[] get_btle_base_name_as_bytes(int cls); // String
    /**
     * id is a long here, unlike the int id in clone_versions_json_url.
     */
    public static native int get_hw_version(int cls, long id); // int
    public static native byte[] get_rom_prefix_as_bytes(int cls); // String
    public static native int get_wahoo_product_type(int cls); // int
    public static native boolean is_bike_computer(int cls); // boolean
    public static native boolean is_boltapp(int cls); // boolean
    public static native boolean supports_wifi_upgrade(int cls); // boolean

    //******************************************************************************************
    // String wrappers for byte[] natives
    //******************************************************************************************

    public static String clone_app_token(String cruxProductFwVersion) {
        // A null array or any exception gives "" after the stack trace is printed, so a failed
        // lookup reads the same as an empty token.
        try {
            byte[] clone_app_token = clone_app_token_as_bytes(cruxProductFwVersion);
            if (clone_app_token == null)
                return "";
            return new String(clone_app_token, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String clone_log_tag(String tag) {
        // tag goes to the native side unchanged; the result uses the same decoding and fallback.
        try {
            byte[] clone_log_tag = clone_log_tag_as_bytes(tag);
            if (clone_log_tag == null)
                return "";
            return new String(clone_log_tag, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String clone_versions_json_url(int cls, int id, String base) {
        try {
            // The URL is built natively from the type code, the id and the base string.
            byte[] clone_versions_json_url = clone_versions_json_url_as_bytes(cls, id, base);
            if (clone_versions_json_url == null)
                return "";
            return new String(clone_versions_json_url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String get_btle_base_name(@CruxBoltTypeEnum int cls) {
        // Returns "" when the native side yields no name for the given code.
        try {
            byte[] get_btle_base_name = get_btle_base_name_as_bytes(cls);
            if (get_btle_base_name == null)
                return "";
            return new String(get_btle_base_name, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String get_rom_prefix(@CruxBoltTypeEnum int cls) {
        // Uses the same UTF-8 decoding and "" fallback as the other helpers.
        try {
            byte[] get_rom_prefix = get_rom_prefix_as_bytes(cls);
            if (get_rom_prefix == null)
                return "";
            return new String(get_rom_prefix, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
