/*
 * Static bridge to a native status record for one sensor. create returns a long handle, and every
 * getter and setter takes that handle as its first argument. Nothing on the Java side tracks or
 * frees the handle, so the caller must pair each create with a destroy.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltSensorAngiStatus {

    public static native long create();
    public static native void destroy(long instance);

    public static native int get_connection_state(long instance);
    public static native int get_battery_level(long instance);
    public static native int get_sensor_id(long instance);
    public static native int get_rssi(long instance);
    /**
     * Decodes the native bytes as UTF-8. A null array or any exception, which is printed, gives an
     * empty string, so callers cannot tell a missing name from an empty one.
     */
    public static String get_display_name(long instance) {
        try {
            byte [] data = get_display_name_as_bytes(instance);
            if (data == null) { return ""; }
            return new String(data, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_display_name_as_bytes(long instance);

    public static native void set_connection_state(long instance, int value);
    public static native void set_battery_level(long instance, int value);
    public static native void set_sensor_id(long instance, int value);
    public static native void set_rssi(long instance, int value);
    public static native void set_display_name(long instance, String value);

}
