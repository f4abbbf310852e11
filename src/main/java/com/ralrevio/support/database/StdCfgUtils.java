/*
 * Static helpers for the centralized cfg map that bridge the device cfg enums (BBoltCfg, BCompCfg,
 * BSensorCfg) and the standard ones (StdCfgType, StdSensorCfgType). getStdCfgCategory sorts
 * BBoltCfg items into app or profile scope. The two getStdCfgType overloads say which device items
 * have a standard equivalent, and the getXCfgTypes methods use that to build each cfg folder's
 * list without duplicates. getValue and setValue take any item from those mixed lists and route it
 * to the matching StdCfgManager overload; the toNiceString overloads format values and type names
 * for display. The getStr overloads build log tags, and the decode methods turn raw byte payloads
 * into climb and connection-info wrappers.
 */
package com.ralrevio.support.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.capabilities.bolt.BoltCfg.BBoltCfg;
import com.ralrevio.connector.capabilities.bolt.BoltCfg.BBoltTimeInfo;
import com.ralrevio.connector.capabilities.bolt.BoltCfg.BCompCfg;
import com.ralrevio.connector.capabilities.bolt.BoltCfg.BSensorCfg;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.crux.data_types.CruxAppProfileType;
import com.ralrevio.crux.data_types.CruxAutoLapMode;
import com.ralrevio.cruxjni.crux.codecs.CruxDecoder;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltCfgBolt_.CruxBoltCfgCategory;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltCfgBolt_.CruxBoltLedMode;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltClimbCfg;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltConnectionInfo;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_.CruxWorkoutType;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Utility methods related to the centralized Bolt cfg map.
 */

public class StdCfgUtils {
    private static final String TAG = "StdCfgUtils";

    /**
     * The getStr overloads print APP in place of "P:<id>" when profileId equals this value, and
     * they use it to flag a profile-scoped cfg logged under the app id, or the reverse.
     */
    public static final int MASTER = 65535; //!< Special profile id indicating the app (master) cfg

    /**
     * Categorize each cfg type as APP or PROFILE based.
     * @return 2 (PROFILE) for profile cfgs, otherwise 1 (APP).
     */
    public static int getStdCfgCategory(@NonNull BBoltCfg cfg) {
        // Profile-scoped items fall through to return 2. Listed app items break out to the final
        // return 1. Any other value is passed to Log.assert_ first and then also gets 1, so an
        // item missing from both lists is treated as app-scoped.
        switch (cfg) {
            // PROFILE
            case ALERTS_MASK:
            case AUTO_LAP_DIST:
            case AUTO_LAP_MODE:
            case AUTO_LAP_TIME:
            case AUTO_PAUSE_SPEED:
            case AUTO_SET_ENABLED:
            case CLIMB_CFG:
            case CUSTOM_ALERTS_DURING_PLAN:
            case DISPLAY_CFG:
            case ENABLE_OPTICAL_HR:
            case GPS_OVERRIDE:
            case INCLUDE_ZERO_IN_AVG_CADENCE:
            case INCLUDE_ZERO_IN_AVG_POWER:
            case LED_MODE:
            case PLAN_AUTO_LAP_ON_INTERVAL:
            case PLANS_COMMANDEER_LEDS:
            case PLANS_NOTIF_ON_OTHER_PAGES:
            case PMS_CFG:
            case POOL_LENGTH_CM:
            case PROFILE_NAME:
            case RACE_LENGTH:
            case RACE_RUNNING_CFG:
            case RUNNING_MODE:
            case SEGMENTS_AUTO_PAGE_CHANGE:
            case SEGMENTS_COMMANDEER_LEDS:
            case SEGMENTS_DURING_PLAN:
            case SEGMENTS_ENABLED:
            case SEGMENTS_NOTIF_ON_OTHER_PAGES:
            case TRACK_LENGTH:
            case WORK_REST_CFG:
            case WORKOUT_TYPE:
                // Every case above shares this return, so adding a new profile item takes only
                // another case label in this group.
                return 2;

            // APP
            case _247_MASK:
            case ACTIVITY_FEEDBACK_ENABLED:
            case MAP_UPGRADE_REQUIRED:
            case ALERT_PHONE_EMAIL:
            case ALERT_PHONE_MSG:
            case ALERT_PHONE_CALL:
            case APP_PROFILE:
            case AUTO_CONTROL_BIKE_LIGHTS_ENABLED:
            case AUTO_REROUTE:
            case AUTO_SHUTDOWN_DURATION:
            case AUTO_UPDATE:
            case AUTO_UPLOAD_ENABLED:
            case BACKLIGHT:
            case BACKLIGHT_DURATION_SEC:
            case BACKLIGHT_BRIGHTNESS_PERCENT:
            case BODY_POSITION:
            case BOLT_BATTERY:
            case BOLT_BATTERY_STATUS:
            case BOLTAPP_VERSION:
            case BOLTAPP_WSM_MULTISPORT_ENABLED:
            case BUTTON_SQUEEZE_CONFIG:
            case BUZZ_MARIO:
            case BUZZ_NOTIF_EVENTS:
            case BUZZ_PLAN_EVENTS:
            case BUZZ_ROUTE_EVENTS:
            case BUZZ_WORKOUT_EVENTS:
            case CONNECTION_INFO:
            case CUSTOM_ALERTS_ENABLED:
            case DISPLAY_CFG_HIDE_TITLES:
            case DND_END_TIME:
            case DND_INTERVAL:
            case DND_MASK:
            case ENABLED_CLM_TYPES:
            case FIRST_RUN_STATE:
            case FLASH_NOTIF_EVENTS:
            case FLASH_ROUTE_EVENTS:
            case FLASH_WORKOUT_EVENTS:
            case FOLLOW_WITH_HEADING:
            case GPS_POS_ASSIST_DATA_REQ:
            case GPS_POS_ASSIST_VALID:
            case KICKR_MODE_OVERRIDE_ALLOWED:
            case LAST_INTERACTION_TIME_SEC:
            case LAUNCH_READY_TO_RIDE:
            case LED_MODE_OVERRIDE:
            case LEDS_MASK:
            case LOG_LEVEL:
            case MUTE:
            case PAGE_DEFN:
            case PLAN_SYNC_STATUS:
            case PMS_SESSION_INDEX:
            case PROFILE_ID:
            case PROFILE_ID_NEXT:
            case PROFILE_IDS:
            case RADAR_CFG:
            case RELEASE_CHANNEL:
            case ROUTE_SYNC_STATUS:
            case SCHEDULED_DND_END_TIME_MIN:
            case SCHEDULED_DND_START_TIME_MIN:
            case SEGMENTS_MUTED:
            case SERIAL_NUMBER:
            case SPECIALIZED_AUTH_KEY:
            case SPECIALIZED_STAGING_URL:
            case SUPERSAPIENS_ALLOWED:
            case SUPERSAPIENS_STATE:
            case SYNC_REQ_MASK:
            case THEME_COLOR:
            case UPGRADE_DOWNLOAD_PERCENT:
            case UPGRADE_STATE:
            case UPGRADE_STATE_ROM:
            case USER_OUTDOOR_MODE:
            case VIBRATIONS_MASK:
            case WATCHFACE_CFG:
            case WIFI_NW_COUNT:
            case WORK_REST_AUTO_LAP_ON_INTERVAL:
            case WORKOUT_PAGE_COLOR_MODE:
            case WORKOUT_PROFILE_CLOUD_ID:
            case ZOOM_MIN_LEVEL:
            case VOLUME:
                // Breaking here instead of returning sends the app group and default to the same
                // final return 1.
                break;

            // An item reaches this only when neither list names it, so each new BBoltCfg constant
            // should be added to one group.
            default:
                Log.assert_(cfg);
                break;
        }

        // Only 1 and 2 ever come back from this method; it never returns 0, the user category.
        return 1;
    }

