/*
 * Defines every track data type as an enum constant tagged with a fixed numeric code, and the
 * lookups built around those codes. encode and decode move a type as an unsigned 16-bit code, and
 * decode resolves it through a code table that a static block fills and checks for duplicates. Two
 * private lookup objects pair each rate type with its accumulated total and each generic type with
 * its source-specific variants, and most instance queries read from them. supportsAvgType and
 * toString(int) pass raw codes to the same-named class in the cruxjni package. The lookups are
 * static fields set after the constants exist, so they cannot be used from the constructor.
 */
package com.ralrevio.crux.track;

import android.util.SparseArray;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

import java.util.EnumMap;
import java.util.Map;

/**
 * Constants are declared in topic groups, not in code order; the code, not the ordinal, is what
 * gets written, so the two must not be confused when persisting a type.
 */
public enum CruxDataType {

    /**
     * Declaration order sets ordinal(), the order of VALUES and the iteration order of the
     * EnumMaps below. Reordering constants leaves encoded data unchanged, but each code must stay
     * fixed, unique and within 0..65535 for the uint16 encoding.
     */
    WORKOUT_TYPE(101),

    ACCEL_X(85),
    ACCEL_Y(86),
    ACCEL_Z(87),

    KICKR_ERG(80),
    KICKR_LVL(81),
    KICKR_RES(82),
    KICKR_MODE(83),

    ASCENT(29),
    ASCENT_BAROM(6),
    ASCENT_GPS(9),
    ASCENT_ROUTE(98),

    DESCENT(44),
    DESCENT_BAROM(45),
    DESCENT_GPS(46),
    DESCENT_ROUTE(99),

    CADENCE(43),
    /**
     * Code 0 belongs to a real type, so 0 cannot serve as a "no type" marker when a code is stored
     * or sent.
     */
    CADENCE_BIKE(0),
    CADENCE_RUN(23),

    REVS(68),
    CRANK_REVS(35),
    RUN_STRIDES(26),

    CALORIE_RATE(4),
    CALORIES(5),

    CALORIE_RATE_HR(224),
    CALORIES_HR(226),

    CALORIE_RATE_PWR(225),
    CALORIES_PWR(227),

    BATTERY_LOCAL(48),
    BATTERY_REMOTE(74),
    BATTERY_WATCH(223),

    DISTANCE(36),
    DISTANCE_BIKE(1),
    DISTANCE_GPS(10),
    DISTANCE_RUN(24),
    DISTANCE_SWIM(208),
    DISTANCE_PWR(291),

    DURATION_ACTIVE(28),
    DURATION_PAUSED(41),
    DURATION_TOTAL(32),

    SEGMENT_DURATION_ACTIVE(141),
    SEGMENT_AHEAD_BEHIND_TIME(142),
    SEGMENT_DURATION_TARGET(143),
    SEGMENT_DISTANCE_REMAINING(144),
    SEGMENT_DURATION_ESTIMATED(145),

    CLIMB_DURATION_ACTIVE(277),
    CLIMB_ASCENT_REMAINING(278),
    CLIMB_DISTANCE_REMAINING(279),
    CLIMB_DURATION_REMAINING_ESTIMATED(280),
    CLIMB_ASCENT_TOTAL(281),
    CLIMB_GRADE_AVG(282),
    CLIMB_GRADE_REMAINING(286),
    CLIMB_ELEVATION_MAX(283),

    ROUTE_TARGET_POWER(154),
    ROUTE_TARGET_SPEED(155),
    ROUTE_DISTANCE_NEXT_COURSE_POINT(156),
    ROUTE_DISTANCE_REMAINING(157),
    ROUTE_ASCENT_REMAINING(284),

    ELEVATION(37),
    ELEVATION_BAROM(7),
    ELEVATION_GPS(11),
    ELEVATION_ROUTE(96),

    PRESSURE_BAROM(84),

    GRADE(38),
    GRADE_BAROM(8),
    GRADE_GPS(12),
    GRADE_ROUTE(97),

    LAT(88),
    LAT_GPS(13),
    LAT_ROUTE(92),

    LON(89),
    LON_GPS(14),
    LON_ROUTE(93),

    HOR_ACC(90),
    HOR_ACC_GPS(33),
    HOR_ACC_ROUTE(94),

    HEADING(91),
    HEADING_GPS(47),
    HEADING_ROUTE(95),

    HEART_BEATS(16),
    HEARTRATE(17),
    HEARTRATE_PERC(59),

    SESSION_INDEX(204),
    LAP_INDEX(30),
    LENGTH_INDEX(205),
    LENGTH_ACTIVE_INDEX(188),
    LENGTH_IDLE_INDEX(191),

    MA_GCT_MS(18),
    MA_SMOOTHNESS(19),
    MA_SMOOTHNESS_X(169),
    MA_SMOOTHNESS_Y(170),
    MA_SMOOTHNESS_Z(171),
    MA_VERT_OCS_CM(20),

    TIME(42),

    POWER(66),
    POWER_BIKE(2),

    POWER_03S(124),
    POWER_05S(125),
    POWER_20S(126),
    POWER_30S(127),
    POWER_60S(128),
    POWER_05M(129),
    POWER_20M(130),
    POWER_30M(131),
    POWER_60M(132),

