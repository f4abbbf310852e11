/*
 * Reads and writes per-profile device settings in the shared StdCfgManager store, where each value
 * is keyed by a device id, a profile id and a setting key. Getters cast the stored Object to the
 * expected type. Configs stored as bytes are decoded on read and encoded on write; empty or
 * undecodable bytes yield a default, a fresh object or null depending on the getter. Device-wide
 * values such as the profile id list and the selected profile live under the fixed MASTER id.
 * hydrateCfgFromKProfile copies a cloud workout profile into the store through the same setters,
 * storing the workout type before auto-pause because the default pause speed depends on it.
 */
package com.ralrevio.support.database;

import com.ralrevio.common.codecs.Decode;
import com.ralrevio.common.codecs.Encode;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltCfg.BBoltCfg;
import com.ralrevio.crux.codecs.bolt.CruxBoltPmsCfg;
import com.ralrevio.crux.codecs.bolt.CruxBoltRaceRunCfg;
import com.ralrevio.crux.data_types.CruxAutoLapCfg;
import com.ralrevio.crux.display.CruxDisplayCfg;
import com.ralrevio.crux.track.CruxWorkoutTypeUtilsV2;
import com.ralrevio.crux.workout.CruxWorkoutWorkRestCfg;
import com.ralrevio.cruxjni.crux.codecs.CruxEncoder;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltClimbCfg;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltType;
import com.ralrevio.kotlin_common.crux.gen.KCruxAutoLapMode;
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltLedMode;
import com.ralrevio.kotlin_common.crux.gen.KCruxRouteClimbDetectorSensitivity;
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutType;
import com.ralrevio.kotlin_common.database.KDatabaseCache;
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * All members are static and there is no instance state; every value lives in the StdCfgManager
 * store or in the database cache.
 */
public class StdCfgProfile { // STD PROFILE

    private static final String TAG = "StdCfgProfile";

    /**
     * Profile id under which device-wide values are stored: the profile id list read by
     * getProfileIds and written by setProfileIds, and the selected id written by selectProfile.
     * getProfileIds also removes it from its result unless includeMaster is true.
     */
    private static final int MASTER = 65535;

    // *****************************************************************************************************************
    // GETTERS - PROFILE
    // *****************************************************************************************************************

    public static byte[] getAlertsMask(String dmac, Integer cp) {
        // Returns the stored alert mask as is; isAlertsEnabled reads single bits from it, and
        // setAlertsEnabled rewrites it one bit at a time.
        return (byte[]) StdCfgManager.get().getValue(dmac, cp, BBoltCfg.ALERTS_MASK);
    }

    public static Distance getAutoLapDistance(String dmac, Integer cp) {
        // Wraps the whole-metre value from getAutoLapDistanceM. setAutoLapDistance truncates to
        // whole metres on the way in, so storing 1609.3 m reads back as 1609 m.
        return Distance.fromMeters(getAutoLapDistanceM(dmac, cp));
    }

    public static int getAutoLapDistanceM(String dmac, Integer cp) {
        return (int) StdCfgManager.get().getValue(dmac, cp, StdCfgType.AUTO_LAP_DIST);
    }

    public static TimePeriod getAutoLapDuration(String dmac, Integer cp) {
        // Wraps the whole-second value; setAutoLapDuration truncates with an int cast in the same
        // way, so fractions of a second are lost on a round trip.
        return TimePeriod.fromSeconds(getAutoLapDurationSec(dmac, cp));
    }

    public static int getAutoLapDurationSec(String dmac, Integer cp) {
        return (int) StdCfgManager.get().getValue(dmac, cp, StdCfgType.AUTO_LAP_TIME);
    }

    /**
     * Returns the raw mode code; getCruxAutoLapCfg reads 1 as distance, 2 as duration and 0 or any
     * other value as off.
     */
    public static int getAutoLapMode(String dmac, Integer cp) {
        return (int) StdCfgManager.get().getValue(dmac, cp, StdCfgType.AUTO_LAP_MODE);
    }

    public static float getAutoPauseSpeedMps(String dmac, Integer cp) {
        // Zero means auto-pause is off: isAutoPauseEnabled tests for a value above zero, and
        // setAutoPauseEnabled(false) stores 0.
        return (float) StdCfgManager.get().getValue(dmac, cp, StdCfgType.AUTO_PAUSE_SPEED);
    }

    public static CruxBoltClimbCfg getClimbCfg(String dmac, Integer cp) {
        // The stored bytes are decoded by StdCfgUtils; setClimbCfg is the method that writes them,
        // from CruxBoltClimbCfg.encode.
        final byte[] bytes = (byte[]) StdCfgManager.get().getValue(dmac, cp, BBoltCfg.CLIMB_CFG);
        return StdCfgUtils.decodeCruxBoltClimbCfg(bytes);
    }

    public static CruxAutoLapCfg getCruxAutoLapCfg(String dmac, Integer cp) {
        // Builds the lap config from three separately stored values. Example: mode 1 with a stored
        // distance of 1000 m gives createDistance(1000); mode 2 with 600 s gives
        // createDuration(600). Distance and time are read only for the mode that uses them.
        switch (getAutoLapMode(dmac, cp)) {
            case 1:    return CruxAutoLapCfg.createDistance((int) getAutoLapDistance(dmac, cp).asM());
            case 2:    return CruxAutoLapCfg.createDuration((int) getAutoLapDuration(dmac, cp).asSeconds());
            case 0:    return CruxAutoLapCfg.OFF;
        }
        // Codes other than 0, 1 and 2 fall through to here, so an unknown stored mode turns
        // auto-lap off instead of failing.
        return CruxAutoLapCfg.OFF;
    }

    public static float getDefaultAutoPauseSpeedMps(String dmac, int cp) {
        // The default pause speed depends only on the profile's stored workout type, so any caller
        // that needs the right default must store the workout type first.
        final int workoutType = getWorkoutType(dmac, cp);
        return StdCfgDefaults.getDefaultAutoPauseSpeedMps(workoutType);
    }

    /**
     * Builds a fresh display config instead of reading the stored one; getDisplayCfg calls it when
     * nothing is stored or the stored bytes do not decode.
     */
    public static CruxDisplayCfg getDefaultDisplayCfg(String dmac, Integer cp) {
        final int cruxBoltType = StdCfgApp.getCruxBoltType(dmac);
        final int appProfile = StdCfgApp.getAppProfile(dmac);
        final int workoutType = getWorkoutType(dmac, cp);

        // The profile-centric layout is chosen only when the device type is a bike computer and
        // user profiles are on; every other combination takes the device-centric branch.
        if (CruxBoltType.is_bike_computer(cruxBoltType) && StdCfgCompanion.isUserProfilesEnabled()) {
            // Bike computer with user profiles - use profile-centric display
            Log.v(TAG, "getDefaultDisplayCfg creating profile-centric display cfg");
            return CruxDisplayCfg.getDefaultProfileCentricDisplayCfg(appProfile, workoutType);
        } else {
            // Otherwise - use device-centric display
            Log.v(TAG, "getDefaultDisplayCfg creating device-centric display cfg");

            // Only the device-centric default depends on the device's version code; the
            // profile-centric one needs just the app profile and workout type.
            final int version = StdCfgElemnt.getVersionCode(dmac, 0);
            return CruxDisplayCfg.getDefaultDeviceCentricDisplayCfg(cruxBoltType, version, appProfile, workoutType);
        }
    }

