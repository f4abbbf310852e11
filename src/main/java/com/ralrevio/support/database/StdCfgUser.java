/*
 * Static helpers that read and write per-user configuration through the StdCfgManager singleton.
 * Reads go through getValue, which asks the manager for the stored value or its default and
 * returns an Object that each typed getter casts. Writes go through setUserValue with a
 * caller-supplied cause string and an optional last-modified time. Beyond plain accessors, the
 * code keeps heart-rate and power zone ceilings strictly increasing when one ceiling is edited,
 * and recomputes those ceilings from max heart rate, age or FTP. It also turns stored ceilings
 * into contiguous ZoneDefn ranges, packs per-share-site auto-upload flags into a bit mask, and
 * builds display strings from names and cloud ids.
 */
package com.ralrevio.support.database;

import android.text.TextUtils;

import com.ralrevio.common.avg.ZoneDefn;
import com.ralrevio.common.codecs.Decode;
import com.ralrevio.common.codecs.Encode;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.Weight;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.crux.data_types.CruxAppProfileType;
import com.ralrevio.cruxjni.crux.data_types.CruxWahooCloudSubscriptionStatus;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.resources.StdZoneHeartrate;
import com.ralrevio.support.resources.StdZonePower;
import com.ralrevio.support.share.ShareSiteType;

import java.util.Locale;

/**
 * Holds only static members and no state of its own; every value lives in StdCfgManager.
 */
public class StdCfgUser {

    /**
     * Used as the log tag, and also passed as the cause string by enableWahooCloudStagingServer.
     */
    private static final String TAG = "StdCfgUser";

    // ////////////////////////////////////////////////////////////////////
    // Utility
    // ////////////////////////////////////////////////////////////////////

    public static Object getValue(StdCfgType cfgType) {
        // get cfg or default
        return StdCfgManager.get().getValue(null, 65535, cfgType);
    }

    /**
     * Does the same lookup keyed by a bolt component config entry instead of a StdCfgType, and
     * returns whatever the manager holds for it as an uncast Object.
     */
    public static Object getValue(BoltCfg.BCompCfg bCompCfg) {
        return StdCfgManager.get().getValue(bCompCfg);
    }

    /**
     * Converts the weight with asHg, casts it to int and stores it as hectograms under WEIGHT_HG.
     * Like most setters here, it passes null for the last-modified time.
     */
    public static void setWeight(Weight weight, String cause) {
        StdCfgManager.get().setUserValue(StdCfgType.WEIGHT_HG, (int) weight.asHg(), null, cause);
    }

    /**
     * Converts the height with asCm, casts it to int and stores it as centimetres; getHeight and
     * getUserHeightCm read it back.
     */
    public static void setHeight(Distance height, String cause) {
        StdCfgManager.get().setUserValue(StdCfgType.HEIGHT_CM, (int) height.asCm(), null, cause);
    }

