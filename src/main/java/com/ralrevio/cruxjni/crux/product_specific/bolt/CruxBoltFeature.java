/*
 * Lists feature numbers as int constants and asks native code whether a device supports one.
 * is_supported checks against a configuration handle and is_supported_str against a device string,
 * and both also take a device version and config flags. toString maps each listed number back to
 * its constant name and labels any other number as UNKNOWN_ followed by the number. The class
 * keeps no state and holds no native handle, unlike the wrappers next to it.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Does not implement CruxJniObject and stores no handle; every member is static.
 */
public class CruxBoltFeature  {

    /**
     * cfg_instance is a raw handle passed as it is, and the native boolean is returned unchanged.
     */
    public static native boolean is_supported(int feature, int device_version, long cfg_instance, int cfg_flags);

    /**
     * Takes the same inputs as is_supported, except that a device string replaces the
     * configuration handle.
     */
    public static native boolean is_supported_str(int feature, int device_version, String device_string, int cfg_flags);

    /**
     * With SOURCE retention the marker is dropped at compile time, so toString and the natives
     * accept any int, whether listed or not.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltFeatureEnum {}

    /**
     * Values count up from 0 with gaps. The natives receive the number, not the name, so changing
     * a value changes which feature native code is asked about.
     */
    @CruxBoltFeatureEnum public static final int MAP_ROTATE = 0;
    @CruxBoltFeatureEnum public static final int SWITCH_TO_WIFI = 1;
    @CruxBoltFeatureEnum public static final int SEGMENTS = 2;
    @CruxBoltFeatureEnum public static final int REMOTE_UPGRADE = 3;
    @CruxBoltFeatureEnum public static final int LED_PWR_ZONE = 4;
    @CruxBoltFeatureEnum public static final int NEW_FIELDS_1_5 = 5;
    @CruxBoltFeatureEnum public static final int NEW_FIELDS_GEAR_MOXY = 6;
    @CruxBoltFeatureEnum public static final int NEW_FIELDS_TORQUE = 7;
    @CruxBoltFeatureEnum public static final int WIFI = 8;
    @CruxBoltFeatureEnum public static final int SEND_ROUTE = 9;
    @CruxBoltFeatureEnum public static final int RENAME_REMOTE_SENSOR = 10;
    @CruxBoltFeatureEnum public static final int NEW_FIELDS_RELATIVE_EFFORT = 11;
    @CruxBoltFeatureEnum public static final int NEW_FIELDS_TYRE_PRESSURE = 12;
    @CruxBoltFeatureEnum public static final int NEW_FIELDS_VI = 13;
    @CruxBoltFeatureEnum public static final int PLANNED_WORKOUTS = 14;
    @CruxBoltFeatureEnum public static final int CFG_SYNC_V2 = 15;
    @CruxBoltFeatureEnum public static final int MAP_TILE_UPGRADE = 16;
    @CruxBoltFeatureEnum public static final int CFG_PROFILES = 17;
    @CruxBoltFeatureEnum public static final int ROUTES = 18;
    @CruxBoltFeatureEnum public static final int MAP_PACKS = 19;
    @CruxBoltFeatureEnum public static final int PIONEER_PM = 20;
    @CruxBoltFeatureEnum public static final int WHEEL_CIRC_AUTO_CALIBRATION = 21;
    @CruxBoltFeatureEnum public static final int BTLE_FWU = 22;
    @CruxBoltFeatureEnum public static final int POI = 23;
    @CruxBoltFeatureEnum public static final int ON_BOARD_ROUTING = 24;
    @CruxBoltFeatureEnum public static final int MAP_PAGE_ELEVATION = 25;
    @CruxBoltFeatureEnum public static final int BTLE_ROUTE_SYNC = 26;
    @CruxBoltFeatureEnum public static final int BTLE_GPS_EPO = 27;
    @CruxBoltFeatureEnum public static final int BTLE_LOGS = 28;
    @CruxBoltFeatureEnum public static final int LEV = 29;
    @CruxBoltFeatureEnum public static final int BTLE_GPS_SONY_LLE = 30;
    @CruxBoltFeatureEnum public static final int BTLE_WORKOUT_DATA_V2 = 31;
    @CruxBoltFeatureEnum public static final int ANGI = 32;
    @CruxBoltFeatureEnum public static final int FILE_INFO_CRC32 = 33;
    @CruxBoltFeatureEnum public static final int WATCH_SUPPORT_MODE= 34;
    @CruxBoltFeatureEnum public static final int SMS_V2= 35;
    @CruxBoltFeatureEnum public static final int BTLE_247_FIT_TRANSFER= 36;
    @CruxBoltFeatureEnum public static final int RUN_DYNAMICS= 37;
    @CruxBoltFeatureEnum public static final int NEW_FIELDS_WEATHER= 38;
    @CruxBoltFeatureEnum public static final int BTLE_PLAN_SYNC = 39;
    @CruxBoltFeatureEnum public static final int ON_BOARD_ROUTING_ELEVATION = 40;
    @CruxBoltFeatureEnum public static final int NEW_FIELDS_ZONE_COLORED = 41;
    @CruxBoltFeatureEnum public static final int WORK_REST_TIMER = 42;
    /**
     * 43 is skipped, so toString(43) returns "UNKNOWN_43".
     */
    @CruxBoltFeatureEnum public static final int RACE_RUNNING = 44;
    @CruxBoltFeatureEnum public static final int BTLE_GLUCOSE = 45;
    @CruxBoltFeatureEnum public static final int STRYD_POD = 46;
    @CruxBoltFeatureEnum public static final int FIND_MY_DEVICE = 47;
    @CruxBoltFeatureEnum public static final int CUSTOM_ALERTS = 48;
    @CruxBoltFeatureEnum public static final int WORKOUT_SNAP_PAGE = 49;
    @CruxBoltFeatureEnum public static final int SLEEP_TRACKING = 50;
    @CruxBoltFeatureEnum public static final int MAP_WATCH_SUMMARY_BREADCRUMB = 51;
    @CruxBoltFeatureEnum public static final int MAP_PAN_AND_ZOOM = 52;
    @CruxBoltFeatureEnum public static final int RESTING_HEART_RATE = 53;
    @CruxBoltFeatureEnum public static final int HEART_RATE_VARIABILITY = 54;
    @CruxBoltFeatureEnum public static final int LAP_SWIM_KICK_DRILL = 55;
    /**
     * 56 is skipped, so toString(56) returns "UNKNOWN_56".
     */
    @CruxBoltFeatureEnum public static final int NEW_FIELD_GRADE_SLOPE_BG = 57;
    @CruxBoltFeatureEnum public static final int RIVAL_NEW_NAVIGATION = 58;
    /**
     * 59 is skipped, so toString(59) returns "UNKNOWN_59".
     */
    @CruxBoltFeatureEnum public static final int BTLE_DISPLAY_CFG_FMT_1 = 60;
    @CruxBoltFeatureEnum public static final int ELEVATION_CHART_COLORED = 61;
    @CruxBoltFeatureEnum public static final int RIVAL_MEDIA_CONTROL = 62;
    @CruxBoltFeatureEnum public static final int BAROMETER_DIAGNOSTICS = 63;
    @CruxBoltFeatureEnum public static final int MAP_WATCH_LIVE_BREADCRUMB = 64;
    @CruxBoltFeatureEnum public static final int RESTORE_FROM_CLOUD = 65;
    @CruxBoltFeatureEnum public static final int RADAR_UI_SIDE_SELECTION = 66;
    @CruxBoltFeatureEnum public static final int ENHANCED_MAPS = 67;
    @CruxBoltFeatureEnum public static final int RIVAL_TARGET_PLAN = 68;
    @CruxBoltFeatureEnum public static final int BTLE_BIKING_PROFILE_SYNC = 69;
    @CruxBoltFeatureEnum public static final int RIVAL_OUT_OF_RANGE_NOTIF = 70;
    @CruxBoltFeatureEnum public static final int ON_ROUTE_CLIMBS = 71;
    @CruxBoltFeatureEnum public static final int BACKLIGHT_SETTINGS = 72;
    @CruxBoltFeatureEnum public static final int BTLE_FITNESS_APPS_SYNC = 73;
    @CruxBoltFeatureEnum public static final int OFF_ROUTE_ROAD_CLIMBS = 74;
    @CruxBoltFeatureEnum public static final int MAP_PAGE_CLIMBS = 75;
    @CruxBoltFeatureEnum public static final int CORE_BODY_TEMP = 76;
    @CruxBoltFeatureEnum public static final int READY_TO_RIDE = 77;
    @CruxBoltFeatureEnum public static final int UPCOMING_STREET_NAME = 78;
    @CruxBoltFeatureEnum public static final int BOLTAPP_SMART_LIGHTS = 79;
    @CruxBoltFeatureEnum public static final int BOLTAPP_GOPRO_CONTROL = 80;
    @CruxBoltFeatureEnum public static final int BTLE_WORKOUT_PROFILES_SYNC = 81;
    @CruxBoltFeatureEnum public static final int BOLTAPP_SHIFTER_BUTTONS = 82;
    @CruxBoltFeatureEnum public static final int BTLE_SEGMENT_SYNC = 83;
    @CruxBoltFeatureEnum public static final int BOLTAPP_WIND_DYNAMICS = 84;
    @CruxBoltFeatureEnum public static final int BTLE_WORKOUTS_SYNC = 85;
    @CruxBoltFeatureEnum public static final int BTLE_ALERTS_SYNC = 86;
    @CruxBoltFeatureEnum public static final int BTLE_FITNESS_PROFILES_SYNC = 87;
    /**
     * Highest listed value; anything above it goes to the default branch of toString, so 89 gives
     * "UNKNOWN_89".
     */
    @CruxBoltFeatureEnum public static final int BTLE_SAVED_LOCATIONS_SYNC = 88;

