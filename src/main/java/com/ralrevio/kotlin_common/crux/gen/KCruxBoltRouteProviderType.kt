/*
 * Converts integer route-provider codes to constants through a map that the companion builds once
 * from every constant. The two fromCode overloads differ only in what a missing code gives: null,
 * or a default passed by the caller.
 */
package com.ralrevio.kotlin_common.crux.gen

enum class KCruxBoltRouteProviderType(val code: Int) {
    FITNESS_APP_ID(0),
    STRAVA(8),
    RIDE_WITH_GPS(11),
    WAHOO(12),
    WAHOO_TMP(13),
    WAHOO_IMPORTED(14),
    WAHOO_CURATED(15),
    KOMOOT(18),
    SINGLE_TRACKS(32),
    MTB_PROJECT(33),
    BBS_RACE(1002),
    BBS_COURSE(1003),
    UNKNOWN(65535),
    ;

    companion object {
        val VALUES = HashMap<Int, KCruxBoltRouteProviderType>()

        init {
            for (type in KCruxBoltRouteProviderType.values()) {
                VALUES[type.code] = type
            }
        }

        @JvmStatic
        fun fromCode(code: Int?): KCruxBoltRouteProviderType? {
            if (code == null) return null
            // The codes are widely spaced, from 0 through 1003 plus 65535, so a value between
            // them, such as 9, finds no entry and yields null.
            return KCruxBoltRouteProviderType.VALUES[code]
        }

        @JvmStatic
        fun fromCode(code: Int?, def: KCruxBoltRouteProviderType): KCruxBoltRouteProviderType {
            if (code == null) return def
            return KCruxBoltRouteProviderType.VALUES[code] ?: def
        }
    }
}
