/*
 * Static native bindings for a native direction record addressed by the long handle that create
 * returns, with one getter and setter per field; the street name is read as raw bytes and decoded
 * in Java.
 */
package com.ralrevio.cruxjni.crux_cloud.komoot;

public class CruxKomootCloudDirection {

    // Static methods.

    public static native long create();

    public static native void destroy(long instance);

    // Getters/Setters.

    public static native int get_type(long instance);

    public static native void set_type(long instance, int type);

    public static native int get_coordinate_idx(long instance);

    public static native void set_coordinate_idx(long instance, int coordinate_idx);

    /**
     * The distance field is a long, unlike the int fields around it.
     */
    public static native long get_distance_fit(long instance);

    public static native void set_distance_fit(long instance, long distance_fit);

    public static native byte[] get_street_name_as_bytes(long instance);

    /**
     * Decodes the native bytes as UTF-8; a null array or any exception, which is printed, yields
     * an empty string, so callers never get null.
     */
    public static String get_street_name(long instance) {
        try {
            byte[] rv = get_street_name_as_bytes(instance);
            if (rv == null) return "";
            return new String(rv, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public static native void set_street_name(long instance, String street_name);

    public static native int get_exit_count(long instance);

    public static native void set_exit_count(long instance, int exit_count);

}