    public static CruxDisplayCfg getDisplayCfg(String dmac, Integer cp) {
        // The id prefix tags the log lines, and upTimeMs marks the start so the decode time can be
        // logged on success.
        final String debug = "[" + dmac + ":" + cp + "]";
        final long upTimeMs = TimePeriod.upTimeMs();

        final byte[] bytes = getDisplayCfgBytes(dmac, cp);
        // An empty array means no display config is stored for this profile. The default built
        // here is returned but not written back, so the next call builds it again.
        if (bytes.length == 0) {
            Log.w(TAG, "getDisplayCfg", debug, "not found, create default");
            return getDefaultDisplayCfg(dmac, cp);
        }

        final CruxDisplayCfg cfg = new CruxDisplayCfg();

        // decode reports success as a boolean instead of throwing; on failure the partly filled
        // cfg is dropped and a default is returned in its place.
        if (cfg.decode(bytes)) {
            Log.d(TAG, "getDisplayCfg", debug, "took", TimePeriod.upTimeElapsedMs(upTimeMs), "ms");
            return cfg;
        } else {
            Log.e(TAG, "getDisplayCfg", debug, "decode FAILED, create default");
            return getDefaultDisplayCfg(dmac, cp);
        }
    }

    /**
     * Reads and decodes exactly like getDisplayCfg, but returns null instead of a default when
     * nothing is stored or decoding fails, so callers can tell a stored layout from a generated
     * one.
     */
    public static CruxDisplayCfg getDisplayCfg2(String dmac, Integer cp) {
        final String debug = "[" + dmac + ":" + cp + "]";
        final long upTimeMs = TimePeriod.upTimeMs();

        final byte[] bytes = getDisplayCfgBytes(dmac, cp);
        if (bytes.length == 0) {
            Log.e(TAG, "getDisplayCfg2", debug, "no bytes");
            return null;
        }

        final CruxDisplayCfg cfg = new CruxDisplayCfg();

        if (cfg.decode(bytes)) {
            Log.d(TAG, "getDisplayCfg2", debug, "took", TimePeriod.upTimeElapsedMs(upTimeMs), "ms");
            return cfg;
        } else {
            Log.e(TAG, "getDisplayCfg2", debug, "decode FAILED");
            return null;
        }
    }

    public static byte[] getDisplayCfgBytes(String dmac, Integer cp) {
        return (byte[]) StdCfgManager.get().getValue(dmac, cp, BBoltCfg.DISPLAY_CFG);
    }

    public static StdDoubleTapActionType getDoubleTapAction(String dmac, Integer cp) {
        return (StdDoubleTapActionType) StdCfgManager.get().getValue(dmac, cp, StdCfgType.DOUBLE_TAP_ACTION);
    }

    public static KCruxBoltLedMode getLedMode(String dmac, Integer cp) {
        // The stored code is unboxed from an Integer and mapped to the enum, with OFF passed to
        // fromCode as the fallback.
        final int code = (Integer) StdCfgManager.get().getValue(dmac, cp, BBoltCfg.LED_MODE);
        return KCruxBoltLedMode.fromCode(code, KCruxBoltLedMode.OFF);
    }

    /**
     * Original method, does same as {@link #getLedMode} but returns int.
     */
    @Deprecated
    public static int getLedModeCode(String dmac, Integer cp) {
        return (Integer) StdCfgManager.get().getValue(dmac, cp, BBoltCfg.LED_MODE);
    }

    public static CruxBoltPmsCfg getPmsCfg(String dmac, Integer cp) {
        final byte[] bytes = (byte[]) StdCfgManager.get().getValue(dmac, cp, StdCfgType.PMS_CFG);

        // Empty bytes mean no PMS config is stored; the null returned here is what
        // isMultisportSubProfile checks to skip a profile.
        if (bytes.length == 0) return null;

        final CruxBoltPmsCfg cfg = new CruxBoltPmsCfg(255);

        // A failed decode is only logged; the object is still returned, holding whatever state
        // decode left in it.
        if (!cfg.decode(bytes)) Log.e(TAG, "getPmsCfg decode FAILED");

        return cfg;
    }

    /**
     * A stored -1 is what the setters write for a null sensor id, and this getter returns it
     * unchanged.
     */
    public static int getPreferredSensorIdBikeLight(String dmac, Integer cp) {
        return (int) StdCfgManager.get().getValue(dmac, cp, StdCfgType.PREFERRED_SENSOR_ID_BIKE_LIGHT);
    }

    public static int getPreferredSensorIdCadence(String dmac, Integer cp) {
        return (int) StdCfgManager.get().getValue(dmac, cp, StdCfgType.PREFERRED_SENSOR_ID_CADENCE);
    }

    public static int getPreferredSensorIdHeartrate(String dmac, Integer cp) {
        return (int) StdCfgManager.get().getValue(dmac, cp, StdCfgType.PREFERRED_SENSOR_ID_HEARTRATE);
    }

    public static int getPreferredSensorIdPower(String dmac, Integer cp) {
        return (int) StdCfgManager.get().getValue(dmac, cp, StdCfgType.PREFERRED_SENSOR_ID_POWER);
    }

    public static int getPreferredSensorIdSpeed(String dmac, Integer cp) {
        return (int) StdCfgManager.get().getValue(dmac, cp, StdCfgType.PREFERRED_SENSOR_ID_SPEED);
    }

    public static int getPreferredSensorIdTrainerControl(String dmac, Integer cp) {
        return (int) StdCfgManager.get().getValue(dmac, cp, StdCfgType.PREFERRED_SENSOR_ID_TRAINER_CONTROL);
    }

    /**
     * Looks the profile up in the database cache by profile id alone; no device id takes part.
     */
    @SuppressWarnings({"WeakerAccess"})
    public static KCloudWorkoutProfile getProfile(int cp) {
        return KDatabaseCache.get().getProfileDbId(cp);
    }