    /**
     * Writes one heart-rate zone ceiling while keeping the four ceilings strictly increasing. It
     * reads the current ceilings, puts the new value in its slot, walks upward raising any ceiling
     * that is not above the one below it, then writes the edited zone and every zone whose value
     * moved. Only the four HR_ZONE_n_CEIL types are accepted; any other type asserts and writes
     * nothing.
     */
    public static void checkFixHrCeilSetValue(StdCfgType cfgType, int value, Long lastModifiedInc, String cause) {
        Log.d(TAG, "checkFixHrCeilSetValue", cfgType, value, lastModifiedInc);

        final int setZone;

        int zone1Value = (int) getValue(StdCfgType.HR_ZONE_1_CEIL);
        int zone2Value = (int) getValue(StdCfgType.HR_ZONE_2_CEIL);
        int zone3Value = (int) getValue(StdCfgType.HR_ZONE_3_CEIL);
        int zone4Value = (int) getValue(StdCfgType.HR_ZONE_4_CEIL);

        // Keeps a copy of the ceilings as read, so the write loop can tell which zones the
        // correction changed.
        final int[] original = {zone1Value, zone2Value, zone3Value, zone4Value};

        // Maps the edited type to its 0-based slot and puts the requested value there. setZone
        // later decides the nudge size, and it also forces that zone to be written.
        switch (cfgType) {
            case HR_ZONE_1_CEIL:
                zone1Value = value;
                setZone = 0;
                break;

            case HR_ZONE_2_CEIL:
                zone2Value = value;
                setZone = 1;
                break;

            case HR_ZONE_3_CEIL:
                zone3Value = value;
                setZone = 2;
                break;

            case HR_ZONE_4_CEIL:
                zone4Value = value;
                setZone = 3;
                break;

            default:
                Log.assert_("Invalid HR ceiling " + cfgType);
                return;
        }

        // Holds the working values; the loop below corrects them in place, and corrected[0] is
        // never altered there.
        final int[] corrected = {zone1Value, zone2Value, zone3Value, zone4Value};

        // Nudge other zone ceilings up to keep increasing
        for (int i = 1; i < 4; i++) {
            // Walks upward from the second ceiling, so each check compares against the already
            // corrected ceiling below it and a correction can cascade up the zones.
            int ceil = corrected[i];
            int floor = corrected[i - 1];

            if (ceil <= floor) {
                // OVERLAP: Nudge ceiling up to next higher
                if (i == setZone) {
                    // The zone the caller edited moves only to one above its floor, keeping it as
                    // close as possible to the request. Example: with ceilings 120,140,160,175 and
                    // zone 2 set to 110, zone 2 becomes 121 and the other zones keep their values.
                    ceil = floor + 1;
                    corrected[i] = ceil;

                } else {
                    // A zone the caller did not edit jumps ten above its floor. Example: with
                    // ceilings 120,140,160,175 and zone 1 set to 150, zone 2 becomes 160, then
                    // zone 3 (now equal to 160) becomes 170, and zone 4 at 175 stays.
                    ceil = floor + 10;
                    corrected[i] = ceil;
                }
            }

            // After any nudge, caps zones 2, 3 and 4 at 253, 254 and 255 respectively; zone 1 gets
            // no cap here.
            int ceil2 = Math.min(corrected[i], 255 - (3 - i));

            corrected[i] = ceil2;
        }

        // Takes one timestamp for the whole batch, so every zone corrected in this call gets the
        // same time.
        final long now = TimeInstant.nowMs();

        for (int i = 0; i < 4; i++) {
            boolean changed = corrected[i] != original[i];

            // A null lastModifiedInc, or any changed zone, switches the time to now. Because the
            // variable carries across iterations, once it becomes now it stays now for every later
            // zone.
            if (lastModifiedInc == null || changed) {
                lastModifiedInc = now;
            }

            if (changed) {
                Log.d(TAG, "checkFixHrCeilSetValue corrected zone", i, corrected[i], lastModifiedInc);
            }

            // Writes only the zones the correction moved plus the edited zone; the edited zone is
            // written even when its value equals the stored one.
            if (changed || i == setZone) {
                // Turns the slot index back into its config type. i stays within 0 to 3, so
                // zcfgType is always set before the write.
                StdCfgType zcfgType = null;
                switch (i) {
                    case 0:
                        zcfgType = StdCfgType.HR_ZONE_1_CEIL;
                        break;
                    case 1:
                        zcfgType = StdCfgType.HR_ZONE_2_CEIL;
                        break;
                    case 2:
                        zcfgType = StdCfgType.HR_ZONE_3_CEIL;
                        break;
                    case 3:
                        zcfgType = StdCfgType.HR_ZONE_4_CEIL;
                        break;
                }
                StdCfgManager.get().setUserValue(zcfgType, corrected[i], lastModifiedInc, cause);

            }
        }
    }

