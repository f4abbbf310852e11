/*
 * Static JNI accessors for a native workout plan record addressed by the long handle that create
 * returns, with one native getter and setter per field. The provider id is the exception: it is
 * read as raw bytes and turned into a String on the Java side by get_provider_id, but written by
 * passing a String straight to native set_provider_id.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * Class for interacting with the underlying CruxClmCodecWorkoutPlanInfo C++ class
 */
public class CruxClmCodecWorkoutPlanInfo {
    public static native long create();
    public static native int get_provider_type(long instance);
    /**
     * Returns the provider id undecoded; get_provider_id below is the String form built from it.
     */
    public static native byte[] get_provider_id_as_bytes(long instance);
    public static native long get_workout_cloud_id(long instance);
    public static native long get_plan_cloud_id(long instance);
    public static native long get_biking_profile_cloud_id(long instance);
    public static native int get_biking_profile_power_5s(long instance);
    public static native int get_biking_profile_power_5m(long instance);
    public static native int get_biking_profile_power_20m(long instance);
    public static native int get_biking_profile_power_1m(long instance);
    public static native int get_percent_complete(long instance);
    public static native int get_fitness_app_id(long instance);

    /**
     * Returns a string representation of the provider_id_bytes
     * @param instance
     * @return String
     */
    public static String get_provider_id(long instance) {
        try {
            byte[] provider_id_bytes = get_provider_id_as_bytes(instance);
            // A null array yields an empty String; otherwise the bytes are decoded as UTF-8, so
            // {0x61, 0x62} becomes "ab".
            return provider_id_bytes == null ? "" : new String(provider_id_bytes, "UTF-8");
        } catch (Exception e) {
            // Any Exception, including one thrown by the native call, is printed and mapped to an
            // empty String, so callers cannot tell a failure from an empty id.
            e.printStackTrace();
            return "";
        }
    }

    public static native void set_provider_type(long instance, int provider_type);
    public static native void set_provider_id(long instance, String provider_id);
    public static native void set_workout_cloud_id(long instance, long workout_cloud_id);
    public static native void set_plan_cloud_id(long instance, long plan_cloud_id);
    public static native void set_biking_profile_cloud_id(long instance, long biking_profile_cloud_id);
    public static native void set_biking_profile_power_5s(long instance, int biking_profile_power_5s);
    public static native void set_biking_profile_power_5m(long instance, int biking_profile_power_5m);
    public static native void set_biking_profile_power_20m(long instance, int biking_profile_power_20m);
    public static native void set_biking_profile_power_1m(long instance, int biking_profile_power_1m);
    public static native void set_percent_complete(long instance, int percent_complete);
    public static native void set_fitness_app_id(long instance, int fitness_app_id);
    public static native void destroy(long instance);
}