    /**
     * @return The StdCfgType equivalent of the BCompCfg, or null if none equivalent.
     */
    @Nullable
    public static StdCfgType getStdCfgType(@NonNull BCompCfg cfg) {
        // Items that have a StdCfgType twin return it. Listed items with no twin break to the
        // final null without asserting. Values not named at all are asserted on and also give
        // null.
        switch (cfg) {
            case HEIGHT_CM:
                return StdCfgType.HEIGHT_CM;
            case WEIGHT_HG:
                return StdCfgType.WEIGHT_HG;
            case DOB:
                return StdCfgType.DOB;
            case MALE:
            case GENDER:
                // Both the older MALE item and GENDER map to the single GENDER standard type, so
                // the two share one standard value.
                return StdCfgType.GENDER;

            case LOCALE:
                return StdCfgType.LOCALE;
            case BOLT_TIME_ZONE:
                return StdCfgType.TIME_ZONE;
            case TIME_FMT:
                return StdCfgType.TIME_FMT;
            case METRIC_WEIGHT:
                return StdCfgType.METRIC_WEIGHT;
            case METRIC_TEMPERATURE:
                return StdCfgType.METRIC_TEMPERATURE;
            case METRIC_TYRE_PRESSURE:
                return StdCfgType.METRIC_TYRE_PRESSURE;
            case METRIC_SPEED_DISTANCE:
                return StdCfgType.METRIC_SPEED_DISTANCE;
            case METRIC_ELEVATION:
                return StdCfgType.METRIC_ELEVATION;
            case FIRST_DAY_OF_WEEK:
                return StdCfgType.FIRST_DAY_OF_WEEK;
            case TARGET_DAILY_STEPS:
                return StdCfgType.TARGET_DAILY_STEPS;
            case TARGET_DAILY_CALORIES:
                return StdCfgType.TARGET_DAILY_CALORIES;
            case TARGET_WEEKLY_CALORIES:
                return StdCfgType.TARGET_WEEKLY_CALORIES;
            case TARGET_WEEKLY_ACTIVE_TIME:
                return StdCfgType.TARGET_WEEKLY_ACTIVE_TIME;
            case TARGET_WEEKLY_RUN_DISTANCE:
                return StdCfgType.TARGET_WEEKLY_RUN_DISTANCE;
            case TARGET_WEEKLY_BIKE_DISTANCE:
                return StdCfgType.TARGET_WEEKLY_BIKE_DISTANCE;
            case TARGET_WEEKLY_SWIM_DISTANCE:
                return StdCfgType.TARGET_WEEKLY_SWIM_DISTANCE;

            case LIFESTYLE:
                return StdCfgType.LIFESTYLE;

            case PAIRED_ELEMNT_CFG:
            case _247_WEEK_SUMMARY:

            case BOLT_TIME:
            case BOLT_TIME_INFO:

            case CLOUD_USER_ID:
            case CLOUD_ACCESS_TOKEN:
            case CLOUD_SERVER_TYPE:

            case LOCATION:
            case LOCATION_LAT:
            case LOCATION_LON:

            case PHONE_BATTERY:

            case USER_PROFILES_ENABLED:
                // These items are known to have no standard equivalent. getUserCfgTypes keeps them
                // as raw BCompCfg entries because this method returns null for them.
                break;

            case AUTO_UPLOAD_MASK:
                return StdCfgType.AUTO_UPLOAD_MASK;


            case CALIBRATION_RUN:
                return StdCfgType.CALIBRATION_RUN;

            case LIVE_TRACK_ENABLED:
                return StdCfgType.LIVE_TRACK_ENABLED;

            case AUTO_RIVAL_DATA_BROADCAST:
                return StdCfgType.AUTO_RIVAL_DATA_BROADCAST;

            case PWR_ZONE_COUNT:
                return StdCfgType.PWR_ZONE_COUNT;

            case PWR_ZONE_1_CEIL:
                return StdCfgType.PWR_ZONE_1_CEIL;
            case PWR_ZONE_2_CEIL:
                return StdCfgType.PWR_ZONE_2_CEIL;
            case PWR_ZONE_3_CEIL:
                return StdCfgType.PWR_ZONE_3_CEIL;
            case PWR_ZONE_4_CEIL:
                return StdCfgType.PWR_ZONE_4_CEIL;
            case POWER_FTP:
                return StdCfgType.POWER_FTP;
            case HR_MAX:
                return StdCfgType.HR_MAX;
            case HR_ZONE_1_CEIL:
                return StdCfgType.HR_ZONE_1_CEIL;
            case HR_ZONE_2_CEIL:
                return StdCfgType.HR_ZONE_2_CEIL;
            case HR_ZONE_3_CEIL:
                return StdCfgType.HR_ZONE_3_CEIL;
            case HR_ZONE_4_CEIL:
                return StdCfgType.HR_ZONE_4_CEIL;
            case HR_RESTING:
                return StdCfgType.HR_RESTING;
            case HR_BURN_RATE:
                return StdCfgType.HR_BURN_RATE;
            case HR_BURST_RATE:
                return StdCfgType.HR_BURST_RATE;
            case SPD_ZONE_1_CEIL:
                return StdCfgType.SPD_ZONE_1_CEIL;
            case SPD_ZONE_2_CEIL:
                return StdCfgType.SPD_ZONE_2_CEIL;
            case SPD_ZONE_3_CEIL:
                return StdCfgType.SPD_ZONE_3_CEIL;
            case SPD_ZONE_4_CEIL:
                return StdCfgType.SPD_ZONE_4_CEIL;

            case PWR_ZONE_5_CEIL:
                return StdCfgType.PWR_ZONE_5_CEIL;
            case PWR_ZONE_6_CEIL:
                return StdCfgType.PWR_ZONE_6_CEIL;
            case PWR_ZONE_7_CEIL:
                return StdCfgType.PWR_ZONE_7_CEIL;
            case TODAYS_PLAN_WORLD_TOUR:
                return StdCfgType.TODAYS_PLAN_WORLD_TOUR;
            case WAHOO_CLOUD_SUBSCRIPTION_STATUS:
                return StdCfgType.WAHOO_CLOUD_SUBSCRIPTION_STATUS;

            // Only constants not named in any case land here, so a newly added BCompCfg is logged
            // as unhandled until it is placed in a group.
            default:
                Log.assert_(cfg);
                break;
        }

        return null;
    }