    /**
     * The power counterpart of checkFixHrCeilSetValue, over seven ceilings. It uses the same read,
     * substitute, nudge and write steps: the edited zone moves to one above its floor and other
     * zones move to ten above theirs. Only strict increase is enforced; no per-zone cap is
     * applied. Types other than PWR_ZONE_1..7_CEIL assert and write nothing.
     */
    public static void checkFixPwrCeilSetValue(StdCfgType cfgType, int value, Long lastModifiedInc, String cause) {
        Log.d(TAG, "checkFixPwrCeilSetValue", cfgType, value);

        final StdCfgManager cfgMgr = StdCfgManager.get();

        final int setZone;

        int zone1Value = (int) getValue(StdCfgType.PWR_ZONE_1_CEIL);
        int zone2Value = (int) getValue(StdCfgType.PWR_ZONE_2_CEIL);
        int zone3Value = (int) getValue(StdCfgType.PWR_ZONE_3_CEIL);
        int zone4Value = (int) getValue(StdCfgType.PWR_ZONE_4_CEIL);
        int zone5Value = (int) getValue(StdCfgType.PWR_ZONE_5_CEIL);
        int zone6Value = (int) getValue(StdCfgType.PWR_ZONE_6_CEIL);
        int zone7Value = (int) getValue(StdCfgType.PWR_ZONE_7_CEIL);

        // Keeps a copy of the ceilings as read, for the changed check in the write loop.
        final int[] original = {zone1Value, zone2Value, zone3Value, zone4Value, zone5Value, zone6Value, zone7Value};

        switch (cfgType) {
            case PWR_ZONE_1_CEIL:
                zone1Value = value;
                setZone = 0;
                break;

            case PWR_ZONE_2_CEIL:
                zone2Value = value;
                setZone = 1;
                break;

            case PWR_ZONE_3_CEIL:
                zone3Value = value;
                setZone = 2;
                break;

            case PWR_ZONE_4_CEIL:
                zone4Value = value;
                setZone = 3;
                break;

            case PWR_ZONE_5_CEIL:
                zone5Value = value;
                setZone = 4;
                break;

            case PWR_ZONE_6_CEIL:
                zone6Value = value;
                setZone = 5;
                break;

            case PWR_ZONE_7_CEIL:
                zone7Value = value;
                setZone = 6;
                break;

            default:
                Log.assert_("Invalid PWR ceiling " + cfgType);
                return;
        }

        final int[] corrected = {zone1Value, zone2Value, zone3Value, zone4Value, zone5Value, zone6Value, zone7Value};

        // Fix/make ceilings increasing
        for (int i = 1; i < 7; i++) {
            // Walks upward the same way as the heart-rate version. Example: with ceilings
            // 100,150,200,250,300,350,400 and zone 3 set to 140, zone 3 becomes 151 and zone 4 at
            // 250 already clears it, so only zone 3 is written.
            int ceil = corrected[i];
            int floor = corrected[i - 1];

            if (ceil <= floor) {
                if (i == setZone) {
                    ceil = floor + 1;
                    corrected[i] = ceil;

                } else {
                    ceil = floor + 10;
                    corrected[i] = ceil;
                }
            }
        }

        final long now = TimeInstant.nowMs();

        for (int i = 0; i < 7; i++) {
            boolean changed = corrected[i] != original[i];

            // Applies the same timestamp rule as the heart-rate version: once any zone changes, or
            // if none was given, this zone and all later zones use now. The log line numbers zones
            // from 1.
            if (lastModifiedInc == null || changed) {
                lastModifiedInc = now;
            }

            if (changed) {
                Log.d(TAG, "checkFixPwrCeilSetValue corrected ceiling:", i + 1, corrected[i], lastModifiedInc);
            }

            if (changed || i == setZone) {
                StdCfgType zcfgType = null;
                // Maps the slot index 0 to 6 back to its config type before the write.
                switch (i) {
                    case 0:
                        zcfgType = StdCfgType.PWR_ZONE_1_CEIL;
                        break;
                    case 1:
                        zcfgType = StdCfgType.PWR_ZONE_2_CEIL;
                        break;
                    case 2:
                        zcfgType = StdCfgType.PWR_ZONE_3_CEIL;
                        break;
                    case 3:
                        zcfgType = StdCfgType.PWR_ZONE_4_CEIL;
                        break;
                    case 4:
                        zcfgType = StdCfgType.PWR_ZONE_5_CEIL;
                        break;
                    case 5:
                        zcfgType = StdCfgType.PWR_ZONE_6_CEIL;
                        break;
                    case 6:
                        zcfgType = StdCfgType.PWR_ZONE_7_CEIL;
                        break;

                }

                cfgMgr.setUserValue(zcfgType, corrected[i], lastModifiedInc, cause);

            }
        }

    }

    // ////////////////////////////////////////////////////////////////////
    // UserCfg
    // ////////////////////////////////////////////////////////////////////

    public static int getAgeYears() {
        // Derives the age from the stored date of birth through getAgeInYears; resetPrimaryHrZones
        // uses it to derive max heart rate.
        return getDob().getAgeInYears();
    }

    public static String getAvatarPath() {
        return (String) getValue(StdCfgType.AVATAR_PATH);
    }

    public static String getFirstName() {
        return (String) getValue(StdCfgType.FIRST_NAME);
    }

    public static String getLastName() {
        return (String) getValue(StdCfgType.LAST_NAME);
    }

    public static String getEmail() {
        return (String) getValue(StdCfgType.EMAIL);
    }

    public static int getGenderType() {
        return (int) getValue(StdCfgType.GENDER);
    }

    public static int getHrMax() {
        // Each getter casts the Object to the type stored for its key. A mismatched type throws
        // ClassCastException, and a null value throws NullPointerException when unboxed to a
        // primitive.
        return (int) getValue(StdCfgType.HR_MAX);
    }

    public static int getHrResting() {
        return (int) getValue(StdCfgType.HR_RESTING);
    }

    public static int getFtp() {
        return (int) getValue(StdCfgType.POWER_FTP);
    }

    public static TimeInstant getDob() {
        return (TimeInstant) getValue(StdCfgType.DOB);
    }

    public static int getUserHeightCm() {
        return (int) getValue(StdCfgType.HEIGHT_CM);
    }

    public static Distance getHeight() {
        // Builds the Distance from the stored whole-centimetre value.
        return Distance.fromCm(getUserHeightCm());
    }

    public static boolean isAutoUploadEnabled(ShareSiteType shareSiteType) {
        // Each share site owns one bit in the AUTO_UPLOAD_MASK byte array, indexed by the site's
        // code, and Decode.bit reads that bit.
        return Decode.bit((byte[]) getValue(StdCfgType.AUTO_UPLOAD_MASK), shareSiteType.getCode());
    }

