/*
 * Exposes a native configuration record to Java through static JNI methods. Primitive getters and
 * setters take a long handle and pass it unchanged to native code. String getters call a matching
 * *_as_bytes native method and decode its byte array as UTF-8 here. Small constant classes name
 * the int codes these methods exchange, and most of their toString methods reach the native
 * debug-name lookups through the same byte-to-String wrappers. No state is kept on the Java side:
 * every value lives behind the handle, and a native method with no linked implementation throws
 * UnsatisfiedLinkError, an Error that the wrappers' catch of Exception does not intercept.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Every member is static, so no instance is needed; callers supply the handle on each call rather
 * than keeping it in an object.
 */
public class CruxBoltCfgBolt_ {

    //
    // COMMON
    //

    public static String clone_release_channel(long handle) {
        // Every String wrapper in this class has this shape: a native call, a null check, a UTF-8
        // decode, and an empty string on failure. A caller therefore never receives null from one
        // of them.
        try {
            // The native side hands back raw bytes rather than a Java string, so the character set
            // used to read them is chosen here in Java.
            byte[] bytes = clone_release_channel_as_bytes(handle);
            // A null array is reported the same way as an empty one. Both give "", so a caller
            // cannot tell a missing value from an empty value.
            if (bytes == null) {
                return "";
            }
            // The charset-name form of the String constructor declares the checked
            // UnsupportedEncodingException, which is why the whole body sits in a try block. For
            // example, the bytes 0x68 0x69 decode to "hi".
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            // Any Exception from the native call or the decode is printed to standard error and
            // swallowed. Only Errors, such as UnsatisfiedLinkError, escape the method.
            e.printStackTrace();
        }
        // Reached only after a caught exception, giving the same empty result as the null case.
        return "";
    }