    /**
     * @param includeMaster whether to include the master profile id in the list
     * @param includeClient whether to include the client profile id in the list
     * @return the list of known profile IDs
     */
    @SuppressWarnings("unchecked")
    public static List<Integer> getProfileIds(String dmac, boolean includeMaster, boolean includeClient) {
        // The full list is stored once under the MASTER profile id, whichever profile the caller
        // is interested in.
        final List<Integer> profileIds = (List<Integer>) StdCfgManager.get().getValue(dmac, MASTER, StdCfgType.PROFILE_IDS);

        // The cast to Object selects List.remove(Object), which removes the element equal to the
        // id; without it, remove(int) would treat 65535 as an index. Only the first matching
        // element is removed.
        if (!includeMaster) profileIds.remove((Object) MASTER);
        if (!includeClient) profileIds.remove((Object) 65534);

        return profileIds;
    }

    /**
     * Does not include MASTER or CLIENT profile id in the list
     */
    public static List<Integer> getProfileIds(String dmac) {
        return getProfileIds(dmac, false, false);
    }

    public static String getProfileName(String dmac, Integer cp) {
        return (String) StdCfgManager.get().getValue(dmac, cp, StdCfgType.PROFILE_NAME);
    }

    /**
     * Always returns an object: when nothing is stored or decoding fails, the new instance built
     * with the user's metric flag is returned, and only a log line marks the problem.
     */
    public static CruxBoltRaceRunCfg getRaceRunCfg(String dmac, int cp) {
        final byte[] bytes = (byte[]) StdCfgManager.get().getValue(dmac, cp, StdCfgType.RACE_RUNNING_CFG);
        final boolean isMetric = StdCfgUser.isMetric_SpeedDistance();
        final CruxBoltRaceRunCfg cruxBoltRaceRunCfg = new CruxBoltRaceRunCfg(isMetric);

        if (bytes.length == 0) {
            Log.e(TAG, "getRaceRunCfg no RACE_RUN_CFG in prefs");
        } else if (!cruxBoltRaceRunCfg.decode(bytes)) {
            Log.e(TAG, "getRaceRunCfg decode FAILED");
        }

        return cruxBoltRaceRunCfg;
    }

    public static KCloudWorkoutProfile getSelectedProfile() {
        // The selected id is looked up with a null device id, and the profile is then read from
        // the database cache by that id.
        return getProfile(getSelectedProfileId(null));
    }

    public static int getSelectedProfileId(String dmac) {
        return StdCfgManager.get().getSelectedProfileId(dmac);
    }

    public static byte[] getVibrationsMask(String dmac, Integer cp) {
        return (byte[]) StdCfgManager.get().getValue(dmac, cp, BBoltCfg.VIBRATIONS_MASK);
    }

    /**
     * Like getRaceRunCfg, this never returns null; an empty store or a failed decode yields the
     * fresh CruxWorkoutWorkRestCfg built here.
     */
    public static CruxWorkoutWorkRestCfg getWorkRestCfg(String dmac, int cp) {
        final byte[] bytes = (byte[]) StdCfgManager.get().getValue(dmac, cp, StdCfgType.WORK_REST_CFG);
        final CruxWorkoutWorkRestCfg workoutWorkRestCfg = new CruxWorkoutWorkRestCfg(0);

        if (bytes.length == 0) {
            Log.e(TAG, "getWorkRestCfg no workRestCfg");
        } else if (!workoutWorkRestCfg.decode(bytes)) {
            Log.e(TAG, "getWorkRestCfg decode FAILED");
        }

        return workoutWorkRestCfg;
    }

    public static int getWorkoutStartCountdownSec(String dmac, Integer cp) {
        return (int) StdCfgManager.get().getValue(dmac, cp, StdCfgType.WORKOUT_START_COUNTDOWN_SEC);
    }

    public static int getWorkoutType(String dmac, Integer cp) {
        return (int) StdCfgManager.get().getValue(dmac, cp, StdCfgType.WORKOUT_TYPE);
    }

    // *****************************************************************************************************************
    // IS - PROFILE
    // *****************************************************************************************************************

    public static boolean isAlertsClimbsFlash(String dmac, Integer cp) {
        // With user profiles on, the flag is bit 13 of this profile's alert mask; with them off,
        // the device-level notification flash setting is used and cp is ignored.
        // isAlertsSegmentsFlash falls back to the same device-level setting.
        if (StdCfgCompanion.isUserProfilesEnabled()) {
            return isAlertsEnabled(dmac, cp, 13);
        } else {
            return StdCfgElemnt.isAlertsNotifsFlash(dmac);
        }
    }

    public static boolean isAlertsCustomAlertsFlash(String dmac, Integer cp) {
        if (StdCfgCompanion.isUserProfilesEnabled()) {
            return isAlertsEnabled(dmac, cp, 7);
        } else {
            return StdCfgElemnt.isAlertsCustomAlertsFlashOld(dmac);
        }
    }

    /**
     * Reads one bit of the profile's alert mask, passing false as the third argument of
     * Decode.bit. The index chosen by each isAlerts* wrapper must match the one setAlertsEnabled
     * writes, or a stored flag reads back as a different alert.
     */
    public static boolean isAlertsEnabled(String dmac, Integer cp, int bit) {
        final byte[] bytes = getAlertsMask(dmac, cp);

        return Decode.bit(bytes, bit, false);
    }

    public static boolean isAlertsPlansBuzz(String dmac, Integer cp) {
        // Plan buzz and plan flash both read bit 6, so with user profiles on the two always agree;
        // with them off they read separate device-level settings.
        if (StdCfgCompanion.isUserProfilesEnabled()) {
            return isAlertsEnabled(dmac, cp, 6);
        } else {
            return StdCfgElemnt.isAlertsPlansBuzzOld(dmac);
        }
    }

    public static boolean isAlertsPlansFlash(String dmac, Integer cp) {
        if (StdCfgCompanion.isUserProfilesEnabled()) {
            return isAlertsEnabled(dmac, cp, 6);
        } else {
            // With user profiles off, plan flash follows the plans-commandeer-LEDs flag stored
            // under the MASTER profile, not under cp.
            return isPlansCommandeerLeds(dmac, MASTER);
        }
    }

    public static boolean isAlertsRoutesBuzz(String dmac, Integer cp) {
        // Route buzz and route flash both read bit 10, so with user profiles on they always return
        // the same value.
        if (StdCfgCompanion.isUserProfilesEnabled()) {
            return isAlertsEnabled(dmac, cp, 10);
        } else {
            return StdCfgElemnt.isAlertsRoutesBuzzOld(dmac);
        }
    }

    public static boolean isAlertsRoutesFlash(String dmac, Integer cp) {
        if (StdCfgCompanion.isUserProfilesEnabled()) {
            return isAlertsEnabled(dmac, cp, 10);
        } else {
            return StdCfgElemnt.isAlertsRoutesFlashOld(dmac);
        }
    }

