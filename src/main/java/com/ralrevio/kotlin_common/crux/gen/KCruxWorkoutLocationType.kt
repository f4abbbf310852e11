/*
 * Resolves integer workout location codes to enum entries via a code-keyed map built once in the
 * companion object; fromCode gives null, or the supplied default, for null or unmatched codes such
 * as 2.
 */
package com.ralrevio.kotlin_common.crux.gen

@Suppress("EnumEntryName", "unused")
enum class KCruxWorkoutLocationType(val code: Int) {
    INDOOR(0),
    OUTDOOR(1),
    UNKNOWN(255);

    companion object {
        val VALUES: HashMap<Int, KCruxWorkoutLocationType> = HashMap()

        init {
            for (e in values()) {
                VALUES[e.code] = e
            }
        }

        @JvmStatic
        fun fromCode(code: Int?): KCruxWorkoutLocationType? {
            if (code == null) return null
            return VALUES[code]
        }

        @JvmStatic
        fun fromCode(code: Int?, def: KCruxWorkoutLocationType): KCruxWorkoutLocationType {
            if (code == null) return def
            return VALUES[code] ?: def
        }
    }
}