    /**
     * @return The StdCfgType if appropriate to be replaced by an equivalent StdCfgMgr item or null if none equivalent.
     */
    @Nullable
    public static StdCfgType getStdCfgType(@NonNull BBoltCfg cfg) {
        // Unlike the BCompCfg overload, unlisted items fall to default and quietly return null
        // with no assert. Null means the item stays a raw BBoltCfg in the app or profile list, and
        // a StdCfgType means the standard entry takes its place.
        switch (cfg) {
            case AUTO_LAP_DIST:
                return StdCfgType.AUTO_LAP_DIST;
            case AUTO_LAP_MODE:
                return StdCfgType.AUTO_LAP_MODE;
            case AUTO_LAP_TIME:
                return StdCfgType.AUTO_LAP_TIME;
            case AUTO_PAUSE_SPEED:
                return StdCfgType.AUTO_PAUSE_SPEED;
            case PLAN_AUTO_LAP_ON_INTERVAL:
                return StdCfgType.PLAN_AUTO_LAP_ON_INTERVAL;
            case PMS_CFG:
                return StdCfgType.PMS_CFG;
            case PROFILE_NAME:
                return StdCfgType.PROFILE_NAME;
            case RACE_RUNNING_CFG:
                return StdCfgType.RACE_RUNNING_CFG;
            case WORK_REST_CFG:
                return StdCfgType.WORK_REST_CFG;
            case WORKOUT_TYPE:
                return StdCfgType.WORKOUT_TYPE;

            case APP_PROFILE:
                return StdCfgType.APP_PROFILE;
            case AUTO_CONTROL_BIKE_LIGHTS_ENABLED:
                return StdCfgType.AUTO_CONTROL_BIKE_LIGHTS_ENABLED;
            case AUTO_UPLOAD_ENABLED:
                return StdCfgType.AUTO_UPLOAD_ENABLED;
            case CUSTOM_ALERTS_ENABLED:
                return StdCfgType.CUSTOM_ALERTS_ENABLED;
            case ENABLED_CLM_TYPES:
                return StdCfgType.ENABLED_CLM_TYPES;
            case LOG_LEVEL:
                return StdCfgType.LOG_LEVEL;
            case WORKOUT_PROFILE_CLOUD_ID:
                return StdCfgType.WORKOUT_PROFILE_CLOUD_ID;

            case GPS_OVERRIDE:
                return StdCfgType.GPS_OVERRIDE;
            case INCLUDE_ZERO_IN_AVG_CADENCE:
                return StdCfgType.INCLUDE_ZERO_IN_AVG_CADENCE;
            case INCLUDE_ZERO_IN_AVG_POWER:
                return StdCfgType.INCLUDE_ZERO_IN_AVG_POWER;

            case PMS_SESSION_INDEX:
                return StdCfgType.PMS_SESSION_INDEX;
            case PROFILE_ID:
                return StdCfgType.PROFILE_ID;
            case PROFILE_ID_NEXT:
                return StdCfgType.PROFILE_ID_NEXT;
            case PROFILE_IDS:
                return StdCfgType.PROFILE_IDS;
            case RADAR_CFG:
                return StdCfgType.RADAR_CFG;
            case RELEASE_CHANNEL:
                return StdCfgType.RELEASE_CHANNEL;

            default:
                return null;
        }
    }

