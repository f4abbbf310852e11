/*
 * Wraps a count of milliseconds since the Unix epoch, as now() and the Instant conversions show,
 * and turns it into other units, calendar values and strings. Equality, hashing and compare look
 * only at that count. Local calendar methods read the system default time zone on every call,
 * while the cloud string methods work in UTC. Parsing and formatting patterns go through
 * dateUtils.
 */
package com.ralrevio.kotlin_common.datatypes

import com.ralrevio.kotlin_common.platform.dateUtils
import java.util.Comparator
import java.lang.Math.rint
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.offsetAt
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

@Suppress("unused")
class KTimeInstant(private val millisecondsSinceRef: Long) : Comparator<KTimeInstant> {

    companion object {

        /**
         * Seconds from the 1970 epoch to the 2001 reference, subtracted by ms1970_to_sec2001.
         */
        private const val UNIX_SEC_2001 = 978307200L // 1 Jan 2001

        /**
         * The three cloud patterns differ only in precision, and cloudStrToMs picks one by string
         * length.
         */
        const val CLOUD_FMT_1 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        const val CLOUD_FMT_2 = "yyyy-MM-dd'T'HH:mm:ss'Z'"
        const val CLOUD_FMT_3 = "yyyy-MM-dd'T'HH:mm'Z'"

        private const val TO_STRING_FMT = "yyyy/MM/dd HH:mm:ss"

        fun now(): KTimeInstant {
            return KTimeInstant(nowMs())
        }

        fun nowMs(): Long {
            return Clock.System.now().toEpochMilliseconds()
        }

        fun prevMidnight(): KTimeInstant {
            return dateUtils.getPrevMidnight()
        }

        fun fromDaysSinceRef(daysSinceRef: Double): KTimeInstant {
            // 8.64E07 is milliseconds per day, and toLong truncates toward zero, so 1.5 days gives
            // 129,600,000 ms.
            val ms = (daysSinceRef * 8.64E07).toLong()
            return KTimeInstant(ms)
        }

        fun fromMs(millisecondsSinceRef: Long): KTimeInstant {
            return KTimeInstant(millisecondsSinceRef)
        }

        fun fromSec(secondsSinceRef: Double): KTimeInstant {
            // Any fraction of a millisecond is dropped by truncation.
            val ms = (secondsSinceRef * 1000).toLong()
            return KTimeInstant(ms)
        }

        fun fromSec(secondsSinceRef: Long): KTimeInstant {
            val ms = secondsSinceRef * 1000
            return KTimeInstant(ms)
        }

        fun msToCloudStr(ms: Long): String {
            // LocalDateTime.toString leaves out zero seconds and prints milliseconds as three
            // digits, so the result is 17, 20 or 24 characters long, which matches the lengths
            // cloudStrToMs accepts; 0 ms gives 1970-01-01T00:00Z.
            return Instant.fromEpochMilliseconds(ms)
                .toLocalDateTime(TimeZone.UTC).toString() + "Z"
        }

        fun cloudStrToMs(dateStr: String?): Long {

            // Null gives 0, the same value as an unrecognised length.
            if (dateStr == null) {
                return 0
            }

            // Only the length is checked, so a string of any other length, such as one with a
            // numeric offset instead of Z, returns 0 without being parsed.
            return when (dateStr.length) {
                17 -> {
                    // yyyy-MM-dd'T'HH:mm'Z'
                    // 2023-11-17T16:36Z
                    dateUtils.parseMs(dateStr, CLOUD_FMT_3)
                }

                20 -> {
                    // yyyy-MM-dd'T'HH:mm:ss'Z'
                    // 2023-11-28T14:46:01Z
                    dateUtils.parseMs(dateStr, CLOUD_FMT_2)
                }

                24 -> {
                    // yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
                    // 2023-11-17T16:36:02.293Z
                    dateUtils.parseMs(dateStr, CLOUD_FMT_1)
                }

                else -> {
                    0
                }
            }
        }

        fun ms1970_to_sec2001(ms1970: Long): Double {
            // For example, 978,307,200,000 ms gives 0.0 and one more second gives 1.0.
            return ms1970 / 1000.0 - UNIX_SEC_2001
        }
    }

    fun add(period: KTimePeriod): KTimeInstant {
        return fromMs(millisecondsSinceRef + period.asMs())
    }

    fun addMs(ms: Long): KTimeInstant {
        return fromMs(millisecondsSinceRef + ms)
    }

    fun asDaysSinceRef(): Double {
        return asMs() / 8.64E07
    }

    fun asHoursSinceRef(): Double {
        // The divisors are milliseconds per hour here and per minute below, and the results are
        // fractional.
        return asMs() / 3.6E06
    }

    fun asMillisecondsSinceRef(): Long {
        return asMs()
    }

    fun asMinutesSinceRef(): Double {
        return asMs() / 60000.0
    }

    fun asMs(): Long {
        return millisecondsSinceRef
    }

    fun asSecondsSince2001Ref(): Double {
        return ms1970_to_sec2001(millisecondsSinceRef)
    }

    fun asSecondsSinceRef(): Double {
        return asSec()
    }

    fun asSec(): Double {
        return asMs() / 1000.0
    }

    override fun compare(a: KTimeInstant, b: KTimeInstant): Int {
        // Only the two arguments are compared; the receiver's own value plays no part.
        return compareValues(a.millisecondsSinceRef, b.millisecondsSinceRef)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as KTimeInstant

        if (millisecondsSinceRef != other.millisecondsSinceRef) return false

        return true
    }