    WORK(67),
    WORK_BIKE(40),

    POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED(163),
    POWER_BIKE_PEDAL_SMOOTHNESS_LEFT(164),
    POWER_BIKE_PEDAL_SMOOTHNESS_RIGHT(165),
    POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT(166),
    POWER_BIKE_TORQUE_EFFECTIVENESS_RIGHT(167),

    POWER_BIKE_LR_BALANCE(75),
    POWER_BIKE_LR_BALANCE_LEFT_KNOWN(289),
    POWER_BIKE_LR_BALANCE_03S(133),
    POWER_BIKE_LR_BALANCE_05S(134),
    POWER_BIKE_LR_BALANCE_20S(135),
    POWER_BIKE_LR_BALANCE_30S(136),

    POWER_BIKE_LEFT_PERC(76),
    POWER_BIKE_RIGHT_PERC(77),
    POWER_BIKE_LEFT(78),
    POWER_BIKE_RIGHT(79),

    POWER_TO_WEIGHT(65),
    POWER_BIKE_NP(69),
    POWER_BIKE_IF(70),
    POWER_BIKE_TSS(71),
    POWER_BIKE_VI(192),
    POWER_BIKE_PERCENT_FTP(158),
    POWER_BIKE_03S_PERCENT_FTP(159),
    POWER_BIKE_05S_PERCENT_FTP(160),
    POWER_BIKE_20S_PERCENT_FTP(161),
    POWER_BIKE_30S_PERCENT_FTP(162),

    TORQUE_BIKE(104),
    TORQUE_BIKE_03S(137),
    TORQUE_BIKE_05S(138),
    TORQUE_BIKE_20S(139),
    TORQUE_BIKE_30S(140),

    SPEED(39),
    SPEED_BIKE(3),
    SPEED_GPS(15),
    SPEED_RUN(25),
    SPEED_SWIM(221),
    SPEED_PWR(290),

    GAP(194),

    GEAR_INDEX_FRONT(108),
    GEAR_COUNT_FRONT(110),
    GEAR_INDEX_REAR(111),
    GEAR_COUNT_REAR(112),

    TEMPERATURE(27),
    CORE_BODY_TEMP(287),
    SKIN_TEMP(288),

    HEMOGLOBIN_TOTAL_CONCENTRATION(105),
    HEMOGLOBIN_SATURATED_PERCENT(106),

    TIZ_HR1(50),
    TIZ_HR2(51),
    TIZ_HR3(52),
    TIZ_HR4(53),
    TIZ_HR5(54),
    TIZ_HR6(303),
    TIZ_HR7(304),
    TIZ_HR8(305),
    TIZ_HR9(306),
    TIZ_HR10(307),

    TIZ_SPD1(308),
    TIZ_SPD2(309),
    TIZ_SPD3(310),
    TIZ_SPD4(311),
    TIZ_SPD5(312),
    TIZ_SPD6(313),
    TIZ_SPD7(314),
    TIZ_SPD8(315),
    TIZ_SPD9(316),
    TIZ_SPD10(317),

    TIZ_HR_BURN(55),
    TIZ_HR_BURST(56),

    TIZ_PWR1(146),
    TIZ_PWR2(147),
    TIZ_PWR3(148),
    TIZ_PWR4(149),
    TIZ_PWR5(150),
    TIZ_PWR6(151),
    TIZ_PWR7(152),
    TIZ_PWR8(153),
    TIZ_PWR9(301),
    TIZ_PWR10(302),

    TIZ_TAL_1(213),
    TIZ_TAL_2(214),
    TIZ_TAL_3(215),
    TIZ_TAL_4(216),
    TIZ_TAL_5(217),
    TIZ_TAL_6(218),
    TIZ_TAL_7(219),
    TIZ_TAL_8(220),

    HEARTRATE_ZONE(57),
    BB_ZONE(58),
    PWR_ZONE(72),
    SPD_ZONE(73),

    VERT_SPEED(62),
    VERT_SPEED_GPS(63),
    VERT_SPEED_BAROM(64),
    VERT_SPEED_ROUTE(100),

    PLAN_TARGET_POWER_LO(172),
    PLAN_TARGET_POWER_HI(173),
    PLAN_TARGET_CADENCE_LO(174),
    PLAN_TARGET_CADENCE_HI(175),
    PLAN_TARGET_HEARTRATE_LO(176),
    PLAN_TARGET_HEARTRATE_HI(177),
    PLAN_INTERVAL_DURATION_REMAINING(178),
    PLAN_INTERVAL_DURATION(182),
    PLAN_INTERVAL_DISTANCE_REMAINING(183),
    PLAN_INTERVAL_DISTANCE(184),
    PLAN_WORKOUT_DURATION_REMAINING(179),
    PLAN_WORKOUT_DURATION(185),
    PLAN_WORKOUT_DISTANCE(186),
    PLAN_WORKOUT_DISTANCE_REMAINING(187),
    PLAN_INTERVAL_INDEX(180),
    PLAN_INTERVAL_COUNT(181),
    PLAN_TARGET_4DP_TYPE(246),
    PLAN_TARGET_RPE_LOW(235),
    PLAN_TARGET_RPE_HIGH(236),

