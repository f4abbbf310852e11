/*
 * Binds a native fetch-versions event through static JNI methods keyed by the long handle that
 * create returns. Each of the three string getters fetches UTF-8 bytes from native code and
 * decodes them in Java, while each setter passes the Java String straight to native code. The
 * class has no fields, so callers must keep the handle, pass it to every call and call destroy
 * themselves.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltCfgEventFetchVersions {
    
    public static native long create();
    public static native void destroy(long instance);


    /**
     * @see CruxSensorBoltCfgEventFetchVersions::get_apk_url() const
     */
    public static String get_apk_url(long instance) {
        try {
            byte[] bytes = get_apk_url_as_bytes(instance);
            // A null array from native code becomes an empty string, so callers cannot tell an
            // absent value from an empty one.
            if (bytes == null) { return ""; }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            // Any exception, including one thrown out of the native call, is printed and turned
            // into an empty string instead of reaching the caller.
            e.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_apk_url_as_bytes(long instance);

    /**
     * @see CruxSensorBoltCfgEventFetchVersions::get_rom_url() const
     */
    public static String get_rom_url(long instance) {
        try {
            byte[] bytes = get_rom_url_as_bytes(instance);
            if (bytes == null) { return ""; }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_rom_url_as_bytes(long instance);

    /**
     * @see CruxSensorBoltCfgEventFetchVersions::get_rom_content() const
     */
    public static String get_rom_content(long instance) {
        try {
            byte[] bytes = get_rom_content_as_bytes(instance);
            if (bytes == null) { return ""; }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_rom_content_as_bytes(long instance);

    public static native void set_apk_url(long instance, String apkUrl);

    public static native void set_rom_content(long instance, String romContent);

    public static native void set_rom_url(long instance, String romUrl);

}
