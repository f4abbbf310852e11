/*
 * Binds a versions-request event through static JNI methods keyed by the handle from create. The
 * hardware version and serial number come back as UTF-8 bytes decoded in Java, while the boolean
 * include flag and the int product type cross as primitives. Only those two primitives have
 * setters here; the string fields are read-only. The class keeps no fields, so the caller owns the
 * handle and its destroy call.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltSensorEventRemoteSensorFetchVersionsRequestV2 {
    
    public static native long create();
    public static native void destroy(long instance);


    /**
     * @see CruxSensorBoltSensorEventRemoteSensorFetchVersionsRequestV2::get_hardware_version() const
     */
    public static String get_hardware_version(long instance) {
        try {
            byte[] bytes = get_hardware_version_as_bytes(instance);
            // A null byte array becomes an empty string rather than null, so callers need no null
            // check.
            if (bytes == null) { return ""; }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            // Any exception, including one from the native call, is printed and turned into an
            // empty string.
            e.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_hardware_version_as_bytes(long instance);

    /**
     * @see CruxSensorBoltSensorEventRemoteSensorFetchVersionsRequestV2::get_include_all_available_versions() const
     */
    public static native boolean get_include_all_available_versions(long instance);

    /**
     * @see CruxSensorBoltSensorEventRemoteSensorFetchVersionsRequestV2::get_product_type() const
     */
    public static native int get_product_type(long instance);

    /**
     * @see CruxSensorBoltSensorEventRemoteSensorFetchVersionsRequestV2::get_serial_number() const
     */
    public static String get_serial_number(long instance) {
        try {
            byte[] bytes = get_serial_number_as_bytes(instance);
            if (bytes == null) { return ""; }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_serial_number_as_bytes(long instance);

    // Attributes
    public static native void set_include_all_available_versions(long instance, boolean includeAllAvailableVersions);

    /**
     * The int product type is forwarded unchanged.
     */
    public static native void set_product_type(long instance, int productType);

}