    /**
     * @param cfg Cfg type.
     * @param value Cfg value.
     * @return Loggable description of the value.
     */
    public static String getStr(@NonNull BCompCfg cfg, @Nullable Object value) {
        // Value formatting for companion cfgs is delegated entirely to ToString.compCfg.
        return ToString.compCfg(cfg, value);
    }

    /**
     * @param cfg Cfg type.
     * @param value Cfg value.
     * @return Loggable description of the value; name and email values are masked.
     */
    public static String getStr(@NonNull StdCfgType cfg, @Nullable Object value) {
        // Name and email values go through ToString.sensitive so the logged text does not carry
        // them as given. Every other type is printed with ToString.obj.
        switch (cfg) {
            case FIRST_NAME:
            case LAST_NAME:
            case EMAIL:
                return ToString.sensitive(value);

            default:
                return ToString.obj(value);
        }
    }

    /**
     * @param cfg Cfg type.
     * @param sourceDesc Source description
     * @return Loggable description of the cfg.
     */
    public static String getStr(@NonNull BCompCfg cfg, @Nullable String sourceDesc) {
        // Example: cfg LOCALE with source "sync" gives "[COMPANION LOCALE] from [sync]"; with a
        // null source the text stops after the closing bracket.
        StringBuilder sb = new StringBuilder();
        sb.append("[COMPANION ").append(cfg).append(']');
        if (sourceDesc != null) {
            sb.append(" from [").append(sourceDesc).append(']');
        }
        return sb.toString();
    }

    /**
     * @param proxyTag Proxy tag.
     * @param profileId Profile id. LEAVE THIS AS AN INT!
     * @param cfg Cfg type.
     * @param source Descriptive source.
     * @return Loggable description of the cfg.
     */
    public static String getStr(@Nullable String proxyTag, int profileId, @NonNull BBoltCfg cfg, @Nullable String source) {
        StringBuilder sb = new StringBuilder();

        // Spaces are removed from the proxy tag so the first bracketed token stays one word.
        // Example: tag "My Dev", profileId 3, cfg AUTO_LAP_DIST gives "[MyDev P:3 AUTO_LAP_DIST]".
        // A null tag prints THIS, and profileId equal to MASTER prints APP.
        sb.append("[")
                .append((proxyTag != null) ? proxyTag.replaceAll(" ", "") : "THIS").append(" ")
                .append((profileId != MASTER) ? ("P:" + profileId) : "APP").append(" ")
                .append(cfg)
                .append("]");

        if (source != null) {
            sb.append(" from [")
                    .append(source)
                    .append(']');
        }

        // The category check runs after the source text so that any warning ends the line.
        int stdCfgCategory = StdCfgUtils.getStdCfgCategory(cfg);
        switch (stdCfgCategory) {
            case 1: // APP
            case 0: // USER
                // An app-scoped item logged under a real profile id gets a warning that names its
                // own category. For example, BACKLIGHT with profileId 3 has " wait, this should be
                // " plus the category name appended.
                if (profileId != MASTER) {
                    sb.append(" wait, this should be ").append(CruxBoltCfgCategory.toString(stdCfgCategory));
                }
                break;
            case 2: // PROFILE
                // The opposite case: a profile item such as WORKOUT_TYPE logged with MASTER gets
                // the warning, while any real profile id passes silently.
                if (profileId == MASTER) {
                    sb.append(" wait, this should be ").append(CruxBoltCfgCategory.toString(stdCfgCategory));
                }
                break;
        }

        return sb.toString();
    }

