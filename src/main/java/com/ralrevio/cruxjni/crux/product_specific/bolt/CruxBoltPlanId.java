/*
 * Exposes a native plan id object as static functions over a raw long handle, with no wrapper
 * class. The caller gets a handle from create, reads and sets the provider type, provider id and
 * app id, and must call destroy itself.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

/**
 * Corresponds to C++ class: CruxBoltPlanId
 */
public class CruxBoltPlanId {

    /**
     * Decodes the UTF-8 bytes, giving an empty string on null or any error.
     */
    public static String get_provider_id(long instance_) { try { byte[] utf_8 = get_provider_id_as_bytes(instance_); return utf_8 == null ? "" : new String(utf_8, "UTF-8"); } catch (Exception e) { e.printStackTrace(); return ""; } }
    public static native byte[] get_provider_id_as_bytes(long instance);

    public static native long create();
    public static native void destroy(long instance);
    public static native void set_fitness_app_id(long instance, int fitness_app_id);
    public static native void set_provider_id(long instance, String provider_id_utf_8);
    public static native void set_provider_type(long instance, int provider_type);
    public static native int get_provider_type(long instance);
    public static native int get_fitness_app_id(long instance);
}