    public static boolean isAlertsRoutesTTS(String dmac, Integer cp) {
        if (StdCfgCompanion.isUserProfilesEnabled()) {
            // TTS has its own bit 12 while user profiles are on, but with them off it falls back
            // to the same device-level routes buzz setting that isAlertsRoutesBuzz uses.
            return isAlertsEnabled(dmac, cp, 12);
        } else {
            return StdCfgElemnt.isAlertsRoutesBuzzOld(dmac);
        }
    }

    public static boolean isAlertsSegmentsFlash(String dmac, Integer cp) {
        if (StdCfgCompanion.isUserProfilesEnabled()) {
            return isAlertsEnabled(dmac, cp, 14);
        } else {
            return StdCfgElemnt.isAlertsNotifsFlash(dmac);
        }
    }


    public static boolean isAlertsWorkoutsBuzz(String dmac, Integer cp) {
        // Workout buzz and workout flash both read bit 1; only the fallback with user profiles off
        // tells them apart.
        if (StdCfgCompanion.isUserProfilesEnabled()) {
            return isAlertsEnabled(dmac, cp, 1);
        } else {
            return StdCfgElemnt.isAlertsWorkoutsBuzzOld(dmac);
        }
    }

    public static boolean isAlertsWorkoutsFlash(String dmac, Integer cp) {
        if (StdCfgCompanion.isUserProfilesEnabled()) {
            return isAlertsEnabled(dmac, cp, 1);
        } else {
            return StdCfgElemnt.isAlertsWorkoutsFlashOld(dmac);
        }
    }

    public static boolean isAutoPauseEnabled(String dmac, Integer cp) {
        // Example: a stored speed of 1.5 m/s gives true and 0 gives false; a negative value would
        // also read as disabled.
        return getAutoPauseSpeedMps(dmac, cp) > 0.0f;
    }

    public static boolean isAutoSetEnabled(String dmac, int cp) {
        return (Boolean) StdCfgManager.get().getValue(dmac, cp, BBoltCfg.AUTO_SET_ENABLED);
    }

    public static boolean isCustomAlertsDuringPlan(String dmac, Integer cp) {
        return (Boolean) StdCfgManager.get().getValue(dmac, cp, BBoltCfg.CUSTOM_ALERTS_DURING_PLAN);
    }

    public static boolean isDefaultAutoPauseSpeedEnabled(String dmac, int cp) {
        final int workoutType = getWorkoutType(dmac, cp);
        // Only bike workout types take the configured default flag; every other type reports
        // false, whatever that constant holds.
        return CruxWorkoutType_.is_bike(workoutType) ? StdCfgDefaults.DEFAULT_AUTO_PAUSE_ENABLED : false;
    }

    public static boolean isGpsEnabled(String dmac, Integer cp) {
        // setGpsEnabled and hydrateCfgFromKProfile only ever write 1 or 2, so the auto-detect
        // branch is reached only when 0 was written through setGpsOverride or is already in the
        // store.
        final int override = (Integer) StdCfgManager.get().getValue(dmac, cp, StdCfgType.GPS_OVERRIDE);

        // return true if smart GPS or the user has specifically asked for it
        switch (override) {
            case 0:     // auto-detect
                return CruxWorkoutType_.is_outdoor(getWorkoutType(dmac, cp));
            case 1:     // always on
                return true;
            case 2:     // always off
                return false;
            default:
                // An unknown code is reported through Log.assert_ and then handled like
                // auto-detect, so a stored 3 on an outdoor workout type still turns GPS on.
                Log.assert_(override);
                return CruxWorkoutType_.is_outdoor(getWorkoutType(dmac, cp));
        }
    }

    public static boolean isIncludeZerosInAvgCadence(String dmac, Integer cp) {
        return (Boolean) StdCfgManager.get().getValue(dmac, cp, StdCfgType.INCLUDE_ZERO_IN_AVG_CADENCE);
    }

    public static boolean isIncludeZerosInAvgPower(String dmac, Integer cp) {
        return (Boolean) StdCfgManager.get().getValue(dmac, cp, StdCfgType.INCLUDE_ZERO_IN_AVG_POWER);
    }

    public static boolean isLiveTrackAllowed(String dmac, int cp) {
        // GPS is checked first, so a profile with GPS forced off (override 2) is refused even for
        // an outdoor workout type.
        if (!isGpsEnabled(dmac, cp)) {
            Log.v(TAG, "isLiveTrackAllowed profileId", cp, "Gps not available");
            return false;
        }

        {
            final int workoutType = getWorkoutType(dmac, cp);
            // Once GPS is on, any workout type that is neither a swim type nor 62 allows live
            // tracking; the block limits workoutType to this check.
            if (!CruxWorkoutType_.is_swim(workoutType) && workoutType != 62) { // 62 - multisport
                return true;
            }
        }

        Log.v(TAG, "isLiveTrackAllowed swim or multisport workout, Livetrack not allowed");
        return false;
    }

    public static boolean isMultisportSubProfile(String dmac, int cp) {
        // Scans every regular profile, with MASTER and 65534 left out, for a multisport profile
        // whose PMS config lists cp among its profile ids.
        final List<Integer> profileIds = getProfileIds(dmac, false, false);

        for (Integer profile : profileIds) {
            // The Integer is unboxed to compare with the int cp, so ids compare by value, not by
            // reference.
            if (profile == cp) continue; // ignore ourselves

            final int workoutType = getWorkoutType(dmac, profile);

            // Profiles that are not multisport cannot list sub-profiles here, so their PMS config
            // is never read.
            if (!CruxWorkoutTypeUtilsV2.isMultiSport(workoutType)) continue;
            // need to check if cp is a sub-profile of this multisport

            final CruxBoltPmsCfg cruxBoltPmsCfg = getPmsCfg(dmac, profile);
            // A multisport profile with no stored PMS config is logged and skipped, so it can
            // never make cp count as a sub-profile.
            if (cruxBoltPmsCfg == null) {
                Log.e(TAG, "requestDeleteProfile expected CruxBoltPmsCfg but found null");
                continue;
            }

            // cp is boxed for contains on the id list from the PMS config; the first match ends
            // the scan with true.
            if (cruxBoltPmsCfg.getProfileIds(false).contains(cp)) return true;
        }

        return false;
    }

    public static boolean isOpticalHrEnabled(String dmac, int cp) {
        return (Boolean) StdCfgManager.get().getValue(dmac, cp, BBoltCfg.ENABLE_OPTICAL_HR);
    }

    /**
     * Uses the same is_outdoor test as the auto-detect branch of isGpsEnabled, so with override 0
     * GPS is on exactly when this returns true.
     */
    public static boolean isOutdoor(String dmac, Integer cp) {
        return CruxWorkoutType_.is_outdoor(getWorkoutType(dmac, cp));
    }