    /**
     * @param proxyTag Proxy tag.
     * @param sensorId Target sensor.
     * @param cfgType Value.
     * @param source Descriptive source.
     * @return Loggable description of the cfg.
     */
    public static String getStr(@Nullable String proxyTag, @NonNull CruxBoltSensorId sensorId, @NonNull StdSensorCfgType cfgType, @Nullable String source) {
        StringBuilder sb = new StringBuilder();
        // A null tag prints NO-PROXY here, whereas the int sensor-id overloads print THIS. The
        // sensor id is printed with its own toString after "S:".
        sb.append("[")
                .append((proxyTag != null) ? proxyTag.replaceAll(" ", "") : "NO-PROXY").append(" ")
                .append("S:").append(sensorId).append(" ")
                .append(cfgType)
                .append("]");
        if (source != null) {
            sb.append(" from [").append(source).append(']');
        }
        return sb.toString();
    }

    /**
     * @param proxyTag Proxy tag.
     * @param profileId Profile id. LEAVE THIS AS AN INT!
     * @param cfgType Cfg type.
     * @param source Descriptive source.
     * @return Loggable description of the cfg.
     */
    public static String getStr(@Nullable String proxyTag, int profileId, @NonNull StdCfgType cfgType, @Nullable String source) {
        StringBuilder sb = new StringBuilder();
        // The category comes from the StdCfgType itself rather than from getStdCfgCategory, so
        // here 0 (user) is a real case.
        int stdCfgCategory = cfgType.getCategory();
        switch (stdCfgCategory) {
            case 0: // USER
                // User cfgs are global, so proxy and profile are left out. Example: "[USER
                // HEIGHT_CM]".
                sb.append("[USER ").append(cfgType).append("]");
                break;

            case 1: // APP
            case 2: // PROFILE
                // Same layout as the BBoltCfg overload. A category outside 0 to 2 matches no case
                // and leaves the builder empty before any source text.
                sb.append("[")
                        .append((proxyTag != null) ? proxyTag.replaceAll(" ", "") : "THIS").append(" ")
                        .append((profileId != MASTER) ? ("P:" + profileId) : "APP").append(" ")
                        .append(cfgType)
                        .append("]");
                break;
        }
        if (source != null) {
            sb.append(" from [").append(source).append(']');
        }

        // For user cfgs this warns whenever profileId is not MASTER, even though the tag above
        // printed no profile.
        switch (stdCfgCategory) {
            case 1: // APP
            case 0: // USER
                if (profileId != MASTER) {
                    sb.append(" wait, this should be ").append(CruxBoltCfgCategory.toString(stdCfgCategory));
                }
                break;
            case 2: // PROFILE
                if (profileId == MASTER) {
                    sb.append(" wait, this should be ").append(CruxBoltCfgCategory.toString(stdCfgCategory));
                }
                break;
        }

        return sb.toString();
    }

    /**
     * @param proxyTag Proxy tag.
     * @param sensorId Target sensor.
     * @param cfgType Value.
     * @param source Descriptive source.
     * @return Loggable description of the cfg.
     */
    public static String getStr(@Nullable String proxyTag, int sensorId, @NonNull StdSensorCfgType cfgType, @Nullable String source) {
        // The sensor id goes out as a plain number after "S:", e.g. "[THIS S:4 SOME_TYPE] from
        // [ui]" for a null tag, id 4 and source "ui".
        StringBuilder sb = new StringBuilder();
        sb.append("[")
                .append((proxyTag != null) ? proxyTag.replaceAll(" ", "") : "THIS").append(" ")
                .append("S:").append(sensorId).append(" ")
                .append(cfgType).append("]");
        if (source != null) {
            sb.append(" from [").append(source).append(']');
        }
        return sb.toString();
    }

    /**
     * @param proxyTag Proxy tag.
     * @param sensorId Target sensor.
     * @param cfgType Value.
     * @param source Descriptive source.
     * @return Loggable description of the cfg.
     */
    public static String getStr(@Nullable String proxyTag, int sensorId, @NonNull BSensorCfg cfgType, @Nullable String source) {
        // Identical layout to the StdSensorCfgType overload, so logs for raw and standard sensor
        // cfgs line up.
        StringBuilder sb = new StringBuilder();
        sb.append("[")
                .append((proxyTag != null) ? proxyTag.replaceAll(" ", "") : "THIS").append(" ")
                .append("S:").append(sensorId).append(" ")
                .append(cfgType).append("]");
        if (source != null) {
            sb.append(" from [").append(source).append(']');
        }
        return sb.toString();
    }

