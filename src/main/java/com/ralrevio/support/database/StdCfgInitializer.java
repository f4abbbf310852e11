/*
 * Writes the factory default for one configuration entry into a Prefs store, one entry per call.
 * Each of the four entry points switches on an enum value, stores a single value of the matching
 * type under the given or derived key, and returns. An enum value with no case leaves the store
 * untouched. Several defaults are not constants: they depend on the profile's workout type, the
 * debug build flag, the device's time format, the user locale, known GPS sensors, or values
 * returned by StdCfgUser, so they come out right only when those inputs are ready before the call.
 */
package com.ralrevio.support.database;

import android.text.format.DateFormat;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.crux.codecs.bolt.CruxBoltRaceRunCfg;
import com.ralrevio.crux.track.CruxCfgDefaults;
import com.ralrevio.crux.track.CruxWorkoutTypeUtils;
import com.ralrevio.crux.workout.CruxWorkoutWorkRestCfg;
import com.ralrevio.cruxjni.crux.codecs.CruxEncoder;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltRadarCfg;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltSyncStatus;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdsensors.StdSensorQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static methods and needs no instance; all state lives in the Prefs object each caller
 * passes in.
 */
public class StdCfgInitializer {

    /**
     * Log tag, used by the profile-ID migration message in initStdCfgType.
     */
    private static final String TAG = "StdCfgInitializer";