    public static boolean isPlansAutoLapOnInterval(String dmac, Integer cp) {
        return (Boolean) StdCfgManager.get().getValue(dmac, cp, StdCfgType.PLAN_AUTO_LAP_ON_INTERVAL);
    }

    public static boolean isPlansCommandeerLeds(String dmac, Integer cp) {
        return (Boolean) StdCfgManager.get().getValue(dmac, cp, BBoltCfg.PLANS_COMMANDEER_LEDS);
    }

    public static boolean isPlansNotifOnOtherPages(String dmac, Integer cp) {
        return (Boolean) StdCfgManager.get().getValue(dmac, cp, BBoltCfg.PLANS_NOTIF_ON_OTHER_PAGES);
    }

    public static boolean isSegmentsAutoPageChangeEnabledRaw(String dmac, Integer cp) {
        return (Boolean) StdCfgManager.get().getValue(dmac, cp, BBoltCfg.SEGMENTS_AUTO_PAGE_CHANGE);
    }

    public static boolean isSegmentsCommandeerLedsRaw(String dmac, Integer cp) {
        return (Boolean) StdCfgManager.get().getValue(dmac, cp, BBoltCfg.SEGMENTS_COMMANDEER_LEDS);
    }

    public static boolean isSegmentsDuringPlan(String dmac, Integer cp) {
        return (Boolean) StdCfgManager.get().getValue(dmac, cp, BBoltCfg.SEGMENTS_DURING_PLAN);
    }

    public static boolean isSegmentsEnabled(String dmac, Integer cp) {
        return (Boolean) StdCfgManager.get().getValue(dmac, cp, BBoltCfg.SEGMENTS_ENABLED);
    }

    public static boolean isSegmentsNotifOnOtherPages(String dmac, Integer cp) {
        return (Boolean) StdCfgManager.get().getValue(dmac, cp, BBoltCfg.SEGMENTS_NOTIF_ON_OTHER_PAGES);
    }

    /**
     * Vibration bits are read the same way as alert bits, but from the separate vibration mask
     * that setVibrationEnabled writes.
     */
    public static boolean isVibrationEnabled(String dmac, Integer cp, int bit) {
        final byte[] bytes = getVibrationsMask(dmac, cp);

        return Decode.bit(bytes, bit, false);
    }

    // *****************************************************************************************************************
    // SETTERS - PROFILE
    // *****************************************************************************************************************

    public static List<KCloudWorkoutProfile> getProfiles() {
        return StdCfgManager.get().getProfiles();
    }

    public static boolean selectProfile(String dmac, int cp, String debug) {
        // The selected profile is a device-wide value, so it is written under MASTER with cp as
        // the stored value; debug is passed as the last argument of setValue.
        return StdCfgManager.get().setValue(dmac, MASTER, StdCfgType.PROFILE_ID, cp, null, debug);
    }

    public static void setAlertsEnabled(String dmac, int cp, int bit, boolean enabled) {
        byte[] bytes = getAlertsMask(dmac, cp);

        // A one-byte mask is widened to two bytes, with a zero second byte, so indexes above 7,
        // such as 13 for climbs, have room. A read-modify-write follows, so only the requested bit
        // changes before the whole mask is stored again.
        if (bytes.length == 1) bytes = new byte[] {bytes[0], 0}; // pad to two bytes

        Encode.bit(bytes, bit, enabled);
        setAlertsMask(dmac, cp, bytes);
    }

    public static void setAlertsMask(String dmac, int cp, byte[] mask) {
        StdCfgManager.get().setValue(dmac, cp, BBoltCfg.ALERTS_MASK, mask, null);
    }

    public static void setAppAutoPauseEnabled(String dmac, int cp, boolean enabled) {
        // Delegates straight to setAutoPauseEnabled; no separate app-level value is stored.
        setAutoPauseEnabled(dmac, cp, enabled);
    }

    public static void setAutoLapDistance(String dmac, int cp, Distance distance) {
        // The distance is truncated to whole metres before it is stored.
        setAutoLapDistanceM(dmac, cp, (int) distance.asM());
    }

    public static void setAutoLapDistanceM(String dmac, int cp, int distanceM) {
        StdCfgManager.get().setValue(dmac, cp, StdCfgType.AUTO_LAP_DIST, distanceM, null, null);
    }

    public static void setAutoLapDuration(String dmac, int cp, TimePeriod dur) {
        setAutoLapDurationSec(dmac, cp, (int) dur.asSeconds());
    }

    public static void setAutoLapDurationSec(String dmac, int cp, int durationSec) {
        StdCfgManager.get().setValue(dmac, cp, StdCfgType.AUTO_LAP_TIME, durationSec, null, null);
    }

    /**
     * @deprecated use KCruxAutoLapMode version
     */
    @Deprecated
    public static void setAutoLapMode(String dmac, int cp, int mode) {
        StdCfgManager.get().setValue(dmac, cp, StdCfgType.AUTO_LAP_MODE, mode, null, null);
    }

    public static void setAutoLapMode(String dmac, int cp, KCruxAutoLapMode mode) {
        // Stores the enum's code, the same int that the deprecated overload takes and that
        // getAutoLapMode returns.
        StdCfgManager.get().setValue(dmac, cp, StdCfgType.AUTO_LAP_MODE, mode.getCode(), null, null);
    }

    public static void setAutoPauseEnabled(String dmac, int cp, boolean enabled) {
        // Enabling stores the default speed for the stored workout type, not a caller-given speed;
        // disabling stores 0, which isAutoPauseEnabled reads as off. Example: if the workout
        // type's default were 2.0 m/s, enabling would store 2.0.
        if (enabled) {
            final float speedMps = getDefaultAutoPauseSpeedMps(dmac, cp);
            setAutoPauseSpeed(dmac, cp, speedMps);
        } else {
            setAutoPauseSpeed(dmac, cp, 0);
        }
    }

    public static void setAutoPauseSpeed(String dmac, int cp, float speedMps) {
        StdCfgManager.get().setValue(dmac, cp, StdCfgType.AUTO_PAUSE_SPEED, speedMps, null, null);
    }

    public static void setAutoSetEnabled(String dmac, int cp, boolean enabled) {
        StdCfgManager.get().setValue(dmac, cp, BBoltCfg.AUTO_SET_ENABLED, enabled, null);
    }

