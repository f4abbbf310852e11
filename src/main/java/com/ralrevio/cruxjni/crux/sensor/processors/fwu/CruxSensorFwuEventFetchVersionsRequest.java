/*
 * Static native accessors over a raw handle exposing one URL, decoded from native UTF-8 bytes. The
 * caller pairs create with destroy.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.fwu;

public class CruxSensorFwuEventFetchVersionsRequest {

    //~ Static Methods ============================================================================

    public static native long create();

    public static native void destroy(long instance);

    // byte[] get_url_as_bytes(long this)
    public static native byte[] get_url_as_bytes(long instance);
    /**
     * Gives "" on null bytes or on any Exception, after printing the exception.
     */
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
