/*
 * Exposes one read-only url string on a native event handle through JNI, returned as UTF-8 bytes
 * and decoded in Java. The caller obtains the handle from create and passes it to destroy.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltSensorEventRemoteSensorFetchVersionsRequest {
    
    public static native long create();
    public static native void destroy(long instance);


    /**
     * @see CruxSensorBoltSensorEventRemoteSensorFetchVersionsRequest::get_url() const
     */
    public static String get_url(long instance) {
        try {
            byte[] bytes = get_url_as_bytes(instance);
            // A null array gives an empty string, and any exception during the fetch or decode is
            // printed and also gives an empty string.
            if (bytes == null) { return ""; }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_url_as_bytes(long instance);
}