    SWIM_STROKE_RATE(189),
    SWIM_STROKES(190),
    SWIM_STROKE_TYPE(276),

    TYRE_PRESSURE_FRONT(195),
    TYRE_PRESSURE_REAR(196),
    TYRE_PRESSURE_FRONT_OK(197),
    TYRE_PRESSURE_REAR_OK(198),

    RELATIVE_EFFORT(199),
    PIONEER_PM_EFFICIENCY(200),

    GLUCOSE(201),
    GLUCOSE_RATE(245),

    LEV_TRAVEL_ASSIST_LEVEL(209),
    LEV_REMAINING_RANGE_M(210),
    LEV_BATTERY_0_PERC(211),
    LEV_BATTERY_1_PERC(212),

    WORKOUT_STATE(202),

    DURATION_SWIM_ACTIVE(206),
    DURATION_SWIM_IDLE(207),

    SUMMARY_CLOUD_ID(222),

    POWER_RUN(248),
    WORK_RUN(247),

    POWER_RUN_PERCENT_CP(249),
    POWER_RUN_03S_PERCENT_CP(250),
    POWER_RUN_05S_PERCENT_CP(251),
    POWER_RUN_20S_PERCENT_CP(252),
    POWER_RUN_30S_PERCENT_CP(253),

    LEG_SPRING_STIFFNESS(266),
    RUNNING_EFFECTIVENESS(267),

    POWER_RUN_IF(254),
    POWER_RUN_VI(255),

    FORM_POWER(270),
    AIR_POWER(271),

    POWER_RUN_RSS(273),

    TREADMILL_INCLINE_UP_DOWN(268),
    TREADMILL_INCLINE_LEFT_RIGHT(269),
    TREADMILL_ESTOP_MODE_ENABLED(297),
    TREADMILL_FREE_RUN_MODE_ENABLED(298),
    TREADMILL_TERRAIN_MODE_ENABLED(299),

    WIND_SPEED(300),

    WIND_ADJUSTED_SPEED(318),
    WIND_GRADE_POWER_RATIO(319),
    TIZ_HEADWIND(320),
    TIZ_TAILWIND(321),
    TIZ_HEADWIND_MAX(322),
    TIZ_TAILWIND_MAX(323),
    WIND_AIR_SPEED(324),
    WIND_ZONE(325),
    TIZ_WIND_0(326),
    TIZ_WIND_1(327),
    TIZ_WIND_2(328),
    TIZ_WIND_3(329),
    TIZ_WIND_4(330);

    /**
     * Built once, because values() returns a fresh copy on every call; the static block below and
     * any caller iterate this shared array instead.
     */
    public final static CruxDataType[] VALUES = values();

    /**
     * Wire identifier, unrelated to ordinal(); CODE_LOOKUP maps it back to the constant.
     */
    public final int code;

    CruxDataType(int code) {
        this.code = code;
    }

    /**
     * Writes only the code, as an unsigned 16-bit value; decode reads the same width back.
     */
    public void encode(Encoder out) {
        out.uint16(code);
    }

