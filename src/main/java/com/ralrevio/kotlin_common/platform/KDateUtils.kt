/*
 * Declares the date operations each platform supplies and a shared helper that turns a day count
 * since 2020-01-01 into epoch milliseconds for a UTC offset. Callers reach the platform
 * implementation through the lazy dateUtils.
 */
package com.ralrevio.kotlin_common.platform

import com.ralrevio.kotlin_common.datatypes.KTimeInstant
import kotlinx.datetime.LocalDateTime

interface KDateUtils {
    fun getTimeMsFromDayCode(dayCode: Int): Long
    fun getWeekOfYear(localDateTime: LocalDateTime, startDay: Int): Int
    fun parseMs(dateStr: String, format: String): Long
    fun getPrevMidnight(): KTimeInstant
    fun systemUpTimeMs(): Long
    fun formatLocalDateTime(localDateTime: LocalDateTime, format: String): String

    companion object {
        // Seconds from the Unix epoch to 2020-01-01 00:00 UTC
        const val K_247_2020_ABS_TIME_SEC: Long = 1577836800

        fun getAbsTimeMsFromDayCode(
            dayCode: Int,
            utcOffsetSec: Int,
        ): Long {
            // Day 1 at offset 3600 gives 86400 - 3600 + 1577836800 = 1577919600 seconds, so local
            // midnight east of UTC falls earlier.
            val absTime = dayCode * 86400 - utcOffsetSec + K_247_2020_ABS_TIME_SEC
            return absTime * 1000
        }
    }
}

/** The date helper of this platform, made on first use. */
val dateUtils: KDateUtils by lazy { getDateUtils() }
