/*
 * Groups the config ids and native accessors for a bolt config component. Three static nested
 * classes hold int ids with source-retention IntDef annotations. The two that define toString
 * fetch a readable name from native code through a UTF-8 decoding wrapper. The outer class exposes
 * static native getters, setters and clone methods. Each takes a long handle, ptr, and passes it
 * straight to the native library; Java never reads through it. String values come in pairs: a
 * native method returns raw bytes, and a Java wrapper decodes them, returning the empty string for
 * null or on any exception.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Holds only static members, so callers use it without creating instances. Its nested
 * CruxBoltCfgComp carries the config ids, while this outer class carries the native calls.
 */
public class CruxBoltCfgComp_ {

    /**
     * User profile ids run from 0 to 4 with no gaps. Lint checks them only where an int is
     * annotated with CruxBoltUserProfileEnum, and get_user_profile and set_user_profile below are
     * not annotated.
     */
    public static class CruxBoltUserProfile {

        public static final int STD       = 0;
        public static final int BETA      = 1;
        public static final int ALPHA     = 2;
        public static final int DEVELOPER = 3;
        public static final int FACTORY   = 4;

        //================================================================
        // BEGIN CRUX GENERATED ENUM
        //================================================================

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({STD,
                BETA,
                ALPHA,
                DEVELOPER,
                FACTORY
                })
        public @interface CruxBoltUserProfileEnum {}

        /**
         * Builds a readable name for a profile id. For example, toString(BETA) passes 1 to native
         * code and returns whatever the decoding wrapper yields.
         */
        @CruxBoltUserProfileEnum
        public static String toString(int v) {
            @Nullable final String s = CruxBoltCfgComp_.crux_bolt_user_profile_get_debug_name(v);
            // "NULL" appears only if the wrapper returns null, because the wrapper maps a null
            // byte array and decoding failures to the empty string.
            return (s == null) ? "NULL" : s;
        }

        //================================================================
        // END CRUX GENERATED ENUM
        //================================================================
    }

    /**
     * Share site ids are sparse and declared out of numeric order, so they cannot serve as array
     * indexes or be iterated as a range. Only the listed values pass the IntDef check.
     */
    public static class CruxBoltShareSiteType {

        /**
         * Values 1, 2, 4 to 8, 11 to 13, 21 and 24 have no constant in this class.
         */
        public static final int STRAVA          =  0;
        public static final int MAP_MY_FITNESS  =  3;

        public static final int TRAINING_PEAKS  = 14;
        public static final int DROPBOX         = 15;
        public static final int BEST_BIKE_SPLIT = 16;
        public static final int SPORT_TRACKS    = 17;
        public static final int KOMOOT          = 18;
        public static final int TODAYS_PLAN_SKY = 19;
        public static final int WAHOO_CLOUD     = 20;

        /**
         * This group holds lower values than the block above it. Declaration order has no effect;
         * only the int values matter.
         */
        public static final int RIDE_WITH_GPS   =  9;
        public static final int TODAYS_PLAN     = 10;
        public static final int CYCLING_ANALYTICS = 22;
        public static final int POWERTRAXX      = 23;
        public static final int TWOPEAK         = 25;
        /**
         * NEXT is one above the highest other site id, 25, and the IntDef accepts it too.
         */
        public static final int NEXT            = 26;

        //================================================================
        // BEGIN CRUX GENERATED ENUM
        //================================================================

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({STRAVA,
                MAP_MY_FITNESS,
                TRAINING_PEAKS,
                DROPBOX,
                BEST_BIKE_SPLIT,
                SPORT_TRACKS,
                KOMOOT,
                TODAYS_PLAN_SKY,
                WAHOO_CLOUD,
                RIDE_WITH_GPS,
                TODAYS_PLAN,
                CYCLING_ANALYTICS,
                POWERTRAXX,
                TWOPEAK,
                NEXT
                })
        public @interface CruxBoltShareSiteTypeEnum {}


        //================================================================
        // END CRUX GENERATED ENUM
        //================================================================

    }