    /**
     * @return The list of cfg types that will be found in the User cfg folder.
     */
    public static List<Object> getUserCfgTypes() {
        // The list mixes two enum types, which is why it is List<Object>. Standard user-category
        // types come first, in StdCfgType.VALUES order.
        List<Object> list = new ArrayList<>();
        for (StdCfgType stdCfgType : StdCfgType.VALUES) {
            if (stdCfgType.getCategory() == 0) {
                list.add(stdCfgType);
            }
        }
        // A companion item is added only when getStdCfgType returns null, so items with a standard
        // twin (e.g. MALE and GENDER, both covered by GENDER) appear once, as the standard type.
        // Calling the mapper on every constant also means any constant it does not list hits its
        // Log.assert_ here.
        for (BCompCfg bCompCfg : BCompCfg.VALUES) {
            if (StdCfgUtils.getStdCfgType(bCompCfg) == null) {
                list.add(bCompCfg);
            }
        }
        return list;
    }

    /**
     * @return The list of cfg types that will be found in the app cfg folder.
     */
    public static List<Object> getAppCfgTypes() {
        List<Object> list = new ArrayList<>();
        for (StdCfgType stdCfgType : StdCfgType.VALUES) {
            if (stdCfgType.getCategory() == 1) {
                list.add(stdCfgType);
            }
        }
        // The filter uses the enum's own getCategory, not getStdCfgCategory, then drops items that
        // have a standard replacement. Example: AUTO_UPLOAD_ENABLED maps to a StdCfgType, so only
        // that standard entry can appear.
        for (BBoltCfg bBoltCfg : BBoltCfg.VALUES) {
            if (bBoltCfg.getCategory() == 1 && StdCfgUtils.getStdCfgType(bBoltCfg) == null) {
                list.add(bBoltCfg);
            }
        }
        return list;
    }

    /**
     * @return The list of cfg types that will be found in the profile cfg folder.
     */
    public static List<Object> getProfileCfgTypes() {
        List<Object> list = new ArrayList<>();
        for (StdCfgType stdCfgType : StdCfgType.VALUES) {
            if (stdCfgType.getCategory() == 2) {
                list.add(stdCfgType);
            }
        }
        // Same filtering as the app list with category 2. Items such as AUTO_LAP_DIST are
        // represented only by their StdCfgType entry.
        for (BBoltCfg bBoltCfg : BBoltCfg.VALUES) {
            if (bBoltCfg.getCategory() == 2 && StdCfgUtils.getStdCfgType(bBoltCfg) == null) {
                list.add(bBoltCfg);
            }
        }
        return list;
    }

    /**
     * @return The list of cfg types that will be found in the sensor cfg folder.
     */
    public static List<Object> getSensorCfgTypes() {
        // Duplicates are found by enum name because the two sensor enums share no mapping method.
        // A BSensorCfg whose toString equals a StdSensorCfgType's is skipped.
        Set<String> existing = new HashSet<>();

        List<Object> list = new ArrayList<>();
        for (StdSensorCfgType stdSensorCfgType : StdSensorCfgType.VALUES) {
            list.add(stdSensorCfgType);
            existing.add(stdSensorCfgType.toString());
        }
        for (BSensorCfg bSensorCfg : BSensorCfg.VALUES) {
            // Every standard sensor type was added unconditionally above, so only raw sensor cfgs
            // without a same-named standard type are added.
            if (!existing.contains(bSensorCfg.toString())) {
                list.add(bSensorCfg);
            }
        }
        return list;
    }

    /**
     * @param cfgObj Cfg type of any supported kind.
     * @param profileId Profile id, or sensor id for sensor cfg types.
     * @return The current value, or "" for an unsupported cfg type.
     */
    public static Object getValue(Object cfgObj, int profileId) {
        // Dispatch is by runtime type, so entries from any getXCfgTypes list can be passed
        // straight back in. The same int serves as profile id or sensor id depending on the type,
        // and BCompCfg ignores it.
        StdCfgManager stdCfgManager = StdCfgManager.get();
        if (cfgObj instanceof StdCfgType) {
            return stdCfgManager.getValue(null, profileId, (StdCfgType) cfgObj);
        } else if (cfgObj instanceof BCompCfg) {
            return stdCfgManager.getValue((BCompCfg) cfgObj);
        } else if (cfgObj instanceof BBoltCfg) {
            return stdCfgManager.getValue(null, profileId, (BBoltCfg) cfgObj);
        } else if (cfgObj instanceof StdSensorCfgType) {
            return stdCfgManager.getValue(null, profileId, (StdSensorCfgType) cfgObj);
        } else if (cfgObj instanceof BSensorCfg) {
            return stdCfgManager.getValue(null, profileId, (BSensorCfg) cfgObj);
        }
        // A null cfgObj matches no instanceof test and also ends here with an empty string rather
        // than null.
        return "";
    }

