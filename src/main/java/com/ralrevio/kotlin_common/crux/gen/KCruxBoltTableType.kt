/*
 * Converts integer table codes to constants through a map filled once from every constant.
 * fromCode returns null, or the caller's default, when no constant has the code.
 */
package com.ralrevio.kotlin_common.crux.gen

enum class KCruxBoltTableType(val code: Int) {
    POI(0),
    ROUTES(1),
    PLANS(2),
    POWER_ZONE_CFGS(3),
    BIKING_PROFILES(4),
    FITNESS_APPS(5),
    WORKOUT_PROFILES(6),
    HEARTRATE_ZONE_CFGS(7),
    SEGMENTS(8),
    WORKOUTS(9),
    ALERTS(10),
    FITNESS_PROFILES(11),
    SAVED_LOCATIONS(12),
    /**
     * COUNT holds the code after the last table, 13, and is entered in VALUES like every other
     * constant, so fromCode(13) returns COUNT.
     */
    COUNT(13),
    ;

    companion object {
        val VALUES = HashMap<Int, KCruxBoltTableType>()

        init {
            for (type in KCruxBoltTableType.values()) {
                VALUES[type.code] = type
            }
        }

        @JvmStatic
        fun fromCode(code: Int?): KCruxBoltTableType? {
            if (code == null) return null
            return KCruxBoltTableType.VALUES[code]
        }

        @JvmStatic
        fun fromCode(code: Int?, def: KCruxBoltTableType): KCruxBoltTableType {
            if (code == null) return def
            return KCruxBoltTableType.VALUES[code] ?: def
        }
    }
}
