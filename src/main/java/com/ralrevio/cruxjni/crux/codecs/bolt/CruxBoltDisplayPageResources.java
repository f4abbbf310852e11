package com.ralrevio.cruxjni.crux.codecs.bolt;

/**
 * Helper to lookup name of {@link CruxBoltDisplayPageType display page type}.
 *
 */
public class CruxBoltDisplayPageResources {

    /**
     * A null byte array and a UTF-8 decoding failure both return "", so a missing name looks the
     * same as a failure.
     */
    public static String get_name (int pageType) {
        try {
            byte[] bytes = get_name_as_bytes(pageType);
            return bytes != null ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static native byte[] get_name_as_bytes (int pageType);

}
