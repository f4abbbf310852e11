/*
 * Static native bindings for a native tour summary record addressed by the long handle that create
 * returns, with a getter and setter per field. The two text fields are read as bytes and decoded
 * to UTF-8 strings in Java, while the numeric fields pass straight through as int or long.
 */
package com.ralrevio.cruxjni.crux_cloud.komoot;

@SuppressWarnings("unused")
public class CruxKomootCloudTourSummary {

    // Static methods.

    public static native long create();

    /**
     * Nothing in Java frees the handle, so each create needs a matching call here.
     */
    public static native void destroy(long instance);

    // Getters/Setters.

    public static native byte[] get_id_as_bytes(long instance);

    /**
     * Returns an empty string when the bytes are null or decoding throws; the exception is
     * printed, not rethrown.
     */
    public static String get_id(long instance) {
        try {
            byte[] rv = get_id_as_bytes(instance);
            if (rv == null) return "";
            return new String(rv, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public static native void set_id(long instance, String id);

    public static native byte[] get_name_as_bytes(long instance);

    /**
     * Decodes like get_id, with the same empty-string fallback.
     */
    public static String get_name(long instance) {
        try {
            byte[] rv = get_name_as_bytes(instance);
            if (rv == null) return "";
            return new String(rv, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public static native void set_name(long instance, String name);

    public static native int get_wt(long instance);

    public static native void set_wt(long instance, int wt);

    public static native long get_distance_fit(long instance);

    public static native void set_distance_fit(long instance, long distance_fit);

    public static native int get_ascent_fit(long instance);

    public static native void set_ascent_fit(long instance, int ascent_fit);

    public static native int get_decent_fit(long instance);

    public static native void set_decent_fit(long instance, int decent_fit);

    public static native int get_start_lat_fit(long instance);

    public static native void set_start_lat_fit(long instance, int start_lat_fit);

    public static native int get_start_lon_fit(long instance);

    public static native void set_start_lon_fit(long instance, int start_lon_fit);

    public static native long get_update_abs_time_ms(long instance);

    public static native void set_update_abs_time_ms(long instance, long update_abs_time_ms);

}
