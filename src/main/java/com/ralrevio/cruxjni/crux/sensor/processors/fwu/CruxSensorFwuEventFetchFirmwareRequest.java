/*
 * Static native accessors over a raw handle that read a destination file path and a URL, each
 * decoded from native UTF-8 bytes. Nothing here calls destroy, so the caller pairs each create
 * with it.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.fwu;

public class CruxSensorFwuEventFetchFirmwareRequest {

    //~ Static Methods ============================================================================

    public static native long create();

    public static native void destroy(long instance);

    // byte[] get_dst_file_path_as_bytes(long this)
    public static native byte[] get_dst_file_path_as_bytes(long instance);
    /**
     * Returns "" when native gives null or any Exception occurs, so an empty path and a failed
     * read look alike.
     */
    public static String get_dst_file_path(long instance) {
        try {
            byte[] bytes = get_dst_file_path_as_bytes(instance);
            return (bytes != null) ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // byte[] get_url_as_bytes(long this)
    public static native byte[] get_url_as_bytes(long instance);
    public static String get_url(long instance) {
        try {
            byte[] bytes = get_url_as_bytes(instance);
            return (bytes != null) ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
