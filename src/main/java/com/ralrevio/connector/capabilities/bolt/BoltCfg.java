/*
 * Declares a device configuration capability as an interface. BCompCfg, BBoltCfg and BSensorCfg
 * name configuration items and give each one an integer code, and fromCode maps a code back to its
 * constant. The nested constant classes list the allowed int values for particular items, and
 * their IntDef annotations let lint check callers at compile time. The interface methods read
 * current values as untyped Objects, send new values keyed by integer item codes, and register
 * Listener instances whose callbacks also carry the raw codes.
 */
package com.ralrevio.connector.capabilities.bolt;

import android.util.SparseArray;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.crux.plan.CruxPlanId;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltCfgBolt_;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPrefs;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorProcessorBoltCfg;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.TimeZone;

public interface BoltCfg extends Capability {

    /**
     * Each constant carries a fixed code, and the codes do not follow declaration order, so
     * ordinal() is not the code. Always go through getCode and fromCode when converting between a
     * constant and its number.
     */
    enum BCompCfg {
        // @formatter:off
        BOLT_TIME(23),
        BOLT_TIME_ZONE(24),
        BOLT_TIME_INFO(43),
        DOB(3),
        HEIGHT_CM(1),
        HR_BURN_RATE(19),
        HR_BURST_RATE(20),
        HR_MAX(13),
        HR_RESTING(8),
        HR_ZONE_1_CEIL(9),
        HR_ZONE_2_CEIL(10),
        HR_ZONE_3_CEIL(11),
        HR_ZONE_4_CEIL(12),
        LIFESTYLE(15),
        LOCALE(6),
        MALE(4),
        GENDER(60),
        METRIC_SPEED_DISTANCE(5),
        METRIC_ELEVATION(35),
        METRIC_TEMPERATURE(36),
        METRIC_WEIGHT(37),
        METRIC_TYRE_PRESSURE(68),
        PHONE_BATTERY(22),
        POWER_FTP(7),
        PWR_ZONE_1_CEIL(29),
        PWR_ZONE_2_CEIL(30),
        PWR_ZONE_3_CEIL(31),
        PWR_ZONE_4_CEIL(32),
        PWR_ZONE_5_CEIL(38),
        PWR_ZONE_6_CEIL(39),
        PWR_ZONE_7_CEIL(40),
        PWR_ZONE_COUNT(42),
        SPD_ZONE_1_CEIL(25),
        SPD_ZONE_2_CEIL(26),
        SPD_ZONE_3_CEIL(27),
        SPD_ZONE_4_CEIL(28),
        TIME_FMT(17),
        CLOUD_ACCESS_TOKEN(70),
        WEIGHT_HG(2),
        FIRST_DAY_OF_WEEK(45),
        AUTO_UPLOAD_MASK(46),
        TARGET_DAILY_STEPS(47),
        TARGET_WEEKLY_BIKE_DISTANCE(48),
        TARGET_DAILY_CALORIES(49),
        TARGET_WEEKLY_RUN_DISTANCE(50),
        TARGET_WEEKLY_SWIM_DISTANCE(51),
        TARGET_WEEKLY_CALORIES(52),
        TARGET_WEEKLY_ACTIVE_TIME(53),
        CALIBRATION_RUN(54),
        LOCATION_LAT(55),
        LOCATION_LON(56),
        PAIRED_ELEMNT_CFG(57),
        _247_WEEK_SUMMARY(58),
        TODAYS_PLAN_WORLD_TOUR(59),
        AUTO_RIVAL_DATA_BROADCAST(61),
        LOCATION(62),
        CLOUD_USER_ID(65),
        CLOUD_SERVER_TYPE(66),
        WAHOO_CLOUD_SUBSCRIPTION_STATUS(67),
        USER_PROFILES_ENABLED(69),
        LIVE_TRACK_ENABLED(71),
        ;
        //@formatter:on

        // cache values()
        public static final BCompCfg VALUES[] = BCompCfg.values();

        /**
         * Keyed by code and filled once in the static initializer below. fromCode then does a
         * SparseArray binary search instead of scanning VALUES.
         */
        private static final SparseArray<BCompCfg> CODE_LOOKUP = new SparseArray<>();

