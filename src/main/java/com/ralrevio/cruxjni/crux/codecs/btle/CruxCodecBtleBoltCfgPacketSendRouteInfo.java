/*
 * Static native accessors for one route-info packet held on the native side. create returns a long
 * handle, and every other method takes that handle as its first argument. The integer fields pass
 * straight through to native code. Only the provider id has a Java wrapper, which turns the raw
 * bytes into a String.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltCfgPacketSendRouteInfo {
    
    public static native long create();
    
    public static native void destroy(long instance);
    
    public static native int get_route_type(long instance);

    public static native void set_route_type(long instance, int route_type);
    
    public static native int get_lat_fit(long instance);

    public static native void set_lat_fit(long instance, int lat_fit);
    
    public static native int get_lon_fit(long instance);

    public static native void set_lon_fit(long instance, int lon_fit);
    
    public static native int get_req_id(long instance);

    public static native void set_req_id(long instance, int req_id);
    
    public static native int get_fitness_app_id(long instance);

    public static native void set_fitness_app_id(long instance, int fitness_app_id);
    
    public static native int get_provider_type(long instance);

    public static native void set_provider_type(long instance, int provider_type);
    
    public static native byte[] get_provider_id_as_bytes(long instance);

    /**
     * Decodes get_provider_id_as_bytes as UTF-8. A null array and any exception both yield "", so
     * callers cannot tell an absent id from an empty one.
     */
    public static String get_provider_id(long instance) {
        try {
            byte[] bytes = get_provider_id_as_bytes(instance);
            if (bytes == null) return "";
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    
    public static native void set_provider_id(long instance, String provider_id);
    
}
