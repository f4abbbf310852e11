/*
 * Converts integer auto-lap unit codes 0 to 2 to constants through a map that the companion fills
 * once from every constant.
 */
package com.ralrevio.kotlin_common.crux.gen

enum class KCruxBoltWorkoutProfileAutoLapUnit(val code: Int) {
    DYNAMIC(0),
    METRIC(1),
    IMPERIAL(2),
    ;

    companion object {
        val VALUES = HashMap<Int, KCruxBoltWorkoutProfileAutoLapUnit>()

        init {
            for (unit in KCruxBoltWorkoutProfileAutoLapUnit.values()) {
                VALUES[unit.code] = unit
            }
        }

        @JvmStatic
        fun fromCode(code: Int?): KCruxBoltWorkoutProfileAutoLapUnit? {
            if (code == null) return null
            return KCruxBoltWorkoutProfileAutoLapUnit.VALUES[code]
        }

        @JvmStatic
        fun fromCode(code: Int?, def: KCruxBoltWorkoutProfileAutoLapUnit): KCruxBoltWorkoutProfileAutoLapUnit {
            if (code == null) return def
            return KCruxBoltWorkoutProfileAutoLapUnit.VALUES[code] ?: def
        }
    }
}
