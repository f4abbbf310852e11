/*
 * Static native accessors for a plan id packet with a provider id string, a fitness app id, a
 * provider type and a request id. The provider id is set as a Java String but read back as native
 * UTF-8 bytes, which get_provider_id decodes.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltCfgPacketSendPlanId {

    //=============================================================================
    // CruxCodecBtleBoltCfgPacketSendPlanId
    //=============================================================================

    public static native long create();

    public static native void destroy(long instance);

    /**
     * Returns an empty string when the native bytes are null or decoding throws, printing the
     * stack trace in the latter case, so it never returns null.
     */
    public static String get_provider_id(long instance) {
        try {
            byte[] utf8 = get_provider_id_as_bytes(instance);
            if (utf8 == null)
                return "";

            return new String(utf8, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static native byte[] get_provider_id_as_bytes(long instance);

    public static native int get_fitness_app_id(long instance);

    public static native int get_provider_type(long instance);

    public static native int get_req_id(long instance);

    public static native void set_fitness_app_id(long instance, int fitness_app_id);

    public static native void set_provider_id( long instance, String provider_id);

    public static native void set_provider_type( long instance, int provider_type);

    public static native void set_req_id( long instance, int req_id);

}
