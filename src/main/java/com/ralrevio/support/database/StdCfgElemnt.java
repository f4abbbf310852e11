/*
 * Static typed accessors read and write single keys of the BoltCfg.BBoltCfg configuration through
 * the manager returned by StdCfgManager.get(). Each call passes the caller's atd string together
 * with the fixed MASTER value. Most methods are one-line wrappers, and the Java type they assign
 * or return fixes the type that getValue yields. A few methods derive values instead: the
 * do-not-disturb end time is checked against the clock, bits of stored byte masks are read or
 * rewritten, firmware version strings are parsed into build numbers, and the watchface blob is
 * decoded. The class keeps no state beyond its two constants, so every call goes straight to the
 * manager.
 */
package com.ralrevio.support.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.codecs.Decode;
import com.ralrevio.common.codecs.Encode;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.crux.product_specific.bolt.CruxBoltWatchfaceCfg;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltUpgradeState;

/**
 * Typesafe access to the service database (Bolt).
 */
public class StdCfgElemnt {
    /**
     * Tag passed as the first argument to every Log call in this class.
     */
    private static final String TAG = "StdCfgElemnt";

    /**
     * Passed as the second argument to every getValue, setValue and getUpdateTimeMs call here, so
     * all keys are read and written under this one value.
     */
    private static final int MASTER = 65535;

