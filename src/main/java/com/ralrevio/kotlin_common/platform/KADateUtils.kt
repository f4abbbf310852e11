/*
 * Implements the KDateUtils helpers on Android with java.util Calendar, TimeZone and
 * SimpleDateFormat. kotlinx LocalDateTime values are first converted to epoch milliseconds through
 * the system default time zone.
 */
package com.ralrevio.kotlin_common.platform

import com.ralrevio.kotlin_common.datatypes.KTimeInstant

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant

class KADateUtils : KDateUtils {

    override fun getPrevMidnight(): KTimeInstant {
        // Calendar.getInstance starts from the current local time, so zeroing the time fields
        // gives today's local midnight, for example 14:30 becomes 00:00 of the same day.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val msDate = calendar.timeInMillis
        return KTimeInstant.fromMs(msDate)
    }

    override fun getTimeMsFromDayCode(dayCode : Int) : Long {

        // get the local TimeZone
        val tz = java.util.TimeZone.getDefault()

        // get the offset for local timezone from GMT time zone
        val currentOffsetFromUTC = tz.rawOffset / 1000 // offset in seconds

        // Get the magic number for start of the day based on the TimeZone of the phone
        val absTime = KDateUtils.getAbsTimeMsFromDayCode(dayCode, currentOffsetFromUTC)
        // rawOffset excludes daylight saving, so the zone's DST amount is subtracted whenever
        // absTime falls inside daylight time.
        return if (tz.inDaylightTime(Date(absTime))) {
            absTime - tz.dstSavings
        } else {
            absTime
        }

    }

    override fun getWeekOfYear(localDateTime: LocalDateTime, startDay: Int): Int {
        val calendar = toCalendar(localDateTime)
        // A startDay of 0 keeps the locale's default first day of the week. Any other value is set
        // as Calendar.firstDayOfWeek, where SUNDAY is 1 and SATURDAY is 7.
        if (startDay == 0)
            return calendar.get(Calendar.WEEK_OF_YEAR)
        calendar.firstDayOfWeek = startDay
        return calendar.get(Calendar.WEEK_OF_YEAR)
    }

    override fun parseMs(dateStr: String, format: String): Long {
        var rv : Long = 0
        try {
            val simpleDateFormat = SimpleDateFormat(format,  Locale.US);
            // Parsing uses GMT and the US locale, so the result does not depend on device
            // settings, and any parse failure returns 0.
            simpleDateFormat.timeZone = java.util.TimeZone.getTimeZone("GMT")
            rv = simpleDateFormat.parse(dateStr)?.time ?:0
        } catch (e : Exception) {}
        return rv
    }

    override fun formatLocalDateTime(localDateTime: LocalDateTime, format: String): String {
        val sdf = SimpleDateFormat(format, Locale.getDefault())
        return sdf.format(Date(localDateTime.toInstant(TimeZone.currentSystemDefault()).toEpochMilliseconds()))
    }

    override fun systemUpTimeMs(): Long {
        // nanoTime is monotonic and not tied to wall-clock time, so the result only suits
        // measuring intervals.
        return System.nanoTime() / 1000000
    }

    private fun toCalendar(localDateTime: LocalDateTime): Calendar {
        val calendar =  Calendar.getInstance()
        calendar.time = Date(localDateTime.toInstant(TimeZone.currentSystemDefault()).toEpochMilliseconds())
        return calendar
    }
}
