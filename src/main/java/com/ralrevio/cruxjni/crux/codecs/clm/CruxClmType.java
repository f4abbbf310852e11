/*
 * Integer codes for CLM record types and a static lookup from code to constant name. Codes are
 * plain int constants grouped by subsystem, not declared in numeric order and with gaps, and
 * toString maps each declared code through one switch, falling back to a generated UNKNOWN_ name
 * for any other int. The CruxClmTypeEnum marker annotation tags parameters that expect one of
 * these codes but enforces nothing.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Holds only static members; no instance state exists.
 */
public class CruxClmType {
    /**
     * SOURCE retention discards the annotation at compile time, and having no members it lists no
     * allowed values, so it documents intent without checking it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxClmTypeEnum {}

    /**
     * Codes are not assigned in declaration order: TRACK is 1 though it follows KB_MDU at 2.
     * Within this class, codes 3 to 7, 31, 78 and 82 are not assigned.
     */
    public static final int EXAMPLE = 0;
    public static final int KB_MDU = 2;
    public static final int TRACK = 1;
    /**
     * RESERVED and INVALID sit far above every other code, at 65535 and 65534 (0xFFFF and 0xFFFE),
     * and each has its own case in toString.
     */
    public static final int RESERVED = 65535;
    public static final int INVALID = 65534;

    // fw shared
    public static final int FW_COMMON_DRV_HEART_RATE_EVT = 35;
    /**
     * Heart rate codes are spread out at 35, 84, 86 and 52, so a range check cannot select this
     * group.
     */
    public static final int FW_COMMON_DRV_HEART_RATE_EVT_ADV = 84;
    public static final int FW_COMMON_DRV_HEART_RATE_ELECTRODE_QUALITY = 86;
    /**
     * TIME_STAMP, 29, is declared in this group though its value falls between
     * NORDIC_SENSOR_HUB_ERROR at 28 and PHILIPS_VSO_CONFIG at 30.
     */
    public static final int TIME_STAMP = 29;
    public static final int TICKR_APP_SYSTEM_EVENTS_PERIODIC = 36;
    public static final int FW_COMMON_SYSTEM_PERIODIC = 11;
    public static final int FW_COMMON_HAL_I2C_PERIODIC = 12;
    public static final int FW_COMMON_HAL_I2C_EVT_ERROR = 13;
    public static final int FW_COMMON_DRV_HEART_ECG_EVT = 52;

    public static final int BLOB_PART = 61;

    // kickr
    public static final int KICKR_SPINDOWN_MGR_EVT_ASR_DATA = 40;
    /**
     * FW_KC_EVT_TRAINER_MODE is 10 and RUN_TRACK_CALIBRATION 51; the kickr group, like the others,
     * groups names only, not a numeric range.
     */
    public static final int FW_KC_EVT_TRAINER_MODE = 10;
    public static final int RUN_TRACK_CALIBRATION = 51;

    // mdu
    public static final int KB_APP_TILT_EVT_MDU_FEEDBACK = 18;
    /**
     * The mdu codes form a contiguous run from 14 to 20, though the declarations start from 18.
     */
    public static final int KB_APP_TILT_PERIODIC = 17;
    public static final int KB_SHIFTER_MGR_PERIODIC = 14;
    public static final int KB_SHIFTER_MGR_EVT_SHIFTER_CONNECT = 15;
    public static final int KB_SHIFTER_MGR_EVT_SHIFTER_BUTTON = 16;
    public static final int KB_APP_ODOMETER_PERIODIC = 19;
    public static final int KB_MDU_COMMS_PERIODIC = 20;

    // power mgmt
    public static final int BATTERY_SUMMARY = 21;
    /**
     * Power management codes 21 to 23 are consecutive and declared in order.
     */
    public static final int RIVAL_POWER_MGT_SUMMARY = 22;
    public static final int RIVAL_BATTERY_LOGGING_EVT = 23;

