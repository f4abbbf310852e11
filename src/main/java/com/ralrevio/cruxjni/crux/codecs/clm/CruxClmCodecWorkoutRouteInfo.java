/*
 * Static JNI accessors for a native workout route record addressed by the long handle that create
 * returns; the provider id is read natively as bytes and decoded to a String here, but written
 * natively as a String.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * Class for interacting with the underlying CruxClmCodecWorkoutRouteInfo C++ class
 */
public class CruxClmCodecWorkoutRouteInfo {
    public static native long create();
    public static native int get_provider_type(long instance);
    public static native byte[] get_provider_id_as_bytes(long instance);
    public static native long get_route_cloud_id(long instance);
    public static native int get_percent_complete(long instance);
    public static native int get_fitness_app_id(long instance);

    /**
     * Decodes the native provider id bytes as UTF-8; null bytes, or any Exception, which is
     * printed, give an empty String, so an empty result may mean failure.
     */
    public static String get_provider_id(long instance) {
        try {
            byte[] provider_id_bytes = get_provider_id_as_bytes(instance);
            return provider_id_bytes == null ? "" : new String(provider_id_bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static native void set_provider_type(long instance, int provider_type);
    public static native void set_provider_id(long instance, String provider_id);
    public static native void set_route_cloud_id(long instance, long route_cloud_id);
    public static native void set_percent_complete(long instance, int percent_complete);
    public static native void set_fitness_app_id(long instance, int fitness_app_id);
    public static native void destroy(long instance);
}