    //
    // FORMATTING
    //

    fun format(format: String): String {
        // Uses the system default time zone.
        return dateUtils.formatLocalDateTime(toLocalDateTime(), format)
    }

    fun format(format: String, timeZone: TimeZone): String {
        return dateUtils.formatLocalDateTime(toLocalDateTime(timeZone), format)
    }

    fun formatForCloud(): String {
        // Always UTC with the millisecond pattern, so the result takes the 24-character branch of
        // cloudStrToMs.
        return dateUtils.formatLocalDateTime(toLocalDateTime(TimeZone.UTC), CLOUD_FMT_1)
    }

    fun getAge(): KTimePeriod {
        return KTimePeriod.fromMs(getAgeMs())
    }

    fun getAgeInMidnights(): Long {
        return getAgeInMidnights(now())
    }

    fun getAgeInMidnights(timeNow: KTimeInstant): Long {
        val timeZone: TimeZone = TimeZone.currentSystemDefault()
        // The zone offset expressed in days, for example +3600 s becomes about 0.0417 days.
        val dstOffset: Double =
            timeZone.offsetAt(Instant.fromEpochMilliseconds(millisecondsSinceRef)).totalSeconds * 1000 /
                    8.64E07
        val dstOffsetNow: Double =
            timeZone.offsetAt(Instant.fromEpochMilliseconds(timeNow.asMs())).totalSeconds * 1000 /
                    8.64E07
        // Adding each offset shifts both instants to local time, and truncation gives a local day
        // number, so the difference counts midnights crossed; from 23:30 yesterday to 00:30 today
        // gives 1, not 0.
        return (timeNow.asDaysSinceRef() + dstOffsetNow).toLong() - (asDaysSinceRef() + dstOffset).toLong()
    }

    fun getAgeInYears(): Int {
        // 3.1556952E10 ms is a 365.2425-day year. Only whole years elapsed are counted.
        return (getAgeMs() / 3.1556952E10).toInt()
    }

    fun getAgeMs(): Long {
        // Negative when the instant is in the future.
        return now().asMs() - asMs()
    }

    fun getNextMidnight(): KTimeInstant {
        // One calendar day after today's local date, so DST days still end on local midnight.
        val nextDay = toLocalDateTime().date.plus(1, DateTimeUnit.DAY)
        return KTimeInstant(nextDay.atStartOfDayIn(TimeZone.currentSystemDefault()).toEpochMilliseconds())
    }

    // Seconds offset between system time zone and UTC at this instant
    fun getOffsetFromUtcSecs(): Int {
        return TimeZone.currentSystemDefault().offsetAt(
            Instant.fromEpochMilliseconds(millisecondsSinceRef)
        ).totalSeconds
    }

    /**
     * Subtracts the local wall-clock hours, minutes, seconds and milliseconds from the instant; at
     * 14:05:30.250 local these add up to 50,730,250 ms. Nanoseconds below a millisecond are
     * dropped by integer division.
     */
    val previousMidnight: KTimeInstant
        get() {
            val time: LocalDateTime = toLocalDateTime()
            val hourMs: Long = KTimePeriod.fromHours(time.hour.toDouble()).asMs()
            val minuteMs: Long = KTimePeriod.fromMin(time.minute.toDouble()).asMs()
            val secondMs: Long = KTimePeriod.fromSeconds(time.second.toDouble()).asMs()
            val milliMs: Long = (time.nanosecond / 1_000_000).toLong()
            return KTimeInstant(millisecondsSinceRef - hourMs - minuteMs - secondMs - milliMs)
        }

    fun getWeekOfYear(startDay: Int): Int {
        return dateUtils.getWeekOfYear(toLocalDateTime(), startDay)
    }

    fun getYear(): Int {
        return toLocalDateTime().year
    }

    override fun hashCode(): Int {
        return millisecondsSinceRef.hashCode()
    }

    fun isInFuture(): Boolean {
        // Strictly later than the current time, so an instant equal to now is not in the future.
        return millisecondsSinceRef > nowMs()
    }

    fun isToday(): Boolean {
        val now = now()
        val prevMidnight = now.previousMidnight
        val nextMidnight = now.getNextMidnight()
        // A half-open range, so the next local midnight itself counts as tomorrow.
        return prevMidnight.asMs() <= millisecondsSinceRef && millisecondsSinceRef < nextMidnight.asMs()
    }

    fun nearestSecond(): KTimeInstant {
        // rint rounds halves to the even number, so 2.5 s becomes 2 s and 3.5 s becomes 4 s.
        val s: Long =
            rint(
                asSecondsSinceRef()
            ).toLong()
        return fromSec(s)
    }

    fun subtract(period: KTimePeriod): KTimeInstant {
        return fromMs(asMs() - period.asMs())
    }

    fun subtractMs(periodMs: Long): KTimeInstant {
        return fromMs(asMs() - periodMs)
    }

    override fun toString(): String {
        // Local formatted time followed by the raw millisecond count in parentheses.
        return format(TO_STRING_FMT) + " (" + millisecondsSinceRef + ")"
    }

    fun toLocalDateTime(): LocalDateTime {
        return Instant.fromEpochMilliseconds(millisecondsSinceRef)
            .toLocalDateTime(TimeZone.currentSystemDefault())
    }

    fun toLocalDateTime(timeZone: TimeZone): LocalDateTime {
        return Instant.fromEpochMilliseconds(millisecondsSinceRef)
            .toLocalDateTime(timeZone)
    }
}
