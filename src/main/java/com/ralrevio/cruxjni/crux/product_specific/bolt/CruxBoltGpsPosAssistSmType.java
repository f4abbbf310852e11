/*
 * Int codes for GPS position-assist file types, with static natives that classify a code, map it
 * to its 3-day or 14-day counterpart, or derive a code from a format number. String names come
 * from native bytes decoded as UTF-8.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltGpsPosAssistSmType {

    public static final int MEDIATEK_EPO        = 0;
    
    public static final int SONY_PA_7_DAY       = 1;
    
    public static final int SONY_PA_3_DAY_GLO_GPS  = 2;
    public static final int SONY_PA_14_DAY_GLO_GPS = 3;
    public static final int SONY_PA_3_14_DAY_GLO_GPS = 4;

    public static final int SONY_PA_3_DAY       = 5;
    public static final int SONY_PA_14_DAY      = 6;
    public static final int SONY_PA_3_14_DAY    = 7;
    
    /**
     * Sits apart from the contiguous 0 to 7 run.
     */
    public static final int UNKNOWN             = 255;

    /**
     * Source-only marker for ints holding these codes. It is not enforced at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltGpsPosAssistSmTypeEnum {
    }

    public static native boolean is_sony(@CruxBoltGpsPosAssistSmTypeEnum int type);
    
    public static native boolean is_epo(@CruxBoltGpsPosAssistSmTypeEnum int type);

    public static native @CruxBoltGpsPosAssistSmTypeEnum
    int get_3_day_type(@CruxBoltGpsPosAssistSmTypeEnum int type);

    public static native @CruxBoltGpsPosAssistSmTypeEnum
    int get_14_day_type(@CruxBoltGpsPosAssistSmTypeEnum int type);

    /**
     * Takes a plain format int, not one of the marked type codes.
     */
    public static native boolean is_epo_supported_for_boltapp_type(int boltapp_format);

    public static native boolean is_sony_supported_for_boltapp_type(int boltapp_format);

    /**
     * Maps a format int to one of the marked type codes.
     */
    public static native @CruxBoltGpsPosAssistSmTypeEnum
    int get_type_for_bolt_type(int canidate_crux_format);

    /**
     * Returns get_string's result, and get_string already turns null bytes and decoding failures
     * into "".
     */
    public static String toString(@CruxBoltGpsPosAssistSmType.CruxBoltGpsPosAssistSmTypeEnum int file_type) {
        String s = get_string(file_type);
        return s != null ? s : "NULL";
    }

    /**
     * Decodes the native name as UTF-8 and gives "" on null or on an exception.
     */
    public static String get_string(int type) {
        try {
            byte[] b_ = get_string_as_bytes(type);
            return b_ != null ? new String(b_, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static native byte[] get_string_as_bytes(int type);

}