    /**
     * @param cfgObj Cfg type of any supported kind.
     * @param profileId Profile id, or sensor id for sensor cfg types.
     * @param value New value.
     */
    public static void setValue(Object cfgObj, int profileId, Object value) {
        // Mirrors getValue's dispatch. The trailing null arguments are passed unchanged to each
        // StdCfgManager setter.
        StdCfgManager stdCfgManager = StdCfgManager.get();
        if (cfgObj instanceof StdCfgType) {
            stdCfgManager.setValue(null, profileId, (StdCfgType) cfgObj, value, null, null);
        } else if (cfgObj instanceof BCompCfg) {
            stdCfgManager.setValue((BCompCfg) cfgObj, value, null, null);
        } else if (cfgObj instanceof BBoltCfg) {
            stdCfgManager.setValue(null, profileId, (BBoltCfg) cfgObj, value, null);
        } else if (cfgObj instanceof StdSensorCfgType) {
            stdCfgManager.setValue(null, profileId, (StdSensorCfgType) cfgObj, value, null);
        } else if (cfgObj instanceof BSensorCfg) {
            // A null or unsupported cfgObj matches nothing, so the call does nothing and reports
            // no error.
            stdCfgManager.setValue(null, profileId, (BSensorCfg) cfgObj, value, null);
        }
    }

    /**
     * @param cfgObj Cfg type the value belongs to.
     * @param value Cfg value.
     * @return Human readable form of the value.
     */
    public static String toNiceString(Object cfgObj, Object value) {

        // Checks run in order, and the first matching value type wins. A value whose type matches
        // none of them yields an empty string at the end.
        if (value == null) {
            return "null";
        }

        if (value instanceof String) {
            return value.toString();
        }

        if (value instanceof Enum) {
            return value.toString();
        }

        if (value instanceof Boolean) {
            return ToString.checkMark((Boolean) value);
        }

        // For Integer values, cfg-specific decoders are tried before the generic unset check;
        // comparisons are by identity against single enum constants.
        if (value instanceof Integer) {
            int niceInt = (int) value;

            // WORKOUT_TYPE is decoded the same way whether it arrives as the standard or the
            // device item. LED_MODE below is matched only as a BBoltCfg.
            if (cfgObj == StdCfgType.WORKOUT_TYPE || cfgObj == BBoltCfg.WORKOUT_TYPE) {
                return CruxWorkoutType.toString(niceInt);
            }

            if (cfgObj == BBoltCfg.LED_MODE) {
                return CruxBoltLedMode.toString(niceInt);
            }

            if (cfgObj == StdCfgType.CRUX_BOLT_TYPE) {
                return CruxBoltType.toString(niceInt);
            }

            if (cfgObj == StdCfgType.AUTO_LAP_MODE) {
                return CruxAutoLapMode.toString(niceInt);
            }

            if (cfgObj == StdCfgType.LOG_LEVEL) {
                return ToString.logLevel(niceInt);
            }
            if (cfgObj == StdCfgType.APP_PROFILE) {
                return CruxAppProfileType.toString(niceInt);
            }

            // Unset markers
            if (niceInt == 255 ||
                    niceInt == 65535) {
                // Reached only when no decoder above matched, so a WORKOUT_TYPE value of 255 goes
                // to CruxWorkoutType.toString and is not shown as "?". Any other Integer equal to
                // 255 or 65535 shows as "?".
                return "?";
            }

            return value.toString();
        }

        if (value instanceof Long) {
            // Long values have no per-cfg decoding. 255, 65535 and 0xffffffffL show as "?", and
            // any other value, including 0, is printed as a number.
            long niceLong = ((Long) value).longValue();
            // Unset markers
            if (niceLong == 255 ||
                    niceLong == 65535 ||
                    niceLong == 0xffffffffL) {
                return "?";
            }

            return value.toString();
        }

        if (value instanceof Float) {
            float niceFloat = ((Float) value).floatValue();

            // AUTO_PAUSE_SPEED is shown as on or off. Example: 0f gives checkMark(false) and 2.5f
            // gives checkMark(true); other floats print through toString.
            if (cfgObj == StdCfgType.AUTO_PAUSE_SPEED) {
                return ToString.checkMark(niceFloat > 0f);
            }

            return value.toString();
        }

        if (value instanceof TimeInstant) {
            TimeInstant timeInstant = (TimeInstant) value;

            // An instant of 0 ms shows as "?"; other instants show only the date, as
            // year/month/day.
            if (timeInstant.asMs() == 0L) {
                return "?";
            }

            return timeInstant.format("yyyy/MM/dd");
        }

        if (value instanceof TimePeriod) {
            TimePeriod timePeriod = (TimePeriod) value;
            // The unit suffix "min" is appended after the formatted period.
            return timePeriod.format("[MM]") + "min";
        }

        if (value instanceof Locale) {
            Locale locale = (Locale) value;
            // getDisplayName uses the JVM default display locale, so the same Locale can render
            // differently on devices set to different languages.
            return locale.getDisplayName();
        }

        if (value instanceof BBoltTimeInfo) {
            BBoltTimeInfo boltTimeInfo = (BBoltTimeInfo) value;
            // Time and zone are joined with a single space, the time given as 24-hour HH:mm.
            return boltTimeInfo.getTime().format("HH:mm") + " " + ToString.timeZone(boltTimeInfo.getTimeZone());
        }

        if (value instanceof TimeZone) {
            return ToString.timeZone((TimeZone) value);
        }

        if (value instanceof byte[]) {
            // Byte arrays are not expanded; any length, including empty, shows as "[]".
            return "[]";
        }

        return "";
    }


