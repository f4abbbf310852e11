/*
 * Exposes a native AMS entity record as static functions over a raw long handle. create returns
 * the handle, the getters and setters read and write its attribute id, entity id and update flags,
 * and destroy releases it. get_value turns the native value bytes into a String.
 */
package com.ralrevio.cruxjni.crux.codecs.ams;

/**
 * Java interface to crux_ams_entity_handle.
 */
public class CruxAmsEntity {

    /**
     * Holds no state; every operation is static and takes the handle explicitly.
     */
    public CruxAmsEntity() {
    }

    /**
     * Declare JNI methods based on crux_ams_entity_handle_functions (except where redundant per java language).
     */
    // ================================================================================
    // crux_ams_entity_handle_functions
    // ================================================================================
    public static native long create();

    public static native void  destroy(long instance);

    // ================================================================================
    // crux_ams_entity_handle_attributes
    // ================================================================================

    public static native    int get_attr_id(long instance);

    public static native    int get_entity_id(long instance);

    public static native    int get_entity_update_flags(long instance);

    public static native byte[] get_value_as_bytes(long instance);
    public static String get_value(long instance) {
        try {
            byte[] value_as_bytes = get_value_as_bytes(instance);
            // A null array and a caught exception both give "", so callers cannot tell an absent
            // value from an empty one. Invalid UTF-8 bytes are replaced by the String constructor
            // rather than thrown.
            if (value_as_bytes == null)
                return "";
            else
                return new String(value_as_bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static native   void set_attr_id(long instance, int value);

    public static native   void set_entity_id(long instance, int value);

    public static native   void set_entity_update_flags(long instance, int value);

}