    // sensor hub
    public static final int NORDIC_SENSOR_HUB_ACCEL = 24;
    public static final int NORDIC_SENSOR_HUB_PRESSURE = 25;
    public static final int NORDIC_SENSOR_HUB_RAW_PPG = 26;
    /**
     * Versioned variants do not follow their base code: RAW_PPG is 26, RAW_PPG_V2 54 and PPG_V3
     * 57, so a version cannot be derived by offset.
     */
    public static final int NORDIC_SENSOR_HUB_RAW_PPG_V2 = 54;
    public static final int NORDIC_SENSOR_HUB_HR_METRICS = 27;
    public static final int NORDIC_SENSOR_HUB_ERROR = 28;
    public static final int NORDIC_SENSOR_HUB_ACCEL_VSO = 33;
    /**
     * Each _247 sensor hub variant has its own unrelated code, for example ACCEL 24, ACCEL_VSO 33,
     * ACCEL_247 43 and ACCEL_VSO_247 46.
     */
    public static final int NORDIC_SENSOR_HUB_ACCEL_VSO_247 = 46;
    public static final int NORDIC_SENSOR_HUB_RAW_PPG_VSO = 34;
    public static final int NORDIC_SENSOR_HUB_RAW_PPG_VSO_247 = 47;
    /**
     * ACCEL_247 and HR_METRICS_247 are declared with the sensor hub codes, but their toString
     * cases sit under the 247 wearables group; case placement has no effect on the result.
     */
    public static final int NORDIC_SENSOR_HUB_ACCEL_247 = 43;
    public static final int NORDIC_SENSOR_HUB_HR_METRICS_247 = 44;
    public static final int NORDIC_SENSOR_HUB_PEDOMETER = 37;
    public static final int NORDIC_SENSOR_HUB_PPG_SETTINGS_V3 = 56;
    public static final int NORDIC_SENSOR_HUB_PPG_V3 = 57;

    // nmea
    public static final int NMEA_RAW = 8;
    /**
     * NMEA summary versions are 9, 32, 38 and 39, again not consecutive.
     */
    public static final int NMEA_SUMMARY_V1 = 9;
    public static final int NMEA_SUMMARY_V2 = 32;
    public static final int NMEA_SUMMARY_V3 = 38;
    public static final int NMEA_SUMMARY_V4 = 39;

    public static final int PHILIPS_VSO_CONFIG = 30;
    public static final int PHILIPS_VSO_CONFIG_247 = 45;

    /**
     * The three PP telemetry codes run 48, 49, 50 in declaration order.
     */
    public static final int PP_TELEMETRY_DATA_CALIBRATION_EVT = 48;
    public static final int PP_TELEMETRY_DATA_PERIODIC = 49;
    public static final int PP_TELEMETRY_DATA_ON_CHANGE_EVT = 50;

    // sony nmea sensor
    public static final int NMEA_SONY_ADV_NMEA = 41;
    public static final int NMEA_SONY_FFT = 42;

    // 247 wearables

    public static final int _247_SLEEP_PHILLIPS_START = 58;
    public static final int _247_SLEEP_PHILLIPS_END = 59;
    public static final int _247_SLEEP_PHILLIPS_SAMPLE = 60;
    public static final int _247_RHR = 64;
    /**
     * RR session start and end, 68 and 69, come after the session packet code 65, with the sleep
     * codes 66 and 67 between them.
     */
    public static final int _247_RR_SESSION_START = 68;
    public static final int _247_RR_SESSION_END = 69;
    public static final int _247_RR_SESSION_PACKET = 65;

    public static final int SLEEP_SUMMARY = 66;
    public static final int SLEEP_RECORD = 67;

    // raw comms
    public static final int RAW_PACKET_ANT = 62;
    public static final int RAW_PACKET_BTLE = 63;