    /**
     * Returns true only when the current instant compares strictly after the stored DND end time.
     * An end time equal to now still counts as do-not-disturb. startDndPeriod and clearDndPeriod
     * are the writers of this key in this class.
     */
    public static boolean canBeDisturbed(@NonNull String atd) {
        TimeInstant endTime = StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.DND_END_TIME);
        TimeInstant now = TimeInstant.now();
        return now.compareTo(endTime) > 0;
    }

    /**
     * Overwrites the DND end time with TimeInstant.ZERO rather than removing the key, so
     * canBeDisturbed goes on comparing now against ZERO.
     */
    public static void clearDndPeriod(@NonNull String atd) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.DND_END_TIME, TimeInstant.ZERO, null);
    }

    public static int getAppProfile(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.APP_PROFILE);
    }

    public static int getAutoShutdownDurationMin(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.AUTO_SHUTDOWN_DURATION);
    }

    public static int getBacklightBrightnessPercentage(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.BACKLIGHT_BRIGHTNESS_PERCENT);
    }

    public static int getBacklightCfg(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.BACKLIGHT);
    }

    public static int getBacklightDurationSec(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.BACKLIGHT_DURATION_SEC);
    }

    /**
     * Reads the same BOLT_BATTERY key as getElemntBatteryPerc.
     */
    public static int getBatteryPercent(String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.BOLT_BATTERY);
    }

    /**
     * Reads the same BOLT_BATTERY_STATUS key as getElemntBatteryStatus.
     */
    public static int getBatteryStatus(String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.BOLT_BATTERY_STATUS);
    }

    public static int getBodyPosition(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.BODY_POSITION);
    }

    /**
     * Decodes the stored WATCHFACE_CFG byte blob into a CruxBoltWatchfaceCfg. The caller never
     * gets null: a decode that reports failure, or any exception thrown while building or
     * decoding, yields a fresh object built with true instead of the partly filled one.
     */
    public static CruxBoltWatchfaceCfg getCruxWatchfaceCfg(@NonNull String atd) {
        // The start time is taken before the read, so the logged duration covers both the lookup
        // and the decode.
        long startUptimeMs = TimePeriod.upTimeMs();

        byte[] data = StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.WATCHFACE_CFG);
        try {
            // Built with false and then filled by decode. This is the instance returned on
            // success.
            CruxBoltWatchfaceCfg cfg = new CruxBoltWatchfaceCfg(false);

            if (!cfg.decode(data)) {
                Log.e(TAG, "getCruxWatchfaceCfg decode failed");
                return new CruxBoltWatchfaceCfg(true);
            } else {
                // Timing is logged only on the success path; both failure paths log an error
                // instead.
                Log.d(TAG, "getCruxWatchfaceCfg took", TimePeriod.upTimeElapsedMs(startUptimeMs), "ms");
                return cfg;
            }
        } catch (Exception e) {
            Log.e(TAG, "getCruxWatchfaceCfg Exception", e);
            e.printStackTrace();
            return new CruxBoltWatchfaceCfg(true);
        }
    }

    /**
     * Returns the stored DISPLAY_CFG_HIDE_TITLES flag, which setDisplayCfgHideTitles writes.
     */
    public static boolean getDisplayCfgHideTitles(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.DISPLAY_CFG_HIDE_TITLES);
    }

    /**
     * Returns the stored interval that startDndPeriod adds to the current time.
     */
    @NonNull
    public static TimePeriod getDndInterval(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.DND_INTERVAL);
    }

    public static int getElemntBatteryPerc(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.BOLT_BATTERY);
    }

    public static int getElemntBatteryStatus(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.BOLT_BATTERY_STATUS);
    }

    public static int getFirstRunState(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.FIRST_RUN_STATE);
    }

    /**
     * Tells an unrecorded first-run state apart from a stored one. The update time is checked
     * before the value is read. A negative update time gives null, while an update time of 0 or
     * more returns the stored int, boxed.
     */
    @Nullable
    public static Integer getFirstRunStateOrNull(@NonNull String atd) {
        StdCfgManager mgr = StdCfgManager.get();

        long ut = mgr.getUpdateTimeMs(atd, MASTER, BoltCfg.BBoltCfg.FIRST_RUN_STATE);
        if (ut >= 0) {
            int firstRunState = mgr.getValue(atd, MASTER, BoltCfg.BBoltCfg.FIRST_RUN_STATE);
            return firstRunState;
        } else {
            return null;
        }
    }

    /**
     * Reads the same FOLLOW_WITH_HEADING key as isFollowWithHeading; setMapFollowWithHeading
     * writes it.
     */
    public static boolean getFollowWithHeading(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.FOLLOW_WITH_HEADING);
    }

    /**
     * The light/dark mode is kept under the WORKOUT_PAGE_COLOR_MODE key, which setLightDarkMode
     * also writes.
     */
    public static int getLightDarkMode(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.WORKOUT_PAGE_COLOR_MODE);
    }

    /**
     * Reads the start and end minutes as two separate keys and returns them in that order (first
     * is start, second is end). setScheduledDndTime writes them one at a time.
     */
    @NonNull
    public static PairNonNull<Integer, Integer> getScheduledDndTimes(@NonNull String atd) {
        StdCfgManager mgr = StdCfgManager.get();
        int start = mgr.getValue(atd, MASTER, BoltCfg.BBoltCfg.SCHEDULED_DND_START_TIME_MIN);
        int stop = mgr.getValue(atd, MASTER, BoltCfg.BBoltCfg.SCHEDULED_DND_END_TIME_MIN);
        return new PairNonNull<>(start, stop);
    }

    @NonNull
    public static String getSerialNumber(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.SERIAL_NUMBER);
    }

    /**
     * Maps an empty stored serial number to null, so callers can test for null instead of checking
     * the string.
     */
    @Nullable
    public static String getSerialNumberOrNull(@NonNull String atd) {
        String serialNumber = getSerialNumber(atd);
        return serialNumber.isEmpty() ? null : serialNumber;
    }

    public static int getSqueezeButtonLayout(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.BUTTON_SQUEEZE_CONFIG);
    }

    public static int getSupersapiensState(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.SUPERSAPIENS_STATE);
    }

    public static int getThemeColor(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.THEME_COLOR);
    }

    /**
     * Reads both the app and ROM upgrade states and lets
     * CruxBoltUpgradeState.get_combined_upgrade_state reduce them to one int. getUpgradeStateApp
     * and getUpgradeStateRom return the two parts unmerged.
     */
    public static int getUpgradeState(@NonNull String atd) {
        StdCfgManager mgr = StdCfgManager.get();

        int upgradeStateApp = mgr.getValue(atd, MASTER, BoltCfg.BBoltCfg.UPGRADE_STATE);
        int upgradeStateRom = mgr.getValue(atd, MASTER, BoltCfg.BBoltCfg.UPGRADE_STATE_ROM);

        return CruxBoltUpgradeState.get_combined_upgrade_state(upgradeStateApp, upgradeStateRom);
    }

    public static int getUpgradeStateApp(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.UPGRADE_STATE);
    }

    public static int getUpgradeStateRom(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.UPGRADE_STATE_ROM);
    }

    /**
     * An empty stored version string becomes null in getVersionStrOrNull and returns
     * unknownVersionCode here without parsing. Any other string goes to parseElemntVersionCode,
     * which applies the same fallback.
     */
    public static int getVersionCode(@NonNull String atd, int unknownVersionCode) {
        String versionStr = getVersionStrOrNull(atd);
        return versionStr == null ? unknownVersionCode : parseElemntVersionCode(versionStr, unknownVersionCode);
    }

    /**
     * Turns the ROM part of the version string into an int. For example, "W.123-456" gives the ROM
     * part "W.123"; the regex drops the leading W and the one character after it, leaving 123. An
     * empty ROM part, which getVersionStrRom returns on any failure, makes parseInt throw, so the
     * result is unknownVersionCodeRom.
     */
    public static int getVersionCodeRom(@NonNull String atd, int unknownVersionCodeRom) {
        String versionStrRom = getVersionStrRom(atd);

        try {
            // The dot in the pattern matches any single character, so "W5123" is cut to "123" just
            // as "W.123" is. A string not starting with W is left whole.
            String romBuildNumberStr = versionStrRom.replaceAll("^W.", "");
            int romBuildNumber = Integer.parseInt(romBuildNumberStr);
            return romBuildNumber;
        } catch (Exception e) {
            Log.e(TAG, "getVersionCodeRom unrecognized versionStr", versionStrRom);
            return unknownVersionCodeRom;
        }
    }

    /**
     * Marked non-null; an absent version is expected to come back as an empty string, which the
     * OrNull variant then maps to null.
     */
    @NonNull
    public static String getVersionStr(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.BOLTAPP_VERSION);
    }

    @Nullable
    public static String getVersionStrOrNull(@NonNull String atd) {
        String versionStr = getVersionStr(atd);
        return versionStr.isEmpty() ? null : versionStr;
    }

    /**
     * Returns the text before the hyphen only when the version splits into exactly two parts. For
     * example, "W.123-456" gives "W.123". A missing string, or one with no hyphen or with two
     * hyphens, gives "" and logs an error.
     */
    @NonNull
    public static String getVersionStrRom(@NonNull String atd) {
        String versionStr = getVersionStrOrNull(atd);
        if (versionStr == null) {
            Log.e(TAG, "getVersionCodeRom no versionStr");
            return "";
        } else {
            // ROM part comes before the '-'
            String[] versionParts = versionStr.split("-");

            // String.split drops trailing empty strings, so "W.123-" splits into one part and
            // takes this empty-result branch.
            if (versionParts.length != 2) {
                Log.e(TAG, "getVersionCodeRom unrecognized versionStr", versionStr);
                return "";
            } else {
                String romStr = versionParts[0];
                return romStr != null ? romStr : "";
            }
        }
    }

    public static int getVolume(String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.VOLUME);
    }

    public static int getWifiNetworkCount(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.WIFI_NW_COUNT);
    }

    /**
     * Returns the stored ZOOM_MIN_LEVEL value; this class has no setter for it.
     */
    public static int getZoomMinConfig(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.ZOOM_MIN_LEVEL);
    }

    /**
     * Tests one bit of the stored _247_MASK byte array, the one Decode.bit selects for sensorMask.
     * set247SensorEnabled rewrites the same array.
     */
    public static boolean is247SensorEnabled(String atd, int sensorMask) {
        byte[] _247_mask = StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg._247_MASK);
        return Decode.bit(_247_mask, sensorMask, false);
    }

    public static boolean isActivityFeedbackEnabled(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.ACTIVITY_FEEDBACK_ENABLED);
    }

    public static boolean isAlertPhoneCall(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.ALERT_PHONE_CALL);
    }

    public static boolean isAlertPhoneEmail(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.ALERT_PHONE_EMAIL);
    }

    public static boolean isAlertPhoneMsg(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.ALERT_PHONE_MSG);
    }

    /**
     * Uses the bit Decode.bit selects for 0 in LEDS_MASK. setAlertsCustomAlertsFlashOld writes
     * that same bit.
     */
    public static boolean isAlertsCustomAlertsFlashOld(@NonNull String atd) {
        byte[] mask = StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.LEDS_MASK);
        return Decode.bit(mask, 0, false);
    }

    public static boolean isAlertsNotifsBuzz(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.BUZZ_NOTIF_EVENTS);
    }

    /**
     * When user profiles are enabled, the flash setting follows the buzz key, so the result
     * matches isAlertsNotifsBuzz. In that mode, values written by setAlertsNotifsFlashOld to
     * FLASH_NOTIF_EVENTS are not read here.
     */
    public static boolean isAlertsNotifsFlash(@NonNull String atd) {
        if (StdCfgCompanion.isUserProfilesEnabled()) {
            return isAlertsNotifsBuzz(atd);
        } else {
            return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.FLASH_NOTIF_EVENTS);
        }
    }

    public static boolean isAlertsPlansBuzzOld(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.BUZZ_PLAN_EVENTS);
    }

    public static boolean isAlertsRoutesBuzzOld(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.BUZZ_ROUTE_EVENTS);
    }

    public static boolean isAlertsRoutesFlashOld(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.FLASH_ROUTE_EVENTS);
    }

    public static boolean isAlertsWorkoutsBuzzOld(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.BUZZ_WORKOUT_EVENTS);
    }

    public static boolean isAlertsWorkoutsFlashOld(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.FLASH_WORKOUT_EVENTS);
    }

    public static boolean isAppAutoUpdateEnabled(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.AUTO_UPDATE);
    }

    public static boolean isAppSupersapiensAllowed(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.SUPERSAPIENS_ALLOWED);
    }

    public static boolean isAutoReroute(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.AUTO_REROUTE);
    }

    /**
     * Only a stored mode of 0 counts as dark; any other value, for example 1, returns false.
     */
    public static boolean isDarkMode(@NonNull String atd) {
        int lightDarkMode = getLightDarkMode(atd);
        return lightDarkMode == 0;
    }

    /**
     * Tests the DND_MASK bit that Decode.bit selects for mask; setDndEnabled writes the same
     * array.
     */
    public static boolean isDndEnabled(String atd, int mask) {
        byte[] dnd_mask = StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.DND_MASK);
        return Decode.bit(dnd_mask, mask, false);
    }

    /**
     * Reads the same ALERT_PHONE_EMAIL key as isAlertPhoneEmail.
     */
    public static boolean isEmailAlertsEnabled(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.ALERT_PHONE_EMAIL);
    }

    public static boolean isFollowWithHeading(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.FOLLOW_WITH_HEADING);
    }

    public static boolean isGpsPositioningAssistanceRequested(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.GPS_POS_ASSIST_DATA_REQ);
    }

    public static boolean isKickrModeOverrideAllowed(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.KICKR_MODE_OVERRIDE_ALLOWED);
    }

    /**
     * Reads LAUNCH_READY_TO_RIDE, the key that setLaunchToSettingsPage writes.
     */
    public static boolean isLaunchToSettingsPage(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.LAUNCH_READY_TO_RIDE);
    }

    public static boolean isMapUpgradeRequired(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.MAP_UPGRADE_REQUIRED);
    }

    /**
     * Reads the same ALERT_PHONE_MSG key as isAlertPhoneMsg.
     */
    public static boolean isMsgAlertsEnabled(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.ALERT_PHONE_MSG);
    }

    public static boolean isMuted(String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.MUTE);
    }

    /**
     * Reads BUZZ_NOTIF_EVENTS, the same key as isAlertsNotifsBuzz, so setAlertsNotifsBuzz and
     * setNotificationSoundEnabled change both results.
     */
    public static boolean isNotificationSoundEnabled(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.BUZZ_NOTIF_EVENTS);
    }

    /**
     * Reads the same ALERT_PHONE_CALL key as isAlertPhoneCall.
     */
    public static boolean isPhoneAlertsEnabled(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.ALERT_PHONE_CALL);
    }

    public static boolean isSegmentsEnabledRaw(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.SEGMENTS_ENABLED);
    }

    public static boolean isSupersapiensAllowed(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.SUPERSAPIENS_ALLOWED);
    }

    /**
     * Tests the SYNC_REQ_MASK bit that Decode.bit selects for mask; this class has no matching
     * setter.
     */
    public static boolean isSyncRequested(String atd, int mask) {
        byte[] sync_req_mask = StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.SYNC_REQ_MASK);
        return Decode.bit(sync_req_mask, mask, false);
    }

    public static boolean isWorkRestAutoLapOnIntervalEnabled(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.WORK_REST_AUTO_LAP_ON_INTERVAL);
    }

    public static boolean isWsmMultisportEnabled(@NonNull String atd) {
        return StdCfgManager.get().getValue(atd, MASTER, BoltCfg.BBoltCfg.BOLTAPP_WSM_MULTISPORT_ENABLED);
    }

    //
    // Setters
    //

    public static void set247SensorEnabled(String atd, int sensorMask, boolean enabled) {
        // Read-modify-write: the whole _247_MASK array is fetched, one bit is changed, and the
        // full array is stored again. Bits other than the one being set are written back with the
        // values just read.
        StdCfgManager cfgManager = StdCfgManager.get();
        byte[] _247_mask = cfgManager.getValue(atd, MASTER, BoltCfg.BBoltCfg._247_MASK);
        // The return value is not used, and the same array is passed to setValue afterward, so the
        // change must land in that array.
        Encode.bit(_247_mask, sensorMask, enabled);
        cfgManager.setValue(atd, MASTER, BoltCfg.BBoltCfg._247_MASK, _247_mask, null);
    }

    public static void setActivityFeedbackEnabled(String atd, boolean activityFeedbackEnabled) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.ACTIVITY_FEEDBACK_ENABLED,
                activityFeedbackEnabled, null);
    }

    public static void setAlertPhoneCall(String atd, boolean value) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.ALERT_PHONE_CALL, value, null);
    }

    public static void setAlertPhoneEmail(String atd, boolean value) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.ALERT_PHONE_EMAIL, value, null);
    }

    public static void setAlertPhoneMsg(String atd, boolean value) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.ALERT_PHONE_MSG, value, null);
    }

    /**
     * Same read-modify-write as set247SensorEnabled, applied to the LEDS_MASK bit that
     * isAlertsCustomAlertsFlashOld reads.
     */
    public static void setAlertsCustomAlertsFlashOld(String atd, boolean value) {
        StdCfgManager cfgManager = StdCfgManager.get();
        byte[] mask = cfgManager.getValue(atd, MASTER, BoltCfg.BBoltCfg.LEDS_MASK);
        Encode.bit(mask, 0, value);
        cfgManager.setValue(atd, MASTER, BoltCfg.BBoltCfg.LEDS_MASK, mask, null);
    }

    public static void setAlertsNotifsBuzz(String atd, boolean value) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.BUZZ_NOTIF_EVENTS, value, null);
    }

    /**
     * Writes FLASH_NOTIF_EVENTS, which isAlertsNotifsFlash reads only when user profiles are
     * disabled.
     */
    public static void setAlertsNotifsFlashOld(String atd, boolean value) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.FLASH_NOTIF_EVENTS, value, null);
    }

    public static void setAlertsPlansBuzzOld(String atd, boolean value) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.BUZZ_PLAN_EVENTS, value, null);
    }

    public static void setAlertsRoutesBuzzOld(String atd, boolean value) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.BUZZ_ROUTE_EVENTS, value, null);
    }

    public static void setAlertsRoutesFlashOld(String atd, boolean value) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.FLASH_ROUTE_EVENTS, value, null);
    }

    public static void setAlertsWorkoutFlashOld(String atd, boolean value) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.FLASH_WORKOUT_EVENTS, value, null);
    }

    public static void setAlertsWorkoutsBuzzOld(String atd, boolean value) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.BUZZ_WORKOUT_EVENTS, value, null);
    }

    public static void setAppAutoUpdateEnabled(@NonNull String atd, boolean value) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.AUTO_UPDATE, value, null);
    }

    public static void setAppSupersapiensAllowed(@NonNull String atd, boolean value) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.SUPERSAPIENS_ALLOWED, value, null);
    }

    public static void setAutoReRoute(String atd, boolean value) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.AUTO_REROUTE, value, null);
    }

    /**
     * Stores the AUTO_SHUTDOWN_DURATION value as given, with no range check.
     */
    public static void setAutoShutdownDurationMin(@NonNull String atd, int durationMin) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.AUTO_SHUTDOWN_DURATION, durationMin, null);
    }

    public static void setBacklightBrightnessPercentage(@NonNull String atd, int brightnessPerc) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.BACKLIGHT_BRIGHTNESS_PERCENT, brightnessPerc, null);
    }

    public static void setBacklightCfg(@NonNull String atd, int backlightCfg) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.BACKLIGHT, backlightCfg, null);
    }

    public static void setBacklightDurationSec(@NonNull String atd, int durationSec) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.BACKLIGHT_DURATION_SEC, durationSec, null);
    }

    public static void setBodyPosition(@NonNull String atd, int bodyPosition) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.BODY_POSITION, bodyPosition, null);
    }

    public static void setBoltAppWsmMultisportEnabled(@NonNull String atd, boolean value) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.BOLTAPP_WSM_MULTISPORT_ENABLED, value, null);
    }

    /**
     * Unlike the void setters, this one reports its outcome. It returns null when encode gives no
     * bytes, and in that case nothing is written. Otherwise it returns whatever setValue returns
     * for the WATCHFACE_CFG write.
     */
    public static Boolean setCruxWatchfaceCfg(String atd, CruxBoltWatchfaceCfg watchfaceCfg) {
        byte[] data = watchfaceCfg.encode();
        if (data == null) {
            Log.e(TAG, "setCruxWatchfaceCfg encode FAILED");
            return null;
        }

        return StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.WATCHFACE_CFG, data, null);
    }

    public static void setDisplayCfgHideTitles(@NonNull String atd, boolean hideTitles) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.DISPLAY_CFG_HIDE_TITLES, hideTitles, null);
    }

    /**
     * Read-modify-write of the whole DND_MASK array, changing only the bit Encode.bit selects for
     * mask.
     */
    public static void setDndEnabled(String atd, int mask, boolean enabled) {
        StdCfgManager cfgManager = StdCfgManager.get();
        byte[] dnd_mask = cfgManager.getValue(atd, MASTER, BoltCfg.BBoltCfg.DND_MASK);
        Encode.bit(dnd_mask, mask, enabled);
        cfgManager.setValue(atd, MASTER, BoltCfg.BBoltCfg.DND_MASK, dnd_mask, null);
    }

    public static void setDndInterval(String atd, TimePeriod dndInterval) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.DND_INTERVAL, dndInterval, null);
    }

    public static void setEmailAlertEnabled(@NonNull String atd, boolean value) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.ALERT_PHONE_EMAIL, value, null);
    }

    /**
     * The only setter here that passes the caller's uuid to setValue; every other write passes
     * null in that position.
     */
    public static void setFirstRunState(@NonNull String atd, int value, @Nullable String uuid) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.FIRST_RUN_STATE, value, uuid);
    }

    public static void setGpsPositioningAssistanceRequested(@NonNull String atd, boolean requestAssistance) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.GPS_POS_ASSIST_DATA_REQ, requestAssistance, null);
    }

    public static void setLaunchToSettingsPage(@NonNull String atd, boolean launchToSettingsPage) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.LAUNCH_READY_TO_RIDE, launchToSettingsPage, null);
    }

    /**
     * Writes WORKOUT_PAGE_COLOR_MODE; after this, isDarkMode is true only if lightDarkMode is 0.
     */
    public static void setLightDarkMode(@NonNull String atd, int lightDarkMode) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.WORKOUT_PAGE_COLOR_MODE, lightDarkMode, null);
    }

    public static void setMapFollowWithHeading(@NonNull String atd, boolean value) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.FOLLOW_WITH_HEADING, value, null);
    }

    public static void setMsgAlertEnabled(@NonNull String atd, boolean value) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.ALERT_PHONE_MSG, value, null);
    }

    public static void setMuted(String atd, boolean value) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.MUTE, value, null);
    }

    /**
     * Writes BUZZ_NOTIF_EVENTS, the same key as setAlertsNotifsBuzz.
     */
    public static void setNotificationSoundEnabled(@NonNull String atd, boolean value) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.BUZZ_NOTIF_EVENTS, value, null);
    }

    public static void setPhoneAlertEnabled(@NonNull String atd, boolean value) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.ALERT_PHONE_CALL, value, null);
    }

    /**
     * The start flag chooses which key gets the minutes. Setting both ends takes two calls, and
     * getScheduledDndTimes reads whatever pair is stored.
     */
    public static void setScheduledDndTime(@NonNull String atd, int minutes, boolean start) {
        if (start) {
            StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.SCHEDULED_DND_START_TIME_MIN, minutes, null);
        } else {
            StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.SCHEDULED_DND_END_TIME_MIN, minutes, null);
        }
    }

    /**
     * Storing an empty string makes getSerialNumberOrNull return null afterward.
     */
    public static void setSerialNumber(@NonNull String atd, @NonNull String serialNumber) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.SERIAL_NUMBER, serialNumber, null);
    }

    public static void setSqueezeButtonLayout(@NonNull String atd, int squeezeButtonLayout) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.BUTTON_SQUEEZE_CONFIG, squeezeButtonLayout, null);
    }

    public static void setSupersapiensAllowed(@NonNull String atd, boolean value) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.SUPERSAPIENS_ALLOWED, value, null);
    }

    public static void setThemeColor(@NonNull String atd, int themeColor) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.THEME_COLOR, themeColor, null);
    }

    /**
     * Sets the string that getVersionCode, getVersionStrRom and getVersionCodeRom parse. The
     * string "W.123-456" gives build 456 and ROM 123.
     */
    public static void setVersionStr(@NonNull String atd, @NonNull String versionStr) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.BOLTAPP_VERSION, versionStr, null);
    }

    public static void setVolume(String atd, int value) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.VOLUME, value, null);
    }

    public static void setWifiNetworkCount(@NonNull String atd, int wifiNetworkCount) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.WIFI_NW_COUNT, wifiNetworkCount, null);
    }

    public static void setWorkRestAutoLapOnInterval(@NonNull String atd, boolean autoLap) {
        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.WORK_REST_AUTO_LAP_ON_INTERVAL, autoLap, null);
    }

    /**
     * Computes the end instant as now plus the stored DND interval and stores it. With a 30-minute
     * interval started at 10:00, the end becomes 10:30, and canBeDisturbed stays false until now
     * compares after 10:30.
     */
    public static void startDndPeriod(String atd) {
        TimePeriod dndInterval = getDndInterval(atd);
        TimeInstant now = TimeInstant.now();
        TimeInstant end = now.add(dndInterval);

        StdCfgManager.get().setValue(atd, MASTER, BoltCfg.BBoltCfg.DND_END_TIME, end, null);
    }

    //
    // PRIVATE
    //

    private static int parseElemntVersionCode(@NonNull String versionStr, int unknownVersionCode) {
        // App build number comes after the '-'
        String[] versionParts = versionStr.split("-");

        // Exactly two parts take the hyphen form, and the part after the hyphen must parse as an
        // int. For example, "12-345" gives 345. "12-abc" returns unknownVersionCode here and never
        // reaches Convert.versionStrToInt.
        if (versionParts.length == 2) {
            try {
                String appBuildNumberStr = versionParts[1];
                int appBuildNumber = Integer.parseInt(appBuildNumberStr);
                return appBuildNumber;
            } catch (NumberFormatException e) {
                Log.e(TAG, "parseElemntVersionCode unrecognized version", versionStr);
                return unknownVersionCode;
            }
        }

        // Strings with no hyphen or with more than one hyphen, such as "1.2.3" or "1-2-3", fall
        // through to Convert.versionStrToInt. A null result there gives unknownVersionCode.
        Integer intVersionCode = Convert.versionStrToInt(versionStr);
        if (intVersionCode != null) {
            return intVersionCode;
        } else {
            Log.e(TAG, "parseElemntVersionCode unrecognized version", versionStr);
            return unknownVersionCode;
        }
    }

}
