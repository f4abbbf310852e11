/*
 * Converts integer workout type group codes into enum entries using a map the companion object
 * fills from values() at class initialisation. Codes 0 to 10 are contiguous and UNKNOWN sits at
 * 255, so fromCode returns null or the supplied default for anything else, such as 11.
 */
package com.ralrevio.kotlin_common.crux.gen

@Suppress("EnumEntryName", "unused")
enum class KCruxWorkoutTypeGroup(val code: Int) {
    BIKING(0),
    RUNNING(1),
    SWIMMING(2),
    WATER_SPORTS(3),
    SNOW_SPORTS(4),
    SKATING(5),
    GYM(6),
    OTHER(7),
    ELLIPTICAL(8),
    WALKING(9),
    NEXT(10),
    UNKNOWN(255);

    companion object {
        val VALUES: HashMap<Int, KCruxWorkoutTypeGroup> = HashMap()

        init {
            for (e in values()) {
                VALUES[e.code] = e
            }
        }

        @JvmStatic
        fun fromCode(code: Int?): KCruxWorkoutTypeGroup? {
            if (code == null) return null
            return VALUES[code]
        }

        @JvmStatic
        fun fromCode(code: Int?, def: KCruxWorkoutTypeGroup): KCruxWorkoutTypeGroup {
            if (code == null) return def
            return VALUES[code] ?: def
        }
    }
}
