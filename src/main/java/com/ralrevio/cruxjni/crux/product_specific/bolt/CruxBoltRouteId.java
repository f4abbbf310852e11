/*
 * Static JNI bindings for a native route-ID object held by a long handle, which create returns and
 * every other call takes. get_provider_id decodes the native UTF-8 bytes and returns "" when the
 * bytes are null or decoding throws.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import androidx.annotation.NonNull;

public class CruxBoltRouteId {

    @NonNull
    public static String get_provider_id(long instance) {
        try {
            byte[] providerIdAsBytes = get_provider_id_as_bytes(instance);
            return providerIdAsBytes != null ? new String(providerIdAsBytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static native long create();
    public static native void destroy(long instance);

    public static native int get_fitness_app_id(long instance);
    public static native void set_fitness_app_id(long instance, int fitnessAppId);

    public static native byte[] get_provider_id_as_bytes(long instance);
    public static native void set_provider_id(long instance, String providerId);

    public static native int get_provider_type(long instance);
    public static native void set_provider_type(long instance, int providerType);

}
