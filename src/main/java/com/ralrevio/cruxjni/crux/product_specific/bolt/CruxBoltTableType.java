/*
 * Names the kinds of synced tables as int constants and exposes native operations that work on any
 * table row, given as a raw handle together with its table type, so one set of calls covers every
 * row kind. Rows are plain long handles with no Java wrapper. create_from_json or
 * create_from_decoder creates them, clone_row copies them, and destroy releases them.
 * Text-returning natives yield UTF-8 bytes, which the helpers at the end turn into strings, using
 * "" for null or failure.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltTableType {

    /**
     * With SOURCE retention this annotation only marks ints meant to hold one of the constants
     * below, and it does nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltTableTypeEnum {
    }

    public static final int POI = 0;
    public static final int ROUTES = 1;
    public static final int PLANS = 2;
    public static final int POWER_ZONE_CFGS = 3;
    public static final int BIKING_PROFILES = 4;
    public static final int FITNESS_APPS = 5;
    public static final int WORKOUT_PROFILES = 6;
    public static final int HEARTRATE_ZONE_CFGS = 7;
    public static final int SEGMENTS = 8;
    public static final int WORKOUTS = 9;
    public static final int ALERTS = 10;
    public static final int FITNESS_PROFILES = 11;
    public static final int SAVED_LOCATIONS = 12;
    /**
     * COUNT equals the number of real table kinds, 0 through 12, which is 13.
     */
    public static final int COUNT = 13;

    /**
     * VALUES also holds COUNT, so it has 14 entries, and a loop over it reaches COUNT as well as
     * the 13 table kinds.
     */
    public static final int[] VALUES = new int[]{
            POI,
            ROUTES,
            PLANS,
            POWER_ZONE_CFGS,
            BIKING_PROFILES,
            FITNESS_APPS,
            WORKOUT_PROFILES,
            HEARTRATE_ZONE_CFGS,
            SEGMENTS,
            WORKOUTS,
            ALERTS,
            FITNESS_PROFILES,
            SAVED_LOCATIONS,
            COUNT,
    };

    public static String toString(@CruxBoltTableTypeEnum int table_type) {
        // The text is the native debug string for the table type, decoded by get_debug_string.
        String text = CruxBoltTableType.get_debug_string(table_type);
        return text == null ? "NULL" : text;
    }

    /**
     * Every row call takes cls next to the handle, because the handle carries no Java type. The
     * calls that take only cls, such as get_opcode or has_files, describe the table kind rather
     * than a row.
     */
    public static native byte[] clone_json_as_bytes(int cls, long row); // String
    public static native long clone_row(int cls, long row); // void*
    public static native byte[] clone_token_as_bytes(int cls, long row); // String
    public static native void destroy(int cls, long row); // void
    public static native void encode(int cls, long row, long encode_buffer); // void
    /**
     * from_opcode and get_opcode convert between a table type and a native opcode number.
     */
    public static native int from_opcode(int opcode); // CruxBoltTableTypeEnum
    public static native long get_cloud_user_id(int cls, long row); // long
    public static native byte[] get_debug_string_as_bytes(int cls); // String
    public static native long get_file_crc(int cls, long row); // long
    public static native int get_fitness_app_id(int cls, long row); // int
    public static native int get_opcode(int cls); // int
    /**
     * The trailing comment says the result is one of the segment provider constants.
     */
    public static native int get_provider_type(int cls, long row); // CruxBoltSegmentProviderTypeEnum
    public static native byte[] get_token_as_bytes(int cls, long row); // String
    public static native long get_update_abs_time_ms(int cls, long row); // long
    public static native boolean has_files(int cls); // boolean
    public static native boolean is_file_ok(int cls, long row); // boolean
    public static native boolean is_soft_deleted(int cls, long row); // boolean
    public static native boolean is_syncable(int cls, long row); // boolean
    public static native boolean set_soft_deleted(int cls, long row, boolean is_deleted); // boolean
    public static native boolean update_from(int cls, long row, long update); // boolean

    /**
     * The returned handles are not wrapped, so nothing here frees them until they are passed to
     * destroy.
     */
    public static native long create_from_json(int cls, String json); // void*
    public static native long create_from_decoder(int cls, long decoder); // void*

    //******************************************************************************************
    // String wrappers for byte[] natives
    //******************************************************************************************

    public static String clone_json(@CruxBoltTableTypeEnum int cls, long row) {
        // If the native side returns null, or anything throws, including an unsupported encoding,
        // the stack trace is printed and "" is returned.
        try {
            byte[] clone_json = clone_json_as_bytes(cls, row);
            if (clone_json == null)
                return "";
            return new String(clone_json, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String clone_token(@CruxBoltTableTypeEnum int cls, long row) {
        // The token is a new string copied from the native row, with the same fallback to "".
        try {
            byte[] clone_token = clone_token_as_bytes(cls, row);
            if (clone_token == null)
                return "";
            return new String(clone_token, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String get_debug_string(@CruxBoltTableTypeEnum int cls) {
        // toString above relies on this helper for each table type.
        try {
            byte[] get_debug_string = get_debug_string_as_bytes(cls);
            if (get_debug_string == null)
                return "";
            return new String(get_debug_string, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String get_token(@CruxBoltTableTypeEnum int cls, long row) {
        // Same pattern as clone_token, but reads the token in place instead of copying it.
        try {
            byte[] get_token = get_token_as_bytes(cls, row);
            if (get_token == null)
                return "";
            return new String(get_token, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
