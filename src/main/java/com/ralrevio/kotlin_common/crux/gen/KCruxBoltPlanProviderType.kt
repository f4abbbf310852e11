/*
 * Converts integer plan-provider codes to constants: the companion fills VALUES once from every
 * constant, and both fromCode overloads look codes up there. The codes are sparse, so 4, or
 * anything from 10 to 254, matches no constant.
 */
package com.ralrevio.kotlin_common.crux.gen

enum class KCruxBoltPlanProviderType(val code: Int) {
    WAHOO_BUILT_IN(0),
    TRAINING_PEAKS(1),
    TODAYS_PLAN(2),
    SD_FOLDER(3),
    WAHOO(5),
    TRAINER_ROAD(6),
    TODAY_PLAN_WORLD_TOUR(7),
    FITNESS_APP_ID(8),
    NEXT(9),
    UNKNOWN(255),
    ;

    companion object {
        val VALUES = HashMap<Int, KCruxBoltPlanProviderType>()

        init {
            for (type in KCruxBoltPlanProviderType.values()) {
                VALUES[type.code] = type
            }
        }

        @JvmStatic
        fun fromCode(code: Int?): KCruxBoltPlanProviderType? {
            if (code == null) return null
            return KCruxBoltPlanProviderType.VALUES[code]
        }

        @JvmStatic
        fun fromCode(code: Int?, def: KCruxBoltPlanProviderType): KCruxBoltPlanProviderType {
            if (code == null) return def
            return KCruxBoltPlanProviderType.VALUES[code] ?: def
        }
    }
}
