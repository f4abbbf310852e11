/*
 * Maps integer codes to log sync categories by a linear scan of the entries.
 */
package com.ralrevio.kotlin_common.crux

enum class KCruxLogSyncType(val code: Int) {
    APP(0),
    CRASH(1),
    WORKOUT(2);

    companion object {
        fun fromCode(code: Int) : KCruxLogSyncType? {
            return KCruxLogSyncType.values().firstOrNull { it.code == code }
        }

        /**
         * Same scan, but an unmatched code yields def instead of null.
         */
        fun fromCode(code: Int, def: KCruxLogSyncType) : KCruxLogSyncType {
            return KCruxLogSyncType.values().firstOrNull { it.code == code } ?: def
        }
    }
}