    /**
     * For display only: the annotation does not restrict feature, so callers may pass any int. A
     * new constant needs its own case here, or it prints as UNKNOWN_ followed by its number.
     */
    public static String toString(@CruxBoltFeatureEnum int feature) {
        // Each case returns directly, so there is no fall-through. Java rejects two case labels
        // with the same constant value, so giving two constants the same number fails to compile.
        switch (feature) {
            case MAP_ROTATE:                    return "MAP_ROTATE";
            case SWITCH_TO_WIFI:                return "SWITCH_TO_WIFI";
            case SEGMENTS:                      return "SEGMENTS";
            case REMOTE_UPGRADE:                return "REMOTE_UPGRADE";
            case LED_PWR_ZONE:                  return "LED_PWR_ZONE";
            case NEW_FIELDS_1_5:                return "NEW_FIELDS_1_5";
            case NEW_FIELDS_GEAR_MOXY:          return "NEW_FIELDS_GEAR_MOXY";
            case NEW_FIELDS_TORQUE:             return "NEW_FIELDS_TORQUE";
            case WIFI:                          return "WIFI";
            case SEND_ROUTE:                    return "SEND_ROUTE";
            case RENAME_REMOTE_SENSOR:          return "RENAME_REMOTE_SENSOR";
            case NEW_FIELDS_RELATIVE_EFFORT:    return "NEW_FIELDS_RELATIVE_EFFORT";
            case NEW_FIELDS_TYRE_PRESSURE:      return "NEW_FIELDS_TYRE_PRESSURE";
            case NEW_FIELDS_VI:                 return "NEW_FIELDS_VI";
            case PLANNED_WORKOUTS:              return "PLANNED_WORKOUTS";
            case CFG_SYNC_V2:                   return "CFG_SYNC_V2";
            case MAP_TILE_UPGRADE:              return "MAP_TILE_UPGRADE";
            case CFG_PROFILES:                  return "CFG_PROFILES";
            case ROUTES:                        return "ROUTES";
            case MAP_PACKS:                     return "MAP_PACKS";
            case PIONEER_PM:                    return "PIONEER_PM";
            case WHEEL_CIRC_AUTO_CALIBRATION:   return "WHEEL_CIRC_AUTO_CALIBRATION";
            case BTLE_FWU:                      return "BTLE_FWU";
            case POI:                           return "POI";
            case ON_BOARD_ROUTING:              return "ON_BOARD_ROUTING";
            case MAP_PAGE_ELEVATION:            return "MAP_PAGE_ELEVATION";
            case BTLE_ROUTE_SYNC:               return "BTLE_ROUTE_SYNC";
            case BTLE_GPS_EPO:                  return "BTLE_GPS_EPO";
            case BTLE_LOGS:                     return "BTLE_LOGS";
            case LEV:                           return "LEV";
            case BTLE_GPS_SONY_LLE:             return "BTLE_GPS_SONY_LLE";
            case BTLE_WORKOUT_DATA_V2:          return "BTLE_WORKOUT_DATA_V2";
            case ANGI:                          return "ANGI";
            case FILE_INFO_CRC32:               return "FILE_INFO_CRC32";
            case WATCH_SUPPORT_MODE:            return "WATCH_SUPPORT_MODE";
            case SMS_V2:                        return "SMS_V2";
            case BTLE_247_FIT_TRANSFER:         return "BTLE_247_FIT_TRANSFER";
            case RUN_DYNAMICS:                  return "RUN_DYNAMICS";
            case NEW_FIELDS_WEATHER:            return "NEW_FIELDS_WEATHER";
            case BTLE_PLAN_SYNC:                return "BTLE_PLAN_SYNC";
            case ON_BOARD_ROUTING_ELEVATION:    return "ON_BOARD_ROUTING_ELEVATION";
            case NEW_FIELDS_ZONE_COLORED:       return "NEW_FIELDS_ZONE_COLORED";
            case WORK_REST_TIMER:               return "WORK_REST_TIMER";
            case RACE_RUNNING:                  return "RACE_RUNNING";
            case BTLE_GLUCOSE:                  return "BTLE_GLUCOSE";
            case STRYD_POD:                     return "STRYD_POD";
            case FIND_MY_DEVICE:                return "FIND_MY_DEVICE";
            case CUSTOM_ALERTS:                 return "CUSTOM_ALERTS";
            case WORKOUT_SNAP_PAGE:             return "WORKOUT_SNAP_PAGE";
            case SLEEP_TRACKING:                return "SLEEP_TRACKING";
            case MAP_WATCH_SUMMARY_BREADCRUMB:  return "MAP_WATCH_SUMMARY_BREADCRUMB";
            case MAP_PAN_AND_ZOOM:              return "MAP_PAN_AND_ZOOM";
            case RESTING_HEART_RATE:            return "RESTING_HEART_RATE";
            case HEART_RATE_VARIABILITY:        return "HEART_RATE_VARIABILITY";
            case LAP_SWIM_KICK_DRILL:           return "LAP_SWIM_KICK_DRILL";
            case NEW_FIELD_GRADE_SLOPE_BG:      return "NEW_FIELD_GRADE_SLOPE_BG";
            case RIVAL_NEW_NAVIGATION:          return "RIVAL_NEW_NAVIGATION";
            case BTLE_DISPLAY_CFG_FMT_1:        return "BTLE_DISPLAY_CFG_FMT_1";
            case ELEVATION_CHART_COLORED:       return "ELEVATION_CHART_COLORED";
            case RIVAL_MEDIA_CONTROL:           return "RIVAL_MEDIA_CONTROL";
            case BAROMETER_DIAGNOSTICS:         return "BAROMETER_DIAGNOSTICS";
            case MAP_WATCH_LIVE_BREADCRUMB:     return "MAP_WATCH_LIVE_BREADCRUMB";
            case RESTORE_FROM_CLOUD:            return "RESTORE_FROM_CLOUD";
            case RADAR_UI_SIDE_SELECTION:       return "RADAR_UI_SIDE_SELECTION";
            case ENHANCED_MAPS:                 return "ENHANCED_MAPS";
            case RIVAL_TARGET_PLAN:             return "RIVAL_TARGET_PLAN";
            case BTLE_BIKING_PROFILE_SYNC:      return "BTLE_BIKING_PROFILE_SYNC";
            case RIVAL_OUT_OF_RANGE_NOTIF:      return "RIVAL_OUT_OF_RANGE_NOTIF";
            case ON_ROUTE_CLIMBS:               return "ON_ROUTE_CLIMBS";
            case BACKLIGHT_SETTINGS:            return "BACKLIGHT_SETTINGS";
            case BTLE_FITNESS_APPS_SYNC:        return "BTLE_FITNESS_APPS_SYNC";
            case OFF_ROUTE_ROAD_CLIMBS:         return "OFF_ROUTE_ROAD_CLIMBS";
            case MAP_PAGE_CLIMBS:               return "MAP_PAGE_CLIMBS";
            case CORE_BODY_TEMP:                return "CORE_BODY_TEMP";
            case READY_TO_RIDE:                 return "READY_TO_RIDE";
            case UPCOMING_STREET_NAME:          return "UPCOMING_STREET_NAME";
            case BOLTAPP_SMART_LIGHTS:          return "BOLTAPP_SMART_LIGHTS";
            case BOLTAPP_GOPRO_CONTROL:         return "BOLTAPP_GOPRO_CONTROL";
            case BTLE_WORKOUT_PROFILES_SYNC:    return "BTLE_WORKOUT_PROFILES_SYNC";
            case BOLTAPP_SHIFTER_BUTTONS:       return "BOLTAPP_SHIFTER_BUTTONS";
            case BTLE_SEGMENT_SYNC:             return "BTLE_SEGMENT_SYNC";
            case BOLTAPP_WIND_DYNAMICS:         return "BOLTAPP_WIND_DYNAMICS";
            case BTLE_WORKOUTS_SYNC:            return "BTLE_WORKOUTS_SYNC";
            case BTLE_ALERTS_SYNC:              return "BTLE_ALERTS_SYNC";
            case BTLE_FITNESS_PROFILES_SYNC:    return "BTLE_FITNESS_PROFILES_SYNC";
            case BTLE_SAVED_LOCATIONS_SYNC:     return "BTLE_SAVED_LOCATIONS_SYNC";
            // Reached for the gaps and for out-of-range values, including negative ones: -1 gives
            // "UNKNOWN_-1".
            default:
                // Concatenation writes the int in decimal, so the number after the prefix is the
                // exact value passed in.
                return "UNKNOWN_" + feature;
        }
    }

}
