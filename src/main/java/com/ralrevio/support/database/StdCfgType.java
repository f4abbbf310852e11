/*
 * Defines the standard configuration settings. Each setting has an integer code and at most one
 * linked BCompCfg or BBoltCfg constant, since each constructor sets no more than one of them. When
 * the class loads, a static block builds a lookup from code to constant and throws AssertionError
 * if two constants share a code, so fromCode can map any assigned code back to its constant.
 * getCategory puts every constant into group 0, 1 or 2, and the isHrZone, isMetric and isPwrZone
 * predicates pick out smaller related sets.
 */
package com.ralrevio.support.database;

import android.util.SparseArray;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltCfg.BBoltCfg;
import com.ralrevio.connector.capabilities.bolt.BoltCfg.BCompCfg;

/**
 * Codes don't follow declaration order and have gaps, so a constant's ordinal and its code are
 * unrelated values.
 */
public enum StdCfgType {

    // Bolt Cfg

    AUTO_LAP_MODE(0x00, BBoltCfg.AUTO_LAP_MODE),
    AUTO_LAP_DIST(0x01, BBoltCfg.AUTO_LAP_DIST),
    AUTO_LAP_TIME(0x02, BBoltCfg.AUTO_LAP_TIME),
    AUTO_PAUSE_SPEED(0x04, BBoltCfg.AUTO_PAUSE_SPEED),

    // Comp Cfg

    DOB(0x05, BCompCfg.DOB),
    POWER_FTP(0x06, BCompCfg.POWER_FTP),
    HEIGHT_CM(0x07, BCompCfg.HEIGHT_CM),
    HR_BURN_RATE(0x08, BCompCfg.HR_BURN_RATE),
    HR_BURST_RATE(0x09, BCompCfg.HR_BURST_RATE),
    HR_MAX(0x0A, BCompCfg.HR_MAX),
    HR_RESTING(0x0B, BCompCfg.HR_RESTING),
    HR_ZONE_1_CEIL(0x0C, BCompCfg.HR_ZONE_1_CEIL),
    HR_ZONE_2_CEIL(0x0D, BCompCfg.HR_ZONE_2_CEIL),
    HR_ZONE_3_CEIL(0x0E, BCompCfg.HR_ZONE_3_CEIL),
    HR_ZONE_4_CEIL(0x0F, BCompCfg.HR_ZONE_4_CEIL),
    LIFESTYLE(0x10, BCompCfg.LIFESTYLE),

    /**
     * PWR_ZONE_COUNT uses 0x2B while its neighbours use 0x11 to 0x14, so a new constant needs an
     * unused code, not simply the next number in its block.
     */
    PWR_ZONE_COUNT(0x2B, BCompCfg.PWR_ZONE_COUNT),
    PWR_ZONE_1_CEIL(0x11, BCompCfg.PWR_ZONE_1_CEIL),
    PWR_ZONE_2_CEIL(0x12, BCompCfg.PWR_ZONE_2_CEIL),
    PWR_ZONE_3_CEIL(0x13, BCompCfg.PWR_ZONE_3_CEIL),
    PWR_ZONE_4_CEIL(0x14, BCompCfg.PWR_ZONE_4_CEIL),
    PWR_ZONE_5_CEIL(0x27, BCompCfg.PWR_ZONE_5_CEIL),
    PWR_ZONE_6_CEIL(0x28, BCompCfg.PWR_ZONE_6_CEIL),
    PWR_ZONE_7_CEIL(0x29, BCompCfg.PWR_ZONE_7_CEIL),
    SPD_ZONE_1_CEIL(0x15, BCompCfg.SPD_ZONE_1_CEIL),
    SPD_ZONE_2_CEIL(0x16, BCompCfg.SPD_ZONE_2_CEIL),
    SPD_ZONE_3_CEIL(0x17, BCompCfg.SPD_ZONE_3_CEIL),
    SPD_ZONE_4_CEIL(0x18, BCompCfg.SPD_ZONE_4_CEIL),
    TIME_FMT(0x19, BCompCfg.TIME_FMT),
    WEIGHT_HG(0x1B, BCompCfg.WEIGHT_HG),


