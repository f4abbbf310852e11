package com.ralrevio.common.datatypes;

import com.ralrevio.common.log.LogCounter;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Immutable representation of a period of time.
 */
public class TimePeriod {

    private static final String TAG = "TimePeriod";

    /**
     * Any value other than -1 is returned by upTimeMs().
     */
    private static final AtomicLong sMockedTestUpTimeMs = new AtomicLong(-1L); // -1 = not mocked

    /**
     * Must precede the constants below, because their constructors increment it during static
     * initialization.
     */
    private static final LogCounter sAllocCounter = new LogCounter(TAG, 100);

    public static final TimePeriod ZERO = fromMs(0L);
    public static final TimePeriod DAY = fromDays(1.0);
    public static final TimePeriod HOUR = fromHours(1.0);
    public static final TimePeriod _10HOUR = fromHours(10.0);
    public static final TimePeriod MAX = fromMs(Long.MAX_VALUE);
    public static final TimePeriod MINUTE = fromMinutes(1.0);
    public static final TimePeriod SECOND = fromSeconds(1.0);

    private final long mMilliseconds;

    private TimePeriod(long milliseconds) {
        sAllocCounter.increment();
        // The sign is dropped, so -5,000 and 5,000 give the same period. Long.MIN_VALUE stays
        // negative because Math.abs cannot represent its magnitude.
        mMilliseconds = Math.abs(milliseconds);
    }

    /**
     * A negative ms can cross zero and be mirrored by abs: 1,000 + (-3,000) gives 2,000.
     */
    public TimePeriod add(long ms) {
        return fromMs(mMilliseconds + ms);
    }

    public TimePeriod add(TimePeriod that) {
        return fromMs(this.mMilliseconds + that.mMilliseconds);
    }

    public double asDays() {
        return mMilliseconds / 86400000.0D;
    }

    public double asHours() {
        return mMilliseconds / 3600000.0D;
    }

    public long asMilliseconds() {
        return mMilliseconds;
    }

    public double asMin() {
        return mMilliseconds / 60000.0D;
    }

    public double asMinutes() {
        return mMilliseconds / 60000.0D;
    }

    public long asMs() {
        return mMilliseconds;
    }
    
    public double asSeconds() {
        return mMilliseconds / 1000.0D;
    }
    
    public double asUs() {
        return mMilliseconds * 1000.0D;
    }

    public int compare(TimePeriod that) {
        return compare(this, that);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match; subclasses are never equal.
        if (!getClass().equals(obj.getClass()))
            return false;
        TimePeriod timePeriod = (TimePeriod) obj;
        return mMilliseconds == timePeriod.mMilliseconds;
    }

    public String format(String format) {
        return formatMilliseconds(asMilliseconds(), format);
    }

    public String format(String format, String formatIfShort) {
        // Periods under one minute use formatIfShort.
        return (compare(MINUTE) >= 0) ? format(format) : format(formatIfShort);
    }

    public String format(String format85, String format700, String format3700,
            String format65, String formatDefault) {

        // Thresholds are checked from largest to smallest. A null format skips to the next smaller
        // threshold, and formatDefault covers everything left over.
        if (format85 != null && compare(DAY) >= 0) {
            return format(format85);
        }

        if (format700 != null && compare(_10HOUR) >= 0) {
            return format(format700);
        }

        if (format3700 != null && compare(HOUR) >= 0) {
            return format(format3700);
        }

        if (format65 != null && compare(MINUTE) >= 0) {
            return format(format65);
        }

        return format(formatDefault);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (mMilliseconds ^ (mMilliseconds >>> 32));
        return result;
    }

    /**
     * @return true if positive
     */
    public boolean isPositive() {
        return mMilliseconds > 0;
    }

    /**
     * @return true if zero
     */
    public boolean isZero() {
        return mMilliseconds == 0;
    }

    public TimePeriod nearestSecond() {
        final double seconds = asSeconds();
        final long lSeconds = Math.round(seconds);
        return fromSeconds(lSeconds);
    }

    @Override
    public String toString() {
        return formatMs(mMilliseconds);
    }

    // STATIC

    /** Factory method. */
    public static TimePeriod between(TimeInstant from, TimeInstant to) {
        final long msFrom = from.asMs();
        final long msTo = to.asMs();
        return fromMs(Math.abs(msFrom - msTo));
    }