    /**
     * Tries one switch per stored value type (boolean, string, int, long, byte array). Each case
     * writes and returns at once, so an entry is written at most once and the later switches never
     * see it. A value listed in none of them writes nothing. profileCode and profileId are used
     * only by ENABLE_OPTICAL_HR. A null cfg fails in the first switch with a NullPointerException,
     * as any Java switch on an enum does.
     */
    public static void initBBoltCfg(Prefs prefs, String profileCode, Integer profileId, BoltCfg.BBoltCfg cfg, String key) {
        //
        // Boolean
        //
        switch (cfg) {
            case FLASH_NOTIF_EVENTS:
            case FLASH_WORKOUT_EVENTS:
            case FLASH_ROUTE_EVENTS:
            case BUZZ_ROUTE_EVENTS:
            case BUZZ_NOTIF_EVENTS:
            case BUZZ_WORKOUT_EVENTS:
            case BUZZ_PLAN_EVENTS:
            case FOLLOW_WITH_HEADING:
            case AUTO_REROUTE:
            case SEGMENTS_ENABLED:
            case SEGMENTS_AUTO_PAGE_CHANGE:
            case SEGMENTS_NOTIF_ON_OTHER_PAGES:
            case SEGMENTS_COMMANDEER_LEDS:
            case KICKR_MODE_OVERRIDE_ALLOWED:
            case PLANS_NOTIF_ON_OTHER_PAGES:
            case PLANS_COMMANDEER_LEDS:
            case GPS_POS_ASSIST_VALID:
            case GPS_POS_ASSIST_DATA_REQ:
            case CUSTOM_ALERTS_ENABLED:
            case ACTIVITY_FEEDBACK_ENABLED:
            case AUTO_SET_ENABLED:
            case CUSTOM_ALERTS_DURING_PLAN:
            case LAUNCH_READY_TO_RIDE:
            case AUTO_CONTROL_BIKE_LIGHTS_ENABLED:
                prefs.putBoolean(key, true);
                return;
            case BOLTAPP_WSM_MULTISPORT_ENABLED:
            case WORK_REST_AUTO_LAP_ON_INTERVAL:
            case MUTE:
            case AUTO_UPDATE:
            case SEGMENTS_MUTED:
            case BUZZ_MARIO:
            case ALERT_PHONE_CALL:
            case ALERT_PHONE_EMAIL:
            case ALERT_PHONE_MSG:
            case DISPLAY_CFG_HIDE_TITLES:
            case MAP_UPGRADE_REQUIRED:
            case SUPERSAPIENS_ALLOWED:
            case SEGMENTS_DURING_PLAN:
                prefs.putBoolean(key, false);
                return;
            case ENABLE_OPTICAL_HR:
                // The optical HR default is not fixed: it comes from the workout type that
                // StdCfgProfile finds for this profile code and ID.
                int workoutType = StdCfgProfile.getWorkoutType(profileCode, profileId);
                prefs.putBoolean(key, CruxCfgDefaults.getOpticalHrEnabled(workoutType));
                return;
        }

        //
        // String
        //
        switch (cfg) {
            case SERIAL_NUMBER:
            case BOLTAPP_VERSION:
                prefs.putString(key, "");
                return;
        }

        //
        // Integer
        //
        switch (cfg) {
            case BACKLIGHT_DURATION_SEC:
                prefs.putInt(key, 5);
                return;
            case BACKLIGHT_BRIGHTNESS_PERCENT:
            case UPGRADE_DOWNLOAD_PERCENT:
                // Both entries get 0xFF (255), which is above the 0 to 100 span the names suggest.
                prefs.putInt(key, 0xFF);
                return;
            case AUTO_SHUTDOWN_DURATION:
                // Debug builds store 60 and release builds store 15, so tests on a debug build see
                // a different default than users do.
                if (AppEnv.isDebug(prefs.getContext())) {
                    prefs.putInt(key, 60);
                } else {
                    prefs.putInt(key, 15);
                }
                return;
            case SCHEDULED_DND_START_TIME_MIN:
                // 22 * 60 = 1320 and, below, 7 * 60 = 420: the hours 22 and 7 expressed in
                // minutes.
                prefs.putInt(key, 22 * 60);
                return;
            case SCHEDULED_DND_END_TIME_MIN:
                prefs.putInt(key, 7 * 60);
                return;
            case BUTTON_SQUEEZE_CONFIG:
            case BOLT_BATTERY_STATUS:
            case THEME_COLOR:
            case UPGRADE_STATE_ROM:
            case UPGRADE_STATE:
            case FIRST_RUN_STATE:
            case RUNNING_MODE:
            case LED_MODE_OVERRIDE:
            case LED_MODE:
                prefs.putInt(key, 0);
                return;
            case SUPERSAPIENS_STATE:
                prefs.putInt(key, 0xFF);
                return;
            case BACKLIGHT:
                // The backlight, mask and page defaults below come from StdCfgDefaults constants
                // rather than literals, so changing them there changes every new install.
                prefs.putInt(key, StdCfgDefaults.DEFAULT_BACKLIGHT_CFG);
                return;
            case BOLT_BATTERY:
                prefs.putInt(key, 50);
                return;
            case VOLUME:
                prefs.putInt(key, 100);
                return;
            case ZOOM_MIN_LEVEL:
            case USER_OUTDOOR_MODE:
                prefs.putInt(key, 1);
                return;
            case WORKOUT_PAGE_COLOR_MODE:
                prefs.putInt(key, 2);
                return;
            case POOL_LENGTH_CM:
                prefs.putInt(key, 2500);
                return;
            case WIFI_NW_COUNT:
            case TRACK_LENGTH:
            case RACE_LENGTH:
            case BODY_POSITION:
                prefs.putInt(key, 0);
                return;
        }

        //
        // Long
        //
        switch (cfg) {
            case DND_END_TIME:
            case DND_INTERVAL:
            case LAST_INTERACTION_TIME_SEC:
                prefs.putLong(key, 0);
                return;
        }

        //
        // ByteArray
        //
        switch (cfg) {
            case ALERTS_MASK:
                prefs.putByteArray(key, StdCfgDefaults.DEFAULT_SOUNDS_MASK);
                return;
            case DND_MASK:
                prefs.putByteArray(key, StdCfgDefaults.DEFAULT_DND_MASK);
                return;
            case _247_MASK:
                prefs.putByteArray(key, StdCfgDefaults.DEFAULT_247_MASK);
                return;
            case SYNC_REQ_MASK:
                prefs.putByteArray(key, StdCfgDefaults.DEFAULT_SYNC_REQ_MASK);
                return;
            case LEDS_MASK:
                prefs.putByteArray(key, StdCfgDefaults.DEFAULT_LEDS_MASK);
                return;
            case VIBRATIONS_MASK:
                prefs.putByteArray(key, StdCfgDefaults.DEFAULT_VIBRATIONS_MASK);
                return;
            case PAGE_DEFN:
                prefs.putByteArray(key, StdCfgDefaults.DEFAULT_PAGE_DEFN_BYTES);
                return;
            case RACE_RUNNING_CFG:
                prefs.putByteArray(key, StdCfgDefaults.DEFAULT_RACE_RUNNING_CFG);
                return;
            case WORK_REST_CFG:
                prefs.putByteArray(key, StdCfgDefaults.DEFAULT_WORK_REST_CFG);
                return;
            case ROUTE_SYNC_STATUS:
            case PLAN_SYNC_STATUS:
                // The sync status is built as a CRUX wrapper with both the HTTP and BTLE states
                // set to 1, then encoded to bytes so it can be stored like the other byte-array
                // entries. ROUTE_SYNC_STATUS and PLAN_SYNC_STATUS get identical bytes.
                CruxBoltSyncStatus syncStatus = CruxBoltSyncStatus.createWrapper();
                syncStatus.setHttpSyncState(1);
                syncStatus.setBtleSyncState(1);

                // The encoder buffer is sized one byte beyond the encoded length. getData() is
                // called before destroy() releases the encoder. A null result is stored as an
                // empty array, so this key always exists after the call.
                CruxEncoder encoder = CruxEncoder.createWrapper(1 + syncStatus.getEncodeLen(true), null);
                syncStatus.encode(encoder.getBorrowedInstance());
                byte[] bytes = encoder.getData();
                encoder.destroy();
                prefs.putByteArray(key, bytes != null ? bytes : new byte[0]);
                return;
        }
    }