    /**
     * Holds the config field ids. They are compile-time constants, so javac inlines them into each
     * caller, and any value change needs those callers recompiled. The same raw int is what
     * toString passes to native code.
     */
    public static class CruxBoltCfgComp {
        /**
         * Ids start at 1 and leave gaps: 14, 16, 18, 21, 33, 41 and 63 have no constant, so a loop
         * from 1 up to NEXT meets undefined ids.
         */
        public static final int HEIGHT_CM                 = 1;
        public static final int WEIGHT_HG                 = 2;
        public static final int DOB                       = 3;
        public static final int MALE                      = 4;
        public static final int METRIC_SPEED_DISTANCE     = 5;
        public static final int LOCALE                    = 6;
        public static final int POWER_FTP                 = 7;
        public static final int HR_RESTING                = 8;
        public static final int HR_ZONE_1_CEIL            = 9;
        public static final int HR_ZONE_2_CEIL            = 10;
        public static final int HR_ZONE_3_CEIL            = 11;
        public static final int HR_ZONE_4_CEIL            = 12;
        public static final int HR_MAX                    = 13;
        public static final int LIFESTYLE                 = 15;
        public static final int HR_BURN_RATE              = 19;
        public static final int HR_BURST_RATE             = 20;
        public static final int PHONE_BATTERY             = 22;

        public static final int BOLT_TIME                 = 23;
        public static final int BOLT_TIME_ZONE            = 24;
        /**
         * Declared next to the time ids although its value, 17, is lower than theirs. Position in
         * the class has no effect.
         */
        public static final int TIME_FMT                  = 17;

        public static final int SPD_ZONE_1_CEIL           = 25;
        public static final int SPD_ZONE_2_CEIL           = 26;
        public static final int SPD_ZONE_3_CEIL           = 27;
        public static final int SPD_ZONE_4_CEIL           = 28;

        public static final int PWR_ZONE_1_CEIL           = 29;
        public static final int PWR_ZONE_2_CEIL           = 30;
        public static final int PWR_ZONE_3_CEIL           = 31;
        public static final int PWR_ZONE_4_CEIL           = 32;
        public static final int PWR_ZONE_5_CEIL           = 38;
        public static final int PWR_ZONE_6_CEIL           = 39;
        public static final int PWR_ZONE_7_CEIL           = 40;
        /**
         * The count is 42, not 41, and the ceilings jump from 32 to 38 between zones 4 and 5.
         * These ids therefore cannot be derived by adding a zone number to a base id.
         */
        public static final int PWR_ZONE_COUNT            = 42;

        public static final int USER_PROFILE              = 34;
        public static final int METRIC_ELEVATION          = 35; // true : meters false : feet
        public static final int METRIC_TEMPERATURE        = 36; // true : celsius false : fahrenheit
        public static final int METRIC_WEIGHT             = 37; // true : kg false : lbs
        public static final int METRIC_TYRE_PRESSURE      = 68;

        public static final int FIRST_DAY_OF_WEEK         = 45;
        public static final int LOG_LEVEL                 = 44;

        // TARGETS
        public static final int TARGET_DAILY_STEPS        = 47;
        /**
         * Targets are not numbered in declaration order: DAILY_CALORIES is 49, while
         * WEEKLY_BIKE_DISTANCE, declared after it, is 48.
         */
        public static final int TARGET_DAILY_CALORIES     = 49;
        public static final int TARGET_WEEKLY_BIKE_DISTANCE = 48;
        public static final int TARGET_WEEKLY_RUN_DISTANCE = 50;
        public static final int TARGET_WEEKLY_SWIM_DISTANCE = 51;
        public static final int TARGET_WEEKLY_CALORIES    = 52;
        public static final int TARGET_WEEKLY_ACTIVE_TIME = 53;
        // TARGETS


        public static final int AUTO_UPLOAD_MASK          = 46;
        public static final int BOLT_TIME_INFO            = 43;
        public static final int CALIBRATION_RUN           = 54;
        public static final int LOCATION_LAT              = 55;
        public static final int LOCATION_LON              = 56;
        public static final int PAIRED_ELEMNT_CFG         = 57;  // Paired ELEMNT App Config

        /**
         * The leading underscore is needed because a Java identifier cannot begin with a digit.
         */
        public static final int _247_WEEK_SUMMARY         = 58;

        public static final int TODAYS_PLAN_WORLD_TOUR    = 59;
        public static final int GENDER                    = 60;