    /**
     * Each call crosses into native code and decodes a new String. A caller that reads the value
     * many times pays that cost every time unless it keeps the result.
     */
    public static String clone_boltapp_version(long handle) {
        try {
            byte[] bytes = clone_boltapp_version_as_bytes(handle);
            if (bytes == null) {
                return "";
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns "" both when the native side has no value and when decoding fails. Code that must
     * tell an absent serial number apart from an error cannot do so through this method.
     */
    public static String clone_bolt_serial_number(long handle) {
        try {
            byte[] bytes = clone_bolt_serial_number_as_bytes(handle);
            if (bytes == null) {
                return "";
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Pairs with set_cfg_profile_name, which takes a Java String directly. Reads go through bytes
     * and UTF-8 decoding here, while writes leave the conversion to the native side.
     */
    public static String clone_cfg_profile_name(long handle) {
        try {
            byte[] bytes = clone_cfg_profile_name_as_bytes(handle);
            if (bytes == null) {
                return "";
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Takes an int id instead of a handle, so naming an id needs no configuration record.
     * CruxBoltCfgBolt.toString calls this to name the ids listed in that class.
     */
    public static String get_debug_name(int value) {
        try {
            byte[] bytes = get_debug_name_as_bytes(value);
            if (bytes == null) {
                return "";
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * No toString in this file calls this lookup; callers pass the int code straight in and
     * receive its name, or "" when the native side returns null or the call throws.
     */
    public static String crux_bolt_app_profile_get_debug_name(int value) {
        try {
            byte[] bytes = crux_bolt_app_profile_get_debug_name_as_bytes(value);
            if (bytes == null) {
                return "";
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Called by CruxBoltBacklightCfg.toString. For example, toString(CruxBoltBacklightCfg.AUTO)
     * passes 3 to the native lookup.
     */
    public static String crux_bolt_backlight_cfg_get_debug_name(int value) {
        try {
            byte[] bytes = crux_bolt_backlight_cfg_get_debug_name_as_bytes(value);
            if (bytes == null) {
                return "";
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Called by CruxBoltButtonSqueezeCfg.toString, so TOP_LEFT_BOTTOM_RIGHT reaches the native
     * lookup as the plain int 2.
     */
    public static String get_button_squeeze_debug_name(int value) {
        try {
            byte[] bytes = get_button_squeeze_debug_name_as_bytes(value);
            if (bytes == null) {
                return "";
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Called by CruxBoltFirstRunState.toString. Codes outside that class's VALUES array, such as 2
     * or 3, are still forwarded, and the native side decides what name, if any, comes back.
     */
    public static String crux_bolt_first_run_state_get_debug_name(int value) {
        try {
            byte[] bytes = crux_bolt_first_run_state_get_debug_name_as_bytes(value);
            if (bytes == null) {
                return "";
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Called by CruxBoltLedMode.toString with codes 0 to 6. The int is forwarded with no range
     * check on the Java side.
     */
    public static String crux_bolt_led_mode_get_debug_name(int value) {
        try {
            byte[] bytes = crux_bolt_led_mode_get_debug_name_as_bytes(value);
            if (bytes == null) {
                return "";
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Called by CruxBoltLedOverride.toString. For example, PLANNED_WORKOUT passes 2.
     */
    public static String crux_bolt_led_override_get_debug_name(int value) {
        try {
            byte[] bytes = crux_bolt_led_override_get_debug_name_as_bytes(value);
            if (bytes == null) {
                return "";
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Called by CruxBoltTheme.toString, whose constants start at 1. A 0 is still forwarded,
     * because nothing on this path filters values.
     */
    public static String crux_bolt_theme_get_debug_name(int value) {
        try {
            byte[] bytes = crux_bolt_theme_get_debug_name_as_bytes(value);
            if (bytes == null) {
                return "";
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Called by CruxBoltTintColor.toString for codes 0 to 7. As with the other lookups, the
     * mapping from code to name lives entirely in native code.
     */
    public static String crux_bolt_tint_color_get_debug_name(int value) {
        try {
            byte[] bytes = crux_bolt_tint_color_get_debug_name_as_bytes(value);
            if (bytes == null) {
                return "";
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * No constant class here calls this lookup. It is reached only when a caller invokes it
     * directly with an int code, and it returns "" when the native side has no name.
     */
    public static String crux_bolt_upgrade_state_get_debug_name(int value) {
        try {
            byte[] bytes = crux_bolt_upgrade_state_get_debug_name_as_bytes(value);
            if (bytes == null) {
                return "";
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Called by CruxBoltWorkoutPageColorMode.toString. Despite the long prefixed constant names,
     * the values passed are just 0, 1 and 2.
     */
    public static String crux_bolt_workout_page_color_mode_get_debug_name(int value) {
        try {
            byte[] bytes = crux_bolt_workout_page_color_mode_get_debug_name_as_bytes(value);
            if (bytes == null) {
                return "";
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    
    //
    // CruxBoltCfgBolt
    //
    
    public static class CruxBoltCfgBolt {
        
        /**
         * These ids name individual configuration entries, and the numbering has gaps: 3, 40, 55,
         * 62, 77, 78, 112 and 113 are unassigned. A loop counting from 0 to NEXT therefore meets
         * values with no constant here.
         */
        public static final int BACKLIGHT                           = 0;
        public static final int AUTO_UPLOAD_ENABLED                 = 1;
        public static final int BOLT_BATTERY                        = 2;
        public static final int LED_MODE                            = 4;
        public static final int TOP_LED_WORKOUT                     = 5;
        public static final int TOP_LED_NOTIF                       = 6;
        public static final int TOP_LED_NAV                         = 7;
        public static final int BUZZ_WORKOUT                        = 8;
        public static final int BUZZ_NOTIF                          = 9;
        public static final int BUZZ_NAV                            = 10;
        public static final int BUZZ_MARIO                          = 11;
        public static final int AUTO_PAUSE_SPEED                    = 12;
        public static final int ALERT_PHONE                         = 13;
        public static final int ALERT_MSG                           = 14;
        public static final int ALERT_EMAIL                         = 15;
        /**
         * A separate id from DND_END_TIME (30); the two constants are not aliases and compare
         * unequal.
         */
        public static final int DND_END_TIME_OLD                    = 16;
        public static final int AUTO_SHUTDOWN_DURATION              = 17;
        public static final int MUTE                                = 18;
        public static final int BOLTAPP_VERSION                     = 19;
        public static final int KICKR_MODE_OVERRIDE_ALLOWED         = 20;
        public static final int LED_MODE_OVERRIDE                   = 21;
        public static final int ZOOM_MIN_LEVEL                      = 22;
        public static final int FIRST_RUN_STATE                     = 23;
        public static final int AUTO_LAP_MODE                       = 24;
        public static final int AUTO_LAP_DISTANCE_M                 = 25;
        public static final int AUTO_LAP_DURATION_SEC               = 26;
        public static final int BACKLIGHT_DURATION_SEC              = 27;
        public static final int UPGRADE_STATE                       = 28;
        public static final int UPGRADE_DOWNLOAD_PERCENT            = 29;
        public static final int DND_END_TIME                        = 30;
        public static final int DND_INTERVAL                        = 31;
        public static final int FOLLOW_WITH_HEADING                 = 32;
        public static final int SEGMENTS_ENABLED                    = 33;
        public static final int SEGMENTS_AUTO_PAGE_CHANGE           = 34;
        public static final int SEGMENTS_NOTIF_ON_OTHER_PAGES       = 35;
        public static final int SEGMENTS_LEDS                       = 36;
        public static final int SEGMENTS_MUTED                      = 37;
        public static final int WORKOUT_TYPE                        = 38;
        public static final int USER_OUTDOOR_MODE                   = 39;
        /**
         * The id 40 just before this one is unassigned, so PAGE_DEFN does not follow
         * USER_OUTDOOR_MODE by one.
         */
        public static final int PAGE_DEFN                           = 41;
        public static final int WIFI_NW_COUNT                       = 42;
        public static final int INCLUDE_ZERO_IN_AVG_CADENCE         = 43;
        public static final int PLANS_NOTIF_ON_OTHER_PAGES          = 44;
        public static final int PLANS_BUZZER                        = 45;
        public static final int PLANS_LEDS                          = 46;
        public static final int SEGMENTS_DURING_PLAN                = 47;
        public static final int PLAN_AUTO_LAP_ON_INTERVAL           = 48;
        public static final int INCLUDE_ZERO_IN_AVG_POWER           = 49;
        public static final int CFG_PROFILE_IDS                     = 50;
        public static final int CURRENT_CFG_PROFILE_ID              = 51;
        public static final int CFG_PROFILE_NAME                    = 52;
        public static final int CFG_DISPLAY_CFG                     = 53;
        public static final int THEME                               = 54;
        /**
         * The id 55 is unassigned, so AUTO_UPDATE sits two above THEME.
         */
        public static final int AUTO_UPDATE                         = 56;
        public static final int WATCHFACE_CFG                       = 57;
        public static final int POOL_LENGTH_CM                      = 58;
        public static final int THEME_TINT_COLOR                    = 59;
        public static final int LAST_LOCATION_LAT                   = 60;
        public static final int LAST_LOCATION_LON                   = 61;
        public static final int NEXT_CFG_PROFILE_ID                 = 63;
        public static final int GPS_OVERRIDE                        = 64;
        public static final int ENABLE_OPTICAL_HR                   = 65;
        public static final int APP_PROFILE                         = 66;
        public static final int RUNNING_MODE                        = 67;
        public static final int RACE_LENGTH_M                       = 68;
        public static final int TRACK_LENGTH_M                      = 69;
        public static final int LAST_INTERACTION_TIME_SEC           = 70;
        public static final int POOL_LENGTH_CUSTOM_CM               = 71;
        public static final int AUTO_INTERVAL_ENABLED               = 72;
        public static final int POOL_LENGTH_CUSTOM_METRIC           = 73;
        public static final int BOLT_BATTERY_STATUS                 = 74;
        public static final int SERIAL_NUMBER                       = 75;
        public static final int AUTO_REROUTE                        = 76;
        public static final int SOUNDS_CFG                          = 79;
        public static final int VIBRATIONS_CFG                      = 80;
        public static final int DND_SCHEDULE_START_TIME_MIN         = 81;
        public static final int DND_SCHEDULE_END_TIME_MIN           = 82;
        public static final int DND_CFG                             = 83;
        public static final int RADAR_CFG                           = 84;
        public static final int PMS_CFG                             = 85;
        public static final int PMS_SESSION_INDEX                   = 86;
        public static final int BODY_POSITION                       = 87;
        public static final int SPECIALIZED_AUTH_KEY                = 88;
        public static final int SPECIALIZED_STAGING_URL             = 89;
        public static final int GPS_POS_ASSIST_VALID                = 90;
        public static final int UPGRADE_STATE_ROM                   = 91;
        public static final int BOLTAPP_WSM_ENABLED                 = 92;
        public static final int LOG_LEVEL                           = 93;
        public static final int RELEASE_CHANNEL                     = 94;
        /**
         * The leading underscore is required because a Java identifier cannot begin with a digit.
         */
        public static final int _247_MASK                           = 95;
        public static final int GPS_POS_ASSIST_DATA_REQ             = 96;
        public static final int WORKOUT_PAGE_COLOR_MODE             = 97;
        public static final int ENABLED_CLM_TYPES                   = 98;
        public static final int BUTTON_SQUEEZE_CFG                  = 99;
        public static final int DISPLAY_CFG_HIDE_TITLES             = 100;
        public static final int WORK_REST_CFG                       = 101;
        public static final int WORK_REST_AUTO_LAP_ON_INTERVAL      = 102;
        public static final int PLAN_SYNC_STATUS                    = 103;
        public static final int RACE_RUNNING_CFG                    = 104;
        public static final int WORKOUT_PINNED_PAGE_ID              = 105;
        public static final int CUSTOM_ALERTS_ENABLED               = 106;
        public static final int CUSTOM_ALERTS_PLANNED_WORKOUT_ENABLED = 107;
        public static final int LEDS_MASK                           = 108;
        public static final int SUPERSAPIENS_ALLOWED                = 109;
        public static final int SUPERSAPIENS_STATE                  = 110;
        public static final int ROUTE_SYNC_STATUS                   = 111;
        /**
         * The ids 112 and 113 are unassigned, so SYNC_REQ_MASK sits three above ROUTE_SYNC_STATUS.
         */
        public static final int SYNC_REQ_MASK                       = 114;
        public static final int CLIMB_CFG                           = 115;
        public static final int CONNECTION_INFO                     = 116;
        public static final int ACTIVITY_FEEDBACK_ENABLED           = 117;
        public static final int LAUNCH_READY_TO_RIDE                = 118;
        public static final int AUTO_CONTROL_BIKE_LIGHTS_ENABLED    = 119;
        public static final int WORKOUT_PROFILE_CLOUD_ID            = 120;
        public static final int BACKLIGHT_BRIGHTNESS_PERCENT        = 121;
        public static final int MAP_UPGRADE_REQUIRED                = 122;
        public static final int VOLUME                              = 123;
        /**
         * NEXT equals VOLUME + 1, one above every other id in this class.
         */
        public static final int NEXT                                = 124;
        
        /**
         * Carries the source-only marker annotation declared below, which has no effect at
         * runtime.
         */
        @CruxBoltCfgBoltEnum
        public static String toString(int value) {
            // Delegates to the native id lookup. For example, toString(CruxBoltCfgBolt.VOLUME)
            // passes 123 and returns whatever name the native side maps it to.
            String debugName = get_debug_name(value);
    		// An empty string from the wrapper, which covers both a missing name and a swallowed
    		// failure, is passed through unchanged.
    		return debugName == null ? "NULL" : debugName;
    	}
        
        /**
         * SOURCE retention makes the compiler discard this annotation. Source-level tools can see
         * it, but reflection at runtime cannot.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltCfgBoltEnum {}
    }
    
    
    //
    // CruxBoltCfgCategory
    //
    
    public static class CruxBoltCfgCategory { // int
        
        /**
         * These category codes are plain Java constants. Unlike most constant classes here, their
         * toString resolves names in Java, without a native call.
         */
        public static final int USER_CENTRIC        = 0;
        public static final int APP_CENTRIC         = 1;
        public static final int PROFILE_CENTRIC     = 2;
        public static final int SENSOR_CENTRIC      = 3;

        @CruxBoltCfgCategoryEnum
        public static String toString(int value) {
            // The default label is written first, but Java still matches every case label before
            // falling back to it. So toString(2) returns "PROFILE_CENTRIC".
            switch (value) {
                // An unknown code keeps its number in the text. For example, 7 becomes "UNKNOWN_7"
                // and -1 becomes "UNKNOWN_-1", rather than a blank.
                default:                    return "UNKNOWN_" + value;
                case USER_CENTRIC:          return "USER_CENTRIC";
                case APP_CENTRIC:           return "APP_CENTRIC";
                case PROFILE_CENTRIC:       return "PROFILE_CENTRIC";
                case SENSOR_CENTRIC:        return "SENSOR_CENTRIC";
            }
        }

        /**
         * Source-only marker like the other Enum annotations in this class; it leaves no trace in
         * the compiled class.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltCfgCategoryEnum {}
    }

    /**
     * Takes a configuration id rather than a handle, so it needs no record to be called. The int
     * it returns comes straight from native code.
     */
    public static native int get_category(int cfg_id);

    /**
     * Returned as a float. Near 51 the gap between neighbouring float values is about 0.0000038,
     * so a coordinate keeps roughly five decimal places.
     */
    public static native float get_last_location_lat(long handle);

    /**
     * Same float precision as the latitude getter. set_last_location_lon writes the value back as
     * a float, so a round trip through Java does not lose more precision.
     */
    public static native float get_last_location_lon(long handle);

    /**
     * Read as a float, the same type set_auto_pause_speed accepts, so a value read here can be
     * written back without conversion.
     */
    public static native float get_auto_pause_speed(long handle);

    public static native boolean get_launch_ready_to_ride(long handle);
    
    /**
     * Returned as a long, matching set_last_interaction_time_sec, so values beyond the int range
     * survive a read-and-write round trip.
     */
    public static native long get_last_interaction_time_sec(long handle);

    /**
     * A long getter whose setter, set_dnd_end_time_sec, also takes a long.
     */
    public static native long get_dnd_end_time_sec(long handle);

    /**
     * Paired with set_dnd_interval_sec, which takes a long as well.
     */
    public static native long get_dnd_interval_sec(long handle);

    /**
     * The int has the same type as the CruxBoltWorkoutPageColorMode constants, and that class's
     * toString can render it.
     */
    public static native int get_workout_page_color_mode(long handle);
    
    public static native int get_bolt_battery_status(long handle);

    /**
     * UNKNOWN is 0, so an int left at Java's default value of 0 reads as UNKNOWN.
     */
    public static class CruxBoltBatteryStatus {
        public static final int     UNKNOWN = 0;
        public static final int     CHARGING = 1;
        public static final int     DISCHARGING = 2;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltBatteryStatusEnum {}
    }

    /**
     * The auto-lap mode comes back as a raw int; no constant class in this file names its values.
     */
    public static native int get_auto_lap_mode(long handle);

    public static native int get_body_position(long handle);
    
    public static native boolean get_follow_with_heading(long handle);

    /**
     * set_profile_ids can write this value together with the current profile id in one native
     * call, instead of two separate setter calls.
     */
    public static native int get_next_cfg_profile_id(long handle);

    public static native int get_running_mode(long handle);

    /**
     * This class has no toString, so these values print as bare numbers unless the caller maps
     * them.
     */
    public static class CruxBoltRunningMode {
        public static final int     NONE = 0;
        public static final int     RACE = 1;
        public static final int     TRACK = 2;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltRunningModeEnum {}
    }

    /**
     * Returned as a plain int; its setter set_bolt_battery also takes an int, with no range check
     * on the Java side.
     */
    public static native int get_bolt_battery(long handle);

    public static native int get_first_run_state(long handle);

    public static class CruxBoltFirstRunState {

        /**
         * The codes skip 2 and 3, so the VALUES array below is the way to visit every state rather
         * than counting upward.
         */
        public static final int     NOT_DONE         = 0;
        public static final int     COMPLETE         = 1;
        public static final int     ON_DEVICE_SETUP  = 4;
        public static final int     PAIRED           = 5;
        public static final int     APP_SETUP_WIFI   = 6;
        public static final int     APP_SETUP_FWU    = 7;
        public static final int     FWU_IN_PROGRESS  = 8;
        public static final int     APP_SETUP_MAPS   = 9;
        public static final int     APP_SETUP_OTHER  = 10;

        // NB Can be used as a mark to iterate over the enum
        public static final int[]   VALUES          = { NOT_DONE, COMPLETE, ON_DEVICE_SETUP, PAIRED, APP_SETUP_WIFI, APP_SETUP_FWU, FWU_IN_PROGRESS, APP_SETUP_MAPS, APP_SETUP_OTHER };

        /**
         * Renders a first-run state through the native lookup. Passing COMPLETE sends 1.
         */
        @CruxBoltFirstRunStateEnum
        public static String toString(int value) {
            // The returned text comes from native code, so unknown codes follow whatever that side
            // produces.
            String debugName = crux_bolt_first_run_state_get_debug_name(value);
            return debugName == null ? "NULL" : debugName;
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltFirstRunStateEnum{}
    }

    /**
     * The boolean is forwarded with the handle, and native code decides how it affects the
     * returned int.
     */
    public static native int get_auto_lap_distance_m(long handle, boolean metric);

    public static native int get_auto_lap_duration_sec(long handle);

    public static native int get_backlight_duration_sec(long handle);

    public static native int get_backlight_brightness_percent(long handle);

    /**
     * Read here as a raw int. set_upgrade_state writes it together with a persist flag that this
     * getter has no counterpart for.
     */
    public static native int get_upgrade_state(long handle);

    /**
     * Read here as a raw int. set_upgrade_state_rom writes the value back with the same persist
     * flag as set_upgrade_state.
     */
    public static native int get_upgrade_state_rom(long handle);

    public static native int get_upgrade_download_percent(long handle);

    public static native int get_current_cfg_profile_id(long handle);

    /**
     * The index is forwarded unchanged and is not range-checked in Java, so any int reaches native
     * code.
     */
    public static native long get_software_version_code(long handle, int index);

    public static native int get_wifi_nw_count(long handle);

    public static native int get_workout_type(long handle);

    public static native int get_led_mode(long handle);

    /**
     * OFF is 0, so a zero or defaulted int reads as OFF when passed to toString.
     */
    public static class CruxBoltLedMode {
        public static final int     OFF = 0;
        public static final int     SPD_COMPARE = 1;
        public static final int     PWR_COMPARE = 2;
        public static final int     HR_COMPARE = 3;
        public static final int     SPD_ZONE = 4;
        public static final int     PWR_ZONE = 5;
        public static final int     HR_ZONE = 6;

        /**
         * Delegates to the native lookup. For example, toString(HR_ZONE) passes 6.
         */
        @CruxBoltLedModeEnum
        public static String toString(int value) {
            String debugName = crux_bolt_led_mode_get_debug_name(value);
            return debugName == null ? "NULL" : debugName;
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltLedModeEnum {}
    }

    /**
     * Three codes from 0 to 2. set_led_mode_override and get_led_mode_override exchange plain ints
     * of the same type.
     */
    public static class CruxBoltLedOverride {
        public static final int     OFF = 0;
        public static final int     SEGMENTS_AHEAD_BEHIND = 1;
        public static final int     PLANNED_WORKOUT = 2;

        /**
         * Renders an override code through the native lookup rather than a Java switch.
         */
        @CruxBoltLedOverrideEnum
        public static String toString(int value) {
            String debugName = crux_bolt_led_override_get_debug_name(value);
            return debugName == null ? "NULL" : debugName;
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltLedOverrideEnum {}
    }

    public static native int get_log_level(long handle);

    public static native int get_volume(long handle);

    /**
     * Indices 0 to 4 with no toString and no native method here that names this class, so they are
     * plain int constants.
     */
    public static class CruxBoltLogMaskIndex {
        public static final int     CRUX_BOLT_LOG_MASK_DAILY        = 0;
        public static final int     CRUX_BOLT_LOG_MASK_WORKOUT      = 1;
        public static final int     CRUX_BOLT_LOG_MASK_SYSLOG       = 2;
        public static final int     CRUX_BOLT_LOG_MASK_GPS_DEBUG    = 3;
        public static final int     CRUX_BOLT_LOG_MASK_HR_DEBUG     = 4;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltLogMaskIndexEnum {}
    }

    /**
     * The app profile is returned as an int; crux_bolt_app_profile_get_debug_name can turn such a
     * code into text.
     */
    public static native int get_app_profile(long handle);

    public static native int get_user_outdoor_mode(long handle);

    public static native int get_auto_shutdown_duration(long handle);

    /**
     * The start and end minutes are read by separate calls. Each call crosses into native code
     * independently, and neither reads the pair in one step.
     */
    public static native int get_dnd_schedule_start_time_min(long handle);

    public static native int get_dnd_schedule_end_time_min(long handle);

    public static native int get_theme(long handle);

    public static native int get_backlight(long handle);

    /**
     * ON is 0, so an int left at Java's default value reads as ON, not OFF, when rendered.
     */
    public static class CruxBoltBacklightCfg {
        public static final int     ON = 0;
        public static final int     BUTTON = 1;
        public static final int     OFF = 2;
        public static final int     AUTO = 3;

        /**
         * Renders a backlight code via the native lookup. For example, BUTTON passes 1.
         */
        @CruxBoltBacklightCfgEnum
        public static String toString(int value) {
            String debugName = crux_bolt_backlight_cfg_get_debug_name(value);
            return debugName == null ? "NULL" : debugName;
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltBacklightCfgEnum {}
    }

    public static native int get_track_length(long handle);

    public static native int get_race_length(long handle);

    public static native int get_zoom_min_level(long handle);

    public static native int get_led_mode_override(long handle);

    public static native int get_theme_tint_color(long handle);

    /**
     * The returned int shares its type with the CruxBoltGpsOverride codes just below.
     */
    public static native int get_gps_override(long handle);

    /**
     * Plain Java constants; the toString below resolves names in Java without a native call.
     */
    public static class CruxBoltGpsOverride { // int
        public static final int     NONE = 0;
        public static final int     ON = 1;
        public static final int     OFF = 2;

        @CruxBoltGpsOverrideEnum
        public static String toString(int value) {
            // As in CruxBoltCfgCategory, the default label comes first but is only taken when no
            // case matches. So toString(1) is "ON" and toString(5) is "UNKNOWN_5".
            switch (value) {
                default:                    return "UNKNOWN_" + value;
                case NONE:                  return "NONE";
                case ON:                    return "ON";
                case OFF:                   return "OFF";
            }
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltGpsOverrideEnum {}
    }

    public static native int get_button_squeeze_cfg(long handle);

    public static native int get_pms_session_index(long handle);

    /**
     * Like get_auto_lap_distance_m, the metric flag is forwarded with the handle, and native code
     * decides how it affects the result.
     */
    public static native int get_pool_length_cm(long handle, boolean metric);

    /**
     * Takes the same metric flag as get_pool_length_cm, forwarded unchanged.
     */
    public static native int get_pool_length_custom_cm(long handle, boolean metric);

    public static native int get_workout_pinned_page_id(long handle);
    
    /**
     * Returns raw bytes that may be null. The public wrapper clone_boltapp_version decodes them
     * and maps null to "".
     */
    public static native byte[] clone_boltapp_version_as_bytes(long handle);

    /**
     * Raw form behind clone_bolt_serial_number. Calling it directly skips the null handling and
     * decoding done there.
     */
    public static native byte[] clone_bolt_serial_number_as_bytes(long handle);

    /**
     * Raw form behind clone_cfg_profile_name; the result may be null.
     */
    public static native byte[] clone_cfg_profile_name_as_bytes(long handle);

    /**
     * Raw form behind clone_release_channel; its counterpart set_release_channel takes a Java
     * String rather than bytes.
     */
    public static native byte[] clone_release_channel_as_bytes(long handle);

    /**
     * Returns a long rather than an object. set_watchface_cfg takes a long of the same type, and
     * the Java side never inspects the value.
     */
    public static native long get_watchface_cfg(long handle);

    /**
     * Returns an opaque long. set_climb_cfg accepts a long in the same position.
     */
    public static native long clone_climb_cfg(long handle);

    public static native long clone_plan_sync_status(long handle);

    /**
     * Paired by type with set_race_run_cfg, which takes a long in its second position.
     */
    public static native long clone_race_run_cfg(long handle);

    /**
     * Returns a long that set_pms_cfg accepts in the same position.
     */
    public static native long clone_pms_cfg(long handle);

    /**
     * Returns a long that set_radar_cfg accepts; Java only carries the value.
     */
    public static native long clone_radar_cfg(long handle);

    public static native long clone_route_sync_status(long handle);
    
    /**
     * Returns a long of the type set_work_rest_cfg takes.
     */
    public static native long clone_work_rest_cfg(long handle);

    /**
     * Returns a long that set_enabled_clm_types accepts.
     */
    public static native long clone_enabled_clm_types(long handle);

    /**
     * Returns a long that set_display_cfg accepts.
     */
    public static native long clone_display_cfg(long handle);

    /**
     * Returns a long that set_connection_info accepts.
     */
    public static native long clone_connection_info(long handle);
    
    /**
     * bitEnum selects a single bit, for example CruxBolt247MaskBit.SLEEP (2). Nothing in Java
     * range-checks it before it reaches native code.
     */
    public static native boolean get_247_mask_bit(long nativePtr, int bitEnum);
    
    /**
     * CruxBoltSyncReqMaskBit defines a single index, 0, for this mask.
     */
    public static native boolean get_sync_req_mask_bit(long nativePtr, int bitEnum);
    
    /**
     * bitEnum is an int index forwarded unchanged; the setter for this mask is declared as
     * set_vibrations_cfg_mask_bit.
     */
    public static native boolean get_vibration_cfg_mask_bit(long nativePtr, int bitEnum);
    
    public static native boolean get_sound_cfg_mask_bit(long nativePtr, int bitEnum);

    /**
     * Indices come from CruxBoltDndCfgMaskIndex. For example, SCHEDULED_DND_ENABLED passes 3.
     */
    public static native boolean get_dnd_cfg_mask_bit(long nativePtr, int bitEnum);

    /**
     * CruxBoltLedsCfgMaskIndex offers one index, CUSTOM_ALERTS at 0.
     */
    public static native boolean get_led_cfg_mask_bit(long nativePtr, int bitEnum);
    
    /**
     * Writes one bit and returns a boolean decided by native code; the Java side adds no checks.
     */
    public static native boolean set_247_mask_bit(long nativePtr, int bitEnum, boolean bitValue);

    public static native boolean set_sync_req_mask_bit(long nativePtr, int bitEnum, boolean bitValue);

    /**
     * Takes the same bit index as get_vibration_cfg_mask_bit, plus the new bit value.
     */
    public static native boolean set_vibrations_cfg_mask_bit(long nativePtr, int bitEnum, boolean bitValue);

    public static native boolean set_sounds_cfg_mask_bit(long nativePtr, int bitEnum, boolean bitValue);

    public static native boolean set_dnd_cfg_mask_bit(long nativePtr, int bitEnum, boolean bitValue);

    public static native boolean set_led_cfg_mask_bit(long nativePtr, int bitEnum, boolean bitValue);

    /**
     * Seven indices, 0 to 6, with no gaps, suited to the bitEnum parameter of the 24/7 mask
     * methods.
     */
    public static class CruxBolt247MaskBit {
        public static final int HR                         = 0;
        public static final int STEPS                      = 1;
        public static final int SLEEP                      = 2;
        public static final int ENERGY_ESTIMATOR           = 3;
        public static final int ELEVATION                  = 4;
        public static final int RESTING_HEART_RATE         = 5;
        public static final int HEART_RATE_VARIABILITY     = 6;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBolt247MaskBitEnum {}
    }

    /**
     * Five indices, 0 to 4. MASTER_TOGGLE is 0.
     */
    public static class CruxBoltDndCfgMaskIndex {
        public static final int MASTER_TOGGLE              = 0;
        public static final int VIBRATION                  = 1;
        public static final int SMART_NOTIFICATION_POPUPS  = 2;
        public static final int SCHEDULED_DND_ENABLED      = 3;
        public static final int MANUAL_OVERRIDE            = 4;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltDndCfgMaskIndexEnum {}
    }

    public static class CruxBoltLedsCfgMaskIndex {
        public static final int CUSTOM_ALERTS = 0;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltLedsCfgMaskIndexEnum {}
    }

    /**
     * Fifteen indices, 0 to 14, with no gaps. MASTER is 0 and SEGMENTS is 14.
     */
    public static class CruxBoltSoundVibrationsCfgMaskIndex {
        public static final int MASTER                     = 0;
        public static final int WORKOUT                    = 1;
        public static final int NOTIFICATIONS              = 2;
        public static final int SYSTEM_ALERTS              = 3;
        public static final int ALARMS                     = 4;
        public static final int WORK_REST                  = 5;
        public static final int PLANS                      = 6;
        public static final int CUSTOM_ALERTS              = 7;
        public static final int PLANS_OUT_OF_RANGE         = 8;
        public static final int TARGET_PLAN_OUT_OF_RANGE   = 9;
        public static final int ROUTES                     = 10;
        public static final int PLANS_TTS                  = 11;
        public static final int ROUTES_TTS                 = 12;
        public static final int CLIMBS                     = 13;
        public static final int SEGMENTS                   = 14;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltSoundVibrationsCfgMaskIndexEnum {}

    }

    /**
     * The leading underscore is needed because an identifier cannot start with a digit.
     */
    public static class CruxBoltSyncReqMaskBit {
        public static final int _247 = 0;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltSyncReqMaskBitEnum {}
    }

    /**
     * Theme codes start at 1, so 0 has no constant here even though it can still be passed to
     * toString.
     */
    public static class CruxBoltTheme {
        public static final int DARK       = 1;
        public static final int LIGHT      = 2;

        @CruxBoltThemeEnum
        public static String toString(int value) {
            // For example, toString(LIGHT) passes 2 to the native lookup.
            String debugName = crux_bolt_theme_get_debug_name(value);
            return debugName == null ? "NULL" : debugName;
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltThemeEnum {}
    }

    /**
     * Eight colours coded 0 to 7, with no gaps.
     */
    public static class CruxBoltTintColor {
        public static final int LIGHT_BLUE      = 0;
        public static final int DARK_BLUE       = 1;
        public static final int GREEN           = 2;
        public static final int YELLOW          = 3;
        public static final int ORANGE          = 4;
        public static final int RED             = 5;
        public static final int PURPLE          = 6;
        public static final int WHITE           = 7;

        @CruxBoltTintColorEnum
        public static String toString(int value) {
            String debugName = crux_bolt_tint_color_get_debug_name(value);
            return debugName == null ? "NULL" : debugName;
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltTintColorEnum {}
    }

    /**
     * Three modes, 0 to 2. get_workout_page_color_mode returns an int of this kind.
     */
    public static class CruxBoltWorkoutPageColorMode {
        public static final int CRUX_BOLT_CFG_BOLT_WORKOUT_PAGE_COLOR_MODE_DARK  = 0;
        public static final int CRUX_BOLT_CFG_BOLT_WORKOUT_PAGE_COLOR_MODE_LIGHT = 1;
        public static final int CRUX_BOLT_CFG_BOLT_WORKOUT_PAGE_COLOR_MODE_AUTO  = 2;

        @CruxBoltWorkoutPageColorModeEnum
        public static String toString(int value) {
            // For example, toString with the AUTO constant passes 2.
            String debugName = crux_bolt_workout_page_color_mode_get_debug_name(value);
            return debugName == null ? "NULL" : debugName;
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltWorkoutPageColorModeEnum {}
    }

    /**
     * Three codes, 0 to 2; get_button_squeeze_cfg and set_button_squeeze_cfg exchange ints of this
     * type.
     */
    public static class CruxBoltButtonSqueezeCfg {
        public static final int BOTTOM_LEFT_BOTTOM_RIGHT          = 0;
        public static final int BOTTOM_LEFT_TOP_RIGHT             = 1;
        public static final int TOP_LEFT_BOTTOM_RIGHT             = 2;

        @CruxBoltButtonSqueezeCfgEnum
        public static String toString(int value) {
            String debugName = get_button_squeeze_debug_name(value);
            return debugName == null ? "NULL" : debugName;
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltButtonSqueezeCfgEnum {}
    }

    /**
     * Each boolean getter from here on takes only the handle and returns what native code reports,
     * with no Java-side default.
     */
    public static native boolean get_auto_upload_enabled(long nativePtr);

    public static native boolean get_supersapiens_allowed(long nativePtr);

    public static native int get_supersapiens_state(long nativePtr);

    public static native boolean get_display_cfg_hide_titles(long nativePtr);

    /**
     * Named for the work-rest timer auto-lap; its setter is set_work_rest_timer_auto_lap.
     */
    public static native boolean get_work_rest_timer_auto_lap(long nativePtr);

    public static native boolean is_gps_enabled(long nativePtr);

    public static native boolean is_pos_assist_valid(long nativePtr);

    public static native boolean get_buzz_workout(long nativePtr);

    public static native boolean get_top_led_workout(long nativePtr);

    public static native boolean get_auto_update(long nativePtr);

    public static native boolean get_include_zero_in_avg_power(long nativePtr);

    /**
     * Unlike the other boolean getters, this one also forwards a metric flag with the handle.
     */
    public static native boolean get_pool_length_custom_metric(long nativePtr, boolean metric);

    public static native boolean get_alert_phone(long nativePtr);

    public static native boolean is_optical_hr_enabled(long nativePtr);

    public static native boolean get_segments_enabled(long nativePtr);

    public static native boolean get_top_led_notif(long nativePtr);

    public static native boolean get_mute(long nativePtr);

    public static native boolean get_segments_muted(long nativePtr);

    public static native boolean get_segments_auto_page_change(long nativePtr);

    public static native boolean get_alert_msg(long nativePtr);

    public static native boolean get_alert_email(long nativePtr);

    /**
     * The getter returns a boolean, while its setter set_pms_cfg_auto_transitions_enabled returns
     * void.
     */
    public static native boolean get_pms_cfg_auto_transitions_enabled(long nativePtr);

    public static native boolean get_buzz_notif(long nativePtr);

    public static native boolean get_plan_auto_lap_on_interval(long nativePtr);

    public static native boolean get_plans_notif_on_other_pages(long nativePtr);

    public static native boolean get_segments_leds(long nativePtr);

    public static native boolean get_plans_buzzer(long nativePtr);

    public static native boolean get_buzz_nav(long nativePtr);

    public static native boolean get_activity_feedback_enabled(long nativePtr);

    public static native boolean get_custom_alerts_enabled(long nativePtr);

    public static native boolean get_kickr_mode_override_allowed(long nativePtr);

    public static native boolean get_plans_leds(long nativePtr);

    /**
     * Takes only the handle. The two-argument auto_control_bike_lights_enabled below also takes a
     * boolean value.
     */
    public static native boolean get_auto_control_bike_lights_enabled(long nativePtr);

    public static native boolean get_top_led_nav(long nativePtr);

    public static native boolean get_custom_alerts_planned_workout_enabled(long nativePtr);

    public static native boolean get_buzz_mario(long nativePtr);

    public static native boolean get_include_zero_in_avg_cadence(long nativePtr);

    public static native boolean get_segments_notif_on_other_pages(long nativePtr);

    public static native boolean is_auto_interval_enabled(long nativePtr);

    public static native boolean get_segments_during_plan(long nativePtr);

    public static native boolean is_pos_assist_data_req(long nativePtr);

    public static native boolean is_auto_reroute(long nativePtr);

    public static native boolean is_map_upgrade_required(long nativePtr);

    /**
     * Takes a boolean as well as the handle and returns a boolean, both forwarded to and from
     * native code without checks.
     */
    public static native boolean auto_control_bike_lights_enabled(long nativePtr, boolean enabled);

    /**
     * Setters from here on forward their argument with the handle and return a boolean decided by
     * native code. No setter validates its value in Java.
     */
    public static native boolean set_bolt_battery_status(long nativePtr, int status);

    public static native boolean set_log_level(long nativePtr, int logLevel);

    public static native boolean set_auto_lap_duration_sec(long nativePtr, int autoLapDurationSec);

    public static native boolean set_custom_alerts_planned_workout_enabled(long nativePtr, boolean enabled);

    public static native boolean set_button_squeeze_cfg(long nativePtr, int cfg);

    public static native boolean set_gps_override(long nativePtr, int gpsOverride);

    /**
     * Takes a Java String directly, while the read side goes through
     * clone_release_channel_as_bytes and UTF-8 decoding in this class.
     */
    public static native boolean set_release_channel(long nativePtr, String string);

    public static native boolean set_upgrade_download_percent(long nativePtr, int percent);

    public static native boolean set_supersapiens_allowed(long nativePtr, boolean allowed);

    public static native boolean set_dnd_schedule_start_time_min(long nativePtr, int start_time_minutes);

    public static native boolean set_dnd_schedule_end_time_min(long nativePtr, int end_time_minutes);

    /**
     * Besides the state code, the persist flag is forwarded; set_upgrade_state_rom takes the same
     * pair.
     */
    public static native boolean set_upgrade_state(long nativePtr, int upgrade_state, boolean persist);

    public static native boolean set_user_outdoor_mode(long nativePtr, int outdoorMode);

    public static native boolean set_workout_pinned_page_id(long nativePtr, int page_id);

    public static native boolean set_auto_lap_distance_m(long nativePtr, int autoLapDistanceM);

    public static native boolean set_include_zero_in_avg_cadence(long nativePtr, boolean includeZeroInAvgCadence);

    public static native boolean set_plans_buzzer(long nativePtr, boolean buzzOnOtherScreens);

    public static native boolean set_plans_notif_on_other_pages(long nativePtr, boolean notifOnOtherPages);

    public static native boolean set_buzz_nav(long nativePtr, boolean enabled);

    public static native boolean set_buzz_notif(long nativePtr, boolean enabled);

    public static native boolean set_auto_shutdown_duration(long nativePtr, int autoShutdownDuration);

    public static native boolean set_activity_feedback_enabled(long nativePtr, boolean enabled);

    /**
     * Returns nothing, so a caller gets no status back. applyOnly is an int, not a boolean, and
     * reset_data_mask is forwarded as given.
     */
    public static native void reset_default_profile(long nativePtr, int applyOnly, boolean flag, long discovery_flags, int reset_data_mask);

    public static native boolean set_launch_ready_to_ride(long nativePtr, boolean enabled);

    public static native boolean set_display_cfg_hide_titles(long nativePtr, boolean hideTitles);

    public static native boolean set_top_led_workout(long nativePtr, boolean showOnWorkoutPages);

    public static native boolean set_track_length(long nativePtr, int trackLengthM);

    public static native boolean set_optical_hr_enabled(long nativePtr, boolean enabled);

    public static native boolean set_segments_during_plan(long nativePtr, boolean segments_during_plans);

    public static native boolean set_segments_enabled(long nativePtr, boolean segments_enabled);

    public static native boolean set_segments_leds(long nativePtr, boolean segments_leds);

    public static native boolean set_segments_notif_on_other_pages(long nativePtr, boolean notifOnOtherPages);

    public static native boolean set_top_led_nav(long nativePtr, boolean navDots);

    public static native boolean set_wifi_nw_count(long nativePtr, int wifiNwCount);

    public static native boolean set_work_rest_timer_auto_lap(long nativePtr, boolean workRestTimerAutoLap);

    public static native boolean set_auto_interval_enabled(long nativePtr, boolean enabled);

    public static native boolean set_top_led_notif(long nativePtr, boolean notifLightsOnOtherScreens);

    /**
     * The profile name is passed as a Java String; clone_cfg_profile_name reads it back decoded as
     * UTF-8.
     */
    public static native boolean set_cfg_profile_name(long nativePtr, String activeProfileName);

    /**
     * Counterpart of clone_boltapp_version, taking a String instead of bytes.
     */
    public static native boolean set_boltapp_version(long nativePtr, String boltAppVersion);

    public static native boolean set_custom_alerts_enabled(long nativePtr, boolean enabled);

    public static native boolean set_backlight_brightness_percent(long nativePtr, int backlightBrightnessPercent);

    /**
     * Takes a long, so a value read by get_last_interaction_time_sec can be written back
     * unchanged.
     */
    public static native boolean set_last_interaction_time_sec(long nativePtr, long lastInteractionTimeSec);

    public static native boolean set_first_run_state(long nativePtr, int firstRunState);

    public static native boolean set_alert_email(long nativePtr, boolean alertEmail);

    public static native boolean set_alert_phone(long nativePtr, boolean alertPhone);

    /**
     * Returns void, unlike most setters here, so the caller gets no result from the call.
     */
    public static native void set_pms_cfg_auto_transitions_enabled(long nativePtr, boolean enabled);

    public static native boolean set_theme(long nativePtr, int theme);

    public static native boolean set_workout_type(long nativePtr, int workoutType);

    public static native boolean set_bolt_battery(long nativePtr, int battery);

    /**
     * Takes a float, the same type get_last_location_lon returns.
     */
    public static native boolean set_last_location_lon(long nativePtr, float longitude);

    public static native boolean set_segments_auto_page_change(long nativePtr, boolean auto_page_change);

    public static native boolean set_include_zero_in_avg_power(long nativePtr, boolean includeZeroInAvgPower);

    public static native boolean set_plan_auto_lap_on_interval(long nativePtr, boolean autoLapEnabled);

    public static native boolean set_workout_page_color_mode(long nativePtr, int color_mode);

    public static native boolean set_theme_tint_color(long nativePtr, int color);

    public static native boolean set_backlight(long nativePtr, int backlight);

    public static native boolean set_led_mode(long nativePtr, int ledMode);

    public static native boolean set_led_mode_override(long nativePtr, int ledModeOverride);

    /**
     * The long comes from a value such as the one clone_radar_cfg returns; Java never dereferences
     * it.
     */
    public static native boolean set_radar_cfg(long nativePtr, long var);

    public static native boolean set_segments_muted(long nativePtr, boolean segments_muted);

    public static native boolean set_connection_info(long nativePtr, long var);

    /**
     * Takes a float, the same type get_auto_pause_speed returns.
     */
    public static native boolean set_auto_pause_speed(long nativePtr, float autoPauseThresholdKph);

    public static native boolean set_plans_leds(long nativePtr, boolean ledsOnOtherScreens);

    public static native boolean set_buzz_workout(long nativePtr, boolean buzzOnOtherScreens);

    /**
     * Takes a long, matching get_dnd_interval_sec.
     */
    public static native boolean set_dnd_interval_sec(long nativePtr, long dndIntervalSec);

    public static native boolean set_race_length(long nativePtr, int raceLength);

    /**
     * Takes a long, matching get_dnd_end_time_sec.
     */
    public static native boolean set_dnd_end_time_sec(long nativePtr, long dndEndTimeSec);

    public static native boolean set_display_cfg(long nativePtr, long var);

    public static native boolean set_climb_cfg(long nativePtr, long var);

    public static native boolean set_kickr_mode_override_allowed(long nativePtr, boolean allowed);

    public static native boolean set_auto_lap_mode(long nativePtr, int autoLapMode);

    public static native boolean set_auto_reroute(long nativePtr, boolean autoReroute);

    public static native boolean set_pool_length_cm(long nativePtr, int poolLengthCm);

    public static native boolean set_app_profile(long nativePtr, int profile);

    public static native boolean set_running_mode(long nativePtr, int runningMode);

    /**
     * Takes a String, while clone_bolt_serial_number reads it back through bytes.
     */
    public static native boolean set_serial_number(long nativePtr, String boltSerialNumber);

    public static native boolean set_alert_msg(long nativePtr, boolean alertMsg);

    public static native boolean set_backlight_duration_sec(long nativePtr, int backlightDurationSec);

    public static native boolean set_body_position(long nativePtr, int bodyPosition);

    public static native boolean set_pms_session_index(long nativePtr, int sessionIndex);

    public static native boolean set_auto_update(long nativePtr, boolean autoUpdate);

    /**
     * Same parameter shape as set_upgrade_state: a code and a persist flag.
     */
    public static native boolean set_upgrade_state_rom(long nativePtr, int upgrade_state, boolean persist);

    public static native boolean set_next_cfg_profile_id(long nativePtr, int id);

    public static native boolean set_current_cfg_profile_id(long nativePtr, int id);

    /**
     * Writes the current and next profile ids in one native call, instead of calling
     * set_current_cfg_profile_id and set_next_cfg_profile_id separately.
     */
    public static native boolean set_profile_ids(long nativePtr, int currentId, int nextId);

    public static native boolean set_buzz_mario(long nativePtr, boolean enabled);

    public static native boolean set_mute(long nativePtr, boolean mute);

    public static native boolean set_last_location_lat(long nativePtr, float latitude);

    /**
     * Takes the flag that get_pool_length_custom_metric reads.
     */
    public static native boolean set_pool_length_custom_metric(long nativePtr, boolean metric);

    /**
     * Takes an int, matching the int that get_pool_length_custom_cm returns.
     */
    public static native boolean set_pool_length_custom_cm(long nativePtr, int poolLengthCm);

    public static native boolean set_auto_upload_enabled(long nativePtr, boolean autoUploadEnabled);

    public static native boolean set_gps_pos_assist_data_req(long nativePtr, boolean gps_pos_assist_data_req);

    public static native boolean set_follow_with_heading(long nativePtr, boolean followWithHeading);

    public static native boolean set_work_rest_cfg(long nativePtr, long var);

    public static native boolean set_race_run_cfg(long nativePtr, long var);

    public static native boolean set_gps_pos_assist_valid(long nativePtr, boolean valid);

    public static native boolean set_pms_cfg(long nativePtr, long var);

    public static native boolean set_enabled_clm_types(long nativePtr, long var);

    /**
     * The long argument has the type that get_watchface_cfg returns.
     */
    public static native boolean set_watchface_cfg(long nativePtr, long var);

    public static native boolean set_zoom_min_level(long nativePtr, int zoomMinLevel);

    /**
     * Raw form behind get_debug_name. It takes a configuration id and no handle, and may return
     * null.
     */
    public static native   byte[]  get_debug_name_as_bytes(int cfg_id);

    /**
     * Raw form behind crux_bolt_backlight_cfg_get_debug_name; null is mapped to "" only by that
     * wrapper.
     */
    public static native   byte[]  crux_bolt_backlight_cfg_get_debug_name_as_bytes(int value);

    public static native byte[]  crux_bolt_app_profile_get_debug_name_as_bytes(int value);

    /**
     * Raw lookup for LED mode codes, reached through crux_bolt_led_mode_get_debug_name.
     */
    public static native   byte[]  crux_bolt_led_mode_get_debug_name_as_bytes(int value);

    public static native byte[]  get_button_squeeze_debug_name_as_bytes(int value);

    /**
     * Raw lookup behind crux_bolt_first_run_state_get_debug_name.
     */
    public static native   byte[]  crux_bolt_first_run_state_get_debug_name_as_bytes(int value);

    public static native   byte[]  crux_bolt_theme_get_debug_name_as_bytes(int value);

    public static native   byte[]  crux_bolt_tint_color_get_debug_name_as_bytes(int value);

    /**
     * Raw lookup behind crux_bolt_upgrade_state_get_debug_name; no constant class calls either
     * one.
     */
    public static native   byte[]  crux_bolt_upgrade_state_get_debug_name_as_bytes(int value);

    public static native   byte[]  crux_bolt_led_override_get_debug_name_as_bytes(int value);

    /**
     * Raw lookup behind crux_bolt_workout_page_color_mode_get_debug_name. Like the other
     * *_as_bytes methods, it may return null.
     */
    public static native byte[]  crux_bolt_workout_page_color_mode_get_debug_name_as_bytes(int value);
}