        static {
            // Codes are checked for uniqueness while the enum is being initialised. A second
            // constant reusing a code throws an AssertionError the first time BCompCfg is touched,
            // so a new constant needs a code that is not yet in the list.
            for (BCompCfg cfg : VALUES) {
                if (CODE_LOOKUP.indexOfKey(cfg.code) >= 0) {
                    throw new AssertionError("Non unique code " + cfg.code);
                }
                CODE_LOOKUP.put(cfg.code, cfg);
            }
        }

        private final int code;

        BCompCfg(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Only the three listed constants return true, and every other constant falls to default
         * and returns false. A new constant stays non-modifiable until it is added to this switch.
         */
        public boolean isElemntModifiable() {
            switch (this) {
                case AUTO_RIVAL_DATA_BROADCAST:
                case POWER_FTP:
                case CALIBRATION_RUN:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Returns exactly what isElemntModifiable returns, so the same three items need a
         * timestamp. Editing that switch changes both answers.
         */
        public boolean isElemntRequiresTimestamp() {
            return isElemntModifiable();
        }

        /**
         * SparseArray.get returns null for an absent key. For example, fromCode(23) gives
         * BOLT_TIME, while fromCode(14) gives null because no constant here uses 14.
         */
        @Nullable
        public static BCompCfg fromCode(int value) {
            return CODE_LOOKUP.get(value);
        }


    }

    /**
     * Follows the same code-to-constant pattern as BCompCfg, but with its own numbering. The
     * integer 24 means AUTO_LAP_MODE here and BOLT_TIME_ZONE in BCompCfg, so a raw code cannot be
     * read without knowing which enum it belongs to.
     */
    enum BBoltCfg {
        // @formatter:off
        SEGMENTS_ENABLED(33),
        SEGMENTS_AUTO_PAGE_CHANGE(34),
        SEGMENTS_NOTIF_ON_OTHER_PAGES(35),
        SEGMENTS_COMMANDEER_LEDS(36),
        SEGMENTS_MUTED(37),

        UPGRADE_STATE(28),
        UPGRADE_STATE_ROM(91),
        UPGRADE_DOWNLOAD_PERCENT(29),

        DND_END_TIME(30),
        DND_INTERVAL(31),

        AUTO_LAP_MODE(24),
        AUTO_LAP_DIST(25),
        AUTO_LAP_TIME(26),

        ALERT_PHONE_EMAIL(15),
        ALERT_PHONE_MSG(14),
        ALERT_PHONE_CALL(13),

        AUTO_PAUSE_SPEED(12),
        AUTO_SHUTDOWN_DURATION(17),

        AUTO_UPLOAD_ENABLED(1),

        BACKLIGHT(0),
        BACKLIGHT_DURATION_SEC(27),
        BACKLIGHT_BRIGHTNESS_PERCENT(121),
        BOLT_BATTERY(2),
        BOLT_BATTERY_STATUS(74),

        BOLTAPP_VERSION(19),
        BUZZ_MARIO(11),
        BUZZ_ROUTE_EVENTS(10),
        BUZZ_NOTIF_EVENTS(9),
        BUZZ_WORKOUT_EVENTS(8),
        FIRST_RUN_STATE(23),
        FOLLOW_WITH_HEADING(32),
        KICKR_MODE_OVERRIDE_ALLOWED(20),
        LED_MODE(4),
        LED_MODE_OVERRIDE(21),
        MUTE(18),
        FLASH_ROUTE_EVENTS(7),
        FLASH_NOTIF_EVENTS(6),
        FLASH_WORKOUT_EVENTS(5),
        ZOOM_MIN_LEVEL(22),
        WORKOUT_TYPE(38),
        USER_OUTDOOR_MODE(39),
        PAGE_DEFN(41),
        WIFI_NW_COUNT(42),
        INCLUDE_ZERO_IN_AVG_CADENCE(43),
        INCLUDE_ZERO_IN_AVG_POWER(49),
        PLANS_NOTIF_ON_OTHER_PAGES(44),
        BUZZ_PLAN_EVENTS(45),
        PLANS_COMMANDEER_LEDS(46),
        SEGMENTS_DURING_PLAN(47),
        PLAN_AUTO_LAP_ON_INTERVAL(48),
        PROFILE_IDS(50),
        PROFILE_ID(51),
        PROFILE_NAME(52),
        DISPLAY_CFG(53),
        WATCHFACE_CFG(57),
        POOL_LENGTH_CM(58),
        THEME_COLOR(59),
        ENABLED_CLM_TYPES(98),
        PROFILE_ID_NEXT(63),
        GPS_OVERRIDE(64),
        ENABLE_OPTICAL_HR(65),
        RUNNING_MODE(67),
        RACE_LENGTH(68),
        TRACK_LENGTH(69),
        AUTO_UPDATE(56),
        LAST_INTERACTION_TIME_SEC(70),
        AUTO_SET_ENABLED(72),

        SERIAL_NUMBER(75),
        AUTO_REROUTE(76),
        ALERTS_MASK(79),
        VIBRATIONS_MASK(80),
        DND_MASK(83),
        SCHEDULED_DND_START_TIME_MIN(81),
        SCHEDULED_DND_END_TIME_MIN(82),
        RADAR_CFG(84),
        PMS_CFG(85),
        PMS_SESSION_INDEX(86),
        BODY_POSITION(87),
        SPECIALIZED_AUTH_KEY(88),
        SPECIALIZED_STAGING_URL(89),
        GPS_POS_ASSIST_VALID(90),
        GPS_POS_ASSIST_DATA_REQ(96),
        BOLTAPP_WSM_MULTISPORT_ENABLED(92),
        APP_PROFILE(66),
        LOG_LEVEL(93),
        RELEASE_CHANNEL(94),
        _247_MASK(95),
        WORKOUT_PAGE_COLOR_MODE(97),
        BUTTON_SQUEEZE_CONFIG(99),
        DISPLAY_CFG_HIDE_TITLES(100),
        WORK_REST_CFG(101),
        WORK_REST_AUTO_LAP_ON_INTERVAL(102),
        PLAN_SYNC_STATUS(103),
        RACE_RUNNING_CFG(104),
        CUSTOM_ALERTS_ENABLED(106),
        CUSTOM_ALERTS_DURING_PLAN(107),
        LEDS_MASK(108),
        SUPERSAPIENS_ALLOWED(109),
        SUPERSAPIENS_STATE(110),
        ROUTE_SYNC_STATUS(111),
        SYNC_REQ_MASK(114),
        CLIMB_CFG(115),
        CONNECTION_INFO(116),
        ACTIVITY_FEEDBACK_ENABLED(117),
        LAUNCH_READY_TO_RIDE(118),
        AUTO_CONTROL_BIKE_LIGHTS_ENABLED(119),
        WORKOUT_PROFILE_CLOUD_ID(120),
        MAP_UPGRADE_REQUIRED(122),
        VOLUME(123),
        ;
        //@formatter:on

        // cache values()
        public static final BBoltCfg VALUES[] = BBoltCfg.values();

        /**
         * This table works the same way as the one in BCompCfg and is filled by the static block
         * below.
         */
        private static final SparseArray<BBoltCfg> CODE_LOOKUP = new SparseArray<>();

        static {
            // This is the same duplicate check as in BCompCfg, but the error message omits the
            // clashing code. To find it, look for the two constants that share a number.
            for (BBoltCfg cfg : VALUES) {
                if (CODE_LOOKUP.indexOfKey(cfg.code) >= 0) {
                    throw new AssertionError("Non unique code");
                }
                CODE_LOOKUP.put(cfg.code, cfg);
            }
        }

        private final int code;

        BBoltCfg(int code) {
            this.code = code;
        }

        /**
         * The category is not stored in the enum. Each call passes this constant's code to
         * CruxBoltCfgBolt_.get_category and returns whatever that method computes.
         */
        public int getCategory() {
            return CruxBoltCfgBolt_.get_category(code);
        }

        public int getCode() {
            return code;
        }

        /**
         * Exactly seven constants return true here, and all others return false through default. A
         * new item counts as offline-modifiable only once it is listed in this switch.
         */
        public boolean isOfflineModifiable() {
            switch (this) {
                case APP_PROFILE:
                case RELEASE_CHANNEL:
                case LOG_LEVEL:
                case ENABLED_CLM_TYPES:
                case PLAN_SYNC_STATUS:
                case ROUTE_SYNC_STATUS:
                case AUTO_UPLOAD_ENABLED:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Returns null for codes not in the table. For example, fromCode(0) gives BACKLIGHT, while
         * fromCode(3) gives null.
         */
        @Nullable
        public static BBoltCfg fromCode(int value) {
            return CODE_LOOKUP.get(value);
        }

    }

    /**
     * Unlike the two enums above, this one builds no lookup table and runs no uniqueness check at
     * initialisation. If two constants ever shared a code, fromCode would return the one declared
     * first.
     */
    enum BSensorCfg {
        // @formatter:off
        DISPLAY_NAME(1),
        WHEEL_CIRC_MM(0),
        WHEEL_CIRC_AUTO_CAL(2),
        FRONT_GEAR_CFG(3),
        REAR_GEAR_CFG(4),
        CRANK_LENGTH_M(5),
        SENSOR_LOCATION(6),
        CTF_OFFSET_HZ(7),
        ODOMETER_M(9),
        CHARGE_COUNT(10),
        ;
        //@formatter:on

        // cache values()
        public static final BSensorCfg VALUES[] = BSensorCfg.values();

        private final int code;

        BSensorCfg(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Scans VALUES in declaration order and returns the first constant whose code matches, or
         * null when none does. For example, fromCode(0) gives WHEEL_CIRC_MM, while fromCode(8)
         * gives null because the codes skip 8.
         */
        public static BSensorCfg fromCode(int code) {
            for (BSensorCfg cfg : VALUES) {
                if (cfg.code == code) {
                    return cfg;
                }
            }
            return null;
        }

    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Useful constants
    //
    ////////////////////////////////////////////////////////////////////////

    class BPartitionType {

        /**
         * These two values are the only ones accepted by BPartitionTypeEnum and by toString below.
         */
        public static final int APP_DATA_DIR = 1;
        public static final int MAPS_DIR = 2;

        // @formatter:off
        @IntDef({
                BPartitionType.APP_DATA_DIR,
                BPartitionType.MAPS_DIR
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface BPartitionTypeEnum {}
        // @formatter:on

        public static String toString(@BPartitionTypeEnum int type) {
            // Known values map to their constant names. Any other int is passed to Log.assert_,
            // and the method returns the fixed string "ERR", so toString(0) yields "ERR".
            switch (type) {
                case APP_DATA_DIR:
                    return "APP_DATA_DIR";
                case MAPS_DIR:
                    return "MAPS_DIR";
                default:
                    Log.assert_(type);
                    return "ERR";
            }
        }
    }

    /**
     * The values 0 to 3 are plain ints. BBacklightCfgEnum has SOURCE retention, so it exists only
     * for compile-time lint checks and nothing rejects other ints at runtime.
     */
    class BBacklightCfg {
        public static final int ON = 0;
        public static final int BUTTON = 1;
        public static final int OFF = 2;
        public static final int AUTO = 3;

        // @formatter:off
        @IntDef({
                BBacklightCfg.ON,
                BBacklightCfg.BUTTON,
                BBacklightCfg.OFF,
                BBacklightCfg.AUTO
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface BBacklightCfgEnum {}
        // @formatter:on

        public static String toString(@BBacklightCfgEnum int code) {
            // An unknown value goes to Log.assert_ and the method returns the value embedded in
            // the text, so 7 becomes "UNKNOWN_7". BPartitionType.toString returns a fixed "ERR"
            // instead.
            switch (code) {
                case BBacklightCfg.ON:
                    return "ON";
                case BBacklightCfg.BUTTON:
                    return "BUTTON";
                case BBacklightCfg.OFF:
                    return "OFF";
                case AUTO:
                    return "AUTO";
                default:
                    Log.assert_(code);
                    return "UNKNOWN_" + code;
            }
        }
    }

    /**
     * This class holds the four allowed values and their IntDef, with no toString helper.
     * Numerically, SOUND_AND_VIBRATION equals SOUND_ONLY | VIBRATION_ONLY.
     */
    class BAlarmNotifType {
        public static final int NONE = 0;
        public static final int SOUND_ONLY = 1;
        public static final int VIBRATION_ONLY = 2;
        public static final int SOUND_AND_VIBRATION = 3;

        @IntDef({BAlarmNotifType.NONE,
                BAlarmNotifType.SOUND_ONLY,
                BAlarmNotifType.VIBRATION_ONLY,
                BAlarmNotifType.SOUND_AND_VIBRATION})
        @Retention(RetentionPolicy.SOURCE)
        public @interface BAlarmNotifTypeEnum {}
    }

    /**
     * These are the three allowed values for the annotated int, and as with the other IntDefs,
     * nothing checks them at runtime.
     */
    class BLedModeOverride {
        public static final int OFF = 0;
        public static final int SEGMENTS_AHEAD_BEHIND = 1;
        public static final int PLANNED_WORKOUT = 2;

        @IntDef(
                {
                        BLedModeOverride.OFF,
                        BLedModeOverride.SEGMENTS_AHEAD_BEHIND,
                        BLedModeOverride.PLANNED_WORKOUT
                })
        @Retention(RetentionPolicy.SOURCE)
        public @interface BLedModeOverrideEnum {}
    }

    /**
     * UNKNOWN is 0, so a zero or unset int reads as UNKNOWN rather than as any wrist.
     */
    class BBodyPosition {
        public static final int UNKNOWN = 0;
        public static final int LEFT_WRIST = 1;
        public static final int RIGHT_WRIST = 2;
        public static final int UNSPECIFIED_WRIST = 3;

        @IntDef({
                BBodyPosition.UNKNOWN,
                BBodyPosition.LEFT_WRIST,
                BBodyPosition.RIGHT_WRIST,
                BBodyPosition.UNSPECIFIED_WRIST})
        @Retention(RetentionPolicy.SOURCE)
        public @interface BBodyPositionEnum {}
    }

    /**
     * The values run from 0 to 4 starting at 0, so they read as bit indexes rather than ready-made
     * masks. Enabling HR and sleep would give (1 << 0) | (1 << 2) = 5.
     */
    class B247SensorMaskBits {
        public static final int ENABLE_247_HR = 0;
        public static final int ENABLE_247_STEPS = 1;
        public static final int ENABLE_247_SLEEP = 2;
        public static final int ENABLE_247_ENERGY_ESTIMATOR = 3;
        public static final int ENABLE_247_ELEVATION = 4;

        // @formatter:off
        @IntDef(
                {
                        ENABLE_247_HR,
                        ENABLE_247_STEPS,
                        ENABLE_247_SLEEP,
                        ENABLE_247_ENERGY_ESTIMATOR,
                        ENABLE_247_ELEVATION,
                }
        )
        @Retention(RetentionPolicy.SOURCE)
        public @interface B247SensorMaskBitsEnum {}
        // @formatter:on

    }

    /**
     * These are the three allowed ints for the annotated parameter, numbered from 0 in declaration
     * order.
     */
    class BRnnrSqueezeButtonCfg {
        public static final int BOTTOM_LEFT_BOTTOM_RIGHT = 0;
        public static final int BOTTOM_LEFT_TOP_RIGHT = 1;
        public static final int TOP_LEFT_BOTTOM_RIGHT = 2;

        @IntDef(
                {
                        BOTTOM_LEFT_BOTTOM_RIGHT,
                        BOTTOM_LEFT_TOP_RIGHT,
                        TOP_LEFT_BOTTOM_RIGHT
                })
        @Retention(RetentionPolicy.SOURCE)
        public @interface BRnnrSqueezeButtonCfgEnum {}
    }

    /**
     * AUTO is 2 here but 3 in BBacklightCfg, so same-named constants from different classes cannot
     * be swapped.
     */
    class BWorkoutPageColorMode {
        public static final int DARK = 0;
        public static final int LIGHT = 1;
        public static final int AUTO = 2;

        @IntDef(
                {
                        BWorkoutPageColorMode.DARK,
                        BWorkoutPageColorMode.LIGHT,
                        BWorkoutPageColorMode.AUTO
                })
        @Retention(RetentionPolicy.SOURCE)
        public @interface BWorkoutPageColorModeEnum {}
    }

    /**
     * As in B247SensorMaskBits, these are positions from 0 to 3. Setting MASTER_TOGGLE and
     * SCHEDULED_DND_ENABLED would give (1 << 0) | (1 << 3) = 9.
     */
    class BDndMaskBits {
        // @formatter:off
        public static final int MASTER_TOGGLE = 0;
        public static final int VIBRATIONS = 1;
        public static final int NOTIFICATIONS = 2;
        public static final int SCHEDULED_DND_ENABLED = 3;

        // @formatter:on
        @IntDef({
                BDndMaskBits.MASTER_TOGGLE,
                BDndMaskBits.VIBRATIONS,
                BDndMaskBits.NOTIFICATIONS,
                BDndMaskBits.SCHEDULED_DND_ENABLED,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface BDndMaskBitsEnum {}
    }

    /**
     * Reports the same moment in three forms: an instant, a TimeZone, and an offset in whole
     * seconds. A zone two hours ahead of UTC would report 7200.
     */
    interface BBoltTimeInfo {
        // @formatter:off
        TimeInstant getTime();
        TimeZone getTimeZone();
        int getTimeZoneOffsetSec();
        // @formatter:on
    }

    /**
     * Every callback has an empty default body, so an implementer overrides only the ones it needs
     * and the rest do nothing.
     */
    interface Listener {

        default void onBoltCfg_V3(int item, int value) {}

        default void onCompCfg_V3(int item) {}

        default void onSensorCfg_V3(final int localAntId, int item) {}

        /**
         * The prefs argument may be null, so an override must check it before reading it.
         */
        default void onCruxBoltPrefs_V3(int userId, @Nullable CruxBoltPrefs prefs) {}

        /**
         * @deprecated please use onCruxBoltPrefs_V3
         */
        @SuppressWarnings("DeprecatedIsStillUsed")
        @Deprecated
        default void onCruxBoltPrefs_V2(int userId, @Nullable CruxBoltPrefs prefs) {}

        /**
         * requestState is a plain int whose allowed values are not constrained by any IntDef in
         * this interface.
         */
        default void onSelectRouteComplete(final int localAntId, int requestState) {}

        default void onSelectedRouteChanged(final int localAntId, BRouteInfo selectedRoute) {}

        default void onSelectPlanComplete(final int localAntId, int requestState) {}

        default void onSelectedPlanChanged(final int localAntId, CruxPlanId id) {}

        default void onFwuStatusChanged() {}

        default void onMapPackChanged() {}

        /**
         * Each of the three version strings is independently nullable, so one can be present while
         * the others are null.
         */
        default void onFetchVersions(@Nullable String packageVersion, @Nullable String romVersion, @Nullable String cfgFileVersion) {}

        default void onPlanSyncRemoteRequest_V2() {}

        default void onRouteSyncRemoteRequest_V2() {}
    }

    /**
     * The value comes back as a bare Object, so the caller must know which runtime type belongs to
     * the item and cast to it. A null result means no value is available.
     */
    @Nullable
    Object getCompCfg_V3(int item);

    /**
     * Alongside the item and value, a TimeInstant is passed. BCompCfg.isElemntRequiresTimestamp
     * marks which items are declared as needing a timestamp.
     */
    void sendSetCompCfg_V3(int item, Object value, TimeInstant tv);

    /**
     * Values for sensor items are addressed by an ANT id as well as an item code, so the same item
     * can hold different values for different sensors.
     */
    void sendSetSensorCfg_V3(int antId, int item, Object value);

    /**
     * This is the read side for BBoltCfg codes and needs the same casting as getCompCfg_V3,
     * because the value is an Object or null.
     */
    @Nullable
    Object getBoltCfg_V3(int item);

    /**
     * This may return null, so callers must check before using the processor.
     */
    @Nullable
    CruxSensorProcessorBoltCfg getProcessor();

    @Nullable
    CruxBoltPrefs getCruxBoltPrefs_V3();

    /**
     * Returns a long that is separate from the nullable prefs object returned by
     * getCruxBoltPrefs_V3.
     */
    long getPendingCruxBoltPrefs_V3();

    /**
     * The boolean result reports the outcome of the call, so callers should check it rather than
     * ignore it.
     */
    boolean sendWakeupHint_V2();

    /**
     * @param item             code from {@link BBoltCfg}
     * @param cfgChecksumCfgId checksum config id
     */
    void sendSetBoltCfg_V3(int item, int cfgChecksumCfgId, Object object);

    /**
     * Unlike the other send methods, this one returns a boolean and takes a reason string along
     * with the user id and prefs.
     */
    boolean sendSetCruxBoltPrefs_V2(int userId, CruxBoltPrefs prefs, String reason);

    /**
     * addListener and removeListener form a pair. To stop callbacks, pass removeListener the same
     * instance that was added.
     */
    void addListener(Listener popupListener);

    void removeListener(Listener popupListener);
}