        public static final int AUTO_RIVAL_DATA_BROADCAST = 61;

        public static final int LOCATION                  = 62;

        public static final int POWER_RUN_CRITICAL_POWER  = 64;
        public static final int CLOUD_USER_ID             = 65;
        public static final int CLOUD_SERVER_TYPE         = 66;
        public static final int WAHOO_CLOUD_SUBSCRIPTION_STATUS = 67;
        public static final int CLOUD_ACCESS_TOKEN        = 70;

        public static final int USER_PROFILES_ENABLED     = 69;
        public static final int LIVE_TRACK_ENABLED        = 71;

        /**
         * NEXT is one above the highest other id, 71, and the IntDef includes it, so lint accepts
         * it wherever CruxBoltCfgCompEnum is required.
         */
        public static final int NEXT                      = 72;


        //================================================================
        // BEGIN CRUX GENERATED ENUM
        //================================================================

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({HEIGHT_CM, 
                WEIGHT_HG, 
                DOB, 
                MALE, 
                METRIC_SPEED_DISTANCE, 
                LOCALE, 
                POWER_FTP, 
                HR_RESTING, 
                HR_ZONE_1_CEIL, 
                HR_ZONE_2_CEIL, 
                HR_ZONE_3_CEIL, 
                HR_ZONE_4_CEIL, 
                HR_MAX, 
                LIFESTYLE, 
                HR_BURN_RATE, 
                HR_BURST_RATE, 
                PHONE_BATTERY, 
                BOLT_TIME, 
                BOLT_TIME_ZONE, 
                TIME_FMT, 
                SPD_ZONE_1_CEIL, 
                SPD_ZONE_2_CEIL, 
                SPD_ZONE_3_CEIL, 
                SPD_ZONE_4_CEIL, 
                PWR_ZONE_1_CEIL, 
                PWR_ZONE_2_CEIL, 
                PWR_ZONE_3_CEIL, 
                PWR_ZONE_4_CEIL, 
                PWR_ZONE_5_CEIL, 
                PWR_ZONE_6_CEIL, 
                PWR_ZONE_7_CEIL, 
                PWR_ZONE_COUNT, 
                USER_PROFILE, 
                METRIC_ELEVATION, 
                METRIC_TEMPERATURE, 
                METRIC_WEIGHT, 
                METRIC_TYRE_PRESSURE, 
                FIRST_DAY_OF_WEEK, 
                LOG_LEVEL, 
                TARGET_DAILY_STEPS, 
                TARGET_DAILY_CALORIES, 
                TARGET_WEEKLY_BIKE_DISTANCE, 
                TARGET_WEEKLY_RUN_DISTANCE, 
                TARGET_WEEKLY_SWIM_DISTANCE, 
                TARGET_WEEKLY_CALORIES, 
                TARGET_WEEKLY_ACTIVE_TIME, 
                AUTO_UPLOAD_MASK, 
                BOLT_TIME_INFO, 
                CALIBRATION_RUN, 
                LOCATION_LAT, 
                LOCATION_LON, 
                PAIRED_ELEMNT_CFG, 
                _247_WEEK_SUMMARY, 
                TODAYS_PLAN_WORLD_TOUR, 
                GENDER, 
                AUTO_RIVAL_DATA_BROADCAST, 
                LOCATION, 
                POWER_RUN_CRITICAL_POWER, 
                CLOUD_USER_ID, 
                CLOUD_SERVER_TYPE, 
                WAHOO_CLOUD_SUBSCRIPTION_STATUS, 
                CLOUD_ACCESS_TOKEN, 
                USER_PROFILES_ENABLED, 
                LIVE_TRACK_ENABLED, 
                NEXT,
                })
        public @interface CruxBoltCfgCompEnum {}

        /**
         * Unlike CruxBoltUserProfile, this toString resolves names through the outer class's
         * get_debug_name rather than a type-specific lookup. For example, LOCALE passes 6.
         */
        @CruxBoltCfgCompEnum
        public static String toString(int v) {
            @Nullable final String s = CruxBoltCfgComp_.get_debug_name(v);
            return (s == null) ? "NULL" : s;
        }

        //================================================================
        // END CRUX GENERATED ENUM
        //================================================================
    }

