/*
 * Looks up the name for a display category and definition type pair in native code and decodes it
 * from UTF-8. It returns an empty string when native code gives null or decoding throws.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CruxBoltDisplayCategoryResources {

    @Nullable
    public static native byte[] get_name_as_bytes(int category, int defnType);

    @NonNull
    public static String get_name(int category, int defnType) {
        try {
            byte[] bytes = get_name_as_bytes(category, defnType);
            return (bytes == null) ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