    /**
     * @param cfgObj Cfg type.
     * @return Shortened human readable name of the cfg type.
     */
    public static String toNiceString(Object cfgObj) {
        // Replacements run in order, each on the result of the one before. Underscores become
        // spaces first, so every later pattern is written with spaces. Longer patterns come before
        // the shorter ones they contain: BOLTAPP before BOLT, CRUX BOLT TYPE before BOLT, ENABLED
        // before ENABLE, LIVE TRACKING before LIVE TRACK. Swapping any pair leaves fragments such
        // as ELEMNTAPP or a stray D. Example: AUTO_UPLOAD_ENABLED becomes "AUTO UPLOAD ENABLED",
        // then "AUTO UPLOAD ", then "AUTO UPLOAD" after trim. LIVE_TRACKING goes through "LIVE
        // TRACK" to "LT". cfgObj must be non-null.
        return cfgObj.toString()
                .replace('_', ' ')
                .replace("CENTRIC", "CFG")
                .replace("CRUX BOLT TYPE", "ELEMNT TYPE")
                .replace("INCLUDE", "INC")
                .replace("POWER", "PWR")
                .replace("CADENCE", "CAD")
                .replace("SPEED", "SPD")
                .replace("PREFERRED", "PREF")
                .replace("TRAINER CONTROL", "TRAINER")
                .replace("BOLTAPP", "ELEMNT")
                .replace("BOLT", "ELEMNT")
                .replace("BATTERY", "BATT")
                .replace("PERCENT", "%")
                .replace("HEARTRATE", "HR")
                .replace("DISTANCE", "DIST")
                .replace("TEMPERATURE", "TEMP")
                .replace("LIVE TRACKING", "LIVE TRACK")
                .replace("LIVE TRACK", "LT")
                .replace("ENABLED", "")
                .replace("ENABLE", "")
                .replace("CLOUD ID", "CLID")
                .replace("WAHOO CLOUD", "CLOUD")
                .replace("WAHOOCLOUD", "CLOUD")
                .replace("SERIAL NUMBER", "SN")
                .replace("ALLOWED", "")
                .replace("PERMITTED", "")
                .replace("SCHEDULED", "SCHED")
                .replace("CHANNEL", "CHAN")
                .replace("INDEX", "IDX")
                .replace("  ", " ")
                .trim()
                ;
    }

    /**
     * Decodes a climb cfg payload into a fresh wrapper. An empty array returns the blank wrapper
     * without decoding. Otherwise the bytes are decoded through a temporary CruxDecoder that is
     * destroyed before returning. A failed decode is only logged, and the wrapper is returned
     * either way, so callers get a non-null object but cannot tell success from this return value.
     */
    @NonNull
    public static CruxBoltClimbCfg decodeCruxBoltClimbCfg(@NonNull byte[] climbCfgBytes) {
        CruxBoltClimbCfg classCfg = CruxBoltClimbCfg.createWrapper();

        if (climbCfgBytes.length == 0) {
            // Zero length is ok
            return classCfg;
        }

        // The decoder is built with the array's full length, so the whole array is taken as one
        // encoded climb cfg.
        final CruxDecoder cruxDecoder = CruxDecoder.createWrapperFromClonedBuffer(climbCfgBytes, climbCfgBytes.length);
        final boolean climbCfgOK = classCfg.decode(cruxDecoder.getBorrowedInstance());
        // Failure is logged without throwing, so whatever the wrapper holds after the failed
        // decode is still returned.
        if (!climbCfgOK) {
            Log.e(TAG, "decodeCruxBoltClimbCfg decode FAILED");
        }
        // Destroyed after decode has finished with the borrowed instance and before the wrapper is
        // handed back; the wrapper itself is not destroyed here.
        cruxDecoder.destroy();

        return classCfg;
    }

    /**
     * Same flow as decodeCruxBoltClimbCfg for the connection info payload. An empty array gives a
     * blank wrapper, and a failed decode is logged but still returns the wrapper.
     */
    @NonNull
    public static CruxBoltConnectionInfo decodeCruxBoltConnectionInfo(@NonNull byte[] connectionInfoBytes) {
        CruxBoltConnectionInfo classCfg = CruxBoltConnectionInfo.createWrapper();

        if (connectionInfoBytes.length == 0) {
            // Zero length is ok
            return classCfg;
        }

        // The temporary decoder covers the whole array and is destroyed below once decode has
        // returned.
        final CruxDecoder cruxDecoder = CruxDecoder.createWrapperFromClonedBuffer(connectionInfoBytes, connectionInfoBytes.length);
        final boolean connectionInfoOK = classCfg.decode(cruxDecoder.getBorrowedInstance());
        if (!connectionInfoOK) {
            Log.e(TAG, "decodeCruxBoltConnectionInfo decode FAILED");
        }
        cruxDecoder.destroy();

        return classCfg;
    }

}
