/*
 * Defines integer codes for the kinds of value the native layer handles, from sensor readings such
 * as heart rate and cadence to time-in-zone, workout-plan and wind figures. It also wraps native
 * lookups keyed by those codes. All classification and mapping work (parent type, accumulated and
 * rate variants, zone lookups, category tests) happens in native methods; the Java side only turns
 * debug-name bytes into a String. Constants are grouped loosely rather than in numeric order, and
 * hex and decimal literals are mixed, so a new value must be checked against the whole class for
 * collisions.
 */
package com.ralrevio.cruxjni.crux.data_types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxDataType {
	
	/**
	 * SOURCE retention means this list exists only for lint: an argument to a CruxDataTypeEnum
	 * parameter is checked at build time, and nothing is checked at run time. When adding a
	 * constant, add its name here too, or lint flags calls that pass it to the annotated
	 * parameters below.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({
	    // Basic sensor & derived types
	    HEARTRATE,
	    HEARTRATE_ZONE,
	    HEARTRATE_PERC,

	    TEMPERATURE,

	    PWR_ZONE,
	    POWER,
	    POWER_TO_WEIGHT,
	    AIR_POWER,
	    POWER_BIKE,
	    POWER_BIKE_IF,
	    POWER_BIKE_NP,
	    POWER_BIKE_TSS,
	    POWER_BIKE_PERCENT_FTP,
	    POWER_BIKE_VI,

	    LEG_SPRING_STIFFNESS,
	    RUNNING_EFFECTIVENESS,

	    WORK,
	    WORK_BIKE,
	    POWER_RUN,
	    POWER_RUN_PERCENT_CP,
	    POWER_RUN_IF,
	    POWER_RUN_NP,
	    POWER_RUN_RSS,
	    POWER_RUN_VI,
	    WORK_RUN,
	    FORM_POWER,

        TIZ_PWR1,
        TIZ_PWR2,
        TIZ_PWR3,
        TIZ_PWR4,
        TIZ_PWR5,
        TIZ_PWR6,
        TIZ_PWR7,
        TIZ_PWR8,
        TIZ_PWR9,
        TIZ_PWR10,
	    POWER_BIKE_03S_PERCENT_FTP,
	    POWER_BIKE_05S_PERCENT_FTP,
	    POWER_BIKE_20S_PERCENT_FTP,
	    POWER_BIKE_30S_PERCENT_FTP,
	    POWER_RUN_PERCENT_CP,
        POWER_RUN_03S_PERCENT_CP,
        POWER_RUN_05S_PERCENT_CP,
        POWER_RUN_20S_PERCENT_CP,
        POWER_RUN_30S_PERCENT_CP,

        POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED,
        POWER_BIKE_PEDAL_SMOOTHNESS_LEFT,
        POWER_BIKE_PEDAL_SMOOTHNESS_RIGHT,
        POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT,
        POWER_BIKE_TORQUE_EFFECTIVENESS_RIGHT,

	    MA_SMOOTHNESS,
	    MA_SMOOTHNESS_X,
	    MA_SMOOTHNESS_Y,
	    MA_SMOOTHNESS_Z,

	    CADENCE_BIKE,
	    CADENCE_RUN,

	    CALORIE_RATE,
	    CALORIES,
	    CRANK_REVS,
	    DISTANCE_BIKE,
	    DISTANCE,
	    DESCENT_BAROM,
	    DESCENT_GPS,
        DESCENT_ROUTE,
	    DURATION_ACTIVE,
	    DURATION_PAUSED,
	    DURATION_TOTAL,
	    ELEVATION_BAROM,
	    ELEVATION_GPS,
        ELEVATION_ROUTE,
	    ASCENT_BAROM,
	    ASCENT_GPS,
        ASCENT_ROUTE,
	    GRADE_BAROM,
	    GRADE_GPS,
        GRADE_ROUTE,
	    HEARTRATE,
	    HEART_BEATS,
	    LAT_GPS,
	    LON_GPS,
	    LAP_INDEX,
	    MA_GCT_MS,
	    MA_VERT_OCS_CM,
	    NIKE_FUEL,
	    NIKE_FUEL_RATE,
	    REVS,
	    SPEED_BIKE,
	    SPEED_GPS,
	    DISTANCE_RUN,
	    SPEED_RUN,
	    STRIDES,
	    TIME,
	    TORQUE_BIKE,
	    VERT_SPEED,
	    VERT_SPEED_GPS,
	    HOR_ACC_GPS,
	    VER_ACC_GPS,
	    PLAN_WORKOUT_DURATION_REMAINING,
	    PLAN_INTERVAL_DURATION_REMAINING,
	    PLAN_TARGET_POWER_LO,
	    PLAN_TARGET_POWER_HI,
	    PLAN_TARGET_CADENCE_LO,
	    PLAN_TARGET_CADENCE_HI,
	    PLAN_TARGET_HEARTRATE_LO,
	    PLAN_TARGET_HEARTRATE_HI,
	    PLAN_INTERVAL_INDEX,
	    PLAN_INTERVAL_COUNT,
	    PLAN_INTERVAL_DURATION,
	    PLAN_INTERVAL_DISTANCE_REMAINING,
	    PLAN_INTERVAL_DISTANCE,
	    PLAN_WORKOUT_DURATION,
	    PLAN_WORKOUT_DISTANCE,
	    PLAN_WORKOUT_DISTANCE_REMAINING,
	    SWIM_STROKE_RATE,
	    SWIM_STROKES,
	    LENGTH_ACTIVE_INDEX,
	    LENGTH_IDLE_INDEX,
	    BB_ZONE,
	    SUMMARY_CLOUD_ID,
	    SPEED_SWIM,
	    CALORIE_RATE_HR,
		CALORIE_RATE_PWR,
		CALORIES_HR,
		CALORIES_PWR,
		GPS_TIME,
		PLAN_TARGET_PERCENT_FTP_LO,
		PLAN_TARGET_PERCENT_FTP_HI,
		PLAN_TARGET_SPEED_LO,
		PLAN_TARGET_SPEED_HI,
		PLAN_TARGET_RPE_LO,
		PLAN_TARGET_RPE_HI,
		PLAN_WORKOUT_DURATION_PROGRESS,
		PLAN_WORKOUT_DISTANCE_PROGRESS,
		WORK_REST_INTERVAL_DURATION,
		WORK_REST_INTERVAL_DURATION_REMAINING,
		WORK_REST_INTERVAL_DISTANCE,
		WORK_REST_INTERVAL_DISTANCE_REMAINING,
		WORK_REST_STATE,
		WORK_REST_TYPE,
		GLUCOSE_RATE,
		PLAN_TARGET_4DP_TYPE,

		POWER_BIKE_NP,
		POWER_BIKE_LR_BALANCE,
		POWER_BIKE_LEFT_PERC,
		POWER_BIKE_RIGHT_PERC,
		POWER_BIKE_LEFT,
		POWER_BIKE_RIGHT,
		KICKR_ERG,
		KICKR_LVL,
		KICKR_RES,
		KICKR_MODE,
		PRESSURE_BAROM,

		//accelerometer channels
		ACCEL_X,
		ACCEL_Y,
		ACCEL_Z,

		BATTERY_WATCH,
		CALORIES_WATCH,
		CALORIE_RATE_WATCH,
		DISTANCE_SWIM,

		SEGMENT_DURATION_ACTIVE,
		SEGMENT_AHEAD_BEHIND_TIME,
		SEGMENT_DURATION_TARGET,
		SEGMENT_DISTANCE_REMAINING,
		SEGMENT_DURATION_ESTIMATED,

		TARGET_POWER,
		TARGET_SPEED,
		ROUTE_DISTANCE_NEXT_COURSE_POINT,
		ROUTE_DISTANCE_REMAINING,
		POWER_BIKE_LR_BALANCE_LEFT_KNOWN,
		PLAN_TARGET_TORQUE_LO,
		PLAN_TARGET_TORQUE_HI,

		TREADMILL_ESTOP_MODE_ENABLED,
		TREADMILL_FREE_RUN_MODE_ENABLED,
		TREADMILL_TERRAIN_MODE_ENABLED,

		HEARTRATE_VARIABILITY,
		TIZ_PWR9,
		TIZ_PWR10,

		WIND_SPEED,

		TIZ_HR6,
		TIZ_HR7,
		TIZ_HR8,
		TIZ_HR9,
		TIZ_HR10,

		TIZ_SPD1,
		TIZ_SPD2,
		TIZ_SPD3,
		TIZ_SPD4,
		TIZ_SPD5,
		TIZ_SPD6,
		TIZ_SPD7,
		TIZ_SPD8,
		TIZ_SPD9,
		TIZ_SPD10,

		WIND_ADJUSTED_SPEED,

		WIND_GRADE_POWER_RATIO,

		TIZ_HEADWIND,
		TIZ_TAILWIND,
		TIZ_HEADWIND_MAX,
		TIZ_TAILWIND_MAX,
		WIND_AIR_SPEED,
		WIND_ZONE,

		TIZ_WIND_0,
		TIZ_WIND_1,
		TIZ_WIND_2,
		TIZ_WIND_3,
		TIZ_WIND_4,

		NEXT_VALUE,
	    CADENCE,
	    CALORIES_WATCH,
	    CALORIE_RATE_WATCH,
		DISTANCE_SWIM,
		LEV_TRAVEL_ASSIST_LEVEL,
		LEV_REMAINING_RANGE_M,
		LEV_BATTERY_0_PERC,
		LEV_BATTERY_1_PERC,
		TIZ_TAL_1,
		TIZ_TAL_2,
		TIZ_TAL_3,
		TIZ_TAL_4,
		TIZ_TAL_5,
		TIZ_TAL_6,
		TIZ_TAL_7,
		TIZ_TAL_8,
		BATTERY_LOCAL,
		SESSION_INDEX,
		BATTERY_REMOTE,
		PIONEER_PM_EFFICIENCY,
		GLUCOSE,
		NONE,
	    POWER_BIKE_LR_BALANCE_03S,
	    POWER_BIKE_LR_BALANCE_05S,
	    POWER_BIKE_LR_BALANCE_20S,
	    POWER_BIKE_LR_BALANCE_30S,
	    TORQUE_BIKE_03S,
	    TORQUE_BIKE_05S,
	    TORQUE_BIKE_20S,
	    TORQUE_BIKE_30S,
	    SEGMENT_DURATION_ACTIVE,
		SEGMENT_AHEAD_BEHIND_TIME,
		SEGMENT_DURATION_TARGET,
		SEGMENT_DISTANCE_REMAINING,
		SEGMENT_DURATION_ESTIMATED,
	    POWER_03S,
	    POWER_05S,
	    POWER_20S,
	    POWER_30S,
	    POWER_60S,
	    POWER_05M,
	    POWER_20M,
	    POWER_30M,
	    POWER_60M,

	    DISTANCE,
	    SPEED,
	    ELEVATION,
	    GRADE,
	    ASCENT,
		LEV_BATTERY_0_PERC,
		LEV_BATTERY_1_PERC,
	    DURATION_ACTIVE,
	    DURATION_TOTAL,
	    WORK_BIKE,
	    DURATION_PAUSED,
	    TIME,

	    CADENCE,
	    REVS,
	    HEARTRATE,
	    HEART_BEATS,
	    CALORIES,
	    CALORIE_RATE,
	    WORK,
	    POWER_TO_WEIGHT,

	    PWR_ZONE,
	    LAT_GPS,
	    LON_GPS,
	    ELEVATION_GPS,
	    DISTANCE_GPS,
	    SPEED_GPS,
	    ASCENT_GPS,
	    DESCENT_GPS,
	    GRADE_GPS,
	    HEADING_GPS,
	    HOR_ACC_GPS,
	    VER_ACC_GPS,
	    MA_GCT_MS,
	    MA_VERT_OCS_CM,
	    MA_SMOOTHNESS,
	    NIKE_FUEL,
	    NIKE_FUEL_RATE,
	    CADENCE_RUN,
	    SPEED_RUN,
	    DISTANCE_RUN,
	    STRIDES,
	    TEMPERATURE,
	    LAP_INDEX,
	    TORQUE_BIKE,
	    AIR_POWER,
	    POWER_RUN,
	    SPD_ZONE,
	    BATTERY_REMOTE,
	    CALORIES_PWR,
	    ELEVATION_BAROM,
	    GRADE_BAROM,
		ASCENT_BAROM,
	    DESCENT_BAROM,
	    TIZ_HR1,
	    TIZ_HR2,
		TIZ_HR3,
		TIZ_HR4,
		TIZ_HR5,
		TIZ_HR_BURN,
		TIZ_HR_BURST,
	    HEARTRATE_ZONE,
	    HEARTRATE_PERC,
	    VERT_SPEED,
	    POWER,
	    POWER_BIKE,
	    REVS,
	    HEADING,
	    ACCEL_X,
	    ACCEL_Y,
	    ACCEL_Z,

	    POWER_BIKE_PERCENT_FTP,
	    TIZ_PWR1,
	    TIZ_PWR2,
	    TIZ_PWR3,
	    TIZ_PWR4,
	    TIZ_PWR5,
	    TIZ_PWR6,
	    TIZ_PWR7,
	    TIZ_PWR8,
		POWER_BIKE_03S_PERCENT_FTP,
	    POWER_BIKE_05S_PERCENT_FTP,
		POWER_BIKE_20S_PERCENT_FTP,
		POWER_BIKE_30S_PERCENT_FTP,
	    TARGET_POWER,

	    ROUTE_DISTANCE_NEXT_COURSE_POINT,
	    ROUTE_DISTANCE_REMAINING,
	    TARGET_SPEED,

	    ELEVATION_ROUTE,
	    GRADE_ROUTE,
	    LAT_ROUTE,
	    LON_ROUTE,
	    HOR_ACC_ROUTE,
	    HEADING_ROUTE,
	    CALORIES_HR,
	    CALORIES_WATCH,
	    CALORIE_RATE_WATCH,
	    CALORIE_RATE_PWR,
	    CALORIE_RATE_HR,
	    POWER_BIKE_VI,
	    DISTANCE_BIKE,

	    POWER_BIKE_LR_BALANCE,
	    POWER_BIKE_IF,
	    POWER_BIKE_TSS,
	    POWER_BIKE_NP,

	    POWER_BIKE_LEFT_PERC,
	    POWER_BIKE_RIGHT_PERC,
	    POWER_BIKE_LEFT,
	    POWER_BIKE_RIGHT,

	    KICKR_ERG,
	    KICKR_LVL,
	    KICKR_RES,
	    KICKR_MODE, // KICKR mode

	    SWIM_STROKE_RATE,
	    SWIM_STROKES,
	    LENGTH_ACTIVE_INDEX,
	    LENGTH_IDLE_INDEX,
	    HEADING_ROUTE,
	    BB_ZONE,
	    SUMMARY_CLOUD_ID,
	    SPEED_SWIM,
	    DISTANCE_SWIM,

	    LEV_TRAVEL_ASSIST_LEVEL,
	    LEV_REMAINING_RANGE_M,
	    LEV_BATTERY_0_PERC,
	    LEV_BATTERY_1_PERC,

	    TIZ_TAL_1,
	    TIZ_TAL_2,
	    TIZ_TAL_3,
	    TIZ_TAL_4,
	    TIZ_TAL_5,
	    TIZ_TAL_6,
	    TIZ_TAL_7,
	    TIZ_TAL_8,

	    DURATION_SWIM_ACTIVE,
	    DURATION_SWIM_IDLE,

	    BATTERY_REMOTE,
	    PIONEER_PM_EFFICIENCY,
	    GLUCOSE,
	    FORM_POWER,
	    LEG_SPRING_STIFFNESS,
	    RUNNING_EFFECTIVENESS,

	    WORKOUT_TYPE,
		WORKOUT_STATE,

		POWER_RUN_PERCENT_CP,
		POWER_RUN_IF,
		POWER_RUN_NP,
		HEMOGLOBIN_TOTAL_CONCENTRATION,
		HEMOGLOBIN_SATURATED_PERCENT,

		GEAR_INDEX_FRONT,
		GEAR_COUNT_FRONT,
		GEAR_INDEX_REAR,
		GEAR_COUNT_REAR,

		TYRE_PRESSURE_FRONT,
		TYRE_PRESSURE_REAR,
		TYRE_PRESSURE_FRONT_OK,
		TYRE_PRESSURE_REAR_OK,

		HEADING,

		GAP,

		RELATIVE_EFFORT,

		PLAN_TARGET_PERCENT_FTP_LO,
		PLAN_TARGET_PERCENT_FTP_HI,
		PLAN_TARGET_SPEED_LO,
		PLAN_TARGET_SPEED_HI,
		PLAN_TARGET_RPE_LO,
		PLAN_TARGET_RPE_HI,
		PLAN_WORKOUT_DURATION_PROGRESS,
		PLAN_WORKOUT_DISTANCE_PROGRESS,
		WORK_REST_INTERVAL_DURATION,
		WORK_REST_INTERVAL_DURATION_REMAINING,
		WORK_REST_INTERVAL_DISTANCE,
		WORK_REST_INTERVAL_DISTANCE_REMAINING,
		WORK_REST_STATE,
		WORK_REST_TYPE,

	    ASCENT,

	    ASCENT_ROUTE,
	    DESCENT_ROUTE,
	    VERT_SPEED_GPS,
	    VERT_SPEED_ROUTE,
	    VERT_SPEED_BAROM,

	    GPS_TIME,

	    STRAVA_SUFFER_SCORE,

	    REANALYZER_LAP_MOTION_TYPE,
		SWIM_STROKE_TYPE,

	    HEARTRATE_VARIABILITY,

	    CLIMB_DURATION_ACTIVE,
	    CLIMB_ASCENT_REMAINING,
	    CLIMB_DISTANCE_REMAINING,
	    CLIMB_DURATION_REMAINING_ESTIMATED,
	    CLIMB_ASCENT_TOTAL,
	    CLIMB_GRADE_AVG,
	    CLIMB_ELEVATION_MAX,
	    ROUTE_ASCENT_REMAINING,

	    CORE_BODY_TEMP,

	    SKIN_TEMP,

	    CLIMB_GRADE_REMAINING,

	    WIND_SPEED,

	    DISTANCE_PWR,
	    SPEED_PWR,

	    BATTERY_WATCH,

	    KICKR_CADENCE,
	    KICKR_HEARTRATE,
	    KICKR_TORQUE,

	    PLAN_TARGET_TORQUE_LO,
	    PLAN_TARGET_TORQUE_HI,

	    TREADMILL_ESTOP_MODE_ENABLED,
	    TREADMILL_FREE_RUN_MODE_ENABLED,
	    TREADMILL_TERRAIN_MODE_ENABLED,

		TREADMILL_INCLINE_UP_DOWN,
		TREADMILL_INCLINE_LEFT_RIGHT,

		WIND_GRADE_POWER_RATIO,
		TIZ_HEADWIND,
		TIZ_TAILWIND,
		TIZ_HEADWIND_MAX,
		TIZ_TAILWIND_MAX,
		WIND_AIR_SPEED,
		WIND_ZONE,

		TIZ_WIND_0,
		TIZ_WIND_1,
		TIZ_WIND_2,
		TIZ_WIND_3,
		TIZ_WIND_4,

		TIZ_SPD1,
		TIZ_SPD2,
		TIZ_SPD3,
		TIZ_SPD4,
		TIZ_SPD5,
		TIZ_SPD6,
		TIZ_SPD7,
		TIZ_SPD8,
		TIZ_SPD9,
		TIZ_SPD10,

		TIZ_HR6,
		TIZ_HR7,
		TIZ_HR8,
		TIZ_HR9,
		TIZ_HR10,

		TIZ_PWR9,
		TIZ_PWR10,

		WIND_ADJUSTED_SPEED,

		HOR_ACC,
		LAT,
		LON,
		HEADING,

		NEXT_VALUE,
	})
	public @interface CruxDataTypeEnum {}
	
	/**
	 * HEARTRATE and its zone and percent codes are declared apart from the main run that starts at
	 * CADENCE_BIKE = 0. Their values still fall inside it: 17 lies between HEART_BEATS = 16 and
	 * MA_GCT_MS = 18.
	 */
	public static final int HEARTRATE = 17;
	public static final int HEARTRATE_ZONE = 57;
	public static final int HEARTRATE_PERC = 59;

	/**
	 * The first eight power time-in-zone codes are contiguous, 146 to 153, but zones 9 and 10 jump
	 * to 301 and 302. Computing a zone as TIZ_PWR1 + (zone - 1) therefore works only up to zone 8;
	 * TIZ_PWR1 + 8 is 154, which is TARGET_POWER, not TIZ_PWR9.
	 */
	public static final int TIZ_PWR1 = 146;
	public static final int TIZ_PWR2 = 147;
	public static final int TIZ_PWR3 = 148;
	public static final int TIZ_PWR4 = 149;
	public static final int TIZ_PWR5 = 150;
	public static final int TIZ_PWR6 = 151;
	public static final int TIZ_PWR7 = 152;
	public static final int TIZ_PWR8 = 153;
	public static final int TIZ_PWR9 = 301;
	public static final int TIZ_PWR10 = 302;

	/**
	 * Heart-rate zones split the same way: zones 1 to 5 are 50 to 54, and zones 6 to 10 are 303 to
	 * 307. TIZ_HR1 + 5 is 55, which is TIZ_HR_BURN, not TIZ_HR6.
	 */
	public static final int TIZ_HR1 = 50;
	public static final int TIZ_HR2 = 51;
	public static final int TIZ_HR3 = 52;
	public static final int TIZ_HR4 = 53;
	public static final int TIZ_HR5 = 54;
	public static final int TIZ_HR6 = 303;
	public static final int TIZ_HR7 = 304;
	public static final int TIZ_HR8 = 305;
	public static final int TIZ_HR9 = 306;
	public static final int TIZ_HR10 = 307;
	
    /**
     * 55 and 56 follow TIZ_HR5 = 54 directly, and 57 is HEARTRATE_ZONE, so the block from 50 to 57
     * holds no free value.
     */
    public static final int TIZ_HR_BURN = 55;
    public static final int TIZ_HR_BURST = 56;

	/**
	 * Speed time-in-zone codes are contiguous from 308 to 317, so TIZ_SPD1 + (zone - 1) gives
	 * zones 1 to 10. For example, zone 4 is 308 + 3 = 311.
	 */
	public static final int TIZ_SPD1 = 308;
	public static final int TIZ_SPD2 = 309;
	public static final int TIZ_SPD3 = 310;
	public static final int TIZ_SPD4 = 311;
	public static final int TIZ_SPD5 = 312;
	public static final int TIZ_SPD6 = 313;
	public static final int TIZ_SPD7 = 314;
	public static final int TIZ_SPD8 = 315;
	public static final int TIZ_SPD9 = 316;
	public static final int TIZ_SPD10 = 317;

	/**
	 * 318 and 319 continue directly after TIZ_SPD10 = 317, and the wind codes that follow keep the
	 * run unbroken up to 330.
	 */
	public static final int WIND_ADJUSTED_SPEED = 318;

	public static final int WIND_GRADE_POWER_RATIO = 319;

	public static final int TIZ_HEADWIND = 320;

	public static final int TIZ_TAILWIND = 321;

	public static final int TIZ_HEADWIND_MAX = 322;
	public static final int TIZ_TAILWIND_MAX = 323;

	public static final int WIND_AIR_SPEED = 324;

	public static final int WIND_ZONE = 325;

	/**
	 * The five wind time-in-zone codes, 326 to 330, are numbered from 0 rather than 1, so
	 * TIZ_WIND_0 + n gives zone n for n from 0 to 4.
	 */
	public static final int TIZ_WIND_0 = 326;
	public static final int TIZ_WIND_1 = 327;
	public static final int TIZ_WIND_2 = 328;
	public static final int TIZ_WIND_3 = 329;
	public static final int TIZ_WIND_4 = 330;
	
	/**
	 * 331 is one above the largest code declared in this class, TIZ_WIND_4 = 330; every hex
	 * literal here is below that, the largest being 0x111 = 273.
	 */
	public static final int NEXT_VALUE = 331;

	/**
	 * The main run from 0 to 16 is contiguous; 17 is HEARTRATE, declared above, and the run
	 * resumes at 18 with MA_GCT_MS.
	 */
	public static final int CADENCE_BIKE = 0;
	public static final int DISTANCE_BIKE = 1;
	public static final int POWER_BIKE = 2;
	public static final int SPEED_BIKE = 3;
	public static final int CALORIE_RATE = 4;
	public static final int CALORIES = 5;
	public static final int ASCENT_BAROM = 6;
	public static final int ELEVATION_BAROM = 7;
	public static final int GRADE_BAROM = 8;
	public static final int ASCENT_GPS = 9;
	public static final int DISTANCE_GPS = 10;
	public static final int ELEVATION_GPS = 11;
	public static final int GRADE_GPS = 12;
	public static final int LAT_GPS = 13;
	public static final int LON_GPS = 14;
	public static final int SPEED_GPS = 15;
	public static final int HEART_BEATS = 16;
	public static final int MA_GCT_MS = 18;
	public static final int MA_SMOOTHNESS = 19;
	public static final int MA_VERT_OCS_CM = 20;
	public static final int NIKE_FUEL = 21;
	public static final int NIKE_FUEL_RATE = 22;
	public static final int CADENCE_RUN = 23;
	public static final int DISTANCE_RUN = 24;
	public static final int SPEED_RUN = 25;
	public static final int STRIDES = 26;
	public static final int TEMPERATURE = 27;
	public static final int DURATION_ACTIVE = 28;
	public static final int ASCENT = 29;
	public static final int LAP_INDEX = 30;
	public static final int DURATION_TOTAL = 32;
	public static final int HOR_ACC_GPS = 33; ///< Horizontal accuracy
	public static final int VER_ACC_GPS = 34; ///< Vertical accuracy
	public static final int CRANK_REVS = 35;
	/**
	 * DISTANCE through SPEED (36 to 39) carry no source suffix, unlike the _BAROM, _GPS and _ROUTE
	 * variants of the same quantities, such as DISTANCE_GPS = 10 or ELEVATION_BAROM = 7.
	 */
	public static final int DISTANCE = 36;
	public static final int ELEVATION = 37;
	public static final int GRADE = 38;
	public static final int SPEED = 39;
	public static final int WORK_BIKE = 40;
 	public static final int DURATION_PAUSED = 41;
	public static final int TIME = 42;
	public static final int CADENCE = 43;
	public static final int DESCENT = 44;
	public static final int DESCENT_BAROM = 45;
	public static final int DESCENT_GPS = 46;
	public static final int HEADING_GPS = 47;
 	public static final int BATTERY_LOCAL = 48;
	/**
	 * 49 is directly followed by TIZ_HR1 = 50, so this run cannot grow past 49 without a
	 * collision.
	 */
	public static final int INTERVAL_INDEX = 49;
 	/**
 	 * These codes, 72 to 77, are declared before 62 to 71 below. Declaration order is not numeric
 	 * order, which matters when scanning for a free value.
 	 */
 	public static final int PWR_ZONE = 72;
 	public static final int SPD_ZONE = 73;
 	public static final int BATTERY_REMOTE = 74;
 	public static final int POWER_BIKE_LR_BALANCE = 75;
 	public static final int POWER_BIKE_LEFT_PERC = 76;
 	public static final int POWER_BIKE_RIGHT_PERC = 77;
	/**
	 * 62 to 71 lie between HEARTRATE_PERC = 59 and PWR_ZONE = 72.
	 */
	public static final int VERT_SPEED = 62;
	public static final int VERT_SPEED_GPS = 63;
	public static final int VERT_SPEED_BAROM = 64;
	public static final int POWER_TO_WEIGHT = 65;
	public static final int POWER = 66;
	public static final int WORK = 67;
	public static final int REVS = 68;
	public static final int POWER_BIKE_NP = 69; ///< Normalized Bike Power
	public static final int POWER_BIKE_IF = 70; ///< Intensity Factor
	public static final int POWER_BIKE_TSS = 71; ///< Training Stress Score
	/**
	 * 78 to 84 continue directly after POWER_BIKE_RIGHT_PERC = 77, and the accelerometer channels
	 * carry on from 85 to 87.
	 */
	public static final int POWER_BIKE_LEFT = 78;
 	public static final int POWER_BIKE_RIGHT = 79;
 	public static final int KICKR_ERG = 80;
 	public static final int KICKR_LVL = 81;
 	public static final int KICKR_RES = 82;
 	public static final int KICKR_MODE = 83;
 	public static final int PRESSURE_BAROM = 84;

	///< Accelerometer channels
	public static final int ACCEL_X = 85; ///< X-axis
	public static final int ACCEL_Y = 86; ///< Y-axis
	public static final int ACCEL_Z = 87; ///< Z-axis

	/**
	 * Latitude.
	 */
	public static final int LAT = 88;
	/**
	 * Longitude.
	 */
	public static final int LON = 89;
	/**
	 * HOR_ACC and HEADING complete the unsuffixed position group with LAT = 88 and LON = 89. The
	 * _ROUTE variants follow at 92 to 100, and the _GPS variants sit in the run from 0, for
	 * example LAT_GPS = 13.
	 */
	public static final int HOR_ACC = 90;
	public static final int HEADING = 91;
	public static final int LAT_ROUTE = 92;
	public static final int LON_ROUTE = 93;
	public static final int HOR_ACC_ROUTE = 94;
	public static final int HEADING_ROUTE = 95;
	public static final int ELEVATION_ROUTE = 96;
	public static final int GRADE_ROUTE = 97;
	public static final int ASCENT_ROUTE = 98;
	public static final int DESCENT_ROUTE = 99;
	public static final int VERT_SPEED_ROUTE = 100;
	public static final int WORKOUT_TYPE = 101;
	/**
	 * 105 and 106 are declared before TORQUE_BIKE = 104, again out of numeric order.
	 */
	public static final int HEMOGLOBIN_TOTAL_CONCENTRATION = 105; ///< Total hemoglobin concentration
	public static final int HEMOGLOBIN_SATURATED_PERCENT = 106;   ///< Percent hemoglobin saturated
	public static final int TORQUE_BIKE = 104;
	/**
	 * 58 lies inside the heart-rate block, between HEARTRATE_ZONE = 57 and HEARTRATE_PERC = 59.
	 */
	public static final int BB_ZONE = 58;

 	/**
 	 * 192 is adjacent to NONE = 193 and GAP = 194, declared further down.
 	 */
 	public static final int POWER_BIKE_VI = 192; ///< Variability Index
 	/**
 	 * The rolling-power windows form one contiguous run in window order, 0x7C to 0x84 (124 to 132)
 	 * from 3 s to 60 min, though they are declared out of order. POWER_03S + 4 is 0x80, which is
 	 * POWER_60S, and POWER_03S + 5 is 0x81, which is POWER_05M.
 	 */
 	public static final int POWER_03S = 0x7C; ///< 3 Second rolling power
 	public static final int POWER_05M = 0x81;
 	public static final int POWER_20M = 0x82;
 	public static final int POWER_30M = 0x83;
 	public static final int POWER_60M = 0x84; ///< 60 minute rolling power
 	public static final int POWER_05S = 0x7D; ///< 5 Second rolling power
 	public static final int POWER_20S = 0x7E; ///< 20 Second rolling power
 	public static final int POWER_30S = 0x7F; ///< 30 Second rolling power
 	public static final int POWER_60S = 0x80; ///< 60 Second rolling power
 	/**
 	 * 0x9E is 158. With TARGET_POWER = 154, TARGET_SPEED = 155 and the route distances at 0x9C and
 	 * 0x9D (156, 157), this fills 154 to 158 without a gap.
 	 */
 	public static final int POWER_BIKE_PERCENT_FTP = 0x9E;
 	public static final int TARGET_POWER = 154;
 	public static final int ROUTE_DISTANCE_NEXT_COURSE_POINT = 0x9C;
 	public static final int ROUTE_DISTANCE_REMAINING = 0x9D;
 	public static final int TARGET_SPEED = 155;
 	public static final int STRAVA_SUFFER_SCORE = 168;

	/**
	 * Climb codes run contiguously from 277 to 284; CLIMB_GRADE_REMAINING is 286.
	 */
	public static final int CLIMB_DURATION_ACTIVE = 277;
	public static final int CLIMB_ASCENT_REMAINING = 278;
	public static final int CLIMB_DISTANCE_REMAINING = 279;
	public static final int CLIMB_DURATION_REMAINING_ESTIMATED = 280;
	public static final int CLIMB_ASCENT_TOTAL = 281;
	public static final int CLIMB_GRADE_AVG = 282;
	public static final int CLIMB_ELEVATION_MAX = 283;
	public static final int ROUTE_ASCENT_REMAINING = 284;
	public static final int CLIMB_GRADE_REMAINING = 286;

 	/**
 	 * Swim and session codes cover 204 to 208 in reverse declaration order: SESSION_INDEX 204,
 	 * LENGTH_INDEX 205, the swim durations 206 and 207, then DISTANCE_SWIM 208.
 	 */
 	public static final int DISTANCE_SWIM = 208;

 	public static final int DURATION_SWIM_ACTIVE = 206;
 	public static final int DURATION_SWIM_IDLE = 207;

	/**
	 * DISTANCE_PWR = 291 and SPEED_PWR = 290 are declared apart but hold adjacent values.
	 */
	public static final int DISTANCE_PWR = 291;

 	public static final int LENGTH_INDEX = 205;

	public static final int SPEED_PWR = 290;
 	public static final int SESSION_INDEX = 204;

 	public static final int GLUCOSE = 201;

	/**
	 * In hex like the run-power codes, 0x10F is 271, between FORM_POWER = 270 and POWER_RUN_NP =
	 * 0x110 = 272.
	 */
	public static final int AIR_POWER = 0x10F;
 	public static final int WORKOUT_STATE = 202;

	public static final int PIONEER_PM_EFFICIENCY = 200;

	public static final int RELATIVE_EFFORT = 199;

 	/**
 	 * Calorie and watch codes span 221 to 229 in shuffled order. The heart-rate and power splits
 	 * of calorie rate (224, 225) come before those of calories (226, 227).
 	 */
 	public static final int CALORIES_HR = 226;
 	public static final int GAP = 194;
 	public static final int CALORIES_PWR = 227;
 	public static final int BATTERY_WATCH = 223;
 	public static final int CALORIE_RATE_HR = 224;
 	public static final int CALORIE_RATE_PWR = 225;
 	public static final int CALORIE_RATE_WATCH = 228;
 	public static final int SUMMARY_CLOUD_ID = 222;
 	public static final int SPEED_SWIM = 221;
 	public static final int CALORIES_WATCH = 229;
 	public static final int LEV_BATTERY_0_PERC = 211;
 	public static final int LEV_BATTERY_1_PERC = 212;
 	/**
 	 * The eight level codes are contiguous, so level n maps to TIZ_TAL_1 + (n - 1); level 8 is 213
 	 * + 7 = 220.
 	 */
 	public static final int TIZ_TAL_1 = 213; ///< Time in Travel Assist Level N:[1-8]
 	public static final int TIZ_TAL_2 = 214;
 	public static final int TIZ_TAL_3 = 215;
 	public static final int TIZ_TAL_4 = 216;
 	public static final int TIZ_TAL_5 = 217;
 	public static final int TIZ_TAL_6 = 218;
 	public static final int TIZ_TAL_7 = 219;
 	public static final int TIZ_TAL_8 = 220;
 	/**
 	 * 209 and 210 lead into the battery codes 211 and 212 declared above, so the LEV group and its
 	 * level codes span 209 to 220 without a gap.
 	 */
 	public static final int LEV_TRAVEL_ASSIST_LEVEL = 209;
 	public static final int GPS_TIME = 230;

 	public static final int LEV_REMAINING_RANGE_M = 210;

 	/**
 	 * From here to POWER_RUN_VI every value from 245 to 255 is taken: 245, 246, then POWER_RUN and
 	 * WORK_RUN at 0xF8 and 0xF7 (248, 247), then 0xF9 to 0xFF.
 	 */
 	public static final int GLUCOSE_RATE = 245;

 	public static final int PLAN_TARGET_4DP_TYPE = 246;
 	public static final int POWER_RUN = 0xF8;
 	public static final int WORK_RUN = 0xF7;

	/**
	 * Plan target and plan progress codes run contiguously from 172 to 187. Each LO/HI pair holds
	 * adjacent values, for example PLAN_TARGET_POWER_LO = 172 and PLAN_TARGET_POWER_HI = 173.
	 */
	public static final int PLAN_TARGET_POWER_LO = 172;
 	public static final int PLAN_TARGET_POWER_HI = 173;
 	public static final int PLAN_TARGET_CADENCE_LO = 174;
 	public static final int PLAN_TARGET_CADENCE_HI = 175;
 	public static final int PLAN_TARGET_HEARTRATE_LO = 176;
 	public static final int PLAN_TARGET_HEARTRATE_HI = 177;
 	public static final int PLAN_INTERVAL_DURATION_REMAINING = 178;
 	public static final int PLAN_WORKOUT_DURATION_REMAINING = 179;
 	public static final int PLAN_INTERVAL_INDEX = 180;
 	public static final int PLAN_INTERVAL_COUNT = 181;
 	public static final int PLAN_INTERVAL_DURATION = 182;
 	public static final int PLAN_INTERVAL_DISTANCE_REMAINING = 183;
 	public static final int PLAN_INTERVAL_DISTANCE = 184;
 	public static final int PLAN_WORKOUT_DURATION = 185;
 	public static final int PLAN_WORKOUT_DISTANCE = 186;
 	public static final int PLAN_WORKOUT_DISTANCE_REMAINING = 187;
 	
	/**
	 * 189 and 190 lie between LENGTH_ACTIVE_INDEX = 188 and LENGTH_IDLE_INDEX = 191, so the two
	 * length indexes are not adjacent.
	 */
	public static final int SWIM_STROKE_RATE = 189;
	public static final int SWIM_STROKES = 190;
	
	public static final int LENGTH_ACTIVE_INDEX = 188;
	public static final int LENGTH_IDLE_INDEX = 191;

	/**
	 * NONE is an ordinary code, 193, not 0 or -1. Since 0 is CADENCE_BIKE, an int field left at
	 * its default reads as bike cadence rather than as NONE.
	 */
	public static final int NONE = 193;
	/**
	 * 0x110 and 0x111 are 272 and 273, right after AIR_POWER = 271. The other run-power codes
	 * below sit much lower, at 0xF9 to 0xFF.
	 */
	public static final int POWER_RUN_NP = 0x110;
	public static final int POWER_RUN_RSS = 0x111;
	/**
	 * 0xF9 to 0xFF are 249 to 255, directly after POWER_RUN = 0xF8 = 248.
	 */
	public static final int POWER_RUN_PERCENT_CP = 0xF9;
	public static final int POWER_RUN_03S_PERCENT_CP = 0xFA;
	public static final int POWER_RUN_05S_PERCENT_CP = 0xFB;
	public static final int POWER_RUN_20S_PERCENT_CP = 0xFC;
	public static final int POWER_RUN_30S_PERCENT_CP = 0xFD;
	public static final int POWER_RUN_IF = 0xFE;
	public static final int POWER_RUN_VI = 0xFF;
	/**
	 * 231 and 232 lead into the plan and work/rest codes 233 to 244 declared below.
	 */
	public static final int PLAN_TARGET_PERCENT_FTP_LO = 231;
	public static final int PLAN_TARGET_PERCENT_FTP_HI = 232;
	/**
	 * 0x85 to 0x8C (133 to 140) continue directly after POWER_60M = 0x84 = 132, and the segment
	 * codes take over at 141.
	 */
	public static final int POWER_BIKE_LR_BALANCE_03S = 0x85;
	public static final int POWER_BIKE_LR_BALANCE_05S = 0x86;
	public static final int POWER_BIKE_LR_BALANCE_20S = 0x87;
	public static final int POWER_BIKE_LR_BALANCE_30S = 0x88;
	public static final int TORQUE_BIKE_03S = 0x89;
	public static final int TORQUE_BIKE_05S = 0x8A;
	public static final int TORQUE_BIKE_20S = 0x8B;
	public static final int TORQUE_BIKE_30S = 0x8C;
	/**
	 * Tyre codes 195 to 198 follow GAP = 194 and end just before RELATIVE_EFFORT = 199.
	 */
	public static final int TYRE_PRESSURE_FRONT = 195;
	public static final int TYRE_PRESSURE_REAR = 196;
	public static final int TYRE_PRESSURE_FRONT_OK = 197;
	public static final int TYRE_PRESSURE_REAR_OK = 198;
	
	public static final int PLAN_TARGET_SPEED_LO = 233;
	public static final int PLAN_TARGET_SPEED_HI = 234;
	public static final int PLAN_TARGET_RPE_LO = 235;
	public static final int PLAN_TARGET_RPE_HI = 236;
	public static final int PLAN_WORKOUT_DURATION_PROGRESS = 237;
	public static final int PLAN_WORKOUT_DISTANCE_PROGRESS = 238;
	public static final int WORK_REST_INTERVAL_DURATION = 239;
	public static final int WORK_REST_INTERVAL_DURATION_REMAINING = 240;
	public static final int WORK_REST_INTERVAL_DISTANCE = 241;
	public static final int WORK_REST_INTERVAL_DISTANCE_REMAINING = 242;
	public static final int WORK_REST_STATE = 243;
	public static final int WORK_REST_TYPE = 244;

	/**
	 * 289 lies between SKIN_TEMP = 288 and SPEED_PWR = 290.
	 */
	public static final int POWER_BIKE_LR_BALANCE_LEFT_KNOWN = 289;

	/**
	 * 0xA6 and 0xA7 are 166 and 167, just before STRAVA_SUFFER_SCORE = 168.
	 */
	public static final int POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT = 0xA6;
	public static final int POWER_BIKE_TORQUE_EFFECTIVENESS_RIGHT = 0xA7;


	/**
	 * Segment codes occupy 141 to 145 but are declared apart: 142 here, the other four further
	 * down.
	 */
	public static final int SEGMENT_AHEAD_BEHIND_TIME = 142;

	public static final int TREADMILL_INCLINE_UP_DOWN = 268;
	public static final int TREADMILL_INCLINE_LEFT_RIGHT = 269;
	public static final int LEG_SPRING_STIFFNESS = 266;
	/**
	 * 0x10B is 267, so 266 to 270 form one run with the treadmill incline codes and FORM_POWER.
	 */
	public static final int RUNNING_EFFECTIVENESS = 0x10B;

	/**
	 * 169 to 171 follow STRAVA_SUFFER_SCORE = 168 and end just before PLAN_TARGET_POWER_LO = 172.
	 */
	public static final int MA_SMOOTHNESS_X = 169;
	public static final int MA_SMOOTHNESS_Y = 170;
	public static final int MA_SMOOTHNESS_Z = 171;

	/**
	 * In decimal these are 108, 110, 111 and 112, above HEMOGLOBIN_SATURATED_PERCENT = 106.
	 */
	public static final int GEAR_INDEX_FRONT = 0x6C;
	public static final int GEAR_COUNT_FRONT = 0x6E;
	public static final int GEAR_INDEX_REAR = 0x6F;
	public static final int GEAR_COUNT_REAR = 0x70;

	public static final int REANALYZER_LAP_MOTION_TYPE = 275;

	public static final int SWIM_STROKE_TYPE = 276;
	/**
	 * 274 to 276 join the run from LEG_SPRING_STIFFNESS = 266 through POWER_RUN_RSS = 273 to the
	 * climb codes starting at 277, so 266 to 284 holds no free value.
	 */
	public static final int HEARTRATE_VARIABILITY = 274;
	public static final int FORM_POWER = 270;
	/**
	 * 295 and 296 follow KICKR_TORQUE = 294 and come just before the treadmill flags at 297.
	 */
	public static final int PLAN_TARGET_TORQUE_LO = 295;
	public static final int PLAN_TARGET_TORQUE_HI = 296;
	public static final int SEGMENT_DISTANCE_REMAINING = 144;
	public static final int SEGMENT_DURATION_TARGET = 143;
	public static final int SEGMENT_DURATION_ACTIVE = 141;
	public static final int SEGMENT_DURATION_ESTIMATED = 145;

	/**
	 * 0x9F to 0xA2 are 159 to 162, continuing from POWER_BIKE_PERCENT_FTP = 0x9E = 158; the
	 * smoothness codes 0xA3 to 0xA5 below are 163 to 165.
	 */
	public static final int POWER_BIKE_03S_PERCENT_FTP = 0x9F;
	public static final int POWER_BIKE_05S_PERCENT_FTP = 0xA0;
	public static final int POWER_BIKE_20S_PERCENT_FTP = 0xA1;
	public static final int POWER_BIKE_30S_PERCENT_FTP = 0xA2;

	public static final int POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED = 0xA3;
	public static final int POWER_BIKE_PEDAL_SMOOTHNESS_LEFT = 0xA4;
	public static final int POWER_BIKE_PEDAL_SMOOTHNESS_RIGHT = 0xA5;


	public static final int KICKR_CADENCE = 292;
	public static final int KICKR_HEARTRATE = 293;
	public static final int KICKR_TORQUE = 294;

	public static final int TREADMILL_ESTOP_MODE_ENABLED = 297;
	public static final int TREADMILL_FREE_RUN_MODE_ENABLED = 298;
	public static final int TREADMILL_TERRAIN_MODE_ENABLED = 299;
	/**
	 * 300 lies just below TIZ_PWR9 = 301 and ends the unbroken run that starts at KICKR_CADENCE =
	 * 292.
	 */
	public static final int WIND_SPEED = 300;
	
	/**
	 * 288 and 287, just after CLIMB_GRADE_REMAINING = 286.
	 */
	public static final int SKIN_TEMP = 288;
	public static final int CORE_BODY_TEMP = 287;

	/**
	 * Returns an int computed in native code from the given code; the Java side checks neither the
	 * argument nor the result.
	 */
	public static native int get_generic_type(@CruxDataTypeEnum int connection);

    public native static boolean get_generic_type_is_supported(@CruxDataTypeEnum int connection);

	/**
	 * Raw bytes of the native debug name, decoded as UTF-8 by get_debug_string.
	 */
	public native static byte[] get_debug_string_as_bytes(@CruxDataTypeEnum int connection);
	
	
	///////////////////////////////////////////////////////////////////////////
	// Public methods
	///////////////////////////////////////////////////////////////////////////
	
	public static String toString(@CruxDataTypeEnum int connection) {
		// Never returns null: a null from get_debug_string becomes the literal NULL.
		String str = get_debug_string(connection);
		return (str == null) ? "NULL" : str;
	}
	
	public static String get_debug_string(@CruxDataTypeEnum int connection) {
		try {
			// A null array returns the empty string at once. Any Exception, including
			// UnsupportedEncodingException from the decode, is printed and falls through to the
			// empty string after the catch. An Error such as UnsatisfiedLinkError from the native
			// call is not caught.
			byte[] bytes = get_debug_string_as_bytes(connection);
			if (bytes == null) {
				return "";
			}
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Unlike the methods above, these natives take a plain int without CruxDataTypeEnum, so lint
	 * does not check their arguments against the constant list, and any int reaches native code.
	 */
	public native static int get_parent_type(int type);

	public native static boolean supports_avg_type(int type, int avgType);

	public native static boolean is_accum_type(int type);
	public native static boolean is_rate_type(int type);

	public native static boolean is_cadence(int type);
	public native static boolean is_distance(int type);
	public native static boolean is_elevation(int type);
	public native static boolean is_power(int type);
	public native static boolean is_plan(int type);
	public native static boolean is_revs(int type);
	public native static boolean is_route(int type);
	public native static boolean is_speed(int type);
	public native static boolean is_work(int type);
	public native static boolean is_work_rest(int type);

	public native static int get_accum_type(int type);
	/**
	 * The index parameters are long, matching the long returned by get_rate_type_count, while the
	 * codes returned remain int.
	 */
	public native static int get_accum_type_at_index(long index);
	public native static int get_rate_type(int type);
	public native static int get_rate_type_at_index(long index);
	public native static long get_rate_type_count();
	public native static int get_hr_zone(int type);
	public native static int get_pwr_zone(int type);
	public native static int get_spd_zone(int type);
}