    public static void setDob(TimeInstant tiDob, String cause) {
        // Stores the instant returned by getPreviousMidnight rather than the instant passed in.
        TimeInstant tiDobScrubbed = tiDob.getPreviousMidnight();

        StdCfgManager.get().setUserValue(StdCfgType.DOB, tiDobScrubbed, null, cause);
    }

    public static void setFtp(int ftp, String cause) {
        StdCfgManager.get().setUserValue(StdCfgType.POWER_FTP, ftp, null, cause);
    }

    public static int getPwrZoneCount() {
        return (int) getValue(StdCfgType.PWR_ZONE_COUNT);
    }

    public static double getWeightKg() {
        // Returns the stored hectograms converted through Weight.hg_to_kg; getWeight wraps the
        // same value with Weight.fromHg.
        return Weight.hg_to_kg((int) getValue(StdCfgType.WEIGHT_HG));
    }

    public static Weight getWeight() {
        return Weight.fromHg((int) getValue(StdCfgType.WEIGHT_HG));
    }

    public static void setCalibrationRun(byte[] runBytes, String cause) {
        // Unlike most setters here, passes the current time as the last-modified time instead of
        // null.
        StdCfgManager.get().setUserValue(StdCfgType.CALIBRATION_RUN, runBytes, TimeInstant.nowMs(), cause);
    }

    public static boolean setHrResting(int bpm, String cause) {
        // Returns the boolean that setUserValue reports; setHrMax, setLastName and setFirstName do
        // the same.
        return StdCfgManager.get().setUserValue(StdCfgType.HR_RESTING, bpm, null, cause);
    }

    public static boolean setHrMax(int bpm, String cause) {
        return StdCfgManager.get().setUserValue(StdCfgType.HR_MAX, bpm, null, cause);
    }

    public static void setGenderType(int genderType, String cause) {
        StdCfgManager.get().setUserValue(StdCfgType.GENDER, genderType, null, cause);
    }

    public static void setPwrZoneCount(int zoneCount, String cause) {
        // Checks the count with StdZonePower.isValidPwrZoneCount first. An invalid count asserts
        // and leaves the stored value untouched.
        if (!StdZonePower.isValidPwrZoneCount(zoneCount)) {
            Log.assert_("Invalid zoneCount " + zoneCount);
            return;
        }

        StdCfgManager.get().setUserValue(StdCfgType.PWR_ZONE_COUNT, zoneCount, null, cause);
    }

    public static boolean setLastName(String lastName, String cause) {
        return StdCfgManager.get().setUserValue(StdCfgType.LAST_NAME, lastName, null, cause);
    }

    public static boolean setFirstName(String firstName, String cause) {
        return StdCfgManager.get().setUserValue(StdCfgType.FIRST_NAME, firstName, null, cause);
    }

    /**
     * Replaces max heart rate with 220 minus age, then rederives the zone ceilings; resting heart
     * rate is left as it is.
     */
    public static void resetPrimaryHrZonesAndMaxFromAge(String cause) {
        Log.d(TAG, "resetPrimaryHrZonesAndMaxFromAge");
        resetPrimaryHrZones(true, false, cause);
    }

    /**
     * Keeps the stored max heart rate and rederives only the four zone ceilings from it.
     */
    public static void resetPrimaryHrZonesFromMax(String cause) {
        Log.d(TAG, "resetPrimaryHrZonesFromMax");
        resetPrimaryHrZones(false, false, cause);
    }

    public static void setAutoUploadMask(ShareSiteType shareSiteType, boolean autoUploadEnable, String cause) {
        StdCfgManager cfgMgr = StdCfgManager.get();

        // Reads the mask and writes it back only when the site's bit differs from the requested
        // state, so a call that changes nothing causes no write.
        byte[] wrapper = (byte[]) getValue(StdCfgType.AUTO_UPLOAD_MASK);

        if (Decode.bit(wrapper, shareSiteType.getCode()) != autoUploadEnable) {
            // Encode.bit sets or clears the bit inside the same array that is then passed to
            // setUserValue.
            Encode.bit(wrapper, shareSiteType.getCode(), autoUploadEnable);

            cfgMgr.setUserValue(StdCfgType.AUTO_UPLOAD_MASK, wrapper, null, cause);
        }

    }

    public static void setAvatarPath(String avatarPath, String cause) {
        StdCfgManager.get().setUserValue(StdCfgType.AVATAR_PATH, avatarPath, null, cause);
    }

