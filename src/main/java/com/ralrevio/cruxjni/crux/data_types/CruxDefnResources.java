/*
 * Fetches display text for metrics and units from native code. Each public String method calls its
 * paired native method, which returns raw bytes, and decodes those bytes as UTF-8. Each wrapper
 * turns a null array, or any Exception raised during the call or the decoding, into an empty
 * string, so callers never receive null. No state is kept, so the methods can be called in any
 * order.
 */
package com.ralrevio.cruxjni.crux.data_types;

public class CruxDefnResources {
    /**
     * Native half of get_title_short. The Java side only decodes the bytes it returns, so the
     * content of the text is decided wholly by the native library.
     */
    @SuppressWarnings("unused")
    public static native byte[] get_title_short_as_bytes(@CruxTypesEnums.CruxMetricTypeEnum int type, int defn, long value, boolean isCompleted);

    public static String get_title_short(@CruxTypesEnums.CruxMetricTypeEnum int type, int defn, long value, boolean isCompleted) {
        try {
            byte[] b = get_title_short_as_bytes(type, defn, value, isCompleted);
            // The charset-name String constructor declares UnsupportedEncodingException, a checked
            // exception, which is one reason the call sits inside a try block.
            return b == null ? "" : new String(b, "UTF-8");
        } catch (Exception e) {
            // Only Exception subclasses are caught here. An Error such as UnsatisfiedLinkError,
            // raised when the native library is not loaded, still reaches the caller.
            e.printStackTrace();
            return "";
        }
    }

    @SuppressWarnings("unused")
    public static native byte[] get_title_long_as_bytes(@CruxTypesEnums.CruxMetricTypeEnum int type, int defn);

    /**
     * Same decode-or-empty pattern as get_title_short, with only the type and defn arguments
     * passed through.
     */
    public static String get_title_long(@CruxTypesEnums.CruxMetricTypeEnum int type, int defn) {
        try {
            byte[] b = get_title_long_as_bytes(type, defn);
            return b == null ? "" : new String(b, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @SuppressWarnings("unused")
    public static native byte[] get_title_boltapp_as_bytes(@CruxTypesEnums.CruxMetricTypeEnum int type, boolean isInverted,
                                                           boolean isAvg, boolean isSingleLineTitle, boolean omitUnits);

    public static String get_title_boltapp(@CruxTypesEnums.CruxMetricTypeEnum int type, boolean isInverted, boolean isAvg,
                                           boolean isSingleLineTitle, boolean omitUnits) {
        try {
            byte[] b = get_title_boltapp_as_bytes(type, isInverted, isAvg, isSingleLineTitle, omitUnits);
            return b == null ? "" : new String(b, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @SuppressWarnings("unused")
    public static native byte[] get_unit_title_as_bytes(int unit, int unit_prefs, boolean filler_string_required, boolean is_avg, boolean show_special_form,
                                                        boolean show_unavailable);

    /**
     * Takes a plain int unit rather than an annotated one, so lint does not check the value
     * against CruxUnits constants.
     */
    public static String get_unit_title(int unit, int unit_prefs, boolean filler_string_required, boolean is_avg, boolean show_special_form,
                                        boolean show_unavailable) {
        try {
            byte[] b = get_unit_title_as_bytes(unit, unit_prefs, filler_string_required, is_avg, show_special_form, show_unavailable);
            return b == null ? "" : new String(b, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
