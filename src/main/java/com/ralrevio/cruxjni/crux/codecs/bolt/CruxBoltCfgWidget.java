/*
 * Defines widget type ids with a source-retention IntDef, and native accessors for a widget config
 * reached through a long handle. CruxBoltWidgetType.toString resolves names through
 * s_get_debug_name, and clone_title decodes the title. Both turn native bytes into a UTF-8 string,
 * with the empty string for null or failure. Getters and setters pass the enabled state, type,
 * title and timezone offset to and from native code unchanged.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltCfgWidget {

    //================================================================
    // BEGIN CRUX GENERATED ENUM
    //================================================================

    public static class CruxBoltWidgetType {

        /**
         * Type ids are contiguous from NONE at 0 to ELEVATION at 11. NEXT at 12 is also accepted
         * by the IntDef.
         */
        public static final int NONE                =   0;
        public static final int WORLD_CLOCK         =   1;
        public static final int STEP_COUNT          =   2;
        public static final int DISTANCE            =   3;
        public static final int CALORIES            =   4;
        public static final int WEEKLY_ACTIVE_TIME  =   5;
        public static final int BATTERY             =   6;
        public static final int WEEKLY_SWIM_DISTANCE =   7;
        public static final int WEEKLY_BIKE_DISTANCE =   8;
        public static final int WEEKLY_RUN_DISTANCE =   9;
        public static final int HR                  =  10;
        public static final int ELEVATION           =  11;
        public static final int NEXT                =  12;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({NONE, 
                WORLD_CLOCK, 
                STEP_COUNT, 
                DISTANCE, 
                CALORIES, 
                WEEKLY_ACTIVE_TIME, 
                BATTERY, 
                WEEKLY_SWIM_DISTANCE, 
                WEEKLY_BIKE_DISTANCE, 
                WEEKLY_RUN_DISTANCE, 
                HR, 
                ELEVATION, 
                NEXT,
                })
        public @interface CruxBoltWidgetTypeEnum {}

        /**
         * The name lookup is static and takes only the int, so no widget handle is needed. For
         * example, toString(HR) passes 10.
         */
        @CruxBoltWidgetTypeEnum
        public static String toString(int v) {
            @Nullable final String s = CruxBoltCfgWidget.s_get_debug_name(v);
            return (s == null) ? "NULL" : s;
        }
    }

    //================================================================
    // END CRUX GENERATED ENUM
    //================================================================

    //================================================================
    // BEGIN CRUX GENERATED ACCESS
    //================================================================

    public native static byte[] clone_title_as_bytes(long ptr);
    /**
     * Returns the empty string for a null byte array and for any exception, so an empty title and
     * a failed read look the same.
     */
    public static String clone_title(long ptr) {
        try {
            @Nullable final byte[] bytes = clone_title_as_bytes(ptr);
            return (bytes == null) ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public native static int get_timezone_offset_sec(long ptr);

    /**
     * Returns a plain int without the CruxBoltWidgetTypeEnum annotation, so lint does not check
     * that callers treat it as a widget type.
     */
    public native static int get_type(long ptr);

    public native static boolean is_enabled(long ptr);

    /**
     * Takes the type value itself rather than a handle; the wrapper below decodes its result as
     * UTF-8.
     */
    public native static byte[] s_get_debug_name_as_bytes(int val);
    public static String s_get_debug_name(int val) {
        try {
            @Nullable final byte[] bytes = s_get_debug_name_as_bytes(val);
            return (bytes == null) ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Setters return native code's boolean unchanged, and nothing in Java checks it.
     */
    public native static boolean set_enabled(long ptr, boolean enabled);

    public native static boolean set_timezone_offset_sec(long ptr, int timezone_offset_sec);

    public native static boolean set_title(long ptr, String title);

    /**
     * type is a plain int, so values outside CruxBoltWidgetType reach native code without a lint
     * warning.
     */
    public native static boolean set_type(long ptr, int type);

    //================================================================
    // END CRUX GENERATED ACCESS
    //================================================================
}