    /**
     * Writes defaults for the BCompCfg entries. Unlike initBBoltCfg, no value depends on a
     * profile. A value with no case writes nothing.
     */
    public static void initBCompCfg(Prefs prefs, BoltCfg.BCompCfg cfg, String key) {
        switch (cfg) {
            case CLOUD_ACCESS_TOKEN:
                prefs.putString(key, "");
                return;
            case CLOUD_SERVER_TYPE:
                prefs.putInt(key, 0xFF);
                return;
            case CLOUD_USER_ID:
                prefs.putLong(key, 0);
                return;
            case USER_PROFILES_ENABLED:
                prefs.putBoolean(key, StdCfgDefaults.DEFAULT_USER_PROFILES_ENABLED);
                return;
            case PHONE_BATTERY:
                prefs.putInt(key, 50);
                return;
            case LOCATION_LAT:
            case LOCATION_LON:
                // Latitude and longitude both start at Float.MAX_VALUE, a number no real
                // coordinate can take, since latitude stays within ±90.
                prefs.putFloat(key, Float.MAX_VALUE);
                return;
        }
    }

    /**
     * Defaults for one per-sensor entry, under a key the caller has already built. The method is
     * package-private, so only code in this package calls it.
     */
    static void initStdSensorCfgType(Prefs prefs, StdSensorCfgType type, String key) {
        switch (type) {
            case LAST_CONNECTED_DATE:
            case DISPLAY_NAME:
                prefs.putString(key, "");
                return;

            case HAS_CLIMB:
            case HAS_DIRCON:
                prefs.putBoolean(key, false);
                return;
            case WHEEL_CIRC_AUTO_CAL:
                prefs.putBoolean(key, StdCfgDefaults.DEFAULT_SENSOR_WHEEL_CIRC_AUTO_CAL);
                return;

            case CHARGE_COUNT:
                // CHARGE_COUNT and GOPRO_MODEL_TYPE both get 0xFFFF (65535), and SENSOR_LOCATION
                // gets 0xFF. None of these is 0.
                prefs.putInt(key, 0xFFFF);
                return;
            case WHEEL_CIRC_MM:
            case CTF_OFFSET_HZ:
                prefs.putInt(key, 0);
                return;

            case GOPRO_MODEL_TYPE:
                prefs.putInt(key, 0xFFFF);
                return;
            case LAST_LIGHT_MODE:
                prefs.putInt(key, 5);
                return;
            case CLOUD_DEVICE_ID:
                prefs.putInt(key, -1);
                return;
            case SENSOR_LOCATION:
                prefs.putInt(key, 0xFF);
                return;

            case CRANK_LENGTH_M:
            case CTF_SLOPE_NM_HZ:
                prefs.putFloat(key, 0);
                return;

            case ENABLED_CLM_TYPES:
                // A fresh empty list is built on every call, so no two calls hand Prefs the same
                // list object.
                prefs.putIntegerList(key, new ArrayList<Integer>());
                return;

            case ODOMETER_M:
                // The long literal keeps the all-ones 32-bit value positive (4294967295). As an
                // int, 0xFFFFFFFF would be -1.
                prefs.putLong(key, 0xFFFFFFFFL);
                return;
        }
    }