    AUTO_UPLOAD_ENABLED(0x1C, BBoltCfg.AUTO_UPLOAD_ENABLED),
    AUTO_UPLOAD_MASK(0x3B, BCompCfg.AUTO_UPLOAD_MASK),
    GENDER(0x54, BCompCfg.GENDER),
    METRIC_SPEED_DISTANCE(0x1F, BCompCfg.METRIC_SPEED_DISTANCE),
    METRIC_ELEVATION(0x20, BCompCfg.METRIC_ELEVATION),
    METRIC_TEMPERATURE(0x21, BCompCfg.METRIC_TEMPERATURE),
    METRIC_WEIGHT(0x22, BCompCfg.METRIC_WEIGHT),
    METRIC_TYRE_PRESSURE(0x67, BCompCfg.METRIC_TYRE_PRESSURE),
    /**
     * EMAIL is built with the one-argument constructor, so getBCompCfg and getBBoltCfg both return
     * null for it.
     */
    EMAIL(0x24),
    FIRST_NAME(0x25),
    LAST_NAME(0x26),
    TODAYS_PLAN_WORLD_TOUR(0x50, BCompCfg.TODAYS_PLAN_WORLD_TOUR),

    WAHOOCLOUD_STAGING_PERMITTED(0x30),

    WORKOUT_TYPE(0x2D, BBoltCfg.WORKOUT_TYPE),
    INCLUDE_ZERO_IN_AVG_CADENCE(0x31, BBoltCfg.INCLUDE_ZERO_IN_AVG_CADENCE),
    INCLUDE_ZERO_IN_AVG_POWER(0x3C, BBoltCfg.INCLUDE_ZERO_IN_AVG_POWER),

    FIRST_DAY_OF_WEEK(0x32, BCompCfg.FIRST_DAY_OF_WEEK),

    AVATAR_PATH(0x33),
    AUTO_POST_LT_URL_TO_FACEBOOK(0x34),
    AUTO_POST_LT_URL_TO_TWITTER(0x35),
    AUTO_POST_LT_URL_TO_EMAILS(0x36),
    LIVE_TRACK_ENABLED(0x37),
    LIVE_TRACK_SHOW_ON_MAP(0x38),
    DOUBLE_TAP_ACTION(0x39),
    PLAN_AUTO_LAP_ON_INTERVAL(0x3A, BBoltCfg.PLAN_AUTO_LAP_ON_INTERVAL),
    PROFILE_IDS(0x4A, BBoltCfg.PROFILE_IDS),
    PROFILE_ID(0x3E, BBoltCfg.PROFILE_ID),
    WORKOUT_PROFILE_CLOUD_ID(0x6A, BBoltCfg.WORKOUT_PROFILE_CLOUD_ID),
    PROFILE_NAME(0x3F, BBoltCfg.PROFILE_NAME),

    TARGET_DAILY_STEPS(0x40,BCompCfg.TARGET_DAILY_STEPS),
    TARGET_WEEKLY_BIKE_DISTANCE(0x41,BCompCfg.TARGET_WEEKLY_BIKE_DISTANCE),
    TARGET_DAILY_CALORIES(0x42,BCompCfg.TARGET_DAILY_CALORIES),
    TARGET_WEEKLY_RUN_DISTANCE(0x43,BCompCfg.TARGET_WEEKLY_RUN_DISTANCE),
    TARGET_WEEKLY_SWIM_DISTANCE(0x44,BCompCfg.TARGET_WEEKLY_SWIM_DISTANCE),
    TARGET_WEEKLY_CALORIES(0x45,BCompCfg.TARGET_WEEKLY_CALORIES),
    TARGET_WEEKLY_ACTIVE_TIME(0x46,BCompCfg.TARGET_WEEKLY_ACTIVE_TIME),

