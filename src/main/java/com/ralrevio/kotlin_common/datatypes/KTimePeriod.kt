/*
 * KTimePeriod holds an immutable, non-negative duration in milliseconds and offers unit
 * conversions, arithmetic, comparison and text formatting. Every factory converts its unit to
 * milliseconds and passes the value to the constructor, which stores its absolute value.
 * Formatting either fills a bracketed-token template or builds a compact unit string. The
 * multi-argument format overloads pick a template by comparing against the companion threshold
 * constants. The uptime helpers read the platform uptime clock and report backwards readings
 * through KApp.notifyError.
 */
package com.ralrevio.kotlin_common.datatypes

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.platform.dateUtils

class KTimePeriod {

    constructor(milliseconds: Long) {
        // The sign is dropped, so a KTimePeriod(-1500) equals a KTimePeriod(1500).
        this.milliseconds = Math.abs(milliseconds)
    }

    /**
     * The division is done in Double, so 90_000 ms gives asMinutes() 1.5 rather than a truncated
     * 1.
     */
    fun asDays()         = milliseconds/86_400_000.0
    fun asHours()        = milliseconds/3_600_000.0
    fun asMilliseconds() = milliseconds
    fun asMin()          = milliseconds/60_000.0
    fun asMinutes()      = milliseconds/60_000.0
    fun asMs()           = milliseconds
    fun asSeconds()      = milliseconds/1_000.0
    /**
     * Microseconds come back as a Double, for example 3 ms gives 3000.0.
     */
    fun asUs()           = milliseconds*1_000.0

    fun add(period : KTimePeriod) : KTimePeriod {
        // The sum goes through fromMs, so the result is again stored as an absolute value.
        return fromMs(milliseconds + period.milliseconds)
    }

    fun compare(other: KTimePeriod) : Int {
        // Returns negative, zero or positive, comparing only the stored milliseconds.
        return compare(this, other)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only the exact same runtime class counts as equal, not subclasses.
        if (other == null || javaClass != other.javaClass) return false
        other as KTimePeriod
        return milliseconds == other.milliseconds
    }

    /**
     * @param format
     * [x], [xx], [xxx] ... milliseconds
     * [S], [SS] ... total seconds; [s], [ss] ... seconds of minute
     * [M], [MM] ... total minutes; [m], [mm] ... minutes of hour
     * [H], [HH] ... total hours; [h], [hh] ... hours of day
     * [D] ... days
     * @return String version of time period
     */
    fun format(format : String) : String {
        return formatMilliseconds(asMilliseconds(), format)
    }

    fun format(minuteFormat: String, secFormat: String): String {
        // The threshold is inclusive: 60_000 ms uses minuteFormat, while 59_999 ms uses secFormat.
        return if (compare(MINUTE) >= 0) {
            format(minuteFormat)
        } else format(secFormat)
    }

    fun format(
        dayFmt  : String?,
        _10HrFmt: String?,
        hrFmt   : String?,
        minFmt  : String?,
        secFmt: String,
    ): String {
        // Tiers are tested from largest to smallest, and a null format skips its tier. For
        // example, 11 hours with _10HrFmt null falls through to hrFmt. secFmt is non-null, so
        // there is always a fallback.
        return if (dayFmt != null && compare(DAY) >= 0) {
            format(dayFmt)
        } else if (_10HrFmt != null && compare(_10HOUR) >= 0) {
            format(_10HrFmt)
        } else if (hrFmt != null && compare(HOUR) >= 0) {
            format(hrFmt)
        } else if (minFmt != null && compare(MINUTE) >= 0) {
            format(minFmt)
        } else format(secFmt)
    }

    override fun hashCode(): Int {
        // Folds the high and low 32 bits of the milliseconds, so it agrees with equals, which
        // compares the same field.
        return 31 + (milliseconds xor (milliseconds ushr 32)).toInt()
    }

    fun isPositive(): Boolean {
        return milliseconds > 0
    }

    val isZero: Boolean get() {
        return milliseconds == 0L
    }

