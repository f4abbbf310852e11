/*
 * Typed accessors for per-profile app settings held by the StdCfgManager singleton. Each getter
 * casts the Object returned by the manager to the type its key holds, and each setter passes its
 * value straight to the manager. All manager calls pass MASTER as the second argument and null for
 * the last two. The enabled CLM types and the radar config are stored as byte arrays: setters
 * encode them with a CruxEncoder, getters decode them with a CruxDecoder, and an empty array means
 * nothing to decode.
 */
package com.ralrevio.support.database;

import com.ralrevio.common.codecs.Decode;
import com.ralrevio.common.codecs.Encode;
import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.codecs.CruxDecoder;
import com.ralrevio.cruxjni.crux.codecs.CruxEncoder;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltRadarCfg;
import com.ralrevio.cruxjni.crux.codecs.clm.CruxClmTypeList;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Class to get/set standard cfg values for this App.
 */
public class StdCfgApp {

    private static final String TAG = "StdCfgApp";

    /**
     * Passed as the second argument to every StdCfgManager getValue and setValue call in this
     * class.
     */
    private static final int MASTER = 65535;

    /**
     * Bit positions inside the int mute mask, used by getMuteMaskBit and setMuteMaskBit. The
     * source-retention annotation only marks int parameters meant to take one of these seven
     * values; nothing checks them at run time.
     */
    public static class StdCfgMuteMaskBits {
        @Retention(RetentionPolicy.SOURCE)
        public @interface StdCfgMuteMaskBitsEnum {}

        public static final int ALERTS = 0;
        public static final int PHONE_NOTIFS = 1;
        public static final int CUSTOM_ALERTS = 2;
        public static final int ROUTES = 3;
        public static final int CLIMBS = 4;
        public static final int SEGMENTS = 5;
        public static final int PLANS = 6;
    }

    /**
     * The cast unboxes the stored Object, so a value of another type throws ClassCastException and
     * a null throws NullPointerException; the other casting getters here behave the same way.
     */
    public static int getLogLevel(String profileId) {
        return (Integer) getValue(profileId, StdCfgType.LOG_LEVEL);
    }

    public static boolean setLogLevel(String profileId, int logLevel) {
        return setValue(profileId, StdCfgType.LOG_LEVEL, logLevel);
    }

    public static int getAppProfile(String profileId) {
        return (Integer) getValue(profileId, StdCfgType.APP_PROFILE);
    }

    public static boolean setAppProfile(String profileId, int appProfileEnum) {
        return setValue(profileId, StdCfgType.APP_PROFILE, appProfileEnum);
    }

    public static boolean setAppClId(String profileId, int appClId) {
        return setValue(profileId, StdCfgType.APP_CLOUD_ID, appClId);
    }

    public static int getCruxBoltType(String profileId) {
        return (Integer) getValue(profileId, StdCfgType.CRUX_BOLT_TYPE);
    }

    /**
     * Unlike setLogLevel, this drops the boolean that setValue returns, so the caller cannot tell
     * whether the write was accepted.
     */
    public static void setCruxBoltType(String profileId, int cruxBoltType) {
        setValue(profileId, StdCfgType.CRUX_BOLT_TYPE, cruxBoltType);
    }

    public static boolean getMuteMaskBit(int bitPos) {
        int muteMask = getMuteMask();
        return Decode.bit(muteMask, bitPos ,false);
    }

    /**
     * Read, change, write: the current mask is fetched, only the bit at bitPos is changed in that
     * copy, and the whole int is written back with a null profile, so the other bits keep the
     * values just read.
     */
    public static void setMuteMaskBit(int bitPos, boolean on) {
        int muteMask = Encode.bit(getMuteMask(), bitPos, on);
        StdCfgManager.get().setValue(null, MASTER, StdCfgType.MUTE_MASK, muteMask, null, null);
    }

    public static long getTargetDailySteps() {
        return (Long) getValue(null, StdCfgType.TARGET_DAILY_STEPS);
    }

    public static int getTargetDailyCalories(String profileId) {
        return (Integer) getValue(profileId, StdCfgType.TARGET_DAILY_CALORIES);
    }

    public static long getTargetWeeklyRunDistanceM(String profileId) {
        return (Long) getValue(profileId, StdCfgType.TARGET_WEEKLY_RUN_DISTANCE);
    }

    public static long getTargetWeeklyBikeDistance(String profileId) {
        return (Long) getValue(profileId, StdCfgType.TARGET_WEEKLY_BIKE_DISTANCE);
    }

    public static long getTargetWeeklySwimDistanceM() {
        return (Long) getValue(null, StdCfgType.TARGET_WEEKLY_SWIM_DISTANCE);
    }

    public static int getTargetWeeklyActiveTime(String profileId) {
        return (Integer) getValue(profileId, StdCfgType.TARGET_WEEKLY_ACTIVE_TIME);
    }

    public static boolean isAutoUploadEnabled(String profileId) {
        return (Boolean) getValue(profileId, StdCfgType.AUTO_UPLOAD_ENABLED);
    }

    public static void setAutoUploadEnabled(String profileId, boolean enabled) {
        setValue(profileId, StdCfgType.AUTO_UPLOAD_ENABLED, enabled);
    }