    /**
     * Recomputes all seven power ceilings as fixed fractions of FTP, using a table chosen by the
     * stored zone count. Counts outside 6 to 8 are logged as errors and nothing is written. The
     * int cast truncates each product toward zero.
     */
    public static void resetPrimaryPwrZonesFromFtp(String cause) {
        int zoneCount = getPwrZoneCount();
        if (zoneCount < 6 || zoneCount > 8) {
            Log.e(TAG, "resetPrimaryPwrZonesFromFtp bad zoneCount=" + zoneCount);
            return;
        }
        int ftpWatts = getFtp();

        int pwrZ1Ceil;
        int pwrZ2Ceil;
        int pwrZ3Ceil;
        int pwrZ4Ceil;
        int pwrZ5Ceil;
        int pwrZ6Ceil;
        int pwrZ7Ceil;

        if (zoneCount == 6) {
            // With six zones only the first five ceilings depend on FTP. getPwrZoneDefs builds six
            // zones from ceilings 1 to 5 only, so the two constants are not zone boundaries there.
            pwrZ1Ceil = (int) (ftpWatts * 0.56);
            pwrZ2Ceil = (int) (ftpWatts * 0.76);
            pwrZ3Ceil = (int) (ftpWatts * 0.91);
            pwrZ4Ceil = (int) (ftpWatts * 1.06);
            pwrZ5Ceil = (int) (ftpWatts * 1.21);
            pwrZ6Ceil = 2000;
            pwrZ7Ceil = 2001;

        } else if (zoneCount == 7) {
            // With seven zones six ceilings scale with FTP and the seventh is a constant that
            // getPwrZoneDefs does not use as a boundary. Example: an FTP of 300 gives a zone 1
            // ceiling of 150 and a zone 6 ceiling of 900.
            pwrZ1Ceil = (int) (ftpWatts * 0.50);
            pwrZ2Ceil = (int) (ftpWatts * 0.87);
            pwrZ3Ceil = (int) (ftpWatts * 0.95);
            pwrZ4Ceil = (int) (ftpWatts * 1.00);
            pwrZ5Ceil = (int) (ftpWatts * 1.11);
            pwrZ6Ceil = (int) (ftpWatts * 3.00);
            pwrZ7Ceil = 2000;
        } else {
            // Any count reaching this branch is 8: all seven ceilings scale with FTP and all seven
            // become boundaries. Example: an FTP of 300 gives a zone 1 ceiling of 150 and a zone 7
            // ceiling of 450.
            pwrZ1Ceil = (int) (ftpWatts * 0.50);
            pwrZ2Ceil = (int) (ftpWatts * 0.74);
            pwrZ3Ceil = (int) (ftpWatts * 0.88);
            pwrZ4Ceil = (int) (ftpWatts * 0.95);
            pwrZ5Ceil = (int) (ftpWatts * 1.05);
            pwrZ6Ceil = (int) (ftpWatts * 1.30);
            pwrZ7Ceil = (int) (ftpWatts * 1.50);
        }

        StdCfgManager cfgMgr = StdCfgManager.get();

        // All seven writes share one timestamp, and all seven are written even when six or seven
        // zones are in use.
        final long now = TimeInstant.nowMs();
        cfgMgr.setUserValue(StdCfgType.PWR_ZONE_1_CEIL, pwrZ1Ceil, now, cause);
        cfgMgr.setUserValue(StdCfgType.PWR_ZONE_2_CEIL, pwrZ2Ceil, now, cause);
        cfgMgr.setUserValue(StdCfgType.PWR_ZONE_3_CEIL, pwrZ3Ceil, now, cause);
        cfgMgr.setUserValue(StdCfgType.PWR_ZONE_4_CEIL, pwrZ4Ceil, now, cause);
        cfgMgr.setUserValue(StdCfgType.PWR_ZONE_5_CEIL, pwrZ5Ceil, now, cause);
        cfgMgr.setUserValue(StdCfgType.PWR_ZONE_6_CEIL, pwrZ6Ceil, now, cause);
        cfgMgr.setUserValue(StdCfgType.PWR_ZONE_7_CEIL, pwrZ7Ceil, now, cause);
    }

    /**
     * Derives the four heart-rate ceilings as 65, 75, 85 and 95 percent of max heart rate, rounded
     * to the nearest beat, optionally replacing max with 220 minus age first. Example: age 40
     * gives a max of 180 and ceilings of 117, 135, 153 and 171. Both public callers pass false for
     * resetResting.
     */
    private static void resetPrimaryHrZones(boolean resetMax, boolean resetResting, String cause) {
        Log.d(TAG, "resetPrimaryHrZones", resetMax, resetResting);
        StdCfgManager cfgMgr = StdCfgManager.get();

        // This value is written to HR_RESTING only when resetResting is true.
        int resting = 60; // HR_RESTING

        int hrMax = getHrMax();

        if (resetMax) {
            hrMax = 220 - getAgeYears();
        }

        int hrZone1Ceil = Math.round(0.65f * hrMax);
        int hrZone2Ceil = Math.round(0.75f * hrMax);
        int hrZone3Ceil = Math.round(0.85f * hrMax);
        int hrZone4Ceil = Math.round(0.95f * hrMax);

        final long now = TimeInstant.nowMs();

        // Max is written before the zones, and every write in this call shares the same timestamp.
        if (resetMax) {
            cfgMgr.setUserValue(StdCfgType.HR_MAX, hrMax, now, cause);
        }

        cfgMgr.setUserValue(StdCfgType.HR_ZONE_1_CEIL, hrZone1Ceil, now, cause);
        cfgMgr.setUserValue(StdCfgType.HR_ZONE_2_CEIL, hrZone2Ceil, now, cause);
        cfgMgr.setUserValue(StdCfgType.HR_ZONE_3_CEIL, hrZone3Ceil, now, cause);
        cfgMgr.setUserValue(StdCfgType.HR_ZONE_4_CEIL, hrZone4Ceil, now, cause);

        if (resetResting) {
            cfgMgr.setUserValue(StdCfgType.HR_RESTING, resting, now, cause);
        }

    }