    public static Boolean setClimbCfg(String dmac, int cp, CruxBoltClimbCfg climbCfg, String debug) {
        final int alocSize = climbCfg.getEncodeLen() + 1; // encoded length plus one byte
        // The config is encoded into the encoder's borrowed instance, and getData is read before
        // destroy, which releases the encoder; the resulting array is then checked for null.
        final CruxEncoder cruxEncoder = CruxEncoder.createWrapper(alocSize, null);
        climbCfg.encode(cruxEncoder.getBorrowedInstance());
        final byte[] cfgBytes = cruxEncoder.getData();
        cruxEncoder.destroy();

        // A null from getData counts as an encode failure. The method then returns null rather
        // than false, so callers can tell a failed encode from the result of setValue.
        if (cfgBytes == null) {
            Log.e(TAG, "setClimbCfg CruxBoltClimbCfg.encode() FAILED");
            return null;
        }

        return StdCfgManager.get().setValue(dmac, cp, BBoltCfg.CLIMB_CFG, cfgBytes, debug);
    }

    public static void setCustomAlertsDuringPlan(String dmac, int cp, boolean enabled) {
        StdCfgManager.get().setValue(dmac, cp, BBoltCfg.CUSTOM_ALERTS_DURING_PLAN, enabled, null);
    }

    public static Boolean setDisplayCfg(String dmac, int cp, CruxDisplayCfg displayCfg, String reason) {
        // As in setClimbCfg, a null encode result returns null and nothing is written, so the
        // stored display config stays as it was.
        final byte[] data = displayCfg.encode();

        if (data == null) {
            Log.e(TAG, "setDisplayCfg encode FAILED");
            return null;
        }

        return StdCfgManager.get().setValue(dmac, cp, BBoltCfg.DISPLAY_CFG, data, reason);
    }

    public static boolean setDoubleTapAction(String dmac, int cp, StdDoubleTapActionType type) {
        return StdCfgManager.get().setValue(dmac, cp, StdCfgType.DOUBLE_TAP_ACTION, type, null, null);
    }

    public static void setGpsEnabled(String dmac, int cp, boolean enabled) {
        // Maps true to override 1 and false to 2; auto-detect (0) cannot be selected through this
        // method.
        setGpsOverride(dmac, cp, enabled ? 1 : 2);
    }

    /**
     * Stores the code unchecked; a value other than 0, 1 or 2 makes isGpsEnabled log an assertion
     * and fall back to auto-detect.
     */
    public static void setGpsOverride(String dmac, int cp, int override) {
        StdCfgManager.get().setValue(dmac, cp, StdCfgType.GPS_OVERRIDE, override, null, null);
    }

    public static void setIncludeZerosInAvgCadence(String dmac, int cp, boolean value) {
        StdCfgManager.get().setValue(dmac, cp, StdCfgType.INCLUDE_ZERO_IN_AVG_CADENCE, value, null, null);
    }

    public static void setIncludeZerosInAvgPower(String dmac, int cp, boolean value) {
        StdCfgManager.get().setValue(dmac, cp, StdCfgType.INCLUDE_ZERO_IN_AVG_POWER, value, null, null);
    }

    public static void setLedMode(String dmac, int cp, KCruxBoltLedMode ledMode, String reason) {
        StdCfgManager.get().setValue(dmac, cp, BBoltCfg.LED_MODE, ledMode.getCode(), reason);
    }

    public static void setOpticalHrEnabled(String dmac, int cp, boolean enabled) {
        StdCfgManager.get().setValue(dmac, cp, BBoltCfg.ENABLE_OPTICAL_HR, enabled, null);
    }

    public static void setPlanAutoLapOnInterval(String dmac, int cp, boolean enabled) {
        StdCfgManager.get().setValue(dmac, cp, BBoltCfg.PLAN_AUTO_LAP_ON_INTERVAL, enabled, null);
    }

    public static void setPlansCommandeerLeds(String dmac, int cp, boolean enabled) {
        StdCfgManager.get().setValue(dmac, cp, BBoltCfg.PLANS_COMMANDEER_LEDS, enabled, null);
    }

    public static void setPlansNotifOnOtherPages(String dmac, int cp, boolean enabled) {
        StdCfgManager.get().setValue(dmac, cp, BBoltCfg.PLANS_NOTIF_ON_OTHER_PAGES, enabled, null);
    }

    /**
     * A null encode result is only logged, and the PMS config already stored for cp stays in
     * place.
     */
    public static void setPmsCfg(String dmac, int cp, CruxBoltPmsCfg cfg) {
        final byte[] bytes = cfg.encode();

        if (bytes != null) {
            StdCfgManager.get().setValue(dmac, cp, StdCfgType.PMS_CFG, bytes, null, null);
        } else {
            Log.e(TAG, "setPmsCfg encode FAILED");
        }
    }

    public static void setPreferredSensorIdBikeLight(String dmac, int cp, Integer sensorId) {
        // A null sensor id is stored as -1, so the stored value is always an int, and the matching
        // getter returns -1 when no sensor is set.
        sensorId = (sensorId != null) ? sensorId : -1;
        StdCfgManager.get().setValue(dmac, cp, StdCfgType.PREFERRED_SENSOR_ID_BIKE_LIGHT, sensorId, null, null);
    }

    public static void setPreferredSensorIdCadence(String dmac, int cp, Integer sensorId) {
        sensorId = (sensorId != null) ? sensorId : -1;
        StdCfgManager.get().setValue(dmac, cp, StdCfgType.PREFERRED_SENSOR_ID_CADENCE, sensorId, null, null);
    }

    public static void setPreferredSensorIdHeartrate(String dmac, int cp, Integer sensorId) {
        sensorId = (sensorId != null) ? sensorId : -1;
        StdCfgManager.get().setValue(dmac, cp, StdCfgType.PREFERRED_SENSOR_ID_HEARTRATE, sensorId, null, null);
    }

    public static void setPreferredSensorIdPower(String dmac, int cp, Integer sensorId) {
        sensorId = (sensorId != null) ? sensorId : -1;
        StdCfgManager.get().setValue(dmac, cp, StdCfgType.PREFERRED_SENSOR_ID_POWER, sensorId, null, null);
    }

    public static void setPreferredSensorIdSpeed(String dmac, int cp, Integer sensorId) {
        sensorId = (sensorId != null) ? sensorId : -1;
        StdCfgManager.get().setValue(dmac, cp, StdCfgType.PREFERRED_SENSOR_ID_SPEED, sensorId, null, null);
    }

    public static void setPreferredSensorIdTrainerControl(String dmac, int cp, Integer sensorId) {
        sensorId = (sensorId != null) ? sensorId : -1;
        StdCfgManager.get().setValue(dmac, cp, StdCfgType.PREFERRED_SENSOR_ID_TRAINER_CONTROL, sensorId, null, null);
    }

