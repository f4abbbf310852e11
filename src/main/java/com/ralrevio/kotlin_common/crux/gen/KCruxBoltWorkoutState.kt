/*
 * Converts integer workout state codes 0 to 3 to constants through a map that the companion fills
 * once from every constant.
 */
package com.ralrevio.kotlin_common.crux.gen

enum class KCruxBoltWorkoutState(val code: Int) {
    NO_WORKOUT(0),
    ACTIVE(1),
    PAUSED_USER(2),
    PAUSED_AUTO(3),
    ;

    companion object {
        val VALUES = HashMap<Int, KCruxBoltWorkoutState>()

        init {
            for (state in KCruxBoltWorkoutState.values()) {
                VALUES[state.code] = state
            }
        }

        @JvmStatic
        fun fromCode(code: Int?): KCruxBoltWorkoutState? {
            if (code == null) return null
            return KCruxBoltWorkoutState.VALUES[code]
        }

        @JvmStatic
        fun fromCode(code: Int?, def: KCruxBoltWorkoutState): KCruxBoltWorkoutState {
            // Only this overload turns a null or unmatched code, such as 7, into def. The
            // one-argument form returns null instead.
            if (code == null) return def
            return KCruxBoltWorkoutState.VALUES[code] ?: def
        }
    }
}
