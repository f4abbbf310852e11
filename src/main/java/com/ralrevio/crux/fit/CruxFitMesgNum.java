/*
 * Defines the integer message numbers that CruxFitParser.putCruxResponseLong switches on, plus
 * several invalid markers. The nested annotation lets lint check that an int parameter, such as
 * putCruxResponseLong's fitMesgNum, holds one of the listed constants. Every value is a
 * compile-time int constant, which is what lets the parser use the constants as switch case
 * labels.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * FIT message number constants.
 */
public class CruxFitMesgNum {

    /**
     * Source retention drops the annotation at compile time, so only static analysis checks it and
     * any int can still be passed at run time. A new message constant has to be added to this list
     * as well, or annotated parameters will flag it. INVALID_8, INVALID_SINT16 and INVALID_SINT32
     * are not in the list.
     */
    @IntDef({FILE_ID, CAPABILITIES, DEVICE_SETTINGS, USER_PROFILE, HRM_PROFILE, SDM_PROFILE, BIKE_PROFILE, ZONES_TARGET, HR_ZONE, POWER_ZONE, MET_ZONE, SPORT, GOAL, SESSION, LAP,
            RECORD, EVENT, DEVICE_INFO, WORKOUT, WORKOUT_STEP, SCHEDULE, WEIGHT_SCALE, COURSE, COURSE_POINT, TOTALS, ACTIVITY, SOFTWARE, FILE_CAPABILITIES, MESG_CAPABILITIES,
            FIELD_CAPABILITIES, FILE_CREATOR, BLOOD_PRESSURE, SPEED_ZONE, MONITORING, TRAINING_FILE, HRV, ANT_RX, ANT_TX, ANT_CHANNEL_ID, LENGTH, MONITORING_INFO, PAD, SLAVE_DEVICE,
            CONNECTIVITY, WEATHER_CONDITIONS, WEATHER_ALERT, CADENCE_ZONE, HR, SEGMENT_LAP, MEMO_GLOB, SEGMENT_ID, SEGMENT_LEADERBOARD_ENTRY, SEGMENT_POINT, SEGMENT_FILE,
            WORKOUT_SESSION, WATCHFACE_SETTINGS, GPS_METADATA, CAMERA_EVENT, TIMESTAMP_CORRELATION, GYROSCOPE_DATA, ACCELEROMETER_DATA, THREE_D_SENSOR_CALIBRATION, VIDEO_FRAME,
            OBDII_DATA, NMEA_SENTENCE, AVIATION_ATTITUDE, VIDEO, VIDEO_TITLE, VIDEO_DESCRIPTION, VIDEO_CLIP, OHR_SETTINGS, EXD_SCREEN_CONFIGURATION, EXD_DATA_FIELD_CONFIGURATION,
            EXD_DATA_CONCEPT_CONFIGURATION, FIELD_DESCRIPTION, DEVELOPER_DATA_ID, MAGNETOMETER_DATA, BAROMETER_DATA, ONE_D_SENSOR_CALIBRATION, WAHOO_CUSTOM_NUM, WAHOO_ID,
            WAHOO_SEGMENT_LEADERBOARD_ENTRY, WAHOO_CLM, WAHOO_PEDAL_MONITOR_V2, PAUSED_RECORD, COUNT, INVALID, DIVE_SETTINGS, DIVE_GAS, DIVE_ALARM, STRESS_LEVEL, MFG_RANGE_MAX,
            DIVE_SUMMARY, EXERCISE_TITLE, INVALID_32})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxFitMesgNumEnum {
    }

    /**
     * 0xFFFF is 65535, the largest 16-bit unsigned value and one above MFG_RANGE_MAX.
     */
    public static final int INVALID = 0xFFFF;

    public static final int FILE_ID = 0;

    public static final int CAPABILITIES = 1;

    public static final int DEVICE_SETTINGS = 2;

    public static final int USER_PROFILE = 3;

    public static final int HRM_PROFILE = 4;

    public static final int SDM_PROFILE = 5;

    public static final int BIKE_PROFILE = 6;

    public static final int ZONES_TARGET = 7;

    public static final int HR_ZONE = 8;

    public static final int POWER_ZONE = 9;

    public static final int MET_ZONE = 10;

    public static final int SPORT = 12;

    public static final int GOAL = 15;

    public static final int SESSION = 18;

    public static final int LAP = 19;

    public static final int RECORD = 20;

    public static final int EVENT = 21;

    public static final int DEVICE_INFO = 23;

    public static final int WORKOUT = 26;

    public static final int WORKOUT_STEP = 27;

    public static final int SCHEDULE = 28;

    public static final int WEIGHT_SCALE = 30;

    public static final int COURSE = 31;

    public static final int COURSE_POINT = 32;

    public static final int TOTALS = 33;

    public static final int ACTIVITY = 34;

    public static final int SOFTWARE = 35;

