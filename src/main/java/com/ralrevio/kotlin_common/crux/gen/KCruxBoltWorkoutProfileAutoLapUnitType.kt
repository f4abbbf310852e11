/*
 * Converts integer auto-lap unit type codes 0 to 3 to constants, which are looked up in a map that
 * the companion builds once from every constant.
 */
package com.ralrevio.kotlin_common.crux.gen

enum class KCruxBoltWorkoutProfileAutoLapUnitType(val code: Int) {
    KM_MI(0),
    M_YD(1),
    SEC(2),
    MIN(3),
    ;

    companion object {
        val VALUES = HashMap<Int, KCruxBoltWorkoutProfileAutoLapUnitType>()

        init {
            for (type in KCruxBoltWorkoutProfileAutoLapUnitType.values()) {
                VALUES[type.code] = type
            }
        }

        @JvmStatic
        fun fromCode(code: Int?): KCruxBoltWorkoutProfileAutoLapUnitType? {
            // The null check smart-casts code to Int so it can be used as the map key. An
            // unmatched code, such as 4, also yields null.
            if (code == null) return null
            return KCruxBoltWorkoutProfileAutoLapUnitType.VALUES[code]
        }

        @JvmStatic
        fun fromCode(code: Int?, def: KCruxBoltWorkoutProfileAutoLapUnitType): KCruxBoltWorkoutProfileAutoLapUnitType {
            if (code == null) return def
            return KCruxBoltWorkoutProfileAutoLapUnitType.VALUES[code] ?: def
        }
    }
}