    public static Locale getUserLocale() {
        return (Locale) getValue(StdCfgType.LOCALE);
    }

    /**
     * Builds five contiguous speed zones from four stored float ceilings. Zone 1 starts at 0, each
     * later zone starts at the previous zone's ceiling, and zone 5 is open-ended up to
     * Float.MAX_VALUE.
     */
    public static ZoneDefn[] getSpdZones() {
        float spdZone1Ceil = (float) getValue(StdCfgType.SPD_ZONE_1_CEIL);
        float spdZone2Ceil = (float) getValue(StdCfgType.SPD_ZONE_2_CEIL);
        float spdZone3Ceil = (float) getValue(StdCfgType.SPD_ZONE_3_CEIL);
        float spdZone4Ceil = (float) getValue(StdCfgType.SPD_ZONE_4_CEIL);

        ZoneDefn[] spdZones = new ZoneDefn[]{
                new ZoneDefn(0, spdZone1Ceil),          // 1

                new ZoneDefn(spdZone1Ceil, spdZone2Ceil),    // 2

                new ZoneDefn(spdZone2Ceil, spdZone3Ceil),      // 3
                new ZoneDefn(spdZone3Ceil, spdZone4Ceil),      // 4

                new ZoneDefn(spdZone4Ceil, Float.MAX_VALUE)     // 5
        };

        return spdZones;
    }

    /**
     * Uses the same five-zone layout for heart rate, with the top zone running to
     * Integer.MAX_VALUE. The ceilings are taken exactly as stored; no ordering check is done here.
     */
    public static ZoneDefn[] getHrZoneDefs() {
        int hrZone1Ceiling = (int) getValue(StdCfgType.HR_ZONE_1_CEIL);
        int hrZone2Ceiling = (int) getValue(StdCfgType.HR_ZONE_2_CEIL);
        int hrZone3Ceiling = (int) getValue(StdCfgType.HR_ZONE_3_CEIL);
        int hrZone4Ceiling = (int) getValue(StdCfgType.HR_ZONE_4_CEIL);

        final int[] ceiling = {hrZone1Ceiling, hrZone2Ceiling, hrZone3Ceiling, hrZone4Ceiling};

        final ZoneDefn[] zones = {new ZoneDefn(0, ceiling[0]), new ZoneDefn(ceiling[0], ceiling[1]),
                new ZoneDefn(ceiling[1], ceiling[2]), new ZoneDefn(ceiling[2], ceiling[3]),
                new ZoneDefn(ceiling[3], Integer.MAX_VALUE),};

        return zones;
    }

    /**
     * Builds zoneCount contiguous power zones: zone 1 runs from 0 to the first ceiling, each
     * middle zone runs between consecutive ceilings, and the last zone is open-ended from ceiling
     * zoneCount-1. Example: with 6 zones the boundaries are ceilings 1 to 5, leaving ceilings 6
     * and 7 unused; with 8 zones all seven ceilings are used.
     */
    public static ZoneDefn[] getPwrZoneDefs() {
        int zoneCount = getPwrZoneCount();

        boolean isValidZoneCount = StdZonePower.isValidPwrZoneCount(zoneCount);

        final int[] ceiling;

        if (isValidZoneCount) {
            int ceil1 = (int) getValue(StdCfgType.PWR_ZONE_1_CEIL);
            int ceil2 = (int) getValue(StdCfgType.PWR_ZONE_2_CEIL);
            int ceil3 = (int) getValue(StdCfgType.PWR_ZONE_3_CEIL);
            int ceil4 = (int) getValue(StdCfgType.PWR_ZONE_4_CEIL);
            int ceil5 = (int) getValue(StdCfgType.PWR_ZONE_5_CEIL);
            int ceil6 = (int) getValue(StdCfgType.PWR_ZONE_6_CEIL);
            int ceil7 = (int) getValue(StdCfgType.PWR_ZONE_7_CEIL);

            ceiling = new int[]{ceil1, ceil2, ceil3, ceil4, ceil5, ceil6, ceil7};

        } else {
            // An invalid stored count falls back to the default ceilings, and zoneCount becomes
            // that array's length, so the loop below stays inside the array.
            ceiling = StdCfgDefaults.DEFAULT_PWR_ZONE_CEILS_WATTS;
            zoneCount = ceiling.length;
        }

        final ZoneDefn[] zones = new ZoneDefn[zoneCount];
        zones[0] = new ZoneDefn(0, ceiling[0]);
        // Fills the last slot before the loop, which covers only the middle zones 1 to
        // zoneCount-2.
        zones[zones.length - 1] = new ZoneDefn(ceiling[zoneCount - 2], Integer.MAX_VALUE);

        for (int zoneNum = 1; zoneNum < zoneCount - 1; zoneNum++) {
            zones[zoneNum] = new ZoneDefn(ceiling[zoneNum - 1], ceiling[zoneNum]);
        }

        return zones;
    }