    fun nearestSecond() : KTimePeriod {
        // Math.rint rounds halves to even: 1500 ms becomes 2000 ms, and 2500 ms also becomes 2000
        // ms.
        return fromSeconds(Math.rint(asSeconds()))
    }

    override fun toString(): String {
        // Gives the compact form from formatMs, for example 3_723_004 ms prints "1h2m3s4ms".
        return formatMs(milliseconds)
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE
    //////////////////////////////////////////////////////////////////////////////////////////

    private val milliseconds : Long

    companion object {

        private const val TAG = "KTimePeriod"

        /**
         * Built once at companion initialisation through the same factories, so they follow the
         * same truncation rules.
         */
        val DAY         = fromDays(1.0)
        val HOUR        = fromHours(1.0)
        val _10HOUR     = fromHours(10.0)
        val MAX         = fromMs(Long.MAX_VALUE)
        val MINUTE      = fromMin(1.0)
        val SECOND      = fromSeconds(1.0)
        val ZERO        = fromMs(0)

        fun between(time1: KTimeInstant, time2: KTimeInstant): KTimePeriod {
            // Takes the absolute difference, so the argument order does not matter.
            return fromMs(Math.abs(time1.asMs() - time2.asMs()))
        }

        fun betweenMilliseconds(milliseconds1: Long, milliseconds2: Long): KTimePeriod {
            return fromMs(Math.abs(milliseconds1 - milliseconds2))
        }

        fun compare(period1: KTimePeriod, period2: KTimePeriod): Int {
            return period1.milliseconds.compareTo(period2.milliseconds)
        }

        fun formatMilliseconds(milliseconds : Long, format : String) : String {
            var milliseconds = milliseconds

            // Each total is computed from the full milliseconds, and each "of" value is taken by
            // modulo. For 90_061_001 ms: days 1, hours 25, hoursOfDay 1, minutes 1501,
            // minutesOfHour 1, seconds 90061, secondsOfMinute 1.
            val days = milliseconds / 86_400_000L
            val hours = milliseconds / 3_600_000L
            val hoursOfDay = hours % 24
            val minutes = milliseconds / 60_000L
            val minutesOfHour = minutes % 60
            val seconds = milliseconds / 1_000L
            val secondsOfMinute = seconds % 60

            // Reduces the value to the part within the current second before the sub-second tokens
            // are derived.
            milliseconds %= 1_000L

            // [xxx] shows all three digits, [xx] hundredths and [x] tenths. For example, 47 ms
            // gives "047", "04" and "0".
            val milliseconds3 = milliseconds
            val milliseconds2 = milliseconds / 10
            val milliseconds1 = milliseconds / 100

            // Tokens are matched case-sensitively and text that is not a token is left unchanged.
            // Padding only adds digits to reach a minimum width, so [HH] for 125 hours prints
            // "125".
            return format
                .replace("[D]", days.toString() + "")

                .replace("[HH]", pad2(hours))
                .replace("[H]", hours.toString() + "")

                .replace("[hh]", pad2(hoursOfDay))
                .replace("[h]", hoursOfDay.toString() + "")

                .replace("[MM]", pad2(minutes))
                .replace("[M]", minutes.toString() + "")

                .replace("[mm]", pad2(minutesOfHour))
                .replace("[m]", minutesOfHour.toString() + "")

                .replace("[SS]", pad2(seconds))
                .replace("[S]", seconds.toString() + "")

                .replace("[ss]", pad2(secondsOfMinute))
                .replace("[s]", secondsOfMinute.toString() + "")

                .replace("[xxx]", pad3(milliseconds3))
                .replace("[xx]", pad2(milliseconds2))
                .replace("[x]", milliseconds1.toString() + "")
        }

        fun formatMs(periodMilliseconds : Long) : String {
            var periodMilliseconds = periodMilliseconds
            periodMilliseconds = Math.abs(periodMilliseconds)
            val sb = StringBuilder()
            // A unit is appended only when the remaining value reaches it, so zero units are
            // skipped: 3_600_005 ms gives "1h5ms".
            if (periodMilliseconds >= 86_400_000L) {
                val days = periodMilliseconds / 86_400_000L
                periodMilliseconds %= 86_400_000L
                sb.append(days).append("d")
            }
            if (periodMilliseconds >= 3_600_000L) {
                val hours = periodMilliseconds / 3_600_000L
                periodMilliseconds %= 3_600_000L
                sb.append(hours).append("h")
            }
            if (periodMilliseconds >= 60_000L) {
                val mins = periodMilliseconds / 60_000L
                periodMilliseconds %= 60_000L
                sb.append(mins).append("m")
            }
            if (periodMilliseconds >= 1_000L) {
                val seconds = periodMilliseconds / 1_000L
                periodMilliseconds %= 1_000L
                sb.append(seconds).append("s")
            }
            if (periodMilliseconds > 0) {
                sb.append(periodMilliseconds).append("ms")
            }
            // Only a zero duration reaches this point with nothing appended, so it prints "0s".
            if (sb.isEmpty()) {
                sb.append("0s")
            }
            return sb.toString().trim { it <= ' ' }
        }

        fun fromDays(days: Double): KTimePeriod {
            // toLong truncates toward zero, so fromDays(1.5) gives 129_600_000 ms and any fraction
            // of a millisecond is dropped.
            return KTimePeriod((days * 86_400_000.0).toLong())
        }

        fun fromHours(hours: Double): KTimePeriod {
            return KTimePeriod((hours * 3_600_000.0).toLong())
        }

        fun fromMs         (milliseconds: Long): KTimePeriod { return KTimePeriod(milliseconds) }
        fun fromMilliseconds (milliseconds: Long): KTimePeriod { return fromMs(milliseconds) }

        fun fromMin(minutes: Double): KTimePeriod {
            return KTimePeriod((minutes * 60_000.0).toLong())
        }

        fun fromMinutes (minutes: Double): KTimePeriod { return fromMin(minutes) }

        fun fromSeconds(seconds: Double): KTimePeriod {
            return KTimePeriod((seconds * 1_000).toLong())
        }

        fun subtract(period1: KTimePeriod, period2: KTimePeriod): KTimePeriod {
            // The constructor takes the absolute value, so 2 s minus 5 s yields 3 s rather than a
            // negative period.
            return KTimePeriod(period1.milliseconds - period2.milliseconds)
        }

        fun upTimeElapsed(previousUpTimeMs : Long): KTimePeriod {
            return fromMs(upTimeElapsedMs(previousUpTimeMs))
        }

        fun upTimeElapsedMs(previousUpTimeMs: Long): Long {
            // The clock is read once, so the check and the difference both use the same reading.
            val upTimeMs = upTimeMs()

            // A previous reading later than now is reported as an error, and 0 is returned instead
            // of a negative span.
            if (previousUpTimeMs > upTimeMs) {
                KApp.notifyError(
                    TAG, "upTimeElapsedMs",
                    IllegalArgumentException("previousUpTimeMs is greater than upTimeMs >> upTimeMs=$upTimeMs previousUpTimeMs=$previousUpTimeMs")
                )
                return 0
            }
            return upTimeMs - previousUpTimeMs
        }

        fun upTimeHasElapsed(
            previousUpTimeMs: Long,
            periodMs        : Long
        ): Boolean {
            // The comparison is inclusive. For example, previous 10_000, now 15_000 and period
            // 5_000 returns true.
            return upTimeElapsedMs(previousUpTimeMs) >= periodMs
        }

        fun upTimeMs() : Long {
            return dateUtils.systemUpTimeMs()
        }

        //////////////////////////////////////////////////////////////////////////////////////////
        // PRIVATE
        //////////////////////////////////////////////////////////////////////////////////////////

        private fun pad2(num: Long) : String {
            // Only single-digit values get a leading zero, and larger values print in full.
            return if (num < 10) "0$num" else num.toString() + ""
        }

        private fun pad3(num: Long) : String {
            // Pads to three digits, so 7 gives "007" and 42 gives "042".
            return if (num < 10) "00$num" else if (num < 100) "0$num" else num.toString() + ""
        }

    }

}