    public static final int FILE_CAPABILITIES = 37;

    public static final int MESG_CAPABILITIES = 38;

    public static final int FIELD_CAPABILITIES = 39;

    public static final int FILE_CREATOR = 49;

    public static final int BLOOD_PRESSURE = 51;

    public static final int SPEED_ZONE = 53;

    public static final int MONITORING = 55;

    public static final int TRAINING_FILE = 72;

    public static final int HRV = 78;

    public static final int ANT_RX = 80;

    public static final int ANT_TX = 81;

    public static final int ANT_CHANNEL_ID = 82;

    public static final int LENGTH = 101;

    public static final int MONITORING_INFO = 103;

    public static final int PAD = 105;

    public static final int SLAVE_DEVICE = 106;

    public static final int CONNECTIVITY = 127;

    public static final int WEATHER_CONDITIONS = 128;

    public static final int WEATHER_ALERT = 129;

    public static final int CADENCE_ZONE = 131;

    public static final int HR = 132;

    public static final int SEGMENT_LAP = 142;

    public static final int MEMO_GLOB = 145;

    public static final int SEGMENT_ID = 148;

    public static final int SEGMENT_LEADERBOARD_ENTRY = 149;

    public static final int SEGMENT_POINT = 150;

    public static final int SEGMENT_FILE = 151;

    public static final int WORKOUT_SESSION = 158;

    public static final int WATCHFACE_SETTINGS = 159;

    public static final int GPS_METADATA = 160;

    public static final int CAMERA_EVENT = 161;

    public static final int TIMESTAMP_CORRELATION = 162;

    public static final int GYROSCOPE_DATA = 164;

    public static final int ACCELEROMETER_DATA = 165;

    public static final int THREE_D_SENSOR_CALIBRATION = 167;

    public static final int VIDEO_FRAME = 169;

    public static final int OBDII_DATA = 174;

    public static final int NMEA_SENTENCE = 177;

    public static final int AVIATION_ATTITUDE = 178;

    public static final int VIDEO = 184;

    public static final int VIDEO_TITLE = 185;

    public static final int VIDEO_DESCRIPTION = 186;

    public static final int VIDEO_CLIP = 187;

    public static final int OHR_SETTINGS = 188;

    public static final int EXD_SCREEN_CONFIGURATION = 200;

    public static final int EXD_DATA_FIELD_CONFIGURATION = 201;

    public static final int EXD_DATA_CONCEPT_CONFIGURATION = 202;

    public static final int FIELD_DESCRIPTION = 206;

    public static final int DEVELOPER_DATA_ID = 207;

    public static final int MAGNETOMETER_DATA = 208;

    public static final int BAROMETER_DATA = 209;

    public static final int ONE_D_SENSOR_CALIBRATION = 210;

    /**
     * From here on the constants are not in numeric order: STRESS_LEVEL (227) comes after
     * DIVE_ALARM (262), and EXERCISE_TITLE (264) after DIVE_SUMMARY (268), so look constants up by
     * value rather than by position.
     */
    public static final int DIVE_SETTINGS = 258;

    public static final int DIVE_GAS = 259;

    public static final int DIVE_ALARM = 262;

    public static final int STRESS_LEVEL = 227;

    public static final int DIVE_SUMMARY = 268;

    public static final int EXERCISE_TITLE = 264;

    /**
     * 0x5D is 93, which falls between MONITORING (55) and TRAINING_FILE (72) on one side and
     * LENGTH (101) on the other.
     */
    public static final int COUNT = 0x5D;

    public static final int MFG_RANGE_MAX = 0xFFFE;

    /**
     * The WAHOO_ constants and PAUSED_RECORD run from 0xFF00 (65280) to 0xFF06 (65286), all below
     * MFG_RANGE_MAX. Each is a case label in CruxFitParser.putCruxResponseLong, so giving two of
     * them the same value would stop that switch compiling.
     */
    public static final int WAHOO_CUSTOM_NUM = 0xFF04;

    public static final int WAHOO_SEGMENT_LEADERBOARD_ENTRY = 0xff02;

    public static final int WAHOO_ID = 0xff01;

    public static final int WAHOO_CLM = 0xFF05;

    public static final int WAHOO_PEDAL_MONITOR_V2 = 0xFF06;

    public static final int PAUSED_RECORD = 0xff00;

    /**
     * As an int, -1 has all 32 bits set, the bit pattern 0xFFFFFFFF; it is the only negative
     * constant in this class.
     */
    public static final int INVALID_32 = -1;
    /**
     * These three markers are not in the annotation list, and the parser does not dispatch on any
     * of them.
     */
    public static final int INVALID_8 = 255;    // 0xFF
    public static final int INVALID_SINT16 = 32767;   // 0x7FFF
    public static final int INVALID_SINT32 = 2147483647;   // 0x7FFFFFFF

}