    public static StdZoneHeartrate[] getStdHeartrateZones() {

        // Converts the heart-rate ZoneDefn ranges into StdZoneHeartrate objects; getStdPowerZones
        // does the same for power through StdZonePower.fromZoneDefs.
        return StdZoneHeartrate.fromZoneDefs(getHrZoneDefs());
    }

    public static StdZonePower[] getStdPowerZones() {
        return StdZonePower.fromZoneDefs(getPwrZoneDefs());
    }

    public static void setTimeFormat(String timeFormat, String cause) {
        StdCfgManager.get().setUserValue(StdCfgType.TIME_FMT, timeFormat, null, cause);
    }

    public static String getTimeFormat() {
        return (String) getValue(StdCfgType.TIME_FMT);
    }

    public static void setFirstDayOfWeek(int firstDayOfWeek, String cause) {
        StdCfgManager.get().setUserValue(StdCfgType.FIRST_DAY_OF_WEEK, firstDayOfWeek, null, cause);
    }

    public static int getFirstDayOfWeek() {
        return (int) getValue(StdCfgType.FIRST_DAY_OF_WEEK);
    }

    public static void setMetric_Weight(boolean metric_weight, String cause) {
        StdCfgManager.get().setUserValue(StdCfgType.METRIC_WEIGHT, metric_weight, null, cause);
    }

    public static boolean isMetric_Weight() {
        return (boolean) getValue(StdCfgType.METRIC_WEIGHT);
    }

    public static void setMetric_TyrePressure(boolean metric_tyre_pressure, String cause) {
        StdCfgManager.get().setUserValue(StdCfgType.METRIC_TYRE_PRESSURE, metric_tyre_pressure, null, cause);
    }

    public static boolean isMetric_TyrePressure() {
        return (boolean) getValue(StdCfgType.METRIC_TYRE_PRESSURE);
    }

    public static void setMetric_SpeedDistance(boolean metric_speed_distance, String cause) {
        StdCfgManager.get().setUserValue(StdCfgType.METRIC_SPEED_DISTANCE, metric_speed_distance, null, cause);
    }

    public static boolean isMetric_SpeedDistance() {
        return (boolean) getValue(StdCfgType.METRIC_SPEED_DISTANCE);
    }

    public static void setMetric_Elevation(boolean metric_elevation, String cause) {
        StdCfgManager.get().setUserValue(StdCfgType.METRIC_ELEVATION, metric_elevation, null, cause);
    }

    public static boolean isMetric_Elevation() {
        return (boolean) getValue(StdCfgType.METRIC_ELEVATION);
    }

    public static void setMetric_Temperature(boolean metric_temperature, String cause) {
        StdCfgManager.get().setUserValue(StdCfgType.METRIC_TEMPERATURE, metric_temperature, null, cause);
    }

    public static boolean isMetric_Temperature() {
        return (boolean) getValue(StdCfgType.METRIC_TEMPERATURE);
    }

    public static int getWahooCloudSubscriptionStatus() {
        // The status is stored as a raw int code; the next method asks the subscription status
        // type whether that code is valid.
        return (int) getValue(StdCfgType.WAHOO_CLOUD_SUBSCRIPTION_STATUS);
    }

    public static boolean isWahooCloudSubscriptionStatusValid() {
        return CruxWahooCloudSubscriptionStatus.is_valid(getWahooCloudSubscriptionStatus());
    }

    public static void setWahooCloudSubscriptionStatus(int cloudSubscriptionStatus, String cause) {
        StdCfgManager.get().setUserValue(StdCfgType.WAHOO_CLOUD_SUBSCRIPTION_STATUS, cloudSubscriptionStatus, null, cause);
    }

    public static boolean isLiveTrackShowOnMap() {
        return (boolean) getValue(StdCfgType.LIVE_TRACK_SHOW_ON_MAP);
    }

    public static void setLiveTrackShowOnMap(boolean liveTrackShowOnMap, String cause) {
        StdCfgManager.get().setUserValue(StdCfgType.LIVE_TRACK_SHOW_ON_MAP, liveTrackShowOnMap, null, cause);
    }

