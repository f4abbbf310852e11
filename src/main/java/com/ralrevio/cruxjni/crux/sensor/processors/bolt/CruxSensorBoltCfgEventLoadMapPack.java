/*
 * Binds a native event that holds a url and a path string, using static JNI methods over the
 * handle from create. Getters fetch UTF-8 bytes and decode them in Java; setters hand the Java
 * String to native code directly. The class keeps no state, so the caller owns the handle and its
 * destroy call.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltCfgEventLoadMapPack {
    
    public static native long create();
    public static native void destroy(long instance);


    /**
     * @see CruxSensorBoltCfgEventLoadMapPack::get_url() const
     */
    public static String get_url(long instance) {
        try {
            byte[] bytes = get_url_as_bytes(instance);
            // A null byte array is reported as an empty string.
            if (bytes == null) { return ""; }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            // Any failure while fetching or decoding is printed and then reported as an empty
            // string.
            e.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_url_as_bytes(long instance);

    /**
     * @see CruxSensorBoltCfgEventLoadMapPack::set_url(const std::string &url)
     */
    public static native void set_url(long instance, String url);

    /**
     * @see CruxSensorBoltCfgEventLoadMapPack::get_path() const
     */
    public static String get_path(long instance) {
        try {
            byte[] bytes = get_path_as_bytes(instance);
            if (bytes == null) { return ""; }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_path_as_bytes(long instance);

    /**
     * @see CruxSensorBoltCfgEventLoadMapPack::set_path(const std::string &path)
     */
    public static native void set_path(long instance, String path);

}