    /**
     * Looks the type up as a rate and returns its accumulated partner, e.g. SPEED_BIKE gives
     * DISTANCE_BIKE and HEARTRATE gives HEART_BEATS. Returns null for any type not added as a
     * rate, including accumulated types themselves.
     */
    public CruxDataType getAccumType() {
        return RATE_ACCUM_LOOKUP.rateToAccum.get(this);
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the generic type that lists this one as a specific, e.g. ELEVATION_GPS gives
     * ELEVATION. It returns null for generic types themselves and for types never listed, such as
     * POWER_RUN, because POWER lists only POWER_BIKE.
     */
    public CruxDataType getGenericType() {
        return GENERIC_SPECIFIC_LOOKUP.specificToGeneric.get(this);
    }

    /**
     * Gives the moving-average window in milliseconds for the fixed-window types, e.g. POWER_05M
     * gives 5 × 60 × 1000 = 300000. Every other type, including the windowed percent-of-FTP and
     * percent-of-CP types, falls through to -1, so callers must treat -1 as "no window".
     */
    public int getMaPeriodMs() {
        switch (this) {
            case POWER_03S:
            case POWER_BIKE_LR_BALANCE_03S:
            case TORQUE_BIKE_03S:
                return 3000;
            case POWER_05S:
            case POWER_BIKE_LR_BALANCE_05S:
            case TORQUE_BIKE_05S:
                return 5000;
            case POWER_20S:
            case POWER_BIKE_LR_BALANCE_20S:
            case TORQUE_BIKE_20S:
                return 20000;
            case POWER_30S:
            case POWER_BIKE_LR_BALANCE_30S:
            case TORQUE_BIKE_30S:
                return 30000;
            case POWER_60S:
                return 60000;
            case POWER_05M:
                return 300000;
            case POWER_20M:
                return 1200000;
            case POWER_30M:
                return 1800000;
            case POWER_60M:
                return 3600000;
        }
        return -1;
    }

    /**
     * Inverse of getAccumType, e.g. WORK_RUN gives POWER_RUN and SWIM_STROKES gives
     * SWIM_STROKE_RATE. Returns null for anything not added as an accumulated type.
     */
    public CruxDataType getRateType() {
        return RATE_ACCUM_LOOKUP.accumToRate.get(this);
    }

    /**
     * Returns the array that was stored when the generic was added, not a copy, so writing into it
     * changes what later calls see. For example, LAT gives [LAT_GPS, LAT_ROUTE]. Returns null for
     * non-generic types.
     */
    public CruxDataType[] getSpecificTypes() {
        return GENERIC_SPECIFIC_LOOKUP.genericToSpecific.get(this);
    }

    /**
     * True exactly for the 17 accumulated types passed to RateAccumLookup.add. Because every pair
     * there is distinct, isAccum and isRate never both hold for one type.
     */
    public boolean isAccum() {
        return RATE_ACCUM_LOOKUP.accumToRate.containsKey(this);
    }

    /**
     * This and the other isXxx checks below compare against fixed lists of constants rather than
     * reading the lookup tables. Adding a new source variant therefore needs an edit here as well
     * as in the lookups.
     */
    public boolean isCadence() {
        return this == CADENCE || this == CADENCE_BIKE || this == CADENCE_RUN;
    }

    public boolean isElevation() {
        return this == ELEVATION || this == ELEVATION_BAROM || this == ELEVATION_GPS;
    }

    public boolean isGeneric() {
        return GENERIC_SPECIFIC_LOOKUP.genericToSpecific.containsKey(this);
    }

    public boolean isPower() {
        return this == POWER || this == POWER_BIKE || this == POWER_BIKE_PERCENT_FTP;
    }

    public boolean isRate() {
        return RATE_ACCUM_LOOKUP.rateToAccum.containsKey(this);
    }

    public boolean isRevs() {
        return this == REVS || this == CRANK_REVS || this == RUN_STRIDES;
    }

    public boolean isSpeed() {
        return this == SPEED || this == SPEED_BIKE || this == SPEED_GPS || this == SPEED_RUN || this == SPEED_SWIM || this == SPEED_PWR;
    }

    public boolean isWork() {
        return this == WORK ||  this == WORK_BIKE || this == WORK_RUN;
    }

    /**
     * The answer comes from the cruxjni class, keyed on both numeric codes. The codes of this enum
     * and of CruxAvgType must match what that class expects.
     */
    public boolean supportsAvgType(CruxAvgType type) {
        return com.ralrevio.cruxjni.crux.data_types.CruxDataType.supports_avg_type(code, type.code);
    }

    /**
     * Hand-written table giving one answer per constant. Running totals, counters, indexes, zones
     * and time-in-zone buckets answer false, while most live readings and targets answer true. A
     * constant without a case reaches Log.assert_ after the switch and yields false, so a new
     * constant needs its own case here.
     */
    public boolean supportsInstant() {

        switch (this) {

            case ACCEL_X:
            case ACCEL_Y:
            case ACCEL_Z:
                return true;

            // Ascent and descent are running totals over the activity, like the distance and
            // duration groups further down, so they answer false.
            case ASCENT:
            case ASCENT_BAROM:
            case ASCENT_GPS:
            case ASCENT_ROUTE:
                return false;

            case BATTERY_LOCAL:
            case BATTERY_REMOTE:
                return false;
            case BATTERY_WATCH:
                return false;

            case CADENCE:
            case CADENCE_BIKE:
            case CADENCE_RUN:
            case CALORIE_RATE:
            case CALORIE_RATE_HR:
            case CALORIE_RATE_PWR:
                return true;

            // The calorie totals answer false while their rate partners above answer true. This
            // matches the rate/accum split in RateAccumLookup.
            case CALORIES:
            case CALORIES_HR:
            case CALORIES_PWR:
                return false;

            case CLIMB_ELEVATION_MAX:
            case CLIMB_GRADE_AVG:
            case CLIMB_GRADE_REMAINING:
            case CLIMB_ASCENT_REMAINING:
            case CLIMB_ASCENT_TOTAL:
            case CLIMB_DISTANCE_REMAINING:
            case CLIMB_DURATION_ACTIVE:
            case CLIMB_DURATION_REMAINING_ESTIMATED:
                return true;

            case CORE_BODY_TEMP:
            case SKIN_TEMP:
                return true;

            case CRANK_REVS:
            case RUN_STRIDES:
            case REVS:
                return false;

            case DESCENT:
            case DESCENT_BAROM:
            case DESCENT_GPS:
            case DESCENT_ROUTE:
                return false;

            case DISTANCE:
            case DISTANCE_BIKE:
            case DISTANCE_GPS:
            case DISTANCE_PWR:
            case DISTANCE_RUN:
                return false;

            case DURATION_ACTIVE:
            case DURATION_PAUSED:
                return false;

            case DURATION_SWIM_ACTIVE:
            case DURATION_SWIM_IDLE:
                return false;

            case DISTANCE_SWIM:
                return false;

            case DURATION_TOTAL:
                return false;

            case ELEVATION:
            case ELEVATION_BAROM:
            case ELEVATION_GPS:
            case ELEVATION_ROUTE:
                return true;

            case PRESSURE_BAROM:
                return true;

            case GAP:
            case GRADE:
            case GRADE_BAROM:
            case GRADE_GPS:
            case GRADE_ROUTE:
                return true;

            case GEAR_COUNT_FRONT:
            case GEAR_COUNT_REAR:
            case GEAR_INDEX_FRONT:
            case GEAR_INDEX_REAR:
                return false;

            case HEADING:
            case HEADING_GPS:
            case HEADING_ROUTE:
                return false;
            case HEART_BEATS:
                return false;
            case HEARTRATE:
            case HEARTRATE_PERC:
                return true;
            case HEARTRATE_ZONE:
                return false;

            case BB_ZONE:
                return false;
            case HEMOGLOBIN_TOTAL_CONCENTRATION:
            case HEMOGLOBIN_SATURATED_PERCENT:
                return true;

            case SESSION_INDEX:
            case LAP_INDEX:
            case LENGTH_INDEX:
            case LENGTH_ACTIVE_INDEX:
            case LENGTH_IDLE_INDEX:
                return false;

            case HOR_ACC:
            case HOR_ACC_GPS:
            case HOR_ACC_ROUTE:
                return true;

            case MA_GCT_MS:
            case MA_SMOOTHNESS:
            case MA_SMOOTHNESS_X:
            case MA_SMOOTHNESS_Y:
            case MA_SMOOTHNESS_Z:
            case MA_VERT_OCS_CM:
                return true;

            case AIR_POWER:
            case FORM_POWER:
                return true;

            case POWER:
            case POWER_BIKE:
            case POWER_RUN:
                return true;

            // All nine fixed-window power averages answer true, the same types that getMaPeriodMs
            // gives a window for.
            case POWER_03S:
            case POWER_05S:
            case POWER_20S:
            case POWER_30S:
            case POWER_60S:
            case POWER_05M:
            case POWER_20M:
            case POWER_30M:
            case POWER_60M:
                return true;

            case POWER_TO_WEIGHT:
                return true;

            case POWER_BIKE_PERCENT_FTP:
                return true;

            case POWER_BIKE_03S_PERCENT_FTP:
            case POWER_BIKE_05S_PERCENT_FTP:
            case POWER_BIKE_20S_PERCENT_FTP:
            case POWER_BIKE_30S_PERCENT_FTP:
                return true;

            // Whole-activity power scores answer false, as do the run versions POWER_RUN_IF,
            // POWER_RUN_VI and POWER_RUN_RSS below.
            case POWER_BIKE_NP:
            case POWER_BIKE_IF:
            case POWER_BIKE_TSS:
            case POWER_BIKE_VI:
                return false;

            case WORK:
            case WORK_BIKE:
            case WORK_RUN:
                return false;

            case POWER_BIKE_LEFT:
            case POWER_BIKE_RIGHT:
                return true;

            case POWER_BIKE_LEFT_PERC:
            case POWER_BIKE_RIGHT_PERC:
                return true;

            case POWER_BIKE_LR_BALANCE_LEFT_KNOWN:
            case POWER_BIKE_LR_BALANCE:
                return true;

            case POWER_BIKE_LR_BALANCE_03S:
            case POWER_BIKE_LR_BALANCE_05S:
            case POWER_BIKE_LR_BALANCE_20S:
            case POWER_BIKE_LR_BALANCE_30S:
                return true;

            case POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED:
            case POWER_BIKE_PEDAL_SMOOTHNESS_LEFT:
            case POWER_BIKE_PEDAL_SMOOTHNESS_RIGHT:
            case POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT:
            case POWER_BIKE_TORQUE_EFFECTIVENESS_RIGHT:
                return true;

            case TORQUE_BIKE:
                return true;

            case TORQUE_BIKE_03S:
            case TORQUE_BIKE_05S:
            case TORQUE_BIKE_20S:
            case TORQUE_BIKE_30S:
                return true;

            case WORKOUT_STATE:
            case SUMMARY_CLOUD_ID:
                return true;

            case WORKOUT_TYPE:
                return true;

            case PLAN_INTERVAL_COUNT:
            case PLAN_INTERVAL_DISTANCE:
            case PLAN_INTERVAL_DISTANCE_REMAINING:
            case PLAN_INTERVAL_DURATION:
            case PLAN_INTERVAL_DURATION_REMAINING:
            case PLAN_INTERVAL_INDEX:
            case PLAN_WORKOUT_DISTANCE:
            case PLAN_WORKOUT_DISTANCE_REMAINING:
            case PLAN_WORKOUT_DURATION:
            case PLAN_WORKOUT_DURATION_REMAINING:
            case PLAN_TARGET_CADENCE_HI:
            case PLAN_TARGET_CADENCE_LO:
            case PLAN_TARGET_HEARTRATE_HI:
            case PLAN_TARGET_HEARTRATE_LO:
            case PLAN_TARGET_POWER_HI:
            case PLAN_TARGET_POWER_LO:
            case PLAN_TARGET_RPE_LOW:
            case PLAN_TARGET_RPE_HIGH:
            case PLAN_TARGET_4DP_TYPE:
                return true;

            case POWER_RUN_PERCENT_CP:
            case POWER_RUN_03S_PERCENT_CP:
            case POWER_RUN_05S_PERCENT_CP:
            case POWER_RUN_20S_PERCENT_CP:
            case POWER_RUN_30S_PERCENT_CP:
                return true;

            case POWER_RUN_IF:
            case POWER_RUN_VI:
            case POWER_RUN_RSS:
                return false;

            case PWR_ZONE:
                return false;

            case PIONEER_PM_EFFICIENCY:
                return true;

            case RELATIVE_EFFORT:
                return false;

            case ROUTE_DISTANCE_NEXT_COURSE_POINT:
            case ROUTE_DISTANCE_REMAINING:
            case ROUTE_ASCENT_REMAINING:
            case ROUTE_TARGET_SPEED:
            case ROUTE_TARGET_POWER:
                return true;

            case SPEED:
            case SPEED_BIKE:
            case SPEED_GPS:
            case SPEED_PWR:
            case SPEED_RUN:
            case SPEED_SWIM:
                return true;

            case SEGMENT_DURATION_TARGET:
            case SEGMENT_DURATION_ACTIVE:
            case SEGMENT_AHEAD_BEHIND_TIME:
            case SEGMENT_DURATION_ESTIMATED:
            case SEGMENT_DISTANCE_REMAINING:
                return true;

            case SPD_ZONE:
                return false;

            case SWIM_STROKE_RATE:
                return true;

            case SWIM_STROKES:
                return false;

            case SWIM_STROKE_TYPE:
                return true;

            case TEMPERATURE:
                return true;

            case TIME:
                return true;

            // Every heart-rate time-in-zone bucket answers false, and so do the power, speed,
            // TIZ_TAL and wind buckets that follow. These are the values getHrZone, getPwrZone and
            // getSpdZone return.
            case TIZ_HR1:
            case TIZ_HR2:
            case TIZ_HR3:
            case TIZ_HR4:
            case TIZ_HR5:
            case TIZ_HR6:
            case TIZ_HR7:
            case TIZ_HR8:
            case TIZ_HR9:
            case TIZ_HR10:
            case TIZ_HR_BURN:
            case TIZ_HR_BURST:
                return false;

            case TIZ_PWR1:
            case TIZ_PWR2:
            case TIZ_PWR3:
            case TIZ_PWR4:
            case TIZ_PWR5:
            case TIZ_PWR6:
            case TIZ_PWR7:
            case TIZ_PWR8:
            case TIZ_PWR9:
            case TIZ_PWR10:
                return false;

            case TIZ_SPD1:
            case TIZ_SPD2:
            case TIZ_SPD3:
            case TIZ_SPD4:
            case TIZ_SPD5:
            case TIZ_SPD6:
            case TIZ_SPD7:
            case TIZ_SPD8:
            case TIZ_SPD9:
            case TIZ_SPD10:
                return false;

            case TIZ_TAL_1:
            case TIZ_TAL_2:
            case TIZ_TAL_3:
            case TIZ_TAL_4:
            case TIZ_TAL_5:
            case TIZ_TAL_6:
            case TIZ_TAL_7:
            case TIZ_TAL_8:
                return false;

            case TREADMILL_INCLINE_UP_DOWN:
            case TREADMILL_INCLINE_LEFT_RIGHT:
            case TREADMILL_ESTOP_MODE_ENABLED:
            case TREADMILL_FREE_RUN_MODE_ENABLED:
            case TREADMILL_TERRAIN_MODE_ENABLED:
                return true;

            case TYRE_PRESSURE_FRONT:
            case TYRE_PRESSURE_REAR:
            case TYRE_PRESSURE_FRONT_OK:
            case TYRE_PRESSURE_REAR_OK:
                return true;

            case VERT_SPEED:
            case VERT_SPEED_BAROM:
            case VERT_SPEED_GPS:
            case VERT_SPEED_ROUTE:
                return true;

            case WIND_SPEED:
            case WIND_AIR_SPEED:
            case WIND_ADJUSTED_SPEED:
            case WIND_GRADE_POWER_RATIO:
                return true;
            case WIND_ZONE:
            case TIZ_HEADWIND:
            case TIZ_TAILWIND:
            case TIZ_HEADWIND_MAX:
            case TIZ_TAILWIND_MAX:
            case TIZ_WIND_0:
            case TIZ_WIND_1:
            case TIZ_WIND_2:
            case TIZ_WIND_3:
            case TIZ_WIND_4:
                return false;
            case KICKR_ERG:
            case KICKR_LVL:
            case KICKR_RES:
            case KICKR_MODE:
            case GLUCOSE:
                return true;
            case GLUCOSE_RATE:
                return true;
            case LEG_SPRING_STIFFNESS:
            case RUNNING_EFFECTIVENESS:
            case LEV_REMAINING_RANGE_M:
            case LEV_BATTERY_0_PERC:
            case LEV_BATTERY_1_PERC:
            case LEV_TRAVEL_ASSIST_LEVEL:
                return true;

            case LAT:
            case LAT_ROUTE:
            case LAT_GPS:
            case LON:
            case LON_ROUTE:
            case LON_GPS:
                return true;
        }

        // Reached only by a constant with no case above. The constant itself is passed to
        // Log.assert_ so the missing case can be identified.
        Log.assert_(this);

        return false;
    }

    /**
     * Takes a raw code rather than a constant, so it can name codes that fromCode would return
     * null for. The text comes entirely from the cruxjni class.
     */
    public static String toString(int code) {
        return com.ralrevio.cruxjni.crux.data_types.CruxDataType.toString(code);
    }

    //
    // STATIC
    //

    private static final SparseArray<CruxDataType> CODE_LOOKUP = new SparseArray<>();

    static {
        // Fills CODE_LOOKUP from VALUES; SparseArray.get returns null for an absent key, which
        // signals a free slot. If two constants shared a code, say 85, this would throw
        // AssertionError("Non unique code 85"). The enum class would then fail to initialise, and
        // later uses would see ExceptionInInitializerError or NoClassDefFoundError.
        for (CruxDataType type : VALUES) {
            if (CODE_LOOKUP.get(type.code) == null) {
                CODE_LOOKUP.put(type.code, type);
            } else {
                throw new AssertionError("Non unique code " + type.code);
            }
        }
    }

    /**
     * Reads an unsigned 16-bit code and resolves it with fromCode. An unknown code throws
     * EnumDecodingError carrying the enum name and the code instead of returning null. For
     * example, reading 102 fails because no constant has that code.
     */
    public static CruxDataType decode(Decoder in) throws Decoder.EnumDecodingError {
        int code = in.uint16();
        final CruxDataType type = fromCode(code);
        if (type != null) {
            return type;
        } else {
            throw new Decoder.EnumDecodingError("CruxDataType", code);
        }
    }

    /**
     * Returns null for any code with no constant, including negative codes and codes above 65535.
     * Callers that cannot accept null should use decode instead.
     */
    public static CruxDataType fromCode(int code) {
        return CODE_LOOKUP.get(code);
    }

    /**
     * Maps a zero-based zone number to its heart-rate time-in-zone constant: 0 gives TIZ_HR1 and 9
     * gives TIZ_HR10. The codes are not contiguous (TIZ_HR5 is 54, TIZ_HR6 is 303), so the mapping
     * cannot be computed from codes. Any number outside 0..9, e.g. 10 or -1, is logged through
     * Log.assert_ and then treated as TIZ_HR1.
     */
    public static CruxDataType getHrZone(int zoneNum) {
        switch (zoneNum) {
            case 0:
                return CruxDataType.TIZ_HR1;
            case 1:
                return CruxDataType.TIZ_HR2;
            case 2:
                return CruxDataType.TIZ_HR3;
            case 3:
                return CruxDataType.TIZ_HR4;
            case 4:
                return CruxDataType.TIZ_HR5;
            case 5:
                return CruxDataType.TIZ_HR6;
            case 6:
                return CruxDataType.TIZ_HR7;
            case 7:
                return CruxDataType.TIZ_HR8;
            case 8:
                return CruxDataType.TIZ_HR9;
            case 9:
                return CruxDataType.TIZ_HR10;
            default:
                Log.assert_("" + zoneNum);
                return CruxDataType.TIZ_HR1;
        }
    }

    /**
     * Same zero-based mapping for power: 0 gives TIZ_PWR1 and 9 gives TIZ_PWR10. Here the codes
     * jump from 153 (TIZ_PWR8) to 301 (TIZ_PWR9). Out-of-range numbers are logged and fall back to
     * TIZ_PWR1.
     */
    public static CruxDataType getPwrZone(int zoneNum) {
        switch (zoneNum) {
            case 0:
                return CruxDataType.TIZ_PWR1;
            case 1:
                return CruxDataType.TIZ_PWR2;
            case 2:
                return CruxDataType.TIZ_PWR3;
            case 3:
                return CruxDataType.TIZ_PWR4;
            case 4:
                return CruxDataType.TIZ_PWR5;
            case 5:
                return CruxDataType.TIZ_PWR6;
            case 6:
                return CruxDataType.TIZ_PWR7;
            case 7:
                return CruxDataType.TIZ_PWR8;
            case 8:
                return CruxDataType.TIZ_PWR9;
            case 9:
                return CruxDataType.TIZ_PWR10;
            default:
                Log.assert_("" + zoneNum);
                return CruxDataType.TIZ_PWR1;
        }
    }

    /**
     * Same zero-based mapping for speed: 0 gives TIZ_SPD1 and 9 gives TIZ_SPD10. Out-of-range
     * numbers are logged and fall back to TIZ_SPD1, so a stray 10 is counted in the first speed
     * bucket.
     */
    public static CruxDataType getSpdZone(int zoneNum) {
        switch (zoneNum) {
            case 0:
                return CruxDataType.TIZ_SPD1;
            case 1:
                return CruxDataType.TIZ_SPD2;
            case 2:
                return CruxDataType.TIZ_SPD3;
            case 3:
                return CruxDataType.TIZ_SPD4;
            case 4:
                return CruxDataType.TIZ_SPD5;
            case 5:
                return CruxDataType.TIZ_SPD6;
            case 6:
                return CruxDataType.TIZ_SPD7;
            case 7:
                return CruxDataType.TIZ_SPD8;
            case 8:
                return CruxDataType.TIZ_SPD9;
            case 9:
                return CruxDataType.TIZ_SPD10;
            default:
                Log.assert_("" + zoneNum);
                return CruxDataType.TIZ_SPD1;
        }
    }

    //
    // RateAccumLookup
    //

    private static class RateAccumLookup {
        /**
         * Both maps are written only through add, which keeps them mirror images of each other.
         */
        final Map<CruxDataType, CruxDataType> rateToAccum = new EnumMap<>(CruxDataType.class);
        final Map<CruxDataType, CruxDataType> accumToRate = new EnumMap<>(CruxDataType.class);

        /**
         * The pairs are filled once at class initialisation. Every rate and every accumulated type
         * here appears in exactly one call.
         */
        RateAccumLookup() {
            add(CADENCE, REVS);
            add(CADENCE_BIKE, CRANK_REVS);
            add(CADENCE_RUN, RUN_STRIDES);
            add(CALORIE_RATE, CALORIES);
            add(CALORIE_RATE_HR, CALORIES_HR);
            add(CALORIE_RATE_PWR, CALORIES_PWR);
            add(HEARTRATE, HEART_BEATS);
            add(POWER, WORK);
            add(POWER_BIKE, WORK_BIKE);
            add(POWER_RUN, WORK_RUN);
            add(SPEED, DISTANCE);
            add(SPEED_BIKE, DISTANCE_BIKE);
            add(SPEED_GPS, DISTANCE_GPS);
            add(SPEED_RUN, DISTANCE_RUN);
            add(SPEED_SWIM, DISTANCE_SWIM);
            add(SPEED_PWR, DISTANCE_PWR);
            add(SWIM_STROKE_RATE, SWIM_STROKES);
        }

        /**
         * Writes the pair in both directions. If either type were passed again with a new partner,
         * the later put would overwrite one entry while the old partner stayed in the other map,
         * and the two maps would no longer mirror each other.
         */
        void add(CruxDataType rate, CruxDataType accum) {
            rateToAccum.put(rate, accum);
            accumToRate.put(accum, rate);
        }
    }

    /**
     * Assigned after the enum constants and the CODE_LOOKUP block exist. Any method that reads it,
     * such as getAccumType or isRate, would throw NullPointerException if run before this line,
     * e.g. from the enum constructor.
     */
    private static final RateAccumLookup RATE_ACCUM_LOOKUP = new RateAccumLookup();

    //
    // GenericSpecificLookup
    //

    private static class GenericSpecificLookup {
        /**
         * genericToSpecific keys only generic types. specificToGeneric keys only specific types,
         * so isGeneric is false for every specific.
         */
        final Map<CruxDataType, CruxDataType[]> genericToSpecific = new EnumMap<>(CruxDataType.class);
        final Map<CruxDataType, CruxDataType> specificToGeneric = new EnumMap<>(CruxDataType.class);

        /**
         * Each specific belongs to exactly one generic here. POWER and WORK list only the bike
         * variants, so the run variants have no generic type.
         */
        GenericSpecificLookup() {
            add(CADENCE, CADENCE_BIKE, CADENCE_RUN);
            add(REVS, CRANK_REVS, RUN_STRIDES);
            add(POWER, POWER_BIKE);
            add(WORK, WORK_BIKE);
            add(SPEED, SPEED_BIKE, SPEED_GPS, SPEED_RUN, SPEED_SWIM, SPEED_PWR);
            add(DISTANCE, DISTANCE_BIKE, DISTANCE_GPS, DISTANCE_RUN, DISTANCE_SWIM, DISTANCE_PWR);
            add(ASCENT, ASCENT_BAROM, ASCENT_GPS, ASCENT_ROUTE);
            add(DESCENT, DESCENT_BAROM, DESCENT_GPS, DESCENT_ROUTE);
            add(ELEVATION, ELEVATION_BAROM, ELEVATION_GPS, ELEVATION_ROUTE);
            add(GRADE, GRADE_BAROM, GRADE_GPS, GRADE_ROUTE);
            add(VERT_SPEED, VERT_SPEED_BAROM, VERT_SPEED_GPS, VERT_SPEED_ROUTE);
            add(LAT, LAT_GPS, LAT_ROUTE);
            add(LON, LON_GPS, LON_ROUTE);
            add(HOR_ACC, HOR_ACC_GPS, HOR_ACC_ROUTE);
            add(HEADING, HEADING_GPS, HEADING_ROUTE);
        }

        /**
         * The varargs array is stored as is and later handed out by getSpecificTypes; its order is
         * the order of the arguments here.
         */
        void add(CruxDataType generic, CruxDataType ... specifics) {
            genericToSpecific.put(generic, specifics);
            for (CruxDataType specific : specifics) {
                specificToGeneric.put(specific, generic);
            }
        }
    }

    /**
     * Declared last among the statics for the same reason as RATE_ACCUM_LOOKUP. getGenericType,
     * getSpecificTypes and isGeneric depend on it being set.
     */
    private static final GenericSpecificLookup GENERIC_SPECIFIC_LOOKUP = new GenericSpecificLookup();
}