    public static boolean setProfileIds(String dmac, Collection<Integer> profileIds) {
        Log.v(TAG, "setProfileIds", dmac, "profileIds=" + profileIds);
        // A new ArrayList is built from the Collection, so the stored value is a List, the type
        // getProfileIds casts it to, and later changes to the caller's collection do not reach the
        // store.
        return StdCfgManager.get().setValue(dmac, MASTER, StdCfgType.PROFILE_IDS, new ArrayList<>(profileIds), null, null);
    }

    public static boolean setProfileName(String dmac, int cp, String name, String debug) {
        return StdCfgManager.get().setValue(dmac, cp, StdCfgType.PROFILE_NAME, name, null, debug);
    }

    public static void setRaceRunCfg(String dmac, int cp, CruxBoltRaceRunCfg cruxBoltRaceRunCfg) {
        // Nothing is written when encoding returns null, so the previously stored race run config
        // stays in place.
        final byte[] bytes = cruxBoltRaceRunCfg.encode();

        if (bytes == null) {
            Log.e(TAG, "setRaceRunCfg encode FAILED");
            return;
        }

        StdCfgManager.get().setValue(dmac, cp, StdCfgType.RACE_RUNNING_CFG, bytes, null, null);
    }

    public static void setSegmentsAutoPageChange(String dmac, int cp, boolean enabled) {
        StdCfgManager.get().setValue(dmac, cp, BBoltCfg.SEGMENTS_AUTO_PAGE_CHANGE, enabled, null);
    }

    public static void setSegmentsCommandeerLeds(String dmac, int cp, boolean enabled) {
        StdCfgManager.get().setValue(dmac, cp, BBoltCfg.SEGMENTS_COMMANDEER_LEDS, enabled, null);
    }

    public static void setSegmentsDuringPlan(String dmac, int cp, boolean enabled) {
        StdCfgManager.get().setValue(dmac, cp, BBoltCfg.SEGMENTS_DURING_PLAN, enabled, null);
    }

    public static void setSegmentsEnabled(String dmac, int cp, boolean enabled) {
        StdCfgManager.get().setValue(dmac, cp, BBoltCfg.SEGMENTS_ENABLED, enabled, null);
    }

    public static void setSegmentsNotifOnOtherPages(String dmac, int cp, boolean enabled) {
        StdCfgManager.get().setValue(dmac, cp, BBoltCfg.SEGMENTS_NOTIF_ON_OTHER_PAGES, enabled, null);
    }

    public static void setVibrationEnabled(String dmac, int cp, int bit, boolean enabled) {
        // Same two-byte padding and read-modify-write as setAlertsEnabled, applied to the
        // vibration mask.
        byte[] bytes = getVibrationsMask(dmac, cp);

        if (bytes.length == 1) bytes = new byte[] {bytes[0], 0}; // pad to two bytes

        Encode.bit(bytes, bit, enabled);
        setVibrationsMask(dmac, cp, bytes);
    }

    public static void setVibrationsMask(String dmac, int cp, byte[] mask) {
        StdCfgManager.get().setValue(dmac, cp, BBoltCfg.VIBRATIONS_MASK, mask, null);
    }

    public static void setWorkRestCfg(String deviceId, int cp, CruxWorkoutWorkRestCfg workoutWorkRestCfg) {
        // As with setRaceRunCfg, a failed encode returns before the store is touched.
        final byte[] bytes = workoutWorkRestCfg.encode();
        if (bytes == null) {
            Log.e(TAG, "setWorkRestCfg encode FAILED");
            return;
        }

        StdCfgManager.get().setValue(deviceId, cp, StdCfgType.WORK_REST_CFG, bytes, null, null);
    }

    public static void setWorkoutStartCountdownSec(String dmac, int cp, int countdownSec) {
        StdCfgManager.get().setValue(dmac, cp, StdCfgType.WORKOUT_START_COUNTDOWN_SEC, countdownSec, null, null);
    }

    public static void setWorkoutType(String dmac, int cp, int workoutType, String debug) {
        // Stores the raw code; the KCruxWorkoutType overload stores getCode under the same key, so
        // both write the same int that getWorkoutType reads.
        StdCfgManager.get().setValue(dmac, cp, StdCfgType.WORKOUT_TYPE, workoutType, null, debug);
    }

    public static void setWorkoutType(String deviceId, int cp, KCruxWorkoutType workoutType, String debug) {
        StdCfgManager.get().setValue(deviceId, cp, StdCfgType.WORKOUT_TYPE, workoutType.getCode(), null, debug);
    }