    /** Factory method. */
    public static TimePeriod betweenMilliseconds(long from, long to) {
        return fromMs(Math.abs(from - to));
    }

    /** @return 1 if A > B, 0 if A == B, -1 if A < B. */
    public static int compare(TimePeriod a, TimePeriod b) {
        return Long.compare(a.mMilliseconds, b.mMilliseconds);
    }

    /** Formats the given milliseconds by replacing the tokens ([D], [HH], [hh], [mm], [ss], [xxx] etc.) in the given format. */
    public static String formatMilliseconds(long timePeriod, String format) {

        // Upper-case tokens are totals and lower-case tokens are the remainder within the unit.
        // Example: 3,723,456 ms gives [H]=1, [M]=62, [mm]=02, [S]=3723, [ss]=03, [xxx]=456,
        // [xx]=45, [x]=4.
        long days = TimeUnit.MILLISECONDS.toDays(timePeriod);
        long hours = TimeUnit.MILLISECONDS.toHours(timePeriod);
        long hoursOfDay = TimeUnit.MILLISECONDS.toHours(timePeriod) % 24;
        long mins = TimeUnit.MILLISECONDS.toMinutes(timePeriod);
        long minsOfHour = TimeUnit.MILLISECONDS.toMinutes(timePeriod) % 60;
        long secs = TimeUnit.MILLISECONDS.toSeconds(timePeriod);
        long secondOfMin = TimeUnit.MILLISECONDS.toSeconds(timePeriod) % 60;
        long ms = timePeriod % 1000L;
        long hundredths = ms / 10;
        long tenths = ms / 100;

        // Padding never truncates: [HH] for 123 hours prints 123.
        String ans = format //
                .replace("[D]", "" + days) //
                .replace("[HH]", pad2(hours)) //
                .replace("[H]", "" + hours) //
                .replace("[hh]", pad2(hoursOfDay)) //
                .replace("[h]", "" + hoursOfDay) //
                .replace("[MM]", pad2(mins)) //
                .replace("[M]", "" + mins) //
                .replace("[mm]", pad2(minsOfHour)) //
                .replace("[m]", "" + minsOfHour) //
                .replace("[SS]", pad2(secs)) //
                .replace("[S]", "" + secs) //
                .replace("[ss]", pad2(secondOfMin)) //
                .replace("[s]", "" + secondOfMin) //
                .replace("[xxx]", pad3(ms)) //
                .replace("[xx]", pad2(hundredths)) //
                .replace("[x]", "" + tenths) //
                ;

        return ans;
    }

    /** @return time period formatted like this [2d][7h][53m][51s][999ms] */
    public static String formatMs(long timePeriod) {
        // The sign is dropped. Zero-valued units are skipped, so 3,600,005 gives "1h5ms", and
        // 201,231,999 gives "2d7h53m51s999ms".
        long t = Math.abs(timePeriod);
        
        StringBuilder sb = new StringBuilder();
        
        if (t >= 86400000) { // 1 day
            long d = t / 86400000;
            t = t % 86400000;
            sb.append(d).append("d");
        }

        if (t >= 3600000) { // 1 hour
            long h = t / 3600000;
            t = t % 3600000;
            sb.append(h).append("h");
        }

        if (t >= 60000) { // 1 minute
            long m = t / 60000;
            t = t % 60000;
            sb.append(m).append("m");
        }

        if (t >= 1000) { // 1 second
            long s = t / 1000;
            t = t % 1000;
            sb.append(s).append("s");
        }

        if (t > 0) {
            sb.append(t).append("ms");
        }

        // An input of 0 would otherwise produce an empty string.
        if (sb.length() == 0) { 
            sb.append("0s");
        }
        
        return sb.toString().trim();
    }

    /**
     * No periods gives a zero period. The sum can overflow before abs is applied.
     */
    public static TimePeriod fromAdditionOf(TimePeriod ... periods) {
        long ans = 0;
        for (TimePeriod period : periods) {
            ans += period.asMilliseconds();
        }
        return new TimePeriod(ans);
    }

    /** Factory method. */
    public static TimePeriod fromDays(double days) {
        // Fractions of a millisecond are truncated; 1.0 gives 86,400,000.
        long ms = (long) (days * 86400000L);
        return new TimePeriod(ms);
    }