    // workout
    public static final int WORKOUT_PLAN_INFO = 53;
    /**
     * Workout codes are 53, 55, 70 to 72, 75, 81 and 83, so none can be picked out by range.
     */
    public static final int WORKOUT_RACE_RUN_CFG = 55;
    public static final int WORKOUT_MOVING_AVG_BEST_HEARTRATE = 70;
    public static final int WORKOUT_MOVING_AVG_BEST_POWER_BIKE = 71;
    public static final int WORKOUT_CUSTOM_ALERT = 72;
    public static final int WORKOUT_EDIT = 75;
    public static final int WORKOUT_ROUTE_INFO = 81;
    public static final int WORKOUT_BIKING_PROFILE = 83;

    // route
    public static final int ROUTE_COURSE_SECTOR = 73;
    public static final int ROUTE_STREET_NAME = 85;

    // log configuration
    public static final int ENABLE_LAUNCHER_LOG = 77;
    /**
     * ENABLE_LAUNCHER_LOG is 77 and ENABLE_WORKOUT_LOG 76, declared in reverse of their numeric
     * order.
     */
    public static final int ENABLE_WORKOUT_LOG = 76;

    // elemnt system diagnostics
    public static final int ELEMNT_DIAGNOSTICS_BAROMETER = 74;
    public static final int ELEMNT_DIAGNOSTICS_PAGE_INFO = 79;
    public static final int ELEMNT_DIAGNOSTICS_MAP_PAGE = 80;