    PROFILE_ID_NEXT(0x47, BBoltCfg.PROFILE_ID_NEXT),
    GPS_OVERRIDE(0x48, BBoltCfg.GPS_OVERRIDE),
    WORKOUT_START_COUNTDOWN_SEC(0x4C),
    RADAR_CFG(0x4D, BBoltCfg.RADAR_CFG),
    PMS_CFG(0x4E, BBoltCfg.PMS_CFG),
    PMS_SESSION_INDEX(0x4F, BBoltCfg.PMS_SESSION_INDEX),
    LOCALE(0x51, BCompCfg.LOCALE),
    APP_PROFILE(0x49, BBoltCfg.APP_PROFILE),
    LOG_LEVEL(0x2F, BBoltCfg.LOG_LEVEL),
    RELEASE_CHANNEL(0x4B, BBoltCfg.RELEASE_CHANNEL),
    TIME_ZONE(0x52, BCompCfg.BOLT_TIME_ZONE),
    ENABLED_CLM_TYPES(0x53, BBoltCfg.ENABLED_CLM_TYPES),
    AUTO_RIVAL_DATA_BROADCAST(0x55, BCompCfg.AUTO_RIVAL_DATA_BROADCAST),
    CALIBRATION_RUN(0x56, BCompCfg.CALIBRATION_RUN),
    WORK_REST_CFG(0x58, BBoltCfg.WORK_REST_CFG),
    CRUX_BOLT_TYPE(0x59),
    RACE_RUNNING_CFG(0x5B, BBoltCfg.RACE_RUNNING_CFG),
    CUSTOM_ALERTS_ENABLED(0x5C, BBoltCfg.CUSTOM_ALERTS_ENABLED),
    WAHOO_CLOUD_SUBSCRIPTION_STATUS(0x5E, BCompCfg.WAHOO_CLOUD_SUBSCRIPTION_STATUS),
    PREFERRED_SENSOR_ID_HEARTRATE(0x5F),
    PREFERRED_SENSOR_ID_SPEED(0x60),
    PREFERRED_SENSOR_ID_CADENCE(0x61),
    PREFERRED_SENSOR_ID_POWER(0x62),
    PREFERRED_SENSOR_ID_BIKE_LIGHT(0x63),
    PREFERRED_SENSOR_ID_TRAINER_CONTROL(0x64),
    FEATURE_ENABLE_VIRTUAL_SPEED(0x66),
    AUTO_CONTROL_BIKE_LIGHTS_ENABLED(0x68, BBoltCfg.AUTO_CONTROL_BIKE_LIGHTS_ENABLED),
    APP_CLOUD_ID(0x69),
    MUTE_MASK(0x6B),
    ;

    /**
     * This is the key in CODE_LOOKUP, and the static block makes sure no two constants share it.
     */
    private final int mCode;
    /**
     * mCompCfg and mBoltCfg are never both non-null, and both are null for code-only constants.
     */
    private final BCompCfg mCompCfg;
    private final BBoltCfg mBoltCfg;

    StdCfgType(int code) {
        mCode = code;
        mCompCfg = null;
        mBoltCfg = null;
    }

    StdCfgType(int code, BCompCfg compCfg) {
        mCode = code;
        mCompCfg = compCfg;
        mBoltCfg = null;
    }

    StdCfgType(int code, BBoltCfg boltCfg) {
        mCode = code;
        mCompCfg = null;
        mBoltCfg = boltCfg;
    }

    /**
     * The value returned here is the one fromCode accepts, so fromCode(x.getCode()) gives back x
     * for every constant.
     */
    public int getCode() {
        return mCode;
    }

    /**
     * Returns null for constants built with a BBoltCfg or with no link at all; for example,
     * AUTO_LAP_MODE gives null here.
     */
    public BCompCfg getBCompCfg() {
        return mCompCfg;
    }

