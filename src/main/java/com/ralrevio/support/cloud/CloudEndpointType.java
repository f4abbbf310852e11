/*
 * Defines the integer codes for the cloud endpoints and turns a code back into its constant's
 * name. The codes are plain int constants grouped under a source-only IntDef annotation, so
 * parameter checking happens in lint at build time and nothing of the annotation remains at
 * runtime. Keeping the set consistent means three places change together: the IntDef list, the
 * constant itself and a case in toString. A code with no case still yields a name, but only after
 * going through the assertion in the default branch.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CloudEndpointType {

    /**
     * A constant used as a CloudEndpointTypeEnum must appear in this list; lint then flags any int
     * passed to such a parameter that is not listed, such as a raw literal. The order of the list
     * has no effect and does not match the order of the values.
     */
    @IntDef({
            APPS,
            APP_FWU_RESULTS,
            DASHBOARD,
            DEVICES,
            DEVICE_APP_LOGS,
            DEVICE_BATT_STATS,
            DEVICE_FS_STATS,
            EMAILS,
            GPS_PA_FILES,
            KICKR_BIKE_PROFILE_EVENTS,
            LIVE_TRACK,
            LIVE_TRACK_LINK,
            LIVE_TRACK_LINKS,
            LIVE_TRACK_SEARCHES,
            PASSWORD_RESETS,
            ROUTE,
            ROUTES,
            SESSIONS,
            SPINDOWN_RESULTS,
            SUMMARY_UPLOAD_LOCKS,
            SUMMARY_WORKOUT_UPLOADS,
            USER,
            USERS,
            USER_APP_LOGS,
            USER_CRASH_LOGS,
            USER_DAILY_FILES,
            USER_DAILY_SUMMARIES,
            USER_DISPLAY_PREFS,
            USER_HR_ZONES,
            USER_PWR_ZONES,
            USER_SHARE_SETTINGS,
            USER_SUMMARIES,
            USER_SUMMARY_TARGETS,
            USER_WORKOUTS,
            WORKOUT,
            WORKOUT_FILES,
            WORKOUT_PARTICIPANT,
            WORKOUT_PARTICIPANTS,
            WORKOUT_SUMMARIES,
            WORKOUT_SUMMARY,
            WORKOUT_UPLOAD_LOCK,
            FWU_REQUESTS,
            AUTO_SPINDOWN_RESULTS,
            STATISTICS_247,
            SUBSCRIPTIONS,
            POWER_ZONE_CFGS,
            ODOMETER_LOGS,
            DEVICE_BACKUPS,
            REGISTERED_DEVICES,
            CONNECTED_APPS,
            BIKING_PROFILES,
            PLAN,
            PLANS,
            USER_WORKOUTS_BOOKENDS,
            ROUTE_SEARCHES,
            FITNESS_APPS,
            PRODUCT_CONFIGURATION,
            ROUTE_IMPORT_REQUEST,
            HISTORY_AND_ANALYTICS,
            SUMMARY_NOTE,
            WORKOUT_FILE_UPLOADS,
            ACCOUNTS,
            ATHLETE_PROFILE,
            USER_WORKOUT_PROFILES,
            USER_AGREEMENTS,
            PLAN_IMPORT_REQUEST,
            HEART_RATE_ZONE_CFGS,
            USER_LOBBY,
            BIKE_FIT,
            ATHLETE_PROFILE_DEVICES,
            ATHLETE_PROFILE_WORKOUT_PROFILES,
            USER_WORKOUT_ALERTS,
            DEVICE_AGREEMENTS,
            USER_SPEED_ZONES
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CloudEndpointTypeEnum {
    }

    /**
     * Values run upward from 1, and 0 is not assigned, so a zero or default-initialized int
     * reaches the default branch of toString and comes out as UNKNOWN_0. Each is a compile-time
     * constant, so Java copies the number into every class that uses it, and changing a value
     * needs those classes rebuilt before they see it.
     */
    public static final int APPS = 1;
    public static final int APP_FWU_RESULTS = 2;
    public static final int DASHBOARD = 3;
    public static final int DEVICES = 4;
    public static final int DEVICE_APP_LOGS = 5;
    public static final int DEVICE_BATT_STATS = 6;
    public static final int DEVICE_FS_STATS = 7;
    public static final int EMAILS = 8;
    public static final int GPS_PA_FILES = 9;
    public static final int KICKR_BIKE_PROFILE_EVENTS = 10;
    public static final int LIVE_TRACK = 11;
    public static final int LIVE_TRACK_LINK = 12;
    public static final int LIVE_TRACK_LINKS = 13;
    public static final int LIVE_TRACK_SEARCHES = 14;
    public static final int PASSWORD_RESETS = 15;
    public static final int ROUTE = 16;
    public static final int ROUTES = 17;
    public static final int SESSIONS = 18;
    public static final int SPINDOWN_RESULTS = 19;
    public static final int SUMMARY_UPLOAD_LOCKS = 20;
    public static final int SUMMARY_WORKOUT_UPLOADS = 21;
    public static final int USER = 22;
    public static final int USERS = 23;
    public static final int USER_APP_LOGS = 24;
    public static final int USER_CRASH_LOGS = 25;
    public static final int USER_DAILY_FILES = 26;
    public static final int USER_DAILY_SUMMARIES = 27;
    public static final int USER_DISPLAY_PREFS = 28;
    public static final int USER_HR_ZONES = 29;
    public static final int USER_PWR_ZONES = 30;
    public static final int USER_SHARE_SETTINGS = 31;
    public static final int USER_SUMMARIES = 32;
    public static final int USER_SUMMARY_TARGETS = 33;
    public static final int USER_WORKOUTS = 34;
    public static final int WORKOUT = 35;
    public static final int WORKOUT_FILES = 36;
    public static final int WORKOUT_PARTICIPANT = 37;
    public static final int WORKOUT_PARTICIPANTS = 38;
    public static final int WORKOUT_SUMMARIES = 39;
    public static final int WORKOUT_SUMMARY = 40;
    public static final int WORKOUT_UPLOAD_LOCK = 41;
    public static final int FWU_REQUESTS = 42;
    /**
     * No constant has the value 44, because 43 is followed directly by 45 on the next line, so
     * toString(44) takes the default branch and returns UNKNOWN_44.
     */
    public static final int AUTO_SPINDOWN_RESULTS = 43;
    public static final int STATISTICS_247 = 45;
    public static final int SUBSCRIPTIONS = 46;
    public static final int POWER_ZONE_CFGS = 47;
    public static final int ODOMETER_LOGS = 48;
    public static final int DEVICE_BACKUPS = 49;
    public static final int REGISTERED_DEVICES = 50;
    public static final int CONNECTED_APPS = 51;
    public static final int BIKING_PROFILES = 52;
    public static final int PLAN = 53;
    public static final int PLANS = 54;
    public static final int USER_WORKOUTS_BOOKENDS = 55;
    public static final int ROUTE_SEARCHES = 56;
    public static final int FITNESS_APPS = 57;
    public static final int PRODUCT_CONFIGURATION = 58;
    public static final int ROUTE_IMPORT_REQUEST = 59;
    public static final int HISTORY_AND_ANALYTICS = 60;
    public static final int SUMMARY_NOTE = 61;
    public static final int WORKOUT_FILE_UPLOADS = 62;
    public static final int ACCOUNTS = 63;
    public static final int ATHLETE_PROFILE = 64;
    public static final int USER_WORKOUT_PROFILES = 65;
    public static final int USER_AGREEMENTS = 66;
    public static final int PLAN_IMPORT_REQUEST = 67;
    public static final int HEART_RATE_ZONE_CFGS = 68;
    public static final int USER_LOBBY = 69;
    public static final int BIKE_FIT = 70;
    public static final int ATHLETE_PROFILE_DEVICES = 71;
    public static final int ATHLETE_PROFILE_WORKOUT_PROFILES = 72;
    public static final int USER_WORKOUT_ALERTS = 73;
    public static final int DEVICE_AGREEMENTS = 74;
    /**
     * 75 is the highest value in use. A new constant needs a value that no other constant has,
     * because toString switches on these values and two case labels with the same value do not
     * compile.
     */
    public static final int USER_SPEED_ZONES = 75;

    /**
     * Returns the exact text of the constant's name, so USER_DISPLAY_PREFS (28) gives
     * "USER_DISPLAY_PREFS". Renaming a constant does not change its string, so the two stay equal
     * only if both are edited.
     */
    @NonNull
    public static String toString(@CloudEndpointType.CloudEndpointTypeEnum int cloudEndpoint) {
        // Each declared constant has exactly one case here. The cases are not in value order, but
        // a switch picks its case by value, so the order has no effect on the result.
        switch (cloudEndpoint) {
            case APPS:
                return "APPS";
            case APP_FWU_RESULTS:
                return "APP_FWU_RESULTS";
            case DASHBOARD:
                return "DASHBOARD";
            case DEVICES:
                return "DEVICES";
            case DEVICE_APP_LOGS:
                return "DEVICE_APP_LOGS";
            case DEVICE_BATT_STATS:
                return "DEVICE_BATT_STATS";
            case DEVICE_FS_STATS:
                return "DEVICE_FS_STATS";
            case EMAILS:
                return "EMAILS";
            case GPS_PA_FILES:
                return "GPS_PA_FILES";
            case KICKR_BIKE_PROFILE_EVENTS:
                return "KICKR_BIKE_PROFILE_EVENTS";
            case LIVE_TRACK:
                return "LIVE_TRACK";
            case LIVE_TRACK_LINK:
                return "LIVE_TRACK_LINK";
            case LIVE_TRACK_LINKS:
                return "LIVE_TRACK_LINKS";
            case LIVE_TRACK_SEARCHES:
                return "LIVE_TRACK_SEARCHES";
            case PASSWORD_RESETS:
                return "PASSWORD_RESETS";
            case ROUTE:
                return "ROUTE";
            case ROUTES:
                return "ROUTES";
            case SESSIONS:
                return "SESSIONS";
            case SPINDOWN_RESULTS:
                return "SPINDOWN_RESULTS";
            case SUMMARY_UPLOAD_LOCKS:
                return "SUMMARY_UPLOAD_LOCKS";
            case SUMMARY_WORKOUT_UPLOADS:
                return "SUMMARY_WORKOUT_UPLOADS";
            case USER:
                return "USER";
            case USERS:
                return "USERS";
            case USER_APP_LOGS:
                return "USER_APP_LOGS";
            case USER_CRASH_LOGS:
                return "USER_CRASH_LOGS";
            case USER_DAILY_FILES:
                return "USER_DAILY_FILES";
            case USER_DAILY_SUMMARIES:
                return "USER_DAILY_SUMMARIES";
            case USER_DISPLAY_PREFS:
                return "USER_DISPLAY_PREFS";
            case USER_HR_ZONES:
                return "USER_HR_ZONES";
            case USER_PWR_ZONES:
                return "USER_PWR_ZONES";
            case USER_SHARE_SETTINGS:
                return "USER_SHARE_SETTINGS";
            case USER_SUMMARIES:
                return "USER_SUMMARIES";
            case USER_SUMMARY_TARGETS:
                return "USER_SUMMARY_TARGETS";
            case USER_WORKOUTS:
                return "USER_WORKOUTS";
            // USER_WORKOUT_PROFILES is 65 but sits beside USER_WORKOUTS (34); its place in the
            // switch changes nothing.
            case USER_WORKOUT_PROFILES:
                return "USER_WORKOUT_PROFILES";
            case WORKOUT:
                return "WORKOUT";
            case WORKOUT_FILES:
                return "WORKOUT_FILES";
            case WORKOUT_PARTICIPANT:
                return "WORKOUT_PARTICIPANT";
            case WORKOUT_PARTICIPANTS:
                return "WORKOUT_PARTICIPANTS";
            case WORKOUT_SUMMARIES:
                return "WORKOUT_SUMMARIES";
            case WORKOUT_SUMMARY:
                return "WORKOUT_SUMMARY";
            case WORKOUT_UPLOAD_LOCK:
                return "WORKOUT_UPLOAD_LOCK";
            case FWU_REQUESTS:
                return "FWU_REQUESTS";
            case AUTO_SPINDOWN_RESULTS:
                return "AUTO_SPINDOWN_RESULTS";
            case STATISTICS_247:
                return "STATISTICS_247";
            case SUBSCRIPTIONS:
                return "SUBSCRIPTIONS";
            case POWER_ZONE_CFGS:
                return "POWER_ZONE_CFGS";
            case ODOMETER_LOGS:
                return "ODOMETER_LOGS";
            case DEVICE_BACKUPS:
                return "DEVICE_BACKUPS";
            case REGISTERED_DEVICES:
                return "REGISTERED_DEVICES";
            case CONNECTED_APPS:
                return "CONNECTED_APPS";
            case BIKING_PROFILES:
                return "BIKING_PROFILES";
            case PLAN:
                return "PLAN";
            case PLANS:
                return "PLANS";
            case USER_WORKOUTS_BOOKENDS:
                return "USER_WORKOUTS_BOOKENDS";
            case ROUTE_SEARCHES:
                return "ROUTE_SEARCHES";
            case FITNESS_APPS:
                return "FITNESS_APPS";
            case PRODUCT_CONFIGURATION:
                return "PRODUCT_CONFIGURATION";
            case ROUTE_IMPORT_REQUEST:
                return "ROUTE_IMPORT_REQUEST";
            case HISTORY_AND_ANALYTICS:
                return "HISTORY_AND_ANALYTICS";
            case SUMMARY_NOTE:
                return "SUMMARY_NOTE";
            case WORKOUT_FILE_UPLOADS:
                return "WORKOUT_FILE_UPLOADS";
            // ATHLETE_PROFILE (64) comes before ACCOUNTS (63), and USER_WORKOUT_ALERTS (73) before
            // the 66 to 72 group; matching is by value only.
            case ATHLETE_PROFILE:
                return "ATHLETE_PROFILE";
            case ACCOUNTS:
                return "ACCOUNTS";
            case USER_WORKOUT_ALERTS:
                return "USER_WORKOUT_ALERTS";
            case PLAN_IMPORT_REQUEST:
                return "PLAN_IMPORT_REQUEST";
            case USER_AGREEMENTS:
                return "USER_AGREEMENTS";
            case HEART_RATE_ZONE_CFGS:
                return "HEART_RATE_ZONE_CFGS";
            case USER_LOBBY:
                return "USER_LOBBY";
            case BIKE_FIT:
                return "BIKE_FIT";
            case ATHLETE_PROFILE_DEVICES:
                return "ATHLETE_PROFILE_DEVICES";
            case ATHLETE_PROFILE_WORKOUT_PROFILES:
                return "ATHLETE_PROFILE_WORKOUT_PROFILES";
            case DEVICE_AGREEMENTS:
                return "DEVICE_AGREEMENTS";
            case USER_SPEED_ZONES:
                return "USER_SPEED_ZONES";
            // Reached for any int that has no case, such as 0, 44, 76 or a negative number.
            // Log.assert_ receives the code first. When it returns, the caller still gets a
            // non-null name built from the number, for example UNKNOWN_-1 for -1.
            default:
                Log.assert_(cloudEndpoint);
                return "UNKNOWN_" + cloudEndpoint;
        }
    }
}
