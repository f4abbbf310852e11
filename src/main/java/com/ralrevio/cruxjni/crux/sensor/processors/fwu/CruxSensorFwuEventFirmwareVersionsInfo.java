/*
 * Static native accessors over a raw handle. They give the available versions and the recommended
 * version as further raw handles, and the current version as a decoded String. The caller pairs
 * create with destroy.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.fwu;

public class CruxSensorFwuEventFirmwareVersionsInfo {

    //~ Static Methods ============================================================================

    public static native long create();

    public static native void destroy(long instance);

    // long get_available_versions(long this)
    public static native long get_available_versions(long instance);

    // byte[] get_current_version_as_bytes(long this)
    public static native byte[] get_current_version_as_bytes(long instance);
    /**
     * Returns "" on null bytes or on any Exception.
     */
    public static String get_current_version(long instance) {
        try {
            byte[] bytes = get_current_version_as_bytes(instance);
            return (bytes != null) ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // long get_recommended_version(long this)
    public static native long get_recommended_version(long instance);

}