    /**
     * Returns null for constants built with a BCompCfg or with no link at all; for example, DOB
     * gives null here.
     */
    public BBoltCfg getBBoltCfg() {
        return mBoltCfg;
    }

    /**
     * @return the category of this cfg type: 0, 1 or 2
     */
    public int getCategory() {
        // The group does not follow the linked cfg kind: AUTO_UPLOAD_ENABLED links a BBoltCfg and
        // returns 1, PROFILE_NAME links a BBoltCfg and returns 2, and DOUBLE_TAP_ACTION has no
        // link and returns 1. Every current constant is listed under exactly one group, and Java
        // rejects duplicate case labels.
        switch (this) {
            case TARGET_DAILY_STEPS:
            case TARGET_WEEKLY_ACTIVE_TIME:
            case TARGET_WEEKLY_BIKE_DISTANCE:
            case TARGET_WEEKLY_CALORIES:
            case TARGET_WEEKLY_RUN_DISTANCE:
            case TARGET_WEEKLY_SWIM_DISTANCE:
            case TARGET_DAILY_CALORIES:
            case PWR_ZONE_COUNT:
            case FIRST_NAME:
            case LAST_NAME:
            case EMAIL:
            case METRIC_TEMPERATURE:
            case METRIC_ELEVATION:
            case METRIC_SPEED_DISTANCE:
            case METRIC_TYRE_PRESSURE:
            case METRIC_WEIGHT:
            case PWR_ZONE_1_CEIL:
            case PWR_ZONE_2_CEIL:
            case PWR_ZONE_3_CEIL:
            case PWR_ZONE_4_CEIL:
            case PWR_ZONE_5_CEIL:
            case PWR_ZONE_6_CEIL:
            case PWR_ZONE_7_CEIL:
            case SPD_ZONE_1_CEIL:
            case SPD_ZONE_2_CEIL:
            case SPD_ZONE_3_CEIL:
            case SPD_ZONE_4_CEIL:
            case AUTO_POST_LT_URL_TO_EMAILS:
            case AUTO_POST_LT_URL_TO_FACEBOOK:
            case AUTO_POST_LT_URL_TO_TWITTER:
            case AUTO_RIVAL_DATA_BROADCAST:
            case AUTO_UPLOAD_MASK:
            case AVATAR_PATH:
            case CALIBRATION_RUN:
            case DOB:
            case FIRST_DAY_OF_WEEK:
            case GENDER:
            case HEIGHT_CM:
            case HR_BURN_RATE:
            case HR_BURST_RATE:
            case HR_MAX:
            case HR_RESTING:
            case HR_ZONE_1_CEIL:
            case HR_ZONE_2_CEIL:
            case HR_ZONE_3_CEIL:
            case HR_ZONE_4_CEIL:
            case LIFESTYLE:
            case LIVE_TRACK_ENABLED:
            case LIVE_TRACK_SHOW_ON_MAP:
            case LOCALE:
            case POWER_FTP:
            case TIME_FMT:
            case TIME_ZONE:
            case TODAYS_PLAN_WORLD_TOUR:
            case WAHOO_CLOUD_SUBSCRIPTION_STATUS:
            case WAHOOCLOUD_STAGING_PERMITTED:
            case WEIGHT_HG:
                return 0;
                
            case APP_CLOUD_ID:
            case PROFILE_IDS:
            case PROFILE_ID:
            case WORKOUT_PROFILE_CLOUD_ID:
            case PROFILE_ID_NEXT:
            case APP_PROFILE:
            case LOG_LEVEL:
            case RADAR_CFG:
            case PMS_SESSION_INDEX:
            case AUTO_UPLOAD_ENABLED:
            case CUSTOM_ALERTS_ENABLED:
            case FEATURE_ENABLE_VIRTUAL_SPEED:
            case AUTO_CONTROL_BIKE_LIGHTS_ENABLED:
            case ENABLED_CLM_TYPES:
            case RELEASE_CHANNEL:
            case DOUBLE_TAP_ACTION:
            case CRUX_BOLT_TYPE:
            case MUTE_MASK:
                return 1;
                
            case WORKOUT_TYPE:
            case AUTO_LAP_MODE:
            case AUTO_LAP_DIST:
            case AUTO_LAP_TIME:
            case AUTO_PAUSE_SPEED:
            case INCLUDE_ZERO_IN_AVG_CADENCE:
            case INCLUDE_ZERO_IN_AVG_POWER:
            case PROFILE_NAME:
            case RACE_RUNNING_CFG:
            case PLAN_AUTO_LAP_ON_INTERVAL:
            case PMS_CFG:
            case WORK_REST_CFG:
            case GPS_OVERRIDE:
            case WORKOUT_START_COUNTDOWN_SEC:
            case PREFERRED_SENSOR_ID_CADENCE:
            case PREFERRED_SENSOR_ID_HEARTRATE:
            case PREFERRED_SENSOR_ID_SPEED:
            case PREFERRED_SENSOR_ID_POWER:
            case PREFERRED_SENSOR_ID_BIKE_LIGHT:
            case PREFERRED_SENSOR_ID_TRAINER_CONTROL:
                return 2;
        }
        // This point is reached only by a constant that is in none of the cases above, so a new
        // constant must be added to a group here, or it hits Log.assert_ and falls back to 0.
        Log.assert_(this);
        return 0;
    }

