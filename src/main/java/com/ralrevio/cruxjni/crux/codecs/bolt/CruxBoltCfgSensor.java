/*
 * Lists the sensor config field ids with a source-retention IntDef, and declares native accessors
 * that read and write sensor settings through a long handle. toString and clone_display_name
 * decode native byte arrays as UTF-8, giving the empty string for null or any exception. Numeric
 * getters and setters pass values straight across the native boundary with no checks in Java.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltCfgSensor {

    /**
     * Ids run from 0 to 12 with 8 unused. NEXT is one above the highest other id, 11, and the
     * IntDef accepts it.
     */
    public static final int WHEEL_CIRC_MM           =   0;
    public static final int DISPLAY_NAME            =   1;
    public static final int WHEEL_CIRC_AUTO_CAL     =   2;  // If enabled wheel circ calibration algo wil modify circ
    public static final int FRONT_GEAR_CFG          =   3;
    public static final int REAR_GEAR_CFG           =   4;
    public static final int CRANK_LENGTH_M          =   5;
    public static final int LOCATION                =   6;
    public static final int CTF_OFFSET_HZ           =   7; // CTF algo offset
    public static final int ODOMETER_M              =   9;
    public static final int CHARGE_COUNT            =  10;
    public static final int CTF_SLOPE_NM_HZ         =  11; // CTF algo slope
    public static final int NEXT                    =  12;

    //================================================================
    // BEGIN CRUX GENERATED ENUM
    //================================================================

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({WHEEL_CIRC_MM, 
            DISPLAY_NAME, 
            WHEEL_CIRC_AUTO_CAL, 
            FRONT_GEAR_CFG, 
            REAR_GEAR_CFG, 
            CRANK_LENGTH_M, 
            LOCATION, 
            CTF_OFFSET_HZ, 
            ODOMETER_M, 
            CHARGE_COUNT, 
            CTF_SLOPE_NM_HZ, 
            NEXT,
            })
    public @interface CruxBoltCfgSensorEnum {}

    /**
     * Resolves a sensor field id through get_debug_name, for example ODOMETER_M passes 9. "NULL"
     * appears only if that wrapper returns null, and the wrapper maps null bytes to the empty
     * string.
     */
    @CruxBoltCfgSensorEnum
    public static String toString(int v) {
        @Nullable final String s = CruxBoltCfgSensor.get_debug_name(v);
        return (s == null) ? "NULL" : s;
    }

    //================================================================
    // END CRUX GENERATED ENUM
    //================================================================

    //================================================================
    // BEGIN CRUX GENERATED ACCESS
    //================================================================
    public native static long clone_bike_gear_cfg(long ptr, boolean front);

    public native static byte[] clone_display_name_as_bytes(long ptr);
    /**
     * Decodes the native bytes as UTF-8. A null array or any exception yields the empty string, so
     * an empty name and a failed read look the same.
     */
    public static String clone_display_name(long ptr) {
        try {
            @Nullable final byte[] bytes = clone_display_name_as_bytes(ptr);
            return (bytes == null) ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public native static byte[] get_debug_name_as_bytes(int val);
    public static String get_debug_name(int val) {
        try {
            @Nullable final byte[] bytes = get_debug_name_as_bytes(val);
            return (bytes == null) ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Getters return raw native values with no checks in Java. The types differ per field: the
     * odometer is long, and the crank length and CTF slope are float.
     */
    public native static int get_charge_count(long ptr);

    public native static float get_crank_length_m(long ptr);

    public native static int get_ctf_offset_hz(long ptr);

    public native static float get_ctf_slope_nm_hz(long ptr);

    public native static long get_odometer_m(long ptr);

    public native static int get_sensor_location(long ptr);

    public native static int get_wheel_circ_mm(long ptr);

    public native static boolean is_wheel_circ_auto_calib_enabled(long ptr);

    /**
     * Takes the gear config as a long handle plus the same front flag that clone_bike_gear_cfg
     * takes. The boolean result comes straight from native code.
     */
    public native static boolean set_bike_gear_cfg(long ptr, long cfg, boolean front);

    public native static boolean set_crank_length_m(long ptr, float crank_length_m);

    /**
     * location is a plain int with no IntDef, so any value reaches native code without a lint
     * warning.
     */
    public native static boolean set_sensor_location(long ptr, int location);

    //================================================================
    // END CRUX GENERATED ACCESS
    //================================================================
}