    /**
     * Static, so it overloads Object.toString() rather than overriding it; call it as
     * CruxClmType.toString(code). Each declared constant has exactly one case returning its own
     * identifier.
     */
    public static String toString(@CruxClmTypeEnum int clm_type) {
        // Case labels are compile-time constants, so javac rejects two codes with the same value
        // once both appear as cases; a new code needs both a constant and a case here, or it falls
        // to default.
        switch (clm_type) {
            case EXAMPLE:
                return "EXAMPLE";
            case KB_MDU:
                return "KB_MDU";
            case TRACK:
                return "TRACK";

            // fw shared
            case TIME_STAMP:
                return "TIME_STAMP";
            case FW_COMMON_SYSTEM_PERIODIC:
                return "FW_COMMON_SYSTEM_PERIODIC";
            case FW_COMMON_HAL_I2C_PERIODIC:
                return "FW_COMMON_HAL_I2C_PERIODIC";
            case FW_COMMON_HAL_I2C_EVT_ERROR:
                return "FW_COMMON_HAL_I2C_EVT_ERROR";
            case TICKR_APP_SYSTEM_EVENTS_PERIODIC:
                return "TICKR_APP_SYSTEM_EVENTS_PERIODIC";

            // Each case returns at once, so reordering cases or regrouping them under other
            // comments changes no result.
            case FW_COMMON_DRV_HEART_RATE_EVT:
                return "FW_COMMON_DRV_HEART_RATE_EVT";
            case FW_COMMON_DRV_HEART_RATE_EVT_ADV:
                return "FW_COMMON_DRV_HEART_RATE_EVT_ADV";
            case FW_COMMON_DRV_HEART_RATE_ELECTRODE_QUALITY:
                return "FW_COMMON_DRV_HEART_RATE_ELECTRODE_QUALITY";
            case FW_COMMON_DRV_HEART_ECG_EVT:
                return "FW_COMMON_DRV_HEART_ECG_EVT";

            case BLOB_PART:
                return "BLOB_PART";

            // kickr
            case KICKR_SPINDOWN_MGR_EVT_ASR_DATA:
                return "KICKR_SPINDOWN_MGR_EVT_ASR_DATA";
            case FW_KC_EVT_TRAINER_MODE:
                return "FW_KC_EVT_TRAINER_MODE";
            case RUN_TRACK_CALIBRATION:
                return "RUN_TRACK_CALIBRATION";

            // mdu
            case KB_APP_TILT_EVT_MDU_FEEDBACK:
                return "KB_APP_TILT_EVT_MDU_FEEDBACK";
            case KB_APP_TILT_PERIODIC:
                return "KB_APP_TILT_PERIODIC";
            case KB_SHIFTER_MGR_PERIODIC:
                return "KB_SHIFTER_MGR_PERIODIC";
            case KB_SHIFTER_MGR_EVT_SHIFTER_CONNECT:
                return "KB_SHIFTER_MGR_EVT_SHIFTER_CONNECT";
            case KB_SHIFTER_MGR_EVT_SHIFTER_BUTTON:
                return "KB_SHIFTER_MGR_EVT_SHIFTER_BUTTON";
            case KB_APP_ODOMETER_PERIODIC:
                return "KB_APP_ODOMETER_PERIODIC";
            case KB_MDU_COMMS_PERIODIC:
                return "KB_MDU_COMMS_PERIODIC";

            // power mgmt
            case BATTERY_SUMMARY:
                return "BATTERY_SUMMARY";
            case RIVAL_POWER_MGT_SUMMARY:
                return "RIVAL_POWER_MGT_SUMMARY";
            case RIVAL_BATTERY_LOGGING_EVT:
                return "RIVAL_BATTERY_LOGGING_EVT";

            // sensor hub
            case NORDIC_SENSOR_HUB_ACCEL:
                return "NORDIC_SENSOR_HUB_ACCEL";
            case NORDIC_SENSOR_HUB_PRESSURE:
                return "NORDIC_SENSOR_HUB_PRESSURE";
            case NORDIC_SENSOR_HUB_RAW_PPG:
                return "NORDIC_SENSOR_HUB_RAW_PPG";
            case NORDIC_SENSOR_HUB_HR_METRICS:
                return "NORDIC_SENSOR_HUB_HR_METRICS";
            case NORDIC_SENSOR_HUB_ERROR:
                return "NORDIC_SENSOR_HUB_ERROR";
            case NORDIC_SENSOR_HUB_ACCEL_VSO:
                return "NORDIC_SENSOR_HUB_ACCEL_VSO";
            case NORDIC_SENSOR_HUB_ACCEL_VSO_247:
                return "NORDIC_SENSOR_HUB_ACCEL_VSO_247";
            case NORDIC_SENSOR_HUB_RAW_PPG_VSO:
                return "NORDIC_SENSOR_HUB_RAW_PPG_VSO";
            case NORDIC_SENSOR_HUB_RAW_PPG_VSO_247:
                return "NORDIC_SENSOR_HUB_RAW_PPG_VSO_247";
            case NORDIC_SENSOR_HUB_PEDOMETER:
                return "NORDIC_SENSOR_HUB_PEDOMETER";
            case NORDIC_SENSOR_HUB_RAW_PPG_V2:
                return "NORDIC_SENSOR_HUB_RAW_PPG_V2";
            case NORDIC_SENSOR_HUB_PPG_SETTINGS_V3:
                return "NORDIC_SENSOR_HUB_PPG_SETTINGS_V3";
            case NORDIC_SENSOR_HUB_PPG_V3:
                return "NORDIC_SENSOR_HUB_PPG_V3";

            // nmea
            case NMEA_RAW:
                return "NMEA_RAW";
            case NMEA_SUMMARY_V1:
                return "NMEA_SUMMARY_V1";
            case NMEA_SUMMARY_V2:
                return "NMEA_SUMMARY_V2";
            case NMEA_SUMMARY_V3:
                return "NMEA_SUMMARY_V3";
            case NMEA_SUMMARY_V4:
                return "NMEA_SUMMARY_V4";

            case PHILIPS_VSO_CONFIG:
                return "PHILIPS_VSO_CONFIG";
            case PHILIPS_VSO_CONFIG_247:
                return "PHILIPS_VSO_CONFIG_247";

            case PP_TELEMETRY_DATA_CALIBRATION_EVT:
                return "PP_TELEMETRY_DATA_CALIBRATION_EVT";
            case PP_TELEMETRY_DATA_PERIODIC:
                return "PP_TELEMETRY_DATA_PERIODIC";
            case PP_TELEMETRY_DATA_ON_CHANGE_EVT:
                return "PP_TELEMETRY_DATA_ON_CHANGE_EVT";

            // sony nmea sensor
            case NMEA_SONY_ADV_NMEA:
                return "NMEA_SONY_ADV_NMEA";
            case NMEA_SONY_FFT:
                return "NMEA_SONY_FFT";

            // 247 wearables
            case NORDIC_SENSOR_HUB_ACCEL_247:
                return "NORDIC_SENSOR_HUB_ACCEL_247";
            case NORDIC_SENSOR_HUB_HR_METRICS_247:
                return "NORDIC_SENSOR_HUB_HR_METRICS_247";
            case _247_SLEEP_PHILLIPS_START:
                return "_247_SLEEP_PHILLIPS_START";
            case _247_SLEEP_PHILLIPS_END:
                return "_247_SLEEP_PHILLIPS_END";
            case _247_SLEEP_PHILLIPS_SAMPLE:
                return "_247_SLEEP_PHILLIPS_SAMPLE";

            case SLEEP_SUMMARY:
                return "SLEEP_SUMMARY";
            case SLEEP_RECORD:
                return "SLEEP_RECORD";

            case _247_RHR:
                return "_247_RHR";
            case _247_RR_SESSION_PACKET:
                return "_247_RR_SESSION_PACKET";
            case _247_RR_SESSION_START:
                return "_247_RR_SESSION_START";
            case _247_RR_SESSION_END:
                return "_247_RR_SESSION_END";

                // raw comms
            case RAW_PACKET_ANT:
                return "RAW_PACKET_ANT";
            case RAW_PACKET_BTLE:
                return "RAW_PACKET_BTLE";

                // wkt
            case WORKOUT_PLAN_INFO:
                return "WORKOUT_PLAN_INFO";
            case WORKOUT_RACE_RUN_CFG:
                return "WORKOUT_RACE_RUN_CFG";
            case WORKOUT_MOVING_AVG_BEST_HEARTRATE:
                return "WORKOUT_MOVING_AVG_BEST_HEARTRATE";
            case WORKOUT_MOVING_AVG_BEST_POWER_BIKE:
                return "WORKOUT_MOVING_AVG_BEST_POWER_BIKE";
            case WORKOUT_CUSTOM_ALERT:
                return "WORKOUT_CUSTOM_ALERT";
            case WORKOUT_EDIT:
                return "WORKOUT_EDIT";
            case WORKOUT_ROUTE_INFO:
                return "WORKOUT_ROUTE_INFO";
            case WORKOUT_BIKING_PROFILE:
                return "WORKOUT_BIKING_PROFILE";

                // route
            case ROUTE_COURSE_SECTOR:
                return "ROUTE_COURSE_SECTOR";
            case ROUTE_STREET_NAME:
                return "ROUTE_STREET_NAME";

                // log configuration
            case ENABLE_LAUNCHER_LOG:
                return "ENABLE_LAUNCHER_LOG";
            case ENABLE_WORKOUT_LOG:
                return "ENABLE_WORKOUT_LOG";
            case ELEMNT_DIAGNOSTICS_BAROMETER:
                return "ELEMNT_DIAGNOSTICS_BAROMETER";
            case ELEMNT_DIAGNOSTICS_PAGE_INFO:
                return "ELEMNT_DIAGNOSTICS_PAGE_INFO";
            case ELEMNT_DIAGNOSTICS_MAP_PAGE:
                return "ELEMNT_DIAGNOSTICS_MAP_PAGE";

            // Without these two cases, 65535 and 65534 would print as UNKNOWN_65535 and
            // UNKNOWN_65534.
            case RESERVED:
                return "RESERVED";
            case INVALID:
                return "INVALID";

            // Any code with no case, including negatives and gaps such as 31, yields UNKNOWN_ plus
            // the decimal value: 31 gives "UNKNOWN_31" and -1 gives "UNKNOWN_-1".
            default:
                return "UNKNOWN_" + clm_type;
        }
    }
}
