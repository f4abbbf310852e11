/*
 * Static native accessors over a raw handle holding a hardware version, a serial number, a product
 * type and an include-all flag. The two strings are only read here, while product type and the
 * flag also have setters. String getters decode native UTF-8 bytes and fall back to "". Nothing
 * here calls destroy, so the caller pairs each create with it.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.fwu;

public class CruxSensorFwuEventFetchVersionsRequestV2 {

    //~ Static Methods ============================================================================

    public static native long create();

    public static native void destroy(long instance);

    // byte[] get_hardware_version_as_bytes(long this)
    public static native byte[] get_hardware_version_as_bytes(long instance);
    /**
     * Null bytes, malformed input (which is replaced) or any Exception still yield a non-null
     * String. Errors are printed and then "" is returned.
     */
    public static String get_hardware_version(long instance) {
        try {
            byte[] bytes = get_hardware_version_as_bytes(instance);
            return (bytes != null) ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // bool get_include_all_available_versions(long this)
    public static native boolean get_include_all_available_versions(long instance);

    // int get_product_type(long this)
    public static native int get_product_type(long instance);

    // byte[] get_serial_number_as_bytes(long this)
    public static native byte[] get_serial_number_as_bytes(long instance);
    public static String get_serial_number(long instance) {
        try {
            byte[] bytes = get_serial_number_as_bytes(instance);
            return (bytes != null) ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // void set_include_all_available_versions(long this, bool include_all_available_versions)
    public static native void set_include_all_available_versions(long instance,
                                                                 boolean include_all_available_versions);

    // void set_product_type(long this, int product_type)
    public static native void set_product_type(long instance,
                                               int product_type);

}