    //================================================================
    // BEGIN CRUX GENERATED ACCESS
    //================================================================
    public native static long clone_247_week_summary(long ptr);

    /**
     * Clone methods that return long hand back a value produced by native code. Java does not
     * inspect it, and nothing in this class releases it.
     */
    public native static long clone_calibration_run(long ptr);

    /**
     * Native half of the string pair: it returns raw bytes, which the wrapper below decodes as
     * UTF-8.
     */
    public native static byte[] clone_cloud_access_token_as_bytes(long ptr);
    /**
     * Returns the empty string when native code returns null and also when the native call or the
     * decoding throws. Callers therefore cannot tell an empty token from a failure.
     */
    public static String clone_cloud_access_token(long ptr) {
        try {
            @Nullable final byte[] bytes = clone_cloud_access_token_as_bytes(ptr);
            // new String with a charset name declares the checked UnsupportedEncodingException,
            // which is why the call sits in a try block. Malformed UTF-8 bytes are replaced with
            // U+FFFD rather than thrown.
            return (bytes == null) ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            // The stack trace goes to standard error, and the exception is not rethrown, so the
            // failure is visible only in the log.
            e.printStackTrace();
            return "";
        }
    }

    public native static byte[] clone_dob_as_bytes(long ptr);
    /**
     * Reads back what set_dob stores. Java never parses the date, so any format checking happens
     * outside this class.
     */
    public static String clone_dob(long ptr) {
        try {
            @Nullable final byte[] bytes = clone_dob_as_bytes(ptr);
            return (bytes == null) ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public native static byte[] clone_locale_as_bytes(long ptr);
    /**
     * Same decode rule as the other wrappers: a null array, an unsupported charset or a Java
     * exception from the native call all give the empty string.
     */
    public static String clone_locale(long ptr) {
        try {
            @Nullable final byte[] bytes = clone_locale_as_bytes(ptr);
            return (bytes == null) ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Location is cloned as a long handle. set_location below takes a handle in the same long
     * form, while set_location_lat and set_location_lon write single floats.
     */
    public native static long clone_location(long ptr);

    public native static long clone_paired_elemnt_cfg(long ptr);

    public native static byte[] clone_time_fmt_as_bytes(long ptr);
    public static String clone_time_fmt(long ptr) {
        try {
            @Nullable final byte[] bytes = clone_time_fmt_as_bytes(ptr);
            return (bytes == null) ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * These three debug-name lookups take a plain int value rather than a handle, so they need no
     * config object.
     */
    public native static byte[] crux_bolt_day_of_week_get_debug_name_as_bytes(int val);
    public static String crux_bolt_day_of_week_get_debug_name(int val) {
        try {
            @Nullable final byte[] bytes = crux_bolt_day_of_week_get_debug_name_as_bytes(val);
            return (bytes == null) ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public native static byte[] crux_bolt_log_level_get_debug_name_as_bytes(int val);
    public static String crux_bolt_log_level_get_debug_name(int val) {
        try {
            @Nullable final byte[] bytes = crux_bolt_log_level_get_debug_name_as_bytes(val);
            return (bytes == null) ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public native static byte[] crux_bolt_user_profile_get_debug_name_as_bytes(int val);
    public static String crux_bolt_user_profile_get_debug_name(int val) {
        try {
            @Nullable final byte[] bytes = crux_bolt_user_profile_get_debug_name_as_bytes(val);
            return (bytes == null) ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    public native static byte[] get_debug_name_as_bytes(int val);
    /**
     * Called by CruxBoltCfgComp.toString with a config id. It returns the decoded name, or the
     * empty string on null or failure.
     */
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
     * Getters return the raw native value. None of them carries an IntDef annotation, so lint does
     * not check their results against the id classes above.
     */
    public native static int get_first_day_of_week(long ptr);

    /**
     * Takes two handles, ptr and ref, and returns a float from native code; Java does no
     * arithmetic here.
     */
    public native static float get_age_yrs(long ptr, long ref);

    /**
     * site_type is a plain int, so lint does not restrict it to CruxBoltShareSiteType values.
     * set_auto_upload_enabled takes the same unchecked argument.
     */
    public native static boolean is_auto_upload_enabled(long ptr, int site_type);

    public native static int get_hr_burn_rate(long ptr);

    public native static int get_hr_burst_rate(long ptr);

    public native static int get_hr_max(long ptr);

    public native static int get_hr_resting(long ptr);

    public native static int get_hr_zone_1_ceil(long ptr);

    public native static int get_hr_zone_2_ceil(long ptr);

    public native static int get_hr_zone_3_ceil(long ptr);

    public native static int get_hr_zone_4_ceil(long ptr);

    /**
     * Both MALE and GENDER ids exist above, but this class declares accessors for gender only.
     */
    public native static int get_gender(long ptr);

    public native static int get_height_cm(long ptr);

    public native static int get_lifestyle(long ptr);

    public native static int get_log_level(long ptr);

    /**
     * Latitude and longitude travel as float, so they keep about seven significant decimal digits.
     */
    public native static float get_location_lat(long ptr);

    public native static float get_location_lon(long ptr);

    public native static boolean get_metric_elevation(long ptr);

    public native static boolean get_metric_speed_distance(long ptr);

    public native static boolean get_metric_temperature(long ptr);

    public native static boolean get_metric_tyre_pressure(long ptr);

    public native static boolean get_metric_weight(long ptr);

    public native static int get_phone_battery(long ptr);

    public native static int get_power_cp(long ptr);

    public native static int get_power_ftp(long ptr);

    public native static int get_pwr_zone_1_ceil(long ptr);

    public native static int get_pwr_zone_2_ceil(long ptr);

    public native static int get_pwr_zone_3_ceil(long ptr);

    public native static int get_pwr_zone_4_ceil(long ptr);

    public native static int get_pwr_zone_5_ceil(long ptr);

    public native static int get_pwr_zone_6_ceil(long ptr);

    public native static int get_pwr_zone_7_ceil(long ptr);

    public native static int get_pwr_zone_count(long ptr);

    /**
     * Speed zone ceilings are floats, whereas the heart-rate and power ceilings are ints.
     */
    public native static float get_spd_zone_1_ceil(long ptr);

    public native static float get_spd_zone_2_ceil(long ptr);

    public native static float get_spd_zone_3_ceil(long ptr);

    public native static float get_spd_zone_4_ceil(long ptr);

    /**
     * Step and distance targets are long, while calorie and active-time targets are int.
     */
    public native static long get_target_daily_steps(long ptr);

    public native static long get_target_weekly_bike_distance(long ptr);

    public native static long get_target_weekly_run_distance(long ptr);

    public native static long get_target_weekly_swim_distance(long ptr);

    public native static int get_target_daily_calories(long ptr);

    public native static int get_target_weekly_calories(long ptr);

    public native static int get_target_weekly_active_time(long ptr);

    /**
     * Time info comes back as a long handle, in the same form that set_time_info accepts.
     */
    public native static long get_time_info(long ptr);

    public native static int get_user_profile(long ptr);

    public native static int get_weight_hg(long ptr);

    public native static int get_cloud_server_type(long ptr);

    public native static int get_wahoo_cloud_subscription_status(long ptr);

    public native static long get_cloud_user_id(long ptr);

    /**
     * Setters return the boolean produced by native code unchanged. This class never checks it, so
     * callers must check it whenever a failed write matters.
     */
    public native static boolean set_247_week_summary(long ptr, long summary_set);

    public native static boolean set_auto_upload_enabled(long ptr, int site_type, boolean enabled);

    public native static boolean set_calibration_run(long ptr, long run);

    /**
     * String setters pass the Java String straight to native code, whereas the matching getters
     * receive bytes and decode them in Java.
     */
    public native static boolean set_cloud_access_token(long ptr, String access_token);

    /**
     * The dob string is not validated in Java; clone_dob returns it decoded from native bytes.
     */
    public native static boolean set_dob(long ptr, String dob);

    public native static boolean set_first_day_of_week(long ptr, int first_day_of_week);

    public native static boolean set_gender(long ptr, int gender);

    public native static boolean set_height_cm(long ptr, int height_cm);

    public native static boolean set_hr_burn_rate(long ptr, int hr_burn_rate);

    public native static boolean set_hr_burst_rate(long ptr, int hr_burst_rate);

    public native static boolean set_hr_max(long ptr, int hr_max);

    public native static boolean set_hr_resting(long ptr, int hr_resting);

    public native static boolean set_hr_zone_1_ceil(long ptr, int hr_zone);

    public native static boolean set_hr_zone_2_ceil(long ptr, int hr_zone);

    public native static boolean set_hr_zone_3_ceil(long ptr, int hr_zone);

    public native static boolean set_hr_zone_4_ceil(long ptr, int hr_zone);

    public native static boolean set_lifestyle(long ptr, int lifestyle);

    public native static boolean set_live_track_enabled(long ptr, boolean enabled);

    public native static boolean set_locale(long ptr, String locale);

    /**
     * Counterpart of clone_location: it takes a location handle, not the separate lat and lon
     * floats.
     */
    public native static boolean set_location(long ptr, long loc_set);

    public native static boolean set_location_lat(long ptr, float lat);

    public native static boolean set_location_lon(long ptr, float lon);

    public native static boolean set_log_level(long ptr, int level);

    public native static boolean set_metric_elevation(long ptr, boolean enabled);

    public native static boolean set_metric_speed_distance(long ptr, boolean enabled);

    public native static boolean set_metric_temperature(long ptr, boolean enabled);

    public native static boolean set_metric_tyre_pressure(long ptr, boolean enabled);

    public native static boolean set_metric_weight(long ptr, boolean enabled);

    public native static boolean set_paired_elemnt_cfg(long ptr, long paired_elemnt_cfg);

    public native static boolean set_phone_battery(long ptr, int phone_battery);

    public native static boolean set_power_cp(long ptr, int power_cp);

    public native static boolean set_power_ftp(long ptr, int power_ftp);

    public native static boolean set_pwr_zone_1_ceil(long ptr, int pwr_zone);

    public native static boolean set_pwr_zone_2_ceil(long ptr, int pwr_zone);

    public native static boolean set_pwr_zone_3_ceil(long ptr, int pwr_zone);

    public native static boolean set_pwr_zone_4_ceil(long ptr, int pwr_zone);

    public native static boolean set_pwr_zone_5_ceil(long ptr, int pwr_zone);

    public native static boolean set_pwr_zone_6_ceil(long ptr, int pwr_zone);

    public native static boolean set_pwr_zone_7_ceil(long ptr, int pwr_zone);

    /**
     * The zone count is written separately from the seven ceilings, and no Java code keeps the two
     * consistent.
     */
    public native static boolean set_pwr_zone_count(long ptr, int pwr_zone_count);

    public native static boolean set_spd_zone_1_ceil(long ptr, float spd_zone);

    public native static boolean set_spd_zone_2_ceil(long ptr, float spd_zone);

    public native static boolean set_spd_zone_3_ceil(long ptr, float spd_zone);

    public native static boolean set_spd_zone_4_ceil(long ptr, float spd_zone);

    /**
     * Distance and step targets written as long here are read back by the long getters above.
     */
    public native static boolean set_target_daily_steps(long ptr, long daily_steps);

    public native static boolean set_target_weekly_bike_distance(long ptr, long weekly_biking_distane);

    public native static boolean set_target_weekly_run_distance(long ptr, long weekly_run_distane);

    public native static boolean set_target_weekly_swim_distance(long ptr, long weekly_swim_distane);

    public native static boolean set_target_daily_calories(long ptr, int daily_calories);

    public native static boolean set_target_weekly_calories(long ptr, int weekly_calories);

    public native static boolean set_target_weekly_active_time(long ptr, int weekly_activte_time);

    public native static boolean set_time_fmt(long ptr, String time_fmt);

    /**
     * Takes the same long handle form that get_time_info returns.
     */
    public native static boolean set_time_info(long ptr, long time_info);

    public native static boolean set_user_profile(long ptr, int user_profile);

    public native static boolean set_weight_hg(long ptr, int weight_hg);

    public native static boolean set_cloud_server_type(long ptr, int server_type);

    public native static boolean set_wahoo_cloud_subscription_status(long ptr, int wahoo_cloud_subscription_status);

    /**
     * The cloud user id is a long on both get and set, while the server type and subscription
     * status are ints.
     */
    public native static boolean set_cloud_user_id(long ptr, long cloud_user_id);



    //================================================================
    // END CRUX GENERATED ACCESS
    //================================================================
}