    /**
     * Unlike the other entry points, this one builds its own key with StdCfgPrefs.getKey(type,
     * profileId), so each profile ID gets its own copy of every entry. profileCode is used only
     * with profileId, to look up the workout type and auto-pause defaults.
     */
    static void initStdCfgType(Prefs prefs, String profileCode, int profileId, StdCfgType type) {
        String key = StdCfgPrefs.getKey(type, profileId);

        switch (type) {
            case TIME_FMT:
                // android.text.format.DateFormat returns the device's time format, which follows
                // its locale and 12/24-hour setting. Its localized pattern is stored, so the
                // default depends on the device at the moment of the call. The cast assumes the
                // returned format is a SimpleDateFormat.
                SimpleDateFormat timeFmt = (SimpleDateFormat) DateFormat.getTimeFormat(prefs.getContext());
                String defTimeFmt = timeFmt.toLocalizedPattern();
                prefs.putString(key, defTimeFmt);
                return;

            case LOCALE:
                prefs.putString(key, StdCfgDefaults.DEFAULT_LANGUAGE.getLanguage());
                return;
            case RELEASE_CHANNEL:
            case AVATAR_PATH:
            case EMAIL:
            case LAST_NAME:
            case FIRST_NAME:
                prefs.putString(key, "");
                return;

            case APP_PROFILE:
                String migrationCfgFile = "cfg_StdCfgManager_DefaultAlpha";
                // Stores 2 when the named config file exists on storage and 0 otherwise, so the
                // starting profile depends on files already on the device.
                prefs.putInt(key, StdFileManager.isSdCfgFileExists(migrationCfgFile) ? 2 : 0);
                return;
            case WAHOO_CLOUD_SUBSCRIPTION_STATUS:
                prefs.putInt(key, 0xFF);
                return;

            case INCLUDE_ZERO_IN_AVG_CADENCE:
            case TODAYS_PLAN_WORLD_TOUR:
            case LIVE_TRACK_SHOW_ON_MAP:
            case LIVE_TRACK_ENABLED:
            case AUTO_RIVAL_DATA_BROADCAST:
            case AUTO_POST_LT_URL_TO_FACEBOOK:
            case AUTO_POST_LT_URL_TO_TWITTER:
                prefs.putBoolean(key, false);
                return;
            case PLAN_AUTO_LAP_ON_INTERVAL:
            case INCLUDE_ZERO_IN_AVG_POWER:
                prefs.putBoolean(key, true);
                return;
            case CUSTOM_ALERTS_ENABLED:
                prefs.putBoolean(key, true);
                return;
            case AUTO_CONTROL_BIKE_LIGHTS_ENABLED:
                prefs.putBoolean(key, true);
                return;
            case AUTO_UPLOAD_MASK:
                prefs.putByteArray(key, StdCfgDefaults.DEFAULT_AUTO_UPLOAD_MASK);
                return;
            case POWER_FTP:
                prefs.putInt(key, 200);
                return;
            case HEIGHT_CM:
                prefs.putInt(key, 180);
                return;
            case WEIGHT_HG:
                prefs.putInt(key, 750);
                return;
            case AUTO_UPLOAD_ENABLED:
                // The reverse of WAHOOCLOUD_STAGING_PERMITTED below: debug builds get false here
                // and true there.
                if (AppEnv.isDebug(prefs.getContext())) {
                    prefs.putBoolean(key, false);
                } else {
                    prefs.putBoolean(key, true);
                }
                return;

            case METRIC_SPEED_DISTANCE:
            case METRIC_ELEVATION:
            case METRIC_TEMPERATURE:
            case METRIC_WEIGHT:
            case METRIC_TYRE_PRESSURE:
                prefs.putBoolean(key, StdCfgDefaults.DEFAULT_METRIC);
                return;
            case FEATURE_ENABLE_VIRTUAL_SPEED:
                // The mode comes from a constant. Modes 0 and 2 map to false, and 1 and 3 map to
                // true. Any other value matches no inner case, so nothing is written and the key
                // stays unset.
                int mode = StdCfgDefaults.DEFAULT_FEATURE_ENABLE_VIRTUAL_SPEED;
                switch (mode) {
                    case 0:
                    case 2:
                        prefs.putBoolean(key, false);
                        break;
                    case 1:
                    case 3:
                        prefs.putBoolean(key, true);
                        break;
                }
                return;

            case WAHOOCLOUD_STAGING_PERMITTED:
                if (AppEnv.isDebug(prefs.getContext())) {
                    prefs.putBoolean(key, true);
                } else {
                    prefs.putBoolean(key, false);
                }
                return;
            case CRUX_BOLT_TYPE:
                prefs.putInt(key, 0xFF);
                return;
            case RADAR_CFG:
                CruxBoltRadarCfg radarCfg = CruxBoltRadarCfg.createWrapper();
                // The radar defaults are chosen from the country of StdCfgUser's locale, so two
                // users with different locales get different bytes.
                radarCfg.setDefaults(StdCfgUser.getUserLocale().getCountry());

                // The encoding follows the same steps as the sync status above: the buffer is one
                // byte over the encoded length, and the bytes are read before destroy(). Here,
                // though, a null or empty result writes nothing, and the key stays unset.
                CruxEncoder encoder = CruxEncoder.createWrapper(1 + radarCfg.getEncodeLen(), null);
                radarCfg.encode(encoder.getBorrowedInstance());
                byte[] bytes = encoder.getData();
                encoder.destroy();

                if ((bytes != null) && (bytes.length > 0)) {
                    prefs.putByteArray(key, bytes);
                }
                return;

            case ENABLED_CLM_TYPES:
                prefs.putByteArray(key, StdCfgDefaults.DEFAULT_ENABLED_CLM_TYPES);
                return;
            case PMS_CFG:
                prefs.putByteArray(key, StdCfgDefaults.DEFAULT_PMS_CFG);
                return;
            case RACE_RUNNING_CFG:
                // The race-run default is built from StdCfgUser.isMetric_SpeedDistance() at call
                // time, so its units follow the metric setting as it stands then. Encoded bytes
                // that are null or empty are not stored.
                CruxBoltRaceRunCfg raceRunCfg = new CruxBoltRaceRunCfg(StdCfgUser.isMetric_SpeedDistance());
                byte[] raceRunCfgBytes = raceRunCfg.encode();
                if ((raceRunCfgBytes != null) && (raceRunCfgBytes.length > 0)) {
                    prefs.putByteArray(key, raceRunCfgBytes);
                }
                return;

            case WORK_REST_CFG:
                // The work/rest default is built with argument 0. As with the race-run entry,
                // nothing is stored unless encoding yields at least one byte.
                CruxWorkoutWorkRestCfg workRestCfg = new CruxWorkoutWorkRestCfg(0);
                byte[] workRestCfgBytes = workRestCfg.encode();
                if ((workRestCfgBytes != null) && (workRestCfgBytes.length > 0)) {
                    prefs.putByteArray(key, workRestCfgBytes);
                }
                return;

            case CALIBRATION_RUN:
                prefs.putByteArray(key, StdCfgDefaults.DEFAULT_CALIBRATION_RUN);
                return;

            case TARGET_DAILY_STEPS:
                prefs.putLong(key, 10000);
                return;
            case TARGET_DAILY_CALORIES:
                prefs.putInt(key, 500);
                return;
            case TARGET_WEEKLY_ACTIVE_TIME:
                prefs.putInt(key, 210);
                return;
            case TARGET_WEEKLY_BIKE_DISTANCE:
                prefs.putLong(key, 70000);
                return;
            case TARGET_WEEKLY_RUN_DISTANCE:
                prefs.putLong(key, 5000);
                return;
            case TARGET_WEEKLY_SWIM_DISTANCE:
                prefs.putLong(key, 2000);
                return;
            case TARGET_WEEKLY_CALORIES:
                // Evaluated in int arithmetic: 1400 * 110 = 154000, and 154000 / 8 = 19250, well
                // within int range.
                prefs.putInt(key, 1400 * 110 / 8);
                return;
            case FIRST_DAY_OF_WEEK:
                prefs.putInt(key, 2);
                return;
            case MUTE_MASK:
                prefs.putInt(key, 0x0);
                return;
            case PMS_SESSION_INDEX:
                prefs.putInt(key, 0);
                return;
            case GPS_OVERRIDE:
                prefs.putInt(key, 0);
                return;

            case WORKOUT_START_COUNTDOWN_SEC:
                prefs.putInt(key, 0);
                return;

            case LOG_LEVEL:
                prefs.putInt(key, 5);
                return;

            case WORKOUT_TYPE:
                prefs.putInt(key, 0);
                return;
            case DOB:
                // Sets the birth date 365 * 25 = 9125 days before now, as epoch milliseconds. The
                // default age is therefore near 25, and it shifts with the day of the call.
                long earliest = TimeInstant.now().subtract(TimePeriod.fromDays(365.0 * 25)).asMs();
                prefs.putLong(key, earliest);
                return;

            case PROFILE_NAME:
                int workoutType = StdCfgProfile.getWorkoutType(profileCode, profileId);
                prefs.putString(key, CruxWorkoutTypeUtils.getString(prefs.getContext(), workoutType));
                return;
            case PROFILE_IDS:
                // Copies the integer set stored under key "61" into a list under the new key. The
                // list order is whatever order the set yields on iteration, and the log records
                // how many IDs were moved.
                Set<Integer> strProfileIds = prefs.getIntegerSet("61");
                Log.v(TAG, "initStdCfgType migrating", strProfileIds.size(), "profile IDs to list");
                prefs.putIntegerList(key, new ArrayList<Integer>(strProfileIds));
                return;
            case APP_CLOUD_ID:
            case WORKOUT_PROFILE_CLOUD_ID:
                prefs.putInt(key, 0);
                return;
            case PROFILE_ID:
                prefs.putInt(key, 0xFFFF);
                return;
            case PROFILE_ID_NEXT:
                // Takes its value from the "nextProfileId" entry when present, else 1, so a
                // counter already stored under that name carries over.
                int nextProfileId = prefs.getInt("nextProfileId", 1);
                prefs.putInt(key, nextProfileId);
                return;

            case PREFERRED_SENSOR_ID_SPEED:
                // Outdoor profiles default to the GPS sensor for speed, if one is known
                if (CruxWorkoutType_.is_outdoor(StdCfgProfile.getWorkoutType(profileCode, profileId))) {
                    StdSensorQuery gpsQuery = new StdSensorQuery().allow(HardwareConnectorTypes.SensorType.GPS);
                    StdSensor gpsSensor = StdSensorManager.get().getSensors(gpsQuery).getFirst();
                    if (gpsSensor != null) {
                        prefs.putInt(key, gpsSensor.getSensorId());
                    }
                }
                return;
            case PREFERRED_SENSOR_ID_CADENCE:
            case PREFERRED_SENSOR_ID_POWER:
            case PREFERRED_SENSOR_ID_HEARTRATE:
            case PREFERRED_SENSOR_ID_BIKE_LIGHT:
            case PREFERRED_SENSOR_ID_TRAINER_CONTROL:
                prefs.putInt(key, -1);
                return;

            case DOUBLE_TAP_ACTION:
                prefs.putInt(key, StdDoubleTapActionType.NONE.getCode());
                return;
            case GENDER:
                // Converts the boolean stored under "29", which is true when missing, into a code:
                // true becomes 0 and false becomes 1.
                boolean isMale = prefs.getBoolean("29", true);
                prefs.putInt(key, isMale ? 0 : 1);
                return;
            case LIFESTYLE:
                prefs.putInt(key, 1);
                return;
            case HR_RESTING:
                prefs.putInt(key, 60);
                return;
            case HR_MAX:
                // Age-based estimate: for an age of 30 this stores 220 - 30 = 190.
                prefs.putInt(key, 220 - StdCfgUser.getAgeYears());
                return;

            case HR_ZONE_1_CEIL:
                // Each zone ceiling is a share of StdCfgUser.getHrMax(), truncated by the int
                // cast. With a max of 190, the four ceilings are 123, 142, 161 and 180. They
                // follow whatever maximum is in effect at call time.
                prefs.putInt(key, (int) (StdCfgUser.getHrMax() * 0.65));
                return;
            case HR_ZONE_2_CEIL:
                prefs.putInt(key, (int) (StdCfgUser.getHrMax() * 0.75));
                return;
            case HR_ZONE_3_CEIL:
                prefs.putInt(key, (int) (StdCfgUser.getHrMax() * 0.85));
                return;
            case HR_ZONE_4_CEIL:
                prefs.putInt(key, (int) (StdCfgUser.getHrMax() * 0.95));
                return;
            case HR_BURN_RATE:
                int resting = StdCfgUser.getHrResting();
                int bpmBurnDelta = StdCfgUser.getHrMax() - resting;
                // Takes 70% of the span between resting and max, then adds the resting rate back.
                // With resting 60 and max 190: 0.70 * 130 + 60 = 151.
                prefs.putInt(key, (int) (0.70f * bpmBurnDelta + resting));
                return;
            case HR_BURST_RATE:
                int restingBurst = StdCfgUser.getHrResting();
                int bpmBurstDelta = StdCfgUser.getHrMax() - restingBurst;
                // Same formula at 92%: with resting 60 and max 190, 0.92 * 130 + 60 = 179.6,
                // truncated to 179.
                prefs.putInt(key, (int) (0.92f * bpmBurstDelta + restingBurst));
                return;
            case PWR_ZONE_1_CEIL:
                // Zones 1 to 7 read indexes 0 to 6, so DEFAULT_PWR_ZONE_CEILS_WATTS needs at least
                // seven entries or these cases throw ArrayIndexOutOfBoundsException.
                prefs.putInt(key, StdCfgDefaults.DEFAULT_PWR_ZONE_CEILS_WATTS[0]);
                return;
            case PWR_ZONE_2_CEIL:
                prefs.putInt(key, StdCfgDefaults.DEFAULT_PWR_ZONE_CEILS_WATTS[1]);
                return;
            case PWR_ZONE_3_CEIL:
                prefs.putInt(key, StdCfgDefaults.DEFAULT_PWR_ZONE_CEILS_WATTS[2]);
                return;
            case PWR_ZONE_4_CEIL:
                prefs.putInt(key, StdCfgDefaults.DEFAULT_PWR_ZONE_CEILS_WATTS[3]);
                return;
            case PWR_ZONE_5_CEIL:
                prefs.putInt(key, StdCfgDefaults.DEFAULT_PWR_ZONE_CEILS_WATTS[4]);
                return;
            case PWR_ZONE_6_CEIL:
                prefs.putInt(key, StdCfgDefaults.DEFAULT_PWR_ZONE_CEILS_WATTS[5]);
                return;
            case PWR_ZONE_7_CEIL:
                prefs.putInt(key, StdCfgDefaults.DEFAULT_PWR_ZONE_CEILS_WATTS[6]);
                return;
            case PWR_ZONE_COUNT:
                prefs.putInt(key, 6);
                return;
            case SPD_ZONE_1_CEIL:
                // Speed zones 1 to 4 read indexes 0 to 3 of DEFAULT_SPD_ZONE_CEILS_MPS and are
                // stored as floats.
                prefs.putFloat(key, StdCfgDefaults.DEFAULT_SPD_ZONE_CEILS_MPS[0]);
                return;
            case SPD_ZONE_2_CEIL:
                prefs.putFloat(key, StdCfgDefaults.DEFAULT_SPD_ZONE_CEILS_MPS[1]);
                return;
            case SPD_ZONE_3_CEIL:
                prefs.putFloat(key, StdCfgDefaults.DEFAULT_SPD_ZONE_CEILS_MPS[2]);
                return;
            case SPD_ZONE_4_CEIL:
                prefs.putFloat(key, StdCfgDefaults.DEFAULT_SPD_ZONE_CEILS_MPS[3]);
                return;
            case AUTO_LAP_DIST:
                // The distance comes from the workout type and the user's metric setting. The int
                // cast drops any fractional metres.
                int autoLapDistanceM = (int) CruxCfgDefaults.getAutoLapDistanceM(StdCfgProfile.getWorkoutType(profileCode, profileId),
                        StdCfgUser.isMetric_SpeedDistance());
                prefs.putInt(key, autoLapDistanceM);
                return;
            case AUTO_LAP_TIME:
                // 10 minutes converted to 600 seconds.
                prefs.putInt(key, (int) TimeUnit.MINUTES.toSeconds(10));
                return;
            case AUTO_PAUSE_SPEED:
                // Profiles whose default auto-pause is disabled store 0.0; the others store that
                // profile's default speed from StdCfgProfile.
                if (StdCfgProfile.isDefaultAutoPauseSpeedEnabled(profileCode, profileId)) {
                    prefs.putFloat(key, StdCfgProfile.getDefaultAutoPauseSpeedMps(profileCode, profileId));
                } else {
                    prefs.putFloat(key, 0.0f);
                }
                return;
            case AUTO_LAP_MODE:
                // The auto-lap mode, like the auto-lap distance, is chosen from the profile's
                // workout type.
                int autoLapMode = CruxCfgDefaults.getAutoLapDefault(StdCfgProfile.getWorkoutType(profileCode, profileId));
                prefs.putInt(key, autoLapMode);
                return;
        }

    }

}