    public static boolean isCustomAlertsEnabled(String profileId) {
        return (Boolean) getValue(profileId, StdCfgType.CUSTOM_ALERTS_ENABLED);
    }

    public static void setCustomAlertsEnabled(String profileId, boolean enabled) {
        setValue(profileId, StdCfgType.CUSTOM_ALERTS_ENABLED, enabled);
    }

    public static boolean isAutoControlBikeLightsEnabled(String profileId) {
        return (Boolean) getValue(profileId, StdCfgType.AUTO_CONTROL_BIKE_LIGHTS_ENABLED);
    }

    public static void setAutoControlBikeLightsEnabled(String profileId, boolean enabled) {
        setValue(profileId, StdCfgType.AUTO_CONTROL_BIKE_LIGHTS_ENABLED, enabled);
    }

    public static boolean isVirtualSpeedsEnabled(String profileId) {
        return (Boolean) getValue(profileId, StdCfgType.FEATURE_ENABLE_VIRTUAL_SPEED);
    }

    public static String getReleaseChannel(String profileId) {
        return (String) getValue(profileId, StdCfgType.RELEASE_CHANNEL);
    }

    public static boolean setReleaseChannel(String profileId, String value) {
        return setValue(profileId, StdCfgType.RELEASE_CHANNEL, value);
    }

    /**
     * Never returns null. An empty stored array yields a plain wrapper from createWrapper. Any
     * other array is cloned into a decoder, and its borrowed instance builds the list.
     */
    public static CruxClmTypeList getEnabledClmTypes(String profileId) {
        CruxClmTypeList cruxClmTypeList = null;
        byte[] bytes = (byte[]) getValue(profileId, StdCfgType.ENABLED_CLM_TYPES);

        if (bytes.length == 0) {
            cruxClmTypeList = CruxClmTypeList.createWrapper();
        } else {
            final CruxDecoder cruxDecoder = CruxDecoder.createWrapperFromClonedBuffer(bytes, bytes.length);
            cruxClmTypeList = CruxClmTypeList.createWrapperFromDecoder(cruxDecoder.getBorrowedInstance());
        }
        return cruxClmTypeList;
    }

    public static void setEnabledClmTypes(String profileId, CruxClmTypeList enabledClmTypes) {
        Log.e(TAG, "setEnabledClmTypes", profileId, enabledClmTypes.getLength());
        // The buffer is one byte longer than getEncodeLength reports. The bytes are fetched before
        // destroy, so the encoder is destroyed whether or not encoding produced data.
        final CruxEncoder cruxEncoder = CruxEncoder.createWrapper(enabledClmTypes.getEncodeLength() + 1, null);
        enabledClmTypes.encode(cruxEncoder.getBorrowedInstance());
        final byte[] encoded = cruxEncoder.getData();
        cruxEncoder.destroy();

        // A null result leaves the stored value as it was instead of overwriting it.
        if (encoded == null) {
            Log.e(TAG, "setEnabledClmTypes encode FAILED");
        } else {
            setValue(profileId, StdCfgType.ENABLED_CLM_TYPES, encoded);
        }
    }

    /**
     * Always returns an object from createWrapper. When no bytes are stored, or decode reports
     * failure, only a log line marks the difference from a successful read.
     */
    public static CruxBoltRadarCfg getRadarCfg(String profileId) {
        final byte[] bytes = (byte[]) getValue(profileId, StdCfgType.RADAR_CFG);
        final CruxBoltRadarCfg cfg = CruxBoltRadarCfg.createWrapper();

        if (bytes.length == 0) {
            Log.e(TAG, "getRadarCfg no RADAR_CFG in prefs");
        } else {
            final CruxDecoder decoder = CruxDecoder.createWrapperFromClonedBuffer(bytes, bytes.length);
            if (!cfg.decode(decoder.getBorrowedInstance())) {
                Log.e(TAG, "getRadarCfg decode FAILED");
            }
            decoder.destroy();
        }
        return cfg;
    }

    /**
     * Follows the same steps as setEnabledClmTypes: encode into a buffer of getEncodeLen plus one
     * byte, take the data, destroy the encoder, and store the result only if it is non-null.
     */
    public static void setRadarCfg(String profileId, CruxBoltRadarCfg cfg) {
        final CruxEncoder cruxEncoder = CruxEncoder.createWrapper(cfg.getEncodeLen() + 1, null);
        cfg.encode(cruxEncoder.getBorrowedInstance());

        final byte[] encoded = cruxEncoder.getData();
        cruxEncoder.destroy();

        if (encoded == null) {
            Log.e(TAG, "setRadarCfg encode FAILED");
        } else {
            setValue(profileId, StdCfgType.RADAR_CFG, encoded);
        }
    }

    public static int getMuteMask() {
        return (Integer) StdCfgManager.get().getValue(null, MASTER, StdCfgType.MUTE_MASK);
    }

    public static Object getValue(String profileId, StdCfgType stdCfgType) {
        return StdCfgManager.get().getValue(profileId, MASTER, stdCfgType);
    }

    /**
     * The single write path for the profile setters; the manager's boolean result is returned
     * unchanged.
     */
    public static boolean setValue(String profileId,
                                   StdCfgType stdCfgType,
                                   Object value) {
        return StdCfgManager.get().setValue(profileId, MASTER, stdCfgType, value, null, null);
    }


}
