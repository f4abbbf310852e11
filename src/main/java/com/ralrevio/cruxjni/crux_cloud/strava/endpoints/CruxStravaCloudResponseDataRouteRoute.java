/*
 * Static native accessors for one route record reached through a long handle, with create and
 * destroy for its lifetime and a setter and getter for each field. Numeric, boolean and code
 * fields cross the boundary directly. String getters fetch a byte array and decode it as UTF-8 in
 * Java. The route type and sub-type fields carry plain ints that the parameter comments tie to the
 * code tables in CruxStravaCloud.
 */
package com.ralrevio.cruxjni.crux_cloud.strava.endpoints;

public class CruxStravaCloudResponseDataRouteRoute {

    // C++ Interface
    public static native long create();
    public static native void destroy(long instance);

    public static native void set_name(long instance, String val);
    /**
     * Like get_description and get_id_str, this returns an empty string both for a null array and
     * after printing the stack trace of a decoding exception, so an empty result does not show
     * which of the two happened.
     */
    public static String get_name(long instance) {
        try {
            byte[] out_byte_array = get_name_as_bytes(instance);
            if (out_byte_array == null) {
                return "";
            }
            return new String(out_byte_array, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    public static native byte[] get_name_as_bytes(long instance);

    public static native void set_description(long instance, String val);
    public static String get_description(long instance) {
        try {
            byte[] out_byte_array = get_description_as_bytes(instance);
            if (out_byte_array == null) {
                return "";
            }
            return new String(out_byte_array, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    public static native byte[] get_description_as_bytes(long instance);

    /**
     * The id has two forms, a long through set_id and get_id and a String through set_id_str and
     * get_id_str, each with its own natives; nothing on the Java side keeps them in step.
     */
    public static native void set_id(long instance, long val);
    public static native long get_id(long instance);

    public static native void set_id_str(long instance, String val);
    public static String get_id_str(long instance) {
        try {
            byte[] out_byte_array = get_id_str_as_bytes(instance);
            if (out_byte_array == null) {
                return "";
            }
            return new String(out_byte_array, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    public static native byte[] get_id_str_as_bytes(long instance);

    /**
     * Float fields go to and from native code with no rounding or conversion in Java.
     */
    public static native void set_ascent_m(long instance, float val);
    public static native float get_ascent_m(long instance);

    public static native void set_distance_m(long instance, float val);
    public static native float get_distance_m(long instance);

    /**
     * Booleans map directly to the JNI boolean type, with no encoding step here.
     */
    public static native void set_is_private(long instance, boolean val);
    public static native boolean get_is_private(long instance);

    public static native void set_is_starred(long instance, boolean val);
    public static native boolean get_is_starred(long instance);

    /**
     * The setter accepts any int without checking it against CruxStravaCloudRouteSubType, and the
     * getter's int comes straight from the native.
     */
    public static native void set_route_sub_type(long instance, int val /* @CruxStravaCloudRouteSubTypeEnum */);
    public static native int get_route_sub_type(long instance);

    public static native void set_route_type(long instance, int val /* @CruxStravaCloudRouteTypeEnum */);
    public static native int get_route_type(long instance);

    /**
     * The timestamp is a raw long, unconverted on the Java side.
     */
    public static native void set_update_abs_time_ms(long instance, long val);
    public static native long get_update_abs_time_ms(long instance);
}
