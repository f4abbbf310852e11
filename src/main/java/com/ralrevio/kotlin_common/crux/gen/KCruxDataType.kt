package com.ralrevio.kotlin_common.crux.gen

import kotlin.jvm.JvmStatic

/**
 * A type of data.
 */
enum class KCruxDataType(val code: Int) {
    /**
     * Session Index Value e.g. Session 0, Session 1, ...
     */
    SESSION_INDEX(204),
    /**
     * Lap Index Value
     */
    LAP_INDEX(30),
    /**
     * Length Index
     */
    LENGTH_INDEX(205),
    /**
     * Active Length Index
     */
    @Suppress("unused") LENGTH_ACTIVE_INDEX(188),
    /**
     * Idle Length Index
     */
    @Suppress("unused") LENGTH_IDLE_INDEX(191),
    /**
     * Index for a particular interval value
     */
    @Suppress("unused") INTERVAL_INDEX(49),
    /**
     * A Place Holder in the Data page when there is no value which needs to be displayed
     */
    @Suppress("unused") NONE(193),
    /**
     * The workout type. See [AntPlus.BP_WorkoutType] & [EWorkoutType]
     */
    WORKOUT_TYPE(101),
    /**
     * Acceleration Value in X Axis
     */
    @Suppress("unused") ACCEL_X(85),
    /**
     * Acceleration Value in Y Axis
     */
    @Suppress("unused") ACCEL_Y(86),
    /**
     * Acceleration Value in Z Axis
     */
    @Suppress("unused") ACCEL_Z(87),
    /**
     * KICKR ERG mode target
     */
    KICKR_ERG(80),
    /**
     * KICKR LVL mode target
     */
    KICKR_LVL(81),
    /**
     * KICKR RES mode target
     */
    KICKR_RES(82),
    /**
     * KICKR mode
     */
    KICKR_MODE(83),
    /**
     * KICKR Cadence
     */
    KICKR_CADENCE(292),
    /**
     * KICKR HeartRate
     */
    KICKR_HEARTRATE(293),
    /**
     * KICKR Torque
     */
    KICKR_TORQUE(294),
    /**
     * Ascent (total)
     */
    ASCENT(29),
    /**
     * Ascent (barometric)
     */
    ASCENT_BAROM(6),
    /**
     * Ascent (GPS)
     */
    ASCENT_GPS(9),
    /**
     * Ascent (route)
     */
    ASCENT_ROUTE(98),
    /**
     * Descent (total)
     */
    DESCENT(44),
    /**
     * Descent (barometric)
     */
    DESCENT_BAROM(45),
    /**
     * Descent (GPS)
     */
    DESCENT_GPS(46),
    /**
     * Descent (route)
     */
    DESCENT_ROUTE(99),
    /**
     * Cadence (rpm) - see [CADENCE_BIKE] or [CADENCE_RUN] for specifics
     */
    CADENCE(43),
    /**
     * Cadence (rpm)
     */
    CADENCE_BIKE(0),
    /**
     * Cadence (spm)
     */
    CADENCE_RUN(23),
    /**
     * Stroke count
     */
    REVS(68),
    /**
     * Crank revs (total revolutions ever)
     */
    CRANK_REVS(35),
    /**
     * Stride count (run only)
     */
    @Suppress("unused") STRIDES(26),
    /**
     * Calorie rate - see [CALORIE_RATE_HR], [CALORIE_RATE_PWR], or [CALORIE_RATE_WATCH] for specifics
     */
    CALORIE_RATE(4),
    /**
     * Calorie rate (HR only)
     */
    CALORIE_RATE_HR(224),
    /**
     * Calorie rate (PWR only)
     */
    CALORIE_RATE_PWR(225),
    /**
     * Calorie rate (Watch)
     */
    CALORIE_RATE_WATCH(228),
    /**
     * Calories - see [CALORIES_HR], [CALORIES_PWR], or [CALORIES_WATCH] for specifics
     */
    CALORIES(5),
    /**
     * Calories (HR only)
     */
    CALORIES_HR(226),
    /**
     * Calories (PWR only)
     */
    CALORIES_PWR(227),
    /**
     * Calories (Watch)
     */
    CALORIES_WATCH(229),
    /**
     * Battery life remaining of the Wahoo device measuring the data
     */
    @Suppress("unused") BATTERY_LOCAL(48),
    /**
     * Battery life remaining of the Wahoo device sending the data to the device that measured it
     */
    @Suppress("unused") BATTERY_REMOTE(74),
    /**
     * (km or mi depending on units) (total summary distance)
     */
    @Suppress("unused") DISTANCE(36),
    /**
     * (km or mi depending on units)
     */
    DISTANCE_BIKE(1),
    /**
     * (km or mi depending on units)
     */
    DISTANCE_GPS(10),
    /**
     * (km or mi depending on units)
     */
    DISTANCE_RUN(24),
    /**
     * (m)
     */
    DISTANCE_SWIM(208),
    /**
     * (km or mi depending on units)
     */
    DISTANCE_PWR(291),
    /**
     * Active (total not paused) duration
     */
    DURATION_ACTIVE(28),
    /**
     * Paused duration
     */
    DURATION_PAUSED(41),
    /**
     * Active + Paused duration
     */
    @Suppress("unused") DURATION_TOTAL(32),
    /**
     * Segment duration elapsed
     */
    SEGMENT_DURATION_ACTIVE(141),
    /**
     * Segment time vs target ahead (+ve) or behind (-ve)
     */
    SEGMENT_AHEAD_BEHIND_TIME(142),
    /**
     * Segment target duration
     */
    SEGMENT_DURATION_TARGET(143),
    /**
     * Segment distance remaining
     */
    SEGMENT_DISTANCE_REMAINING(144),
    /**
     * Segment duration (elapsed duration + estimated remaining duration based on current speed)
     */
    SEGMENT_DURATION_ESTIMATED(145),
    /**
     * Climb duration
     */
    @Suppress("unused") CLIMB_DURATION_ACTIVE(277),
    /**
     * Climb ascent remaining
     */
    @Suppress("unused") CLIMB_ASCENT_REMAINING(278),
    /**
     * Climb grade remaining
     */
    @Suppress("unused") CLIMB_GRADE_REMAINING(286),
    /**
     * Climb distance remaining
     */
    @Suppress("unused") CLIMB_DISTANCE_REMAINING(279),
    /**
     * Climb estimated remaining duration based on current speed
     */
    @Suppress("unused") CLIMB_DURATION_REMAINING_ESTIMATED(280),
    /**
     * Climb total ascent
     */
    @Suppress("unused") CLIMB_ASCENT_TOTAL(281),
    /**
     * Climb average grade
     */
    @Suppress("unused") CLIMB_GRADE_AVG(282),
    /**
     * Climb elevation max
     */
    @Suppress("unused") CLIMB_ELEVATION_MAX(283),
    /**
     * Route ascent remaining
     */
    @Suppress("unused") ROUTE_ASCENT_REMAINING(284),
    /**
     * These four entries use the consecutive codes 154 to 157, which fall just after TIZ_PWR8
     * (153) and before POWER_BIKE_PERCENT_FTP (158). Where they are declared has no effect on
     * fromCode.
     */
    @Suppress("unused") TARGET_POWER(154),
    @Suppress("unused") TARGET_SPEED(155),
    /**
     * Like the other route entries, this is looked up only by its code, 156.
     */
    @Suppress("unused") ROUTE_DISTANCE_NEXT_COURSE_POINT(156),
    @Suppress("unused") ROUTE_DISTANCE_REMAINING(157),
    /**
     * Elevation (metres)
     */
    @Suppress("unused") ELEVATION(37),
    /**
     * Elevation (barometric)(metres)
     */
    ELEVATION_BAROM(7),
    /**
     * Elevation (GPS)(metres)
     */
    ELEVATION_GPS(11),
    /**
     * Elevation (route)(metres)
     */
    ELEVATION_ROUTE(96),
    /**
     * Barometric pressure (millibar)
     */
    PRESSURE_BAROM(84),
    /**
     * Slope (<0 down, >0 up) (total)
     */
    @Suppress("unused") GRADE(38),
    /**
     * Slope (barometric)
     */
    GRADE_BAROM(8),
    /**
     * Slope (GPS)
     */
    GRADE_GPS(12),
    /**
     * Slope (route)
     */
    GRADE_ROUTE(97),
    /**
     * Latitude (total)
     */
    @Suppress("unused") LAT(88),
    /**
     * Latitude (GPS)
     */
    LAT_GPS(13),
    /**
     * Latitude (route)
     */
    LAT_ROUTE(92),
    /**
     * Longitude (total)
     */
    @Suppress("unused") LON(89),
    /**
     * Longitude (GPS)
     */
    LON_GPS(14),
    /**
     * Longitude (route)
     */
    LON_ROUTE(93),
    /**
     * Horizontal accuracy (total) [metres]
     */
    @Suppress("unused") HOR_ACC(90),
    /**
     * Horizontal (GPS) accuracy [metres]
     */
    @Suppress("unused") HOR_ACC_GPS(33),
    /**
     * Vertical (GPS) accuracy [metres]
     */
    @Suppress("unused") VER_ACC_GPS(34),
    /**
     * Horizontal (route) accuracy [metres]
     */
    HOR_ACC_ROUTE(94),
    /**
     * Direction (total)
     */
    @Suppress("unused") HEADING(91),
    /**
     * Direction (GPS)
     */
    @Suppress("unused") HEADING_GPS(47),
    /**
     * Direction (route)
     */
    HEADING_ROUTE(95),
    /**
     * Ticks from the heart rate monitor
     */
    @Suppress("unused") HEART_BEATS(16),
    /**
     * Heart rate (bpm)
     */
    HEARTRATE(17),
    /**
     * HR (% of max)
     */
    HEARTRATE_PERC(59),
    /**
     * Heart Rate Variability (HRV)
     */
    HEARTRATE_VARIABILITY(274),
    /**
     * Ground contact time (ms) - see [RUNNING_EFFECTIVENESS]
     * .
     * The average time the foot in contact with the ground when running
     */
    MA_GCT_MS(18),
    /**
     * Running smoothness (%) - see [MA_SMOOTHNESS_X]/[MA_SMOOTHNESS_Y]/[MA_SMOOTHNESS_Z]
     * .
     * A measure of how smooth your running is based on acceleration. Higher values are better.
     */
    MA_SMOOTHNESS(19),
    /**
     * Vertical oscillation (cm) - see [MA_SMOOTHNESS]
     * .
     * The amount of bounce, measured as the average height your strides are above the ground when running
     */
    MA_VERT_OCS_CM(20),
    /**
     * Running smoothness X axis (%)
     */
    MA_SMOOTHNESS_X(169),
    /**
     * Running smoothness Y axis (%)
     */
    MA_SMOOTHNESS_Y(170),
    /**
     * Running smoothness Z axis (%)
     */
    MA_SMOOTHNESS_Z(171),
    /**
     * Nike fuel
     */
    @Suppress("unused") NIKE_FUEL(21),
    /**
     * Nike fuel per minute
     */
    @Suppress("unused") NIKE_FUEL_RATE(22),
    /**
     * Time
     */
    @Suppress("unused") TIME(42),
    /**
     * Current power (watts)
     */
    POWER(66),
    /**
     * Current power from a bike power meter
     */
    POWER_BIKE(2),
    /**
     * Mean riding power (3 second exponential moving average)
     */
    POWER_03S(124),
    /**
     * Mean riding power (5 second exponential moving average)
     */
    POWER_05S(125),
    /**
     * Mean riding power (20 second exponential moving average)
     */
    POWER_20S(126),
    /**
     * Mean riding power (30 second exponential moving average)
     */
    POWER_30S(127),
    /**
     * Mean riding power (60 second exponential moving average)
     */
    POWER_60S(128),
    /**
     * Mean riding power (5 minute exponential moving average)
     */
    POWER_05M(129),
    /**
     * Mean riding power (20 minute exponential moving average)
     */
    POWER_20M(130),
    /**
     * Mean riding power (30 minute exponential moving average)
     */
    POWER_30M(131),
    /**
     * Mean riding power (60 minute exponential moving average)
     */
    POWER_60M(132),
    /**
     * Energy output (kilojoules)
     */
    @Suppress("unused") WORK(67),
    /**
     * Accumulated work (for an activity) from a bike power meter
     * .
     * Note: if the activity has a [CALORIES] type summary, WORK_BIKE will be 0 for LEV
     */
    WORK_BIKE(40),
    /**
     * Total work for running power
     */
    WORK_RUN(247),
    /**
     * Bike Pedalling Smoothness (Combined)
     */
    POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED(163),
    /**
     * Bike Pedalling Smoothness (Left)
     */
    POWER_BIKE_PEDAL_SMOOTHNESS_LEFT(164),
    /**
     * Bike Pedalling Smoothness (Right)
     */
    POWER_BIKE_PEDAL_SMOOTHNESS_RIGHT(165),
    /**
     * Bike Torque Effectiveness (Left)
     */
    POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT(166),
    /**
     * Bike Torque Effectiveness (Right)
     */
    POWER_BIKE_TORQUE_EFFECTIVENESS_RIGHT(167),
    /**
     * Left/Right power balance % (right leg)
     */
    POWER_BIKE_LR_BALANCE(75),
    /**
     * Used to determine whether the data in [POWER_BIKE_LR_BALANCE] is interpreted as left leg data or right leg data
     */
    POWER_BIKE_LR_BALANCE_LEFT_KNOWN(289),
    /**
     * POWER_BIKE 3s average left/right power balance % (right leg)
     */
    @Suppress("unused") POWER_BIKE_LR_BALANCE_03S(133),
    /**
     * POWER_BIKE 5s average left/right power balance % (right leg)
     */
    @Suppress("unused") POWER_BIKE_LR_BALANCE_05S(134),
    /**
     * POWER_BIKE 20s average left/right power balance % (right leg)
     */
    @Suppress("unused") POWER_BIKE_LR_BALANCE_20S(135),
    /**
     * POWER_BIKE 30s average left/right power balance % (right leg)
     */
    @Suppress("unused") POWER_BIKE_LR_BALANCE_30S(136),
    /**
     * Left power balance % from a bike power meter
     */
    POWER_BIKE_LEFT_PERC(76),
    /**
     * Right power balance % from a bike power meter
     */
    POWER_BIKE_RIGHT_PERC(77),
    /**
     * Left power from a bike power meter
     */
    @Suppress("unused") POWER_BIKE_LEFT(78),
    /**
     * Right power from a bike power meter
     */
    @Suppress("unused") POWER_BIKE_RIGHT(79),
    /**
     * Current watts/kg using WeightMeasurementManager weight
     */
    POWER_TO_WEIGHT(65),
    /**
     * Summary metric
     * .
     * Normalised power for a LEV session.
     * This is a 30s rolling average,
     * t^4 history is kept and ^(1/4)
     */
    POWER_BIKE_NP(69),
    /**
     * Summary metric
     * .
     * Intensity factor (for a LEV session).
     * This is a simple calculation of how close the riders Normalised Power average was to their set FTP value.
     * .
     * Formula: [POWER_BIKE_NP] / ([getFTPOrIAP] / 100.0)
     */
    POWER_BIKE_IF(70),
    /**
     * Summary metric
     * .
     * Training stress score (for a LEV session)
     * .
     * Formula: [POWER_BIKE_NP] * ([DURATION_ACTIVE] / 3600.0) * [POWER_BIKE_IF] * 100
     */
    POWER_BIKE_TSS(71),
    /**
     * Summary metric
     * .
     * Variability Index (for a LEV session).
     * This is a simple calculation of how variable the riders power output was.
     * The formula is PW_DAT_VAL_NORMALIZEDPOWER / PW_DAT_VAL_AVERAGE.
     */
    POWER_BIKE_VI(192),
    /**
     * Brain8 %FTP
     */
    POWER_BIKE_PERCENT_FTP(158),
    /**
     * Brain8 %FTP 03s
     */
    POWER_BIKE_03S_PERCENT_FTP(159),
    /**
     * Brain8 %FTP 05s
     */
    POWER_BIKE_05S_PERCENT_FTP(160),
    /**
     * Brain8 %FTP 20s
     */
    POWER_BIKE_20S_PERCENT_FTP(161),
    /**
     * Brain8 %FTP 30s
     */
    POWER_BIKE_30S_PERCENT_FTP(162),
    /**
     * Current torque
     */
    TORQUE_BIKE(104),
    /**
     * Torque 3s
     */
    TORQUE_BIKE_03S(137),
    /**
     * Torque 5s
     */
    TORQUE_BIKE_05S(138),
    /**
     * Torque 20s
     */
    TORQUE_BIKE_20S(139),
    /**
     * Torque 30s
     */
    TORQUE_BIKE_30S(140),
    /**
     * Speed (km/h or mph depending on units)
     */
    @Suppress("unused") SPEED(39),
    /**
     * Speed (km/h or mph depending on units) (official metric)
     */
    SPEED_BIKE(3),
    /**
     * Speed (km/h or mph depending on units) (GPS)
     */
    SPEED_GPS(15),
    /**
     * Speed (km/h or mph depending on units) (official metric)
     */
    SPEED_RUN(25),
    /**
     * Speed (metres/hour) (official metric)
     */
    SPEED_SWIM(221),
    /**
     * Speed (km/h or mph depending on units) (from power sensor)
     */
    SPEED_PWR(290),
    /**
     * Gap from one other person
     */
    @Suppress("unused") GAP(194),
    /**
     * Front gear selection index
     */
    @Suppress("unused") GEAR_INDEX_FRONT(108),
    /**
     * Gear count front
     */
    @Suppress("unused") GEAR_COUNT_FRONT(110),
    /**
     * Rear gear selection index
     */
    @Suppress("unused") GEAR_INDEX_REAR(111),
    /**
     * Gear count rear
     */
    @Suppress("unused") GEAR_COUNT_REAR(112),
    /**
     * Ambient temperature (in degrees Celcius)
     */
    TEMPERATURE(27),
    /**
     * Total hemoglobin concentration (g/dL)
     */
    @Suppress("unused") HEMOGLOBIN_TOTAL_CONCENTRATION(105),
    /**
     * Hemoglobin saturated (%)
     */
    @Suppress("unused") HEMOGLOBIN_SATURATED_PERCENT(106),
    /**
     * Time in Zone (heart rate)
     */
    TIZ_HR1(50),
    /**
     * Time in Zone (heart rate)
     */
    TIZ_HR2(51),
    /**
     * Time in Zone (heart rate)
     */
    TIZ_HR3(52),
    /**
     * Time in Zone (heart rate)
     */
    TIZ_HR4(53),
    /**
     * Time in Zone (heart rate)
     */
    TIZ_HR5(54),
    /**
     * TiZ (HR)
     */
    TIZ_HR6(303),
    /**
     * TiZ (HR)
     */
    @Suppress("unused") TIZ_HR7(304),
    /**
     * TiZ (HR)
     */
    @Suppress("unused") TIZ_HR8(305),
    /**
     * TiZ (HR)
     */
    @Suppress("unused") TIZ_HR9(306),
    /**
     * TiZ (HR)
     */
    @Suppress("unused") TIZ_HR10(307),
    /**
     * Time in Zone (Speed)
     */
    TIZ_SPD1(308),
    /**
     * Time in Zone (Speed)
     */
    @Suppress("unused") TIZ_SPD2(309),
    /**
     * Time in Zone (Speed)
     */
    @Suppress("unused") TIZ_SPD3(310),
    /**
     * Time in Zone (Speed)
     */
    @Suppress("unused") TIZ_SPD4(311),
    /**
     * Time in Zone (Speed)
     */
    @Suppress("unused") TIZ_SPD5(312),
    /**
     * Time in Zone (Speed)
     */
    @Suppress("unused") TIZ_SPD6(313),
    /**
     * Time in Zone (Speed)
     */
    @Suppress("unused") TIZ_SPD7(314),
    /**
     * Time in Zone (Speed)
     */
    @Suppress("unused") TIZ_SPD8(315),
    /**
     * Time in Zone (Speed)
     */
    @Suppress("unused") TIZ_SPD9(316),
    /**
     * Time in Zone (Speed)
     */
    @Suppress("unused") TIZ_SPD10(317),
    /**
     * Time in Zone (HR, below lowest HR value)
     */
    TIZ_HR_BURN(55),
    /**
     * Time in Zone (HR, above highest HR value)
     */
    TIZ_HR_BURST(56),
    /**
     * The power time-in-zone codes are not contiguous. Zones 1 to 8 are 146 to 153, but zone 9 is
     * 301 and zone 10 is 302, so a code cannot be worked out as 145 + zone number past zone 8.
     */
    TIZ_PWR1(146),
    TIZ_PWR2(147),
    TIZ_PWR3(148),
    TIZ_PWR4(149),
    TIZ_PWR5(150),
    TIZ_PWR6(151),
    TIZ_PWR7(152),
    TIZ_PWR8(153),
    /**
     * Zones 9 and 10 jump to 301 and 302 because 154 onward was already taken by TARGET_POWER and
     * the entries after it.
     */
    TIZ_PWR9(301),
    TIZ_PWR10(302),
    /**
     * The zone entries are split across two ranges: 57 and 58 for HEARTRATE_ZONE and BB_ZONE, then
     * 72 and 73 for PWR_ZONE and SPD_ZONE.
     */
    HEARTRATE_ZONE(57),
    BB_ZONE(58),
    PWR_ZONE(72),
    SPD_ZONE(73),
    /**
     * Vertical speed follows the same total, GPS, barometric and route split as the ASCENT,
     * DESCENT, ELEVATION and GRADE entries. The first three are 62 to 64, and the route variant is
     * 100.
     */
    VERT_SPEED(62),
    VERT_SPEED_GPS(63),
    VERT_SPEED_BAROM(64),
    /**
     * The route variant's code, 100, sits next to the other route entries (ASCENT_ROUTE 98,
     * DESCENT_ROUTE 99) rather than next to 62 to 64.
     */
    VERT_SPEED_ROUTE(100),
    /**
     * Code 168 falls between POWER_BIKE_TORQUE_EFFECTIVENESS_RIGHT (167) and MA_SMOOTHNESS_X
     * (169), even though it is declared here.
     */
    @Suppress("unused") STRAVA_SUFFER_SCORE(168),
    /**
     * Stoke rate in strokes per minute (Pool Swim)
     */
    @Suppress("unused") SWIM_STROKE_RATE(189),
    /**
     * Stroke count (Pool Swim)
     */
    @Suppress("unused") SWIM_STROKES(190),
    /**
     * Planned workout duration
     */
    PLAN_WORKOUT_DURATION(185),
    /**
     * Planned workout duration (elapsed)
     */
    @Suppress("unused") PLAN_WORKOUT_DURATION_PROGRESS(237),
    /**
     * Planned workout duration (remaining)
     */
    PLAN_WORKOUT_DURATION_REMAINING(179),
    /**
     * Planned workout distance
     */
    PLAN_WORKOUT_DISTANCE(186),
    /**
     * Planned workout distance (elapsed)
     */
    @Suppress("unused") PLAN_WORKOUT_DISTANCE_PROGRESS(238),
    /**
     * Planned workout distance (remaining)
     */
    @Suppress("unused") PLAN_WORKOUT_DISTANCE_REMAINING(187),
    /**
     * Planned power lo
     */
    PLAN_TARGET_POWER_LO(172),
    /**
     * Planned power hi
     */
    PLAN_TARGET_POWER_HI(173),
    /**
     * Planned cadence lo
     */
    @Suppress("unused") PLAN_TARGET_CADENCE_LO(174),
    /**
     * Planned cadence hi
     */
    @Suppress("unused") PLAN_TARGET_CADENCE_HI(175),
    /**
     * Planned heart rate lo
     */
    PLAN_TARGET_HEARTRATE_LO(176),
    /**
     * Planned heart rate hi
     */
    PLAN_TARGET_HEARTRATE_HI(177),
    /**
     * Planned % FTP lo
     */
    PLAN_TARGET_PERCENT_FTP_LO(231),
    /**
     * Planned % FTP hi
     */
    PLAN_TARGET_PERCENT_FTP_HI(232),
    /**
     * Planned speed lo
     */
    PLAN_TARGET_SPEED_LO(233),
    /**
     * Planned speed hi
     */
    PLAN_TARGET_SPEED_HI(234),
    /**
     * Planned RPE lo
     */
    @Suppress("unused") PLAN_TARGET_RPE_LO(235),
    /**
     * Planned RPE hi
     */
    @Suppress("unused") PLAN_TARGET_RPE_HI(236),
    /**
     * Planned torque lo
     */
    PLAN_TARGET_TORQUE_LO(295),
    /**
     * Planned torque hi
     */
    PLAN_TARGET_TORQUE_HI(296),
    /**
     * Planned 4dp data type
     */
    @Suppress("unused") PLAN_TARGET_4DP_TYPE(246),
    /**
     * Planned interval duration
     */
    PLAN_INTERVAL_DURATION(182),
    /**
     * Planned interval duration (remaining)
     */
    @Suppress("unused") PLAN_INTERVAL_DURATION_REMAINING(178),
    /**
     * Planned interval distance
     */
    @Suppress("unused") PLAN_INTERVAL_DISTANCE(184),
    /**
     * Planned interval distance (remaining)
     */
    @Suppress("unused") PLAN_INTERVAL_DISTANCE_REMAINING(183),
    /**
     * Planned interval index
     */
    PLAN_INTERVAL_INDEX(180),
    /**
     * Number of intervals in the plan
     */
    @Suppress("unused") PLAN_INTERVAL_COUNT(181),
    /**
     * Duration of the current work/rest interval within a planned workout
     */
    @Suppress("unused") WORK_REST_INTERVAL_DURATION(239),
    /**
     * Remaining duration of the current work/rest interval within a planned workout
     */
    @Suppress("unused") WORK_REST_INTERVAL_DURATION_REMAINING(240),
    /**
     * Distance of the current work/rest interval within a planned workout
     */
    @Suppress("unused") WORK_REST_INTERVAL_DISTANCE(241),
    /**
     * Remaining distance of the current work/rest interval within a planned workout
     */
    @Suppress("unused") WORK_REST_INTERVAL_DISTANCE_REMAINING(242),
    /**
     * Enum value of the current work/rest interval state within a planned workout. See [EWorkRestState]
     */
    @Suppress("unused") WORK_REST_STATE(243),
    /**
     * Enum value of the current work/rest interval type within a planned workout. See [EWorkRestType]
     */
    @Suppress("unused") WORK_REST_TYPE(244),
    /**
     * Front Tyre Pressure
     */
    @Suppress("unused") TYRE_PRESSURE_FRONT(195),
    /**
     * Rear Tyre Pressure
     */
    @Suppress("unused") TYRE_PRESSURE_REAR(196),
    /**
     * Front Tyre Pressure in the correct range
     */
    @Suppress("unused") TYRE_PRESSURE_FRONT_OK(197),
    /**
     * Rear Tyre Pressure in the correct range
     */
    @Suppress("unused") TYRE_PRESSURE_REAR_OK(198),
    /**
     *  RelativeEffort - currently youcoach specific data type
     */
    @Suppress("unused") RELATIVE_EFFORT(199),
    /**
     * PiónFítness Power Meter Efficiency, in percentage
     */
    @Suppress("unused") PIONEER_PM_EFFICIENCY(200),
    /**
     * Blood Glucose level in mg/dL. See [GLUCOSE_RATE]
     */
    @Suppress("unused") GLUCOSE(201),
    /**
     * Blood Glucose change rate in mg/dL/min. See [GLUCOSE]
     */
    @Suppress("unused") GLUCOSE_RATE(245),
    /**
     * Wahoo TickR V2 Workout State
     */
    @Suppress("unused") WORKOUT_STATE(202),
    /**
     * SWIM only
     */
    DURATION_SWIM_ACTIVE(206),
    /**
     * SWIM only
     */
    DURATION_SWIM_IDLE(207),
    /**
     * LEV only (PW_DAT_EMT_LEVMAGNETICLEVEL - the requested assist level for urban).
     */
    @Suppress("unused") LEV_TRAVEL_ASSIST_LEVEL(209),
    /**
     * LEV only (PW_DAT_DISTANCETOERIGENERGYCELLEMPTY).
     */
    @Suppress("unused") LEV_REMAINING_RANGE_M(210),
    /**
     * LEV only (PW_DAT_PERCENT_BATTERYCAPACITY for battery 0).
     */
    @Suppress("unused") LEV_BATTERY_0_PERC(211),
    /**
     * LEV only (PW_DAT_PERCENT_BATTERYCAPACITY for battery 1).
     */
    @Suppress("unused") LEV_BATTERY_1_PERC(212),
    /**
     * Planning HR2009 TiZ
     */
    @Suppress("unused") TIZ_TAL_1(213),
    /**
     * Planning HR2009 TiZ
     */
    @Suppress("unused") TIZ_TAL_2(214),
    /**
     * Planning HR2009 TiZ
     */
    @Suppress("unused") TIZ_TAL_3(215),
    /**
     * Planning HR2009 TiZ
     */
    @Suppress("unused") TIZ_TAL_4(216),
    /**
     * Planning HR2009 TiZ
     */
    @Suppress("unused") TIZ_TAL_5(217),
    /**
     * Planning HR2009 TiZ
     */
    @Suppress("unused") TIZ_TAL_6(218),
    /**
     * Planning HR2009 TiZ
     */
    @Suppress("unused") TIZ_TAL_7(219),
    /**
     * Planning HR2009 TiZ
     */
    @Suppress("unused") TIZ_TAL_8(220),
    /**
     * Summary cloud id of an activity saved to the cloud
     */
    @Suppress("unused") SUMMARY_CLOUD_ID(222),
    /**
     * Battery life remaining of the watch recording the sessions
     */
    BATTERY_WATCH(223),
    /**
     * GPS Time
     */
    @Suppress("unused") GPS_TIME(230),
    /**
     * Current power for RUN_PWR
     */
    POWER_RUN(248),
    /**
     * Percentage of CP for RUN_PWR
     */
    @Suppress("unused") POWER_RUN_PERCENT_CP(249),
    /**
     * Percentage of CP for RUN_PWR over the last 3 seconds
     */
    @Suppress("unused") POWER_RUN_03S_PERCENT_CP(250),
    /**
     * Percentage of CP for RUN_PWR over the last 5 seconds
     */
    @Suppress("unused") POWER_RUN_05S_PERCENT_CP(251),
    /**
     * Percentage of CP for RUN_PWR over the last 20 seconds
     */
    @Suppress("unused") POWER_RUN_20S_PERCENT_CP(252),
    /**
     * Percentage of CP for RUN_PWR over the last 30 seconds
     */
    @Suppress("unused") POWER_RUN_30S_PERCENT_CP(253),
    /**
     * Intensity Factor for RUN_PWR
     */
    @Suppress("unused") POWER_RUN_IF(254),
    /**
     * VI for RUN_PWR
     */
    @Suppress("unused") POWER_RUN_VI(255),
    /**
     * Leg Spring Stiffness (kN/m)
     */
    @Suppress("unused") LEG_SPRING_STIFFNESS(266),
    /**
     * Running Effectiveness (%) - see [MA_SMOOTHNESS] or [MA_GCT_MS]
     */
    RUNNING_EFFECTIVENESS(267),
    /**
     * Inclination of a treadmill (up/down)
     */
    @Suppress("unused") TREADMILL_INCLINE_UP_DOWN(268),
    /**
     * Inclination of a treadmill (left/right sideways)
     */
    @Suppress("unused") TREADMILL_INCLINE_LEFT_RIGHT(269),
    /**
     * Treadmill estop mode enabled property
     */
    TREADMILL_ESTOP_MODE_ENABLED(297),
    /**
     * Treadmill free run mode enabled property
     */
    TREADMILL_FREE_RUN_MODE_ENABLED(298),
    /**
     * Treadmill terrain mode enabled property
     */
    TREADMILL_TERRAIN_MODE_ENABLED(299),
    /**
     * Form Power (W) - see [AIR_POWER]
     */
    @Suppress("unused") FORM_POWER(270),
    /**
     * Air Power (W) - see [FORM_POWER]
     */
    @Suppress("unused") AIR_POWER(271),
    /**
     * Normalised power for RUN_PWR
     */
    @Suppress("unused") POWER_RUN_NP(272),
    /**
     * A PW_RUN_PWR metric
     */
    @Suppress("unused") POWER_RUN_RSS(273),
    /**
     * Generalised Re-analyzer lap motion type. [PW_DAT_ANALYSIS_LAPSTATE] is stored as Int [EMotionType]
     */
    @Suppress("unused") REANALYZER_LAP_MOTION_TYPE(275),
    /**
     * PW_DAT_WO0_SWIMMINGSTROKETYPE as Int SwimStroke [EPoolStroke]
     */
    @Suppress("unused") SWIM_STROKE_TYPE(276),
    /**
     * Core Body Temperature, in degrees Celsius
     */
    @Suppress("unused") CORE_BODY_TEMP(287),
    /**
     * Skin Temperature, in degrees Celsius
     */
    @Suppress("unused") SKIN_TEMP(288),
    /**
     * Wind Speed, in m/s
     */
    @Suppress("unused") WIND_SPEED(300),
    /**
     * Wind adjusted speed, in m/s
     */
    @Suppress("unused") WIND_ADJUSTED_SPEED(318),
    /**
     * Wind grade power as a ratio of normal grade power
     */
    @Suppress("unused") WIND_GRADE_POWER_RATIO(319),
    /**
     * Time in zone - headwind >= 5m/s
     */
    @Suppress("unused") TIZ_HEADWIND(320),
    /**
     * Time in zone - tailwind >= 5m/s
     */
    @Suppress("unused") TIZ_TAILWIND(321),
    /**
     * Time in zone - headwind >= 10m/s
     */
    @Suppress("unused") TIZ_HEADWIND_MAX(322),
    /**
     * Time in zone - tailwind >= 10m/s
     */
    @Suppress("unused") TIZ_TAILWIND_MAX(323),
    /**
     * Wind air speed, in m/s
     */
    @Suppress("unused") WIND_AIR_SPEED(324),
    /**
     * Wind zone 0(≤0 headwind) to 4(9m/s+ headwind)
     */
    @Suppress("unused") WIND_ZONE(325),
    /**
     * One entry per wind zone, numbered 0 to 4 to match the WIND_ZONE range described above, with
     * codes 326 to 330. Here the zone number is the code minus 326, for example zone 3 is 329.
     */
    @Suppress("unused") TIZ_WIND_0(326),
    @Suppress("unused") TIZ_WIND_1(327),
    @Suppress("unused") TIZ_WIND_2(328),
    @Suppress("unused") TIZ_WIND_3(329),
    /**
     * 330 is the highest code in use, which is why NEXT_VALUE below holds 331. Adding a new type
     * means taking 331 and raising NEXT_VALUE to 332.
     */
    @Suppress("unused") TIZ_WIND_4(330),

