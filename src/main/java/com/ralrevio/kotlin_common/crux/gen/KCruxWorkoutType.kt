/*
 * Maps integer workout type codes to enum entries. Declaration order groups related activities
 * instead of following the codes, so the companion object builds a map from each entry's code, and
 * fromCode uses that map rather than ordinals. Null or unmatched codes give null or the caller's
 * default.
 */
package com.ralrevio.kotlin_common.crux.gen

@Suppress("EnumEntryName", "unused")
enum class KCruxWorkoutType(val code: Int) {
    /**
     * Declared first with code 72, so this entry's ordinal is 0 while code 0 belongs to BIKING.
     */
    NEXT(72),
    BIKING(0),
    RUNNING(1),
    FE(2),
    RUNNING_TRACK(3),
    RUNNING_TRAIL(4),
    RUNNING_TREADMILL(5),
    RUNNING_RACE(67),
    RUNNING_INDOOR_VIRTUAL(71),
    WALKING(6),
    WALKING_SPEED(7),
    WALKING_NORDIC(8),
    WALKING_TREADMILL(56),
    HIKING(9),
    MOUNTAINEERING(10),
    BIKING_CYCLECROSS(11),
    BIKING_INDOOR(12),
    BIKING_INDOOR_TRAINER(61),
    BIKING_INDOOR_VIRTUAL(68),
    BIKING_MOUNTAIN(13),
    BIKING_RECUMBENT(14),
    BIKING_ROAD(15),
    BIKING_TRACK(16),
    BIKING_MOTOCYCLING(17),
    BIKING_INDOOR_CYCLING_CLASS(49),
    BIKING_HANDCYCLING(70),
    FE_GENERAL(18),
    FE_TREADMILL(19),
    FE_ELLIPTICAL(20),
    FE_BIKE(21),
    FE_ROWER(22),
    FE_CLIMBER(23),
    FE_STEPPER(57),
    FE_STEP_MILL(58),
    FE_TREAD_CLIMBER(59),
    FE_TOTAL_BODY(60),
    /**
     * Code 24 has no entry, so fromCode(24) returns null; 48 and 50 to 55 are likewise unused.
     */
    SWIMMING_LAP(25),
    SWIMMING_OPEN_WATER(26),
    SNOWBOARDING(27),
    SKIING(28),
    SKIING_DOWNHILL(29),
    SKIINGCROSS_COUNTRY(30),
    SKATING(31),
    SKATING_ICE(32),
    SKATING_INLINE(33),
    LONG_BOARDING(34),
    SAILING(35),
    WINDSURFING(36),
    CANOEING(37),
    KAYAKING(38),
    ROWING(39),
    KITEBOARDING(40),
    STAND_UP_PADDLE_BOARD(41),
    STRENGTH(42),
    CARDIO_CLASS(43),
    STAIR_CLIMBER(44),
    YOGA(66),
    WHEELCHAIR(45),
    GOLFING(46),
    OTHER(47),
    MENTAL_STRENGTH(69),
    MULTISPORT(62),
    TRANSITION(63),
    E_BIKING(64),
    TICKR_OFFLINE(65),
    UNKNOWN(255);

    companion object {
        val VALUES: HashMap<Int, KCruxWorkoutType> = HashMap()

        init {
            // Keys come from code, not ordinal, which lets the out-of-order declarations above
            // resolve correctly.
            for (e in values()) {
                VALUES[e.code] = e
            }
        }

        @JvmStatic
        fun fromCode(code: Int?): KCruxWorkoutType? {
            if (code == null) return null
            return VALUES[code]
        }

        @JvmStatic
        fun fromCode(code: Int?, def: KCruxWorkoutType): KCruxWorkoutType {
            if (code == null) return def
            return VALUES[code] ?: def
        }
    }
}