    public static void setAutoRivalDataBroadcast(boolean jAutoRivalDataBroadcast, long lastModifiedInc, String cause) {
        // The caller supplies the last-modified time as a primitive long, so it is never null
        // here, unlike the null most setters pass.
        StdCfgManager.get().setUserValue(StdCfgType.AUTO_RIVAL_DATA_BROADCAST, jAutoRivalDataBroadcast, lastModifiedInc, cause);
    }

    public static boolean isAutoRivalDataBroadcastEnabled() {
        return (boolean) getValue(StdCfgType.AUTO_RIVAL_DATA_BROADCAST);
    }

    public static int getTargetDailySteps() {
        // The value is stored as a Long and narrowed with intValue, so a value outside int range
        // would wrap.
        return ((Long) getValue(StdCfgType.TARGET_DAILY_STEPS)).intValue();
    }

    public static int getTargetDailyCalories() {
        Object oTargetDailyCalories = getValue(StdCfgType.TARGET_DAILY_CALORIES);
        return (int) oTargetDailyCalories;
    }

    public static int getTargetWeeklyActiveTime() {
        return (int) getValue(StdCfgType.TARGET_WEEKLY_ACTIVE_TIME);
    }

    public static long getTargetWeeklyRunDistance() {
        // The three weekly distance targets require a Long to be stored; an Integer would fail the
        // cast.
        return (long) getValue(StdCfgType.TARGET_WEEKLY_RUN_DISTANCE);
    }

    public static long getTargetWeeklySwimDistance() {
        return (long) getValue(StdCfgType.TARGET_WEEKLY_SWIM_DISTANCE);
    }

    public static long getTargetWeeklyBikeDistance() {
        return (long) getValue(StdCfgType.TARGET_WEEKLY_BIKE_DISTANCE);
    }

    public static boolean isTodaysPlanWorldTour() {
        return (boolean) getValue(StdCfgType.TODAYS_PLAN_WORLD_TOUR);
    }

    public static boolean isLiveTrackEnabled() {
        return (boolean) getValue(StdCfgType.LIVE_TRACK_ENABLED);
    }

    /**
     * @return true if staging is permitted by cfg or the "cfg_AllowStagingServer" SD cfg file exists
     */
    public static boolean isWahooCloudStagingPermitted() {
        // Checks the stored flag first, so the file lookup runs only when the flag is false.
        if ((boolean) getValue(StdCfgType.WAHOOCLOUD_STAGING_PERMITTED))
            return true;

        if (StdFileManager.isSdCfgFileExists("cfg_AllowStagingServer"))
            return true;

        return false;
    }

    /**
     * Permits the staging server from now on, so that its switch shows on the sign-up and log-in screens.
     */
    public static void enableWahooCloudStagingServer() {
        // Writes true, with TAG as the cause and null as the last-modified time.
        StdCfgManager.get().setUserValue(StdCfgType.WAHOOCLOUD_STAGING_PERMITTED, true, null, TAG);
    }

    /**
     * @return the cloud user id for standard app profiles, otherwise the app profile key and log level initial,
     * followed by the cloud user id when available
     */
    public static String getDeviceUserInfo() {
        int appProfile = StdCfgApp.getAppProfile(null);

        CloudId cloudId = CloudId.getCurrent();

        if (CruxAppProfileType.isStd(appProfile)) {
            if (cloudId != null) {
                // Standard profiles show only the numeric cloud user id, or N/A when no cloud id
                // is current.
                return "" + cloudId.getUserClIdInt();
            }

            return "N/A";
        }

        // Other profiles get the profile key, a space and the first character of the log level
        // text, then a space and the user id when a cloud id exists. Example: key K, a level text
        // starting with D and id 42 give "K D 42".
        String s = "";
        s += CruxAppProfileType.getKey(appProfile);
        s += " ";
        s += ToString.logLevel(StdCfgApp.getLogLevel(null)).charAt(0);

        if (cloudId != null) {
            s += " ";
            s += cloudId.getUserClIdInt();
        }

        return s;
    }

    public static void setLiveTrackEnabled(boolean enable, String cause) {
        StdCfgManager.get().setUserValue(StdCfgType.LIVE_TRACK_ENABLED, enable, null, cause);
    }

    /**
     * A name counts only when non-empty; TextUtils.isEmpty treats null as empty. With both names
     * it returns both, or the first name plus the last initial when fullName is false, so Ann and
     * Lee give "Ann L". With one name it returns that name alone, and with neither it returns
     * defaultName.
     */
    public static String getDisplayName(String jFirstName, String jLastName, boolean fullName, String defaultName) {
        boolean isFirstNameValid = !TextUtils.isEmpty(jFirstName);
        boolean isLastNameValid = !TextUtils.isEmpty(jLastName);

        if (isFirstNameValid && isLastNameValid) {
            if (fullName) {
                return jFirstName + " " + jLastName;
            }

            return jFirstName + " " + jLastName.charAt(0);
        }

        if (isFirstNameValid) {
            return jFirstName;
        }

        if (isLastNameValid) {
            return jLastName;
        }

        return defaultName;
    }

}
