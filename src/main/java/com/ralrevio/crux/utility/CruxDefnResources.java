/*
 * Thin static wrappers that hand locale and definition lookups straight to native code and return
 * its results unchanged. Unlike several sibling utilities, none of them calls
 * CruxObject.checkLoadCrux first, so they depend on the native library having been loaded
 * elsewhere.
 */
package com.ralrevio.crux.utility;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CruxDefnResources {

    /**
     * The string-to-id mapping lives entirely in native code; the returned int is a native locale
     * id.
     */
    public static int getCruxLocaleFromString(@NonNull String locale_string) {
        return get_crux_locale_from_string(locale_string);
    }

    @Nullable
    public static String getLongName(int defn_id, int value) {
        // May return null, as the annotation on the native method allows, so callers must check
        // before use.
        return get_title_long(defn_id, value);
    }

    @NonNull
    public static String getUnitTitle(int unit_id, int locale_id, boolean use_abbreviation,
            boolean plural, boolean include_leading_sym, boolean include_unit) {
        // The four flags are forwarded in the same order they are received, and the locale is
        // given per call here rather than taken from setCruxStrLocale.
        return get_unit_title(unit_id, locale_id, use_abbreviation, plural,
                include_leading_sym, include_unit);
    }

    public static void setCruxStrLocale(int locale_id) {
        // Changes locale state held on the native side, which later native string lookups may
        // read.
        crux_str_set_locale(locale_id);
    }

    private static native int get_crux_locale_from_string(String locale_string);

    @Nullable
    private static native String get_title_long(int defn_id, int value);

    @NonNull
    private static native String get_unit_title(int unit_id, int locale_id, boolean use_abbreviation,
            boolean plural, boolean include_leading_sym, boolean include_unit);

    private static native void crux_str_set_locale(int locale_id);
}
