/*
 * Exposes a native street-name record as static functions over a long handle. The record holds a
 * distance, integer latitude and longitude, and a name. The caller gets the handle from create and
 * must release it with destroy, since no wrapper tracks it. The name is set from a Java String and
 * read back as UTF-8 bytes that get_street_name decodes.
 */
package com.ralrevio.cruxjni.crux_route;

public class CruxRouteStreetName {

    // ////////////////////////////////////////////////////////////////
    // Native Method(s)
    
    public static native long create();
    
    /**
     * The only release path for a handle from create; nothing here calls it automatically.
     */
    public static native void destroy(long instance);
    
    public static native long get_distance_fit(long instance);
    
    public static native int get_lat_fit(long instance);
    
    public static native int get_lon_fit(long instance);
    
    public static native byte[] get_street_name_as_bytes(long instance);
    
    public static native void set_distance_fit(long instance, long distance_fit);
    
    public static native void set_lat_fit(long instance, int lat_fit);
    
    public static native void set_lon_fit(long instance, int lon_fit);
    
    public static native void set_street_name(long instance, String street_name);

    // ////////////////////////////////////////////////////////////////
    // Method(s)
    
    public static String get_street_name(long instance) {
        // Returns "" instead of null when the native side gives no bytes, and also when any
        // exception occurs during decoding, after printing the stack trace.
        try {
            byte[] bytes = get_street_name_as_bytes(instance);
            return (bytes == null) ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
