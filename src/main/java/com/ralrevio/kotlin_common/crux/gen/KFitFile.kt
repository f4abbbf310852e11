/*
 * Maps integer FIT file type codes to enum entries through a code-keyed map built once in the
 * companion object; fromCode returns null or the caller's default for null or unmatched codes.
 */
package com.ralrevio.kotlin_common.crux.gen

@Suppress("EnumEntryName", "unused")
enum class KFitFile(val code: Int) {
    /**
     * Declared first, so its ordinal is 0 although its code is 255.
     */
    INVALID(255),
    DEVICE(1),
    SETTINGS(2),
    SPORT(3),
    ACTIVITY(4),
    WORKOUT(5),
    COURSE(6),
    SCHEDULES(7),
    WEIGHT(9),
    TOTALS(10),
    GOALS(11),
    BLOOD_PRESSURE(14),
    MONITORING_A(15),
    ACTIVITY_SUMMARY(20),
    MONITORING_DAILY(28),
    MONITORING_B(32),
    SEGMENT(34),
    SEGMENT_LIST(35),
    EXD_CONFIGURATION(40),
    /**
     * The range bounds match only as exact codes, so 250 finds no entry.
     */
    MFG_RANGE_MIN(247),
    MFG_RANGE_MAX(254);

    companion object {
        val VALUES: HashMap<Int, KFitFile> = HashMap()

        init {
            for (e in values()) {
                VALUES[e.code] = e
            }
        }

        @JvmStatic
        fun fromCode(code: Int?): KFitFile? {
            if (code == null) return null
            return VALUES[code]
        }

        @JvmStatic
        fun fromCode(code: Int?, def: KFitFile): KFitFile {
            if (code == null) return def
            return VALUES[code] ?: def
        }
    }
}