    /**
     * Copies the settings of a cloud profile into the store under its local id, with a null device
     * id in every call. Each field goes through the public setters above, so their conversions
     * apply: whole-metre distances, override codes 1 or 2, and alert masks changed one bit at a
     * time.
     */
    static void hydrateCfgFromKProfile(KCloudWorkoutProfile kCloudWorkoutProfile, String reason) { // STD PROFILE

        Log.v(TAG, "hydrateCfgFromKProfile", kCloudWorkoutProfile, "[" + reason + "]");

        // NOTE - should not put deviceId in set as we will use local

        // PROFILE

        final int profileId = kCloudWorkoutProfile.getLocalId();

        // The user's metric flag is passed, together with 1000, to the profile's auto-lap distance
        // getter; that getter decides how they are used.
        final boolean uiMetric = StdCfgUser.isMetric_SpeedDistance();

        final boolean alertClimbs = kCloudWorkoutProfile.getAlertClimbs();
        final boolean alertCustom = kCloudWorkoutProfile.getAlertsCustomAlerts();
        // alertPlans and alertWorkouts are not final because the app-specific flags may replace
        // them further down.
        boolean alertPlans = kCloudWorkoutProfile.getAlertsPlans();
        final boolean alertPlansVoice = kCloudWorkoutProfile.getAlertsPlansUseVoice();
        final boolean alertRoutes = kCloudWorkoutProfile.getAlertsRoutes();
        final boolean alertRoutesVoice = kCloudWorkoutProfile.getAlertsRoutesUseVoice();
        final boolean alertSegments = kCloudWorkoutProfile.getAlertsSegments();
        boolean alertWorkouts = kCloudWorkoutProfile.getAlertsWorkouts();

        final boolean autoPause = kCloudWorkoutProfile.getAutoPause();

        final boolean climbAutoPac = kCloudWorkoutProfile.getClimbsAutoPageChange();
        final boolean climbEnabled = kCloudWorkoutProfile.getClimbsEnabled();
        final boolean climbDuringPlan = kCloudWorkoutProfile.getClimbsDuringPlan();
        final boolean climbRoutesOnly = kCloudWorkoutProfile.getClimbsRoutesOnly();
        final boolean climbAlertsOnOtherPages = kCloudWorkoutProfile.getClimbsAlertsOnOtherPages();

        final boolean customAlertDuringPlan = kCloudWorkoutProfile.getCustomAlertDuringPlan();

        final boolean gpsEnabled = kCloudWorkoutProfile.getGpsEnabled();

        final boolean includeZerosCadence = kCloudWorkoutProfile.getIncludeZeroInAvgCadence();
        final boolean includeZerosPower = kCloudWorkoutProfile.getIncludeZeroInAvgPower();

        final boolean planAutoLapOnInterval = kCloudWorkoutProfile.getPlansAutoLapOnInterval();
        final boolean planCmdLeds = kCloudWorkoutProfile.getPlansCommandeerLeds();
        final boolean planAlertOnOtherPages = kCloudWorkoutProfile.getPlansAlertsOnOtherPages();

        final boolean segAutoPac = kCloudWorkoutProfile.getSegmentsAutoPageChange();
        final boolean segCmdLeds = kCloudWorkoutProfile.getSegmentsCommandeerLeds();
        final boolean segDuringPlan = kCloudWorkoutProfile.getSegmentsDuringPlan();
        final boolean segEnabled = kCloudWorkoutProfile.getSegmentsEnabled();
        final boolean segAlertOnOtherPages = kCloudWorkoutProfile.getSegmentsAlertsOnOtherPages();

        final int autoLapDistanceM = kCloudWorkoutProfile.getAutoLapDistanceM(uiMetric, 1000);
        final int autoLapDurationsSec = kCloudWorkoutProfile.getAutoLapDurationSec(600);

        final KCruxAutoLapMode autoLapMode = kCloudWorkoutProfile.getAutoLapMode();
        final KCruxRouteClimbDetectorSensitivity climbSensitivity = kCloudWorkoutProfile.getClimbsSensitivity();
        final int countDown = kCloudWorkoutProfile.getCountdown();
        // GPS is reduced to override 1 or 2, so hydration never stores auto-detect (0).
        final int gpsOverride = gpsEnabled ? 1 : 2;
        final KCruxBoltLedMode ledMode = kCloudWorkoutProfile.getLedMode();
        final KCruxWorkoutType workoutType = kCloudWorkoutProfile.getWorkoutType();
        final String name = kCloudWorkoutProfile.getName();
        final String displayCfgStr = kCloudWorkoutProfile.getDisplayCfgStr();
        // The display config is decoded only when the profile carries a string; a null here makes
        // the last step skip writing it.
        final CruxDisplayCfg displayCfg = (displayCfgStr != null) ? CruxDisplayCfg.decodeFromString(displayCfgStr) : null;



        // When this default is set, the app-specific plan and workout flags replace the ones read
        // above, before any alert bit is written.
        if (StdCfgDefaults.DEFAULT_USER_PROFILES_USE_APP_ITEMS) {
            alertPlans = kCloudWorkoutProfile.getAlertsPlansApp();
            alertWorkouts = kCloudWorkoutProfile.getAlertsWorkoutsApp();
        }

        // Built from the profile's climb fields; routes-only is inverted into enabled-off-route,
        // and muted is always written as false.
        final CruxBoltClimbCfg climbCfg = CruxBoltClimbCfg.createWrapper();
        climbCfg.setAutoPageChange(climbAutoPac);
        climbCfg.setEnabled(climbEnabled);
        climbCfg.setEnabledDuringPlan(climbDuringPlan);
        climbCfg.setEnabledOffRoute(!climbRoutesOnly);
        climbCfg.setMuted(false);
        climbCfg.setNotifOnOtherPages(climbAlertsOnOtherPages);
        climbCfg.setSensitivity(climbSensitivity.getCode());

        // Each call reads the mask for profileId, sets one bit and writes it back, so bits not listed here
        // keep their stored values. The indexes must match the isAlerts* getters: 13 climbs, 7
        // custom, 6 plans, 10 routes, 12 routes voice, 14 segments, 1 workouts. Bit 11 is written
        // here but read by no getter in this class.
        setAlertsEnabled(null, profileId, 13, alertClimbs);
        setAlertsEnabled(null, profileId, 7, alertCustom);
        setAlertsEnabled(null, profileId, 6, alertPlans);
        setAlertsEnabled(null, profileId, 11, alertPlansVoice);
        setAlertsEnabled(null, profileId, 10, alertRoutes);
        setAlertsEnabled(null, profileId, 12, alertRoutesVoice);
        setAlertsEnabled(null, profileId, 14, alertSegments);
        setAlertsEnabled(null, profileId, 1, alertWorkouts);

        // The three auto-lap values are written independently; only the stored mode decides which
        // of distance or duration getCruxAutoLapCfg uses.
        setAutoLapDistanceM(null, profileId, autoLapDistanceM);
        setAutoLapDurationSec(null, profileId, autoLapDurationsSec);
        setAutoLapMode(null, profileId, autoLapMode);

        // setAutoPauseEnabled picks its default speed from the workout type already stored for profileId,
        // so the workout type is stored first.
        setWorkoutType(null, profileId, workoutType, "hydrateCfgFromKProfile");
        setAutoPauseEnabled(null, profileId, autoPause);

        // The result is ignored; if encoding fails, the climb config for profileId is left unchanged.
        setClimbCfg(null, profileId, climbCfg, null);

        setCustomAlertsDuringPlan(null, profileId, customAlertDuringPlan);

        // Only code 1 or 2 is written here, so after hydration isGpsEnabled follows the profile's
        // GPS flag rather than the workout type.
        setGpsOverride(null, profileId, gpsOverride);

        setIncludeZerosInAvgCadence(null, profileId, includeZerosCadence);
        setIncludeZerosInAvgPower(null, profileId, includeZerosPower);

        // The LED mode is stored as the enum's code, with the method name passed as the reason.
        setLedMode(null, profileId, ledMode, "hydrateCfgFromKProfile");

        setPlanAutoLapOnInterval(null, profileId, planAutoLapOnInterval);
        setPlansCommandeerLeds(null, profileId, planCmdLeds);
        setPlansNotifOnOtherPages(null, profileId, planAlertOnOtherPages);

        // TAG is passed as the debug string for the name write; the result of setProfileName is
        // ignored.
        setProfileName(null, profileId, name, TAG);

        setSegmentsAutoPageChange(null, profileId, segAutoPac);
        setSegmentsCommandeerLeds(null, profileId, segCmdLeds);
        setSegmentsDuringPlan(null, profileId, segDuringPlan);
        setSegmentsEnabled(null, profileId, segEnabled);
        setSegmentsNotifOnOtherPages(null, profileId, segAlertOnOtherPages);

        setWorkoutStartCountdownSec(null, profileId, countDown);

        // When the profile has no display string, or the string decodes to null, the display
        // config already stored for profileId is kept; the result of setDisplayCfg is ignored.
        if (displayCfg != null) {
            setDisplayCfg(null, profileId, displayCfg, "hydrateCfgFromKProfile");
        }

    }

}