    /**
     * Only the four zone ceilings count here; HR_MAX and HR_RESTING return false.
     */
    public boolean isHrZone() {
        switch (this) {
            case HR_ZONE_1_CEIL:
            case HR_ZONE_2_CEIL:
            case HR_ZONE_3_CEIL:
            case HR_ZONE_4_CEIL:
                return true;
        }
        return false;
    }

    /**
     * This covers the five unit-choice settings, including METRIC_TYRE_PRESSURE, whose code 0x67
     * sits far from the other four (0x1F to 0x22).
     */
    public boolean isMetric() {
        switch (this) {
            case METRIC_TEMPERATURE:
            case METRIC_ELEVATION:
            case METRIC_SPEED_DISTANCE:
            case METRIC_WEIGHT:
            case METRIC_TYRE_PRESSURE:
                return true;
        }
        return false;
    }

    /**
     * All seven power ceilings count, but PWR_ZONE_COUNT returns false even though it shares their
     * category.
     */
    public boolean isPwrZone() {
        switch (this) {
            case PWR_ZONE_1_CEIL:
            case PWR_ZONE_2_CEIL:
            case PWR_ZONE_3_CEIL:
            case PWR_ZONE_4_CEIL:
            case PWR_ZONE_5_CEIL:
            case PWR_ZONE_6_CEIL:
            case PWR_ZONE_7_CEIL:
                return true;
        }
        return false;
    }

    /**
     * Calls values() once, because each call to values() returns a new array; the static block
     * below iterates this cached array.
     */
    public static final StdCfgType[] VALUES = values();

    /**
     * SparseArray keeps int keys unboxed; it is filled once during class initialization.
     */
    private static final SparseArray<StdCfgType> CODE_LOOKUP = new SparseArray<>();

    static {
        // Static initializers run in textual order, so VALUES is already assigned when this loop
        // runs.
        for (StdCfgType stdCfgType : VALUES) {
            // indexOfKey returns a non-negative index only when the code is already present. For
            // example, a second constant given 0x2B would throw here, and the class would then
            // fail to initialize on first use.
            if (CODE_LOOKUP.indexOfKey(stdCfgType.mCode) >= 0)
                throw new AssertionError("Non unique code " + stdCfgType.mCode);

            CODE_LOOKUP.put(stdCfgType.mCode, stdCfgType);
        }
    }

    /**
     * Returns null for codes that no constant has, such as 0x03 or 0x1A, so callers must check the
     * result before using it.
     */
    public static StdCfgType fromCode(int code) {
        return CODE_LOOKUP.get(code);
    }
}