    // Do not alter, do not reorder - next value can be updated in synch with correspong PW_DAT_val
    @Suppress("unused") NEXT_VALUE(331);

    /**
     * The entries are built before this companion, so VALUES sees the full set when it is filled
     * on first access.
     */
    companion object {

        /**
         * Keyed by code, not by ordinal or declaration order, so moving an entry leaves lookups
         * unchanged. Codes must stay unique: HashMap.put overwrites, so if two entries shared a
         * code, the one declared later would win silently.
         */
        val VALUES = HashMap<Int, KCruxDataType>().apply {
            // values() returns entries in declaration order, so for any duplicated code the later
            // entry replaces the earlier one. NEXT_VALUE is put in as well, so code 331 resolves
            // to it.
            for (value in KCruxDataType.values()) {
                // Every entry, including the ones marked unused, is reachable by its code here.
                // For example, 66 maps to POWER and 0 maps to CADENCE_BIKE.
                put(value.code, value)
            }
        }

        @JvmStatic
        fun fromCode(code: Int?): KCruxDataType? {
            // Returns null both for a null code and for a code that has no entry. Callers cannot
            // tell the two cases apart. For example, fromCode(17) gives HEARTRATE, while
            // fromCode(999) and fromCode(null) both give null.
            return if (code == null) null else VALUES[code]
        }

        /**
         * This is the non-null overload: def replaces both a missing code and an unknown one, so
         * the result is never null.
         */
        @JvmStatic
        fun fromCode(code: Int?, def: KCruxDataType): KCruxDataType {
            // The elvis operator sits inside the else branch, so def covers an unknown code as
            // well as null. For example, fromCode(999, NONE) gives NONE and fromCode(3, NONE)
            // gives SPEED_BIKE.
            return if (code == null) def else VALUES[code] ?: def
        }
    }
}
