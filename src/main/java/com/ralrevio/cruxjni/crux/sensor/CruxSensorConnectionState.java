/*
 * Connection state codes 0 to 3, with names that native code supplies as UTF-8 bytes.
 */
package com.ralrevio.cruxjni.crux.sensor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorConnectionState
{
    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;
    public static final int DISCONNECTING = 3;
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxSensorConnectionStateEnum{}

    /**
     * Uses get_name, which turns a null array or any exception into an empty string, so callers
     * see an empty name in those cases.
     */
    public static String toString(@CruxSensorConnectionStateEnum int state_)
    {
        String ret = get_name(state_);
        return ret != null ? ret : "NULL";
    }

    /**
     * Debug text form of a state code, decoded the same way as get_name.
     */
    public native static byte[] get_debug_name_as_bytes(int state_);
    public static String get_debug_name(int state_)
    {
        try {
            byte[] bytes = get_debug_name_as_bytes(state_);
            if (bytes == null) return "";
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public native static byte[] get_name_as_bytes(int state_);
    public static String get_name(int state_)
    {
        try {
            byte[] bytes = get_name_as_bytes(state_);
            if (bytes == null) return "";
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