    /** Factory method. */
    public static TimePeriod fromHours(double hours) {
        long ms = (long) (hours * 3600000L);
        return new TimePeriod(ms);
    }

    /** Factory method. */
    public static TimePeriod fromMilliseconds(long milliseconds) {
        return new TimePeriod(milliseconds);
    }

    /** Factory method. */
    public static TimePeriod fromMin(double minutes) {
        long ms = (long) (minutes * 60000L);
        return new TimePeriod(ms);
    }

    /** Factory method. */
    public static TimePeriod fromMinutes(double minutes) {
        long ms = (long) (minutes * 60000L);
        return new TimePeriod(ms);
    }

    /** Factory method. */
    public static TimePeriod fromMs(long ms) {
        return new TimePeriod(ms);
    }

    /** Factory method. */
    public static TimePeriod fromSeconds(double seconds) {
        long ms = (long) (seconds * 1000L);
        return new TimePeriod(ms);
    }

    /**
     * Will increment the mocked test up time.
     * By default the mocked test time is disabled, it becomes enabled if a setMockedTestUpTimeMs() is called with a value >= 0.
     * This can be handy to save a test the trouble of calling now() and then calculating the offset to get the new timestamp.
     * This method will not enable the mocked up time if it is not already enabled.
     */
    @SuppressWarnings("SameParameterValue")
    public static void incrementMockedTestUpTimeMs(long offsetMillis) {
        final AtomicLong timestamp = sMockedTestUpTimeMs;
        long current = timestamp.get();
        if (current >= 0) {
            timestamp.set(current + offsetMillis);
        }
    }

    /** Mocked upTime. Pass -1 to disable global override. */
    public static void setMockedTestUpTimeMs(long mockedTestUpTimeMs) {
        sMockedTestUpTimeMs.set(mockedTestUpTimeMs);
    }

    public static TimePeriod subtract(TimePeriod a, TimePeriod b) {
        // Because of abs, operand order does not matter: 2 s minus 5 s gives 3 s.
        return new TimePeriod(a.mMilliseconds - b.mMilliseconds);
    }

    /** @return the amount of time that has elapsed since the specified previousUpTimeMs. */
    public static TimePeriod upTimeElapsed(long previousUpTimeMs) {
        return TimePeriod.fromMs(TimePeriod.upTimeElapsedMs(previousUpTimeMs));
    }

    /** @return the amount of time (in ms) that has elapsed since the specified previousUpTimeMs. */
    public static long upTimeElapsedMs(long previousUpTimeMs) {
        long nowUpTimeMs = upTimeMs();
        // Rejects a reference taken from another clock, or from a mocked uptime that was later
        // moved back.
        if (previousUpTimeMs > nowUpTimeMs) {
            throw new IllegalArgumentException("upTimeMs=" + nowUpTimeMs + " previousUpTimeMs=" + previousUpTimeMs);
        }
        return nowUpTimeMs - previousUpTimeMs;
    }

    /**
     * @return true if the specified period has elapsed since the specified previousUpTimeMs.
     * @param previousUpTimeMs The previous upTime ms.
     * @param timeoutMs How much time has to have elapsed.
     */
    public static boolean upTimeHasElapsed(long previousUpTimeMs, long timeoutMs) {
        // Inclusive: exactly timeoutMs elapsed counts as elapsed.
        return TimePeriod.upTimeElapsedMs(previousUpTimeMs) >= timeoutMs;
    }

    /**
     * @return the upTime in milliseconds.
     * TimeInstant adds this to its reference time when the time is locked.
     * By default return System.nanoTime()/1e6, however if sMockedTestUpTimeMs is enabled then it will return the mocked value.
     */
    public static long upTimeMs() {
        long mockedTestUpTimeMs = sMockedTestUpTimeMs.get();

        if (mockedTestUpTimeMs != -1L) { // The mocked time overrides all
            return mockedTestUpTimeMs;
        }

        // nanoTime has an arbitrary origin and is monotonic, so only differences between readings
        // are meaningful.
        return System.nanoTime() / 1000000L;
    }

    private static String pad2(long n) {
        return (n < 10) ? ("0" + n) : ("" + n);
    }

    private static String pad3(long n) {
        // Pads only small values; 1,000 and above pass through unchanged.
        return (n < 10) ? ("00" + n) : ((n < 100) ? ("0" + n) : ("" + n));
    }

}
