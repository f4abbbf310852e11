/*
 * Gives developer field types as int constants and reads their properties from native code through
 * static lookups. A source-only annotation marks the int parameters that are expected to hold one
 * of these constants. Names and units arrive as byte arrays and are decoded here as UTF-8, with
 * null or failure turned into an empty string. The numeric properties are returned exactly as the
 * native side computes them.
 */
package com.ralrevio.cruxjni.crux.fit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxFitDevFieldType {

    /**
     * The constants cover each integer from 0 to 37 exactly once, listed in no particular order of
     * value; NEXT holds the largest, 37.
     */
    public static final int ANT_DEVICE_NUM = 4;

    public static final int AIR_POWER = 22;

    public static final int AIR_SPEED_AVG_MPS = 35;

    public static final int AIR_SPEED_MPS = 33;

    public static final int AIR_SPEED_WIND_TIZ = 36;

    public static final int AIR_SPEED_WIND_ZONE = 34;

    public static final int ASCENT = 12;

    public static final int AUTO_LAP_DISTANCE_M = 14;

    public static final int AUTO_LAP_DURATION_SEC = 13;

    public static final int BATTERY = 1;

    public static final int CALIBRATION = 0;

    public static final int CRANK_LENGTH = 5;

    public static final int DESCENT = 26;

    public static final int FIT_DATE_TIME = 27;

    public static final int FORM_POWER = 21;

    public static final int GLUCOSE = 6;

    public static final int LAP_DISTANCE_BEFORE_SNAP = 18;

    public static final int LAT_GPS = 15;

    public static final int LEG_SPRING_STIFFNESS = 20;

    public static final int LON_GPS = 16;

    public static final int NEXT = 37;

    public static final int REANALYZER_LAP_MOTION_TYPE = 25;

    public static final int RUNNING_EFFECTIVENESS = 23;

    public static final int RUNNING_STRESS_SCORE = 24;

    public static final int SERIAL_NUMBER = 17;

    public static final int SMOOTHNESS = 2;

    public static final int SMOOTHNESS_X_AVG = 7;

    public static final int SMOOTHNESS_Y_AVG = 8;

    public static final int SMOOTHNESS_Z_AVG = 9;

    public static final int TIME = 3;

    public static final int TRAVEL_ASSIST_LEVEL = 10;

    public static final int TRAVEL_ASSIST_LEVEL_TIZ = 11;

    public static final int WIND_ADJUSTED_SPEED_AVG_MPS = 32;

    public static final int WIND_ADJUSTED_SPEED_MPS = 29;

    public static final int WIND_GRADE_POWER_RATIO = 30;

    public static final int WIND_SPEED_MPS = 28;

    public static final int WIND_TIZ = 31;

    public static final int WORKOUT_TYPE = 19;

    /**
     * With SOURCE retention the annotation is dropped at compile time, so nothing checks at run
     * time that an argument is one of the constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxFitDevFieldTypeEnum {
    }

    /**
     * Returns whatever get_field_name gives, so a missing name or a failed lookup comes back as an
     * empty string.
     */
    public static String toString(@CruxFitDevFieldTypeEnum int dev_field_type) {
        String result = get_field_name(dev_field_type);
        if (result == null) {
            return "NULL";
        } else {
            return result;
        }
    }

    public static String get_field_name(@CruxFitDevFieldTypeEnum int dev_field_type) {
        try {
            // The native lookup supplies raw bytes; a null array is mapped to the empty string
            // instead of being decoded.
            byte[] bytes = get_field_name_as_bytes(dev_field_type);

            if (bytes == null) {
                return "";
            } else {
                return new String(bytes, "UTF-8");
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so a caller cannot tell a failed lookup from
            // a field with an empty name.
            e.printStackTrace();
            return "";
        }
    }

    public native static byte[] get_field_name_as_bytes(@CruxFitDevFieldTypeEnum int dev_field_type);
    /**
     * These getters return the native int unchanged; no range or validity check happens on the
     * Java side.
     */
    public native static int get_field_definition_number(@CruxFitDevFieldTypeEnum int dev_field_type);
    public native static int get_fit_base_type_id(@CruxFitDevFieldTypeEnum int dev_field_type);
    public native static int get_fit_manufacturer(@CruxFitDevFieldTypeEnum int dev_field_type);
    public native static int get_data_len(@CruxFitDevFieldTypeEnum int dev_field_type);
    public native static int get_developer_data_index(@CruxFitDevFieldTypeEnum int dev_field_type);
    public native static int get_field_array_count(@CruxFitDevFieldTypeEnum int dev_field_type);

    /**
     * Same decoding rules as get_field_name: null bytes or any exception give the empty string.
     */
    public static String get_units(@CruxFitDevFieldTypeEnum int dev_field_type) {
        try {
            byte[] bytes = get_units_as_bytes(dev_field_type);

            if (bytes == null) {
                return "";
            } else {
                return new String(bytes, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public native static byte[] get_units_as_bytes(@CruxFitDevFieldTypeEnum int dev_field_type);

    /**
     * Takes two native handles as longs and returns an int computed natively; nothing here
     * validates the handles.
     */
    public native static int from_fit_mesgs(long fit_mesgs, long fit_state);
}
