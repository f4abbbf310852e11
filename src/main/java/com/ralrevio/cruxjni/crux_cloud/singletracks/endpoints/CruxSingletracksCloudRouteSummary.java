/*
 * Static native accessors for a summary record reached through a long handle: create and destroy
 * manage its lifetime, and each field has a setter and a getter. String getters call the matching
 * byte-array native and decode the bytes as UTF-8 in Java, while the timestamp travels as a raw
 * long.
 */
package com.ralrevio.cruxjni.crux_cloud.singletracks.endpoints;

public class CruxSingletracksCloudRouteSummary {

    // C++ Interface
    public static native long create();
    public static native void destroy(long instance);

    public static native void set_id(long instance, String val);
    /**
     * A null array returns an empty string at once, and a decoding exception prints its stack
     * trace and falls through to an empty string. An unset id and an id that really is empty
     * therefore read back the same way.
     */
    public static String get_id(long instance) {
        try {
            byte[] out_byte_array = get_id_as_bytes(instance);
            if (out_byte_array == null) {
                return "";
            }
            return new String(out_byte_array, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    public static native byte[] get_id_as_bytes(long instance);

    public static native void set_name(long instance, String val);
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
     * The long goes to and from native code with no conversion on the Java side.
     */
    public static native void set_updated_abs_time_ms(long instance, long val);
    public static native long get_updated_abs_time_ms(long instance);
}
