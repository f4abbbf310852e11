package com.ralrevio.common.datatypes;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogCounter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Immutable unambiguous representation of an instant in time.
 * 
 * This class contains the count of milliseconds since a reference time  (00:00 am January 1, 1970), known as "the epoch".
 */
public class TimeInstant implements Comparable<TimeInstant> {

    /**
     * Immutable instant stored as milliseconds since the epoch; the constructor accepts any long
     * and never validates it.
     */
    private static final String TAG = "TimeInstant";

    /** Time, in seconds, between 00:00 am January 1, 1970 (zulu) and 00:00 am January 1, 1989 (zulu). */
    private static final long UNIX_SEC_1989 = 631065600L;

    /** Time, in seconds, between 00:00 am January 1, 1970 (zulu) and 00:00 am January 1, 2001 (zulu). */
    private static final long UNIX_SEC_2001 = 978307200L;

    /**
     * Uses the default time zone. SimpleDateFormat is not thread-safe, so toString() synchronizes
     * on this shared instance.
     */
    private static final SimpleDateFormat TO_STRING_FMT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);

    /**
     * Holds wall-clock time minus uptime, captured at the moment of locking; 0 means unlocked.
     */
    private static final AtomicLong sTimeNowRefTimeMs = new AtomicLong(0L); // The time ref if locked - 0 is unlocked

    /**
     * Any value other than -1 is returned by nowMs() as the current time.
     */
    private static final AtomicLong sMockedTestTimeMs = new AtomicLong(-1L); // -1 = not mocked

    /**
     * Incremented in the constructor and decremented in finalize(). This must be declared before
     * ZERO, because static fields initialize in order and ZERO's constructor uses the counter.
     */
    private static final LogCounter sAllocCounter = new LogCounter(TAG, 100);

    public static final TimeInstant ZERO = new TimeInstant(0L); // EPOCH!

    private final long mMillisecondsSinceRef;

    private TimeInstant mPreviousMidnight;

    private TimeInstant(long millisecondsSinceRef) {
        sAllocCounter.increment();
        mMillisecondsSinceRef = millisecondsSinceRef;
    }

    /**
     * TimePeriod is non-negative, so this never moves backwards. Long addition wraps silently on
     * overflow, for example from eternity().
     */
    public TimeInstant add(TimePeriod timePeriod) {
        return fromMs(mMillisecondsSinceRef + timePeriod.asMs());
    }

    public TimeInstant addMs(long offsetMillis) {
        return fromMs(mMillisecondsSinceRef + offsetMillis);
    }

    /** @return this time instant as a Calendar. */
    public Calendar asCalendar() {
        return TimeInstant.convertTimeInstantToCalendar(this);
    }

    /** @return this time instant as a Date. */
    public Date asDate() {
        return new Date(mMillisecondsSinceRef);
    }

    /** @return date as fraction of days since the ref time. */
    public double asDaysSinceRef() {
        // 86,400,000 fits in an int; the double cast keeps the fraction, e.g. 129,600,000 ms gives
        // 1.5 days.
        return mMillisecondsSinceRef / (double) (1000 * 60 * 60 * 24);
    }

    /** @return date as fraction of hours since the ref time. */
    public double asHoursSinceRef() {
        return mMillisecondsSinceRef / (double) (1000 * 60 * 60);
    }

    public long asMillisecondsSinceRef() {
        return mMillisecondsSinceRef;
    }

    /** @return date as fraction of minutes since the ref time. */
    public double asMinutesSinceRef() {
        return mMillisecondsSinceRef / 60000D;
    }

    /** Alias for asMillisecondsSinceRef. */
    public long asMs() {
        return mMillisecondsSinceRef;
    }

    /** @return date as fraction of seconds since "Jan 1, 2001 0:00 am (zulu)". */
    public double asSecondsSince2001Ref() {
        // Example: 978,307,200,000 ms gives 0.0.
        return ms1970_to_sec2001(mMillisecondsSinceRef);
    }

    /** Alias for asSecondsSinceRef. */
    public double asSec() { return mMillisecondsSinceRef / 1000D; }

    /** @return date as fraction of seconds since the ref time. */
    public double asSecondsSinceRef() {
        return mMillisecondsSinceRef / 1000D;
    }

    @Override
    public int compareTo(TimeInstant other) {
        // Long.compare cannot overflow the way subtracting the two values could. Ordering agrees
        // with equals().
        return Long.compare(mMillisecondsSinceRef, other.mMillisecondsSinceRef);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so a subclass instance is never equal to a TimeInstant.
        if (getClass() != obj.getClass())
            return false;
        TimeInstant other = (TimeInstant) obj;
        return mMillisecondsSinceRef == other.mMillisecondsSinceRef;
    }

    public String format(SimpleDateFormat simpleDateFormat) {
        return simpleDateFormat.format(new Date(mMillisecondsSinceRef));
    }

    public String format(String pattern) {
        // A new formatter per call, using the default locale and the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        return simpleDateFormat.format(new Date(mMillisecondsSinceRef));
    }

    /**
     * Formats a TimeInstant using the given date and / or time style.
     * If both dateStyle and timeStyle are non-null then they are both included, otherwise only the non-null one is included.
     * @param dateStyle - null or one of TimeInstant.DateTimeStyle.FULL, TimeInstant.DateTimeStyle.LONG, TimeInstant.DateTimeStyle.MEDIUM, TimeInstant.DateTimeStyle.SHORT.
     * @param timeStyle - null or one of TimeInstant.DateTimeStyle.FULL, TimeInstant.DateTimeStyle.LONG, TimeInstant.DateTimeStyle.MEDIUM, TimeInstant.DateTimeStyle.SHORT.
     * @return The formatted TimeInstant, or an empty string if both styles are null.
     */
    public String format(@TimeInstant.DateTimeStyle.DateTimeStyleEnum Integer dateStyle, @TimeInstant.DateTimeStyle.DateTimeStyleEnum Integer timeStyle) {
        // The style ints are passed straight to DateFormat, which uses the default locale and time
        // zone.
        if (dateStyle != null && timeStyle != null) {
            return DateFormat.getDateTimeInstance(dateStyle, timeStyle).format(asDate());
        } else if (dateStyle != null) {
            return DateFormat.getDateInstance(dateStyle).format(asDate());
        } else if (timeStyle != null) {
            return DateFormat.getTimeInstance(timeStyle).format(asDate());
        }
        return "";
    }

    public String format(String pattern, TimeZone timeZone) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat.format(new Date(mMillisecondsSinceRef));
    }

    public TimePeriod getAge() {
        return TimePeriod.fromMs(getAgeMs());
    }

    /** Reports the number of midnights between this TimeInstant and now (the DST aware version). */
    public long getAgeInMidnights() {
        return getAgeInMidnights(now());
    }

    /** Reports the number of midnights between this TimeInstant and the given TimeInstant (the DST aware version). */
    public long getAgeInMidnights(TimeInstant timeInstant) {
        // Shifts each instant by its own local UTC offset, taken at that instant, so DST changes
        // are counted. It then truncates each to a local day number.
        TimeZone tz = TimeZone.getDefault();
        double msFromUtcOffset = (tz.getOffset(timeInstant.asMs()) / (double) (1000 * 60 * 60 * 24));
        long reference = (long) (timeInstant.asDaysSinceRef() + msFromUtcOffset);
        msFromUtcOffset = (tz.getOffset(this.asMs()) / (double) (1000 * 60 * 60 * 24));
        long prev = (long) (this.asDaysSinceRef() + msFromUtcOffset);
        // Counts calendar-day boundaries, not elapsed days: 23:00 one day to 01:00 the next gives
        // 1. The result is negative when the argument is earlier than this.
        long ageInMidnights = (reference - prev);
        return ageInMidnights;
    }

    /** Age of TimeInstant in years. */
    public int getAgeInYears() {
        final Calendar calendarToCheck = this.asCalendar();
        // Reads the real clock through Calendar, so the mocked and locked times from nowMs() are
        // ignored here.
        final Calendar now = Calendar.getInstance();

        // A date in the future has no age
        if (calendarToCheck.after(now))
            return 0;

        // Starts from the year difference and subtracts one if this year's anniversary hasn't come
        // yet. Example: 15 March 2000 checked on 14 March 2024 gives 24 - 1 = 23.
        int age = now.get(Calendar.YEAR) - calendarToCheck.get(Calendar.YEAR);

        int currentMonth = now.get(Calendar.MONTH);
        int calMonth = calendarToCheck.get(Calendar.MONTH);

        if (calMonth > currentMonth) {
            age--;
        } else if (calMonth == currentMonth) {
            int currentDay = now.get(Calendar.DAY_OF_MONTH);
            int calDay = calendarToCheck.get(Calendar.DAY_OF_MONTH);
            if (calDay > currentDay) {
                age--;
            }
        }
        return age;
    }

    /** Difference between now and creation in ms. */
    public long getAgeMs() {
        // Goes through nowMs(), so mocking and locking apply. The result is negative for a future
        // instant.
        long now = nowMs();
        return now - mMillisecondsSinceRef;
    }

    /** @return date as milliseconds since the ref time. */
    @Deprecated
    public long getMillisecondsSinceRef() {
        return mMillisecondsSinceRef;
    }

    /** @return the TimeInstant of the next midnight (the DST aware version). */
    public TimeInstant getNextMidnight() {
        // Adds one calendar day to local midnight.
        return offsetMidnight(asCalendar(), 1);
    }

    /**
     * @return the time of the next quarter day after this time instant.
     * For example if this time instant is 12:49:12.456 pm then the result represents 6:00:00.000 pm
     */
    public TimeInstant getNextQuarterDay() {
        Calendar quarterDay = asCalendar();
        quarterDay.set(Calendar.MINUTE, 0);
        quarterDay.set(Calendar.SECOND, 0);
        quarterDay.set(Calendar.MILLISECOND, 0);

        // A separate copy of this instant, because quarterDay is mutated below.
        final Calendar now = asCalendar();

        // Tries 06, 12, 18 and 24 and stops at the first one strictly after this instant. Hour 24
        // relies on the lenient Calendar rolling over to 00:00 the next day. Examples:
        // 06:00:00.000 gives 12:00; 23:10 gives the next midnight.
        for (int i = 1; i <= 4; i++) {
            quarterDay.set(Calendar.HOUR_OF_DAY, (i * 6));

            if (now.before(quarterDay)) {
                break;
            }
        }
        return fromCalendar(quarterDay);
    }

    /** @return this time instants offset from UTC time in seconds. */
    public int getOffsetFromUtcSecs() {
        TimeZone tz = TimeZone.getDefault();
        // The offset includes DST in effect at this instant, not at the current time.
        return tz.getOffset(mMillisecondsSinceRef) / 1000;
    }

    /** Get the TimeInstant of the midnight before this TimeInstant (the DST aware version). */
    public TimeInstant getPreviousMidnight() {
        // Midnight in the default time zone.
        final Calendar calendar = asCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return fromCalendar(calendar);
    }

    /**
     * Returns the week in a year given.
     * @param firstDayOfWeek - 0 if week number should start from the beginning of the year. Otherwise, should be 1-7 starting with Sunday,  Monday, or other.
     * @return The week number.
     */
    public int getWeekOfYear(int firstDayOfWeek) {

        // 0 keeps the locale's first day of week. Otherwise the value is a Calendar day constant,
        // SUNDAY (1) through SATURDAY (7).
        if (firstDayOfWeek == 0) {
            Calendar calendar = this.asCalendar();
            return calendar.get(Calendar.WEEK_OF_YEAR);
        } else {
            Calendar calendar = TimeInstant.convertTimeInstantToCalendar(this);
            /* Set the given day as first day of week */
            calendar.setFirstDayOfWeek(firstDayOfWeek);
            return calendar.get(Calendar.WEEK_OF_YEAR);
        }
    }

    /** @return the year represented by this TimeInstant. */
    public int getYear() {
        Calendar calendar = this.asCalendar();
        return calendar.get(Calendar.YEAR);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the two 32-bit halves of the long, which is consistent with equals().
        result = prime * result + (int) (mMillisecondsSinceRef ^ (mMillisecondsSinceRef >>> 32));
        return result;
    }

    /** @return true if this time instant is in the future based on nowMs(). */
    public boolean isInFuture() {
        long now = nowMs();
        return mMillisecondsSinceRef > now;
    }

    public boolean isToday() {
        TimeInstant now = now();
        TimeInstant firstMidnight = now.getPreviousMidnight();
        TimeInstant secondMidnight = now.getNextMidnight();
        // Half-open range: the next midnight itself is not today.
        return firstMidnight.asMs() <= mMillisecondsSinceRef && mMillisecondsSinceRef < secondMidnight.asMs();
    }

    public TimeInstant nearestSecond() {
        double secondSinceRef = asSecondsSinceRef();
        // Rounds half up; 1,499 ms gives 1,000 ms and 1,500 ms gives 2,000 ms. The long argument
        // selects the long overload of fromSecondsSinceRef.
        long lSecondSinceRef = Math.round(secondSinceRef);
        return fromSecondsSinceRef(lSecondSinceRef);
    }

    public TimeInstant subtract(TimePeriod timePeriod) {
        return fromMs(asMs() - timePeriod.asMs());
    }

    public TimeInstant subtractMs(long offsetMillis) {
        return fromMs(asMs() - offsetMillis);
    }

    @Override
    public String toString() {
        // SimpleDateFormat keeps mutable state, so concurrent callers must be serialized.
        synchronized (TO_STRING_FMT) {
            return TO_STRING_FMT.format(asDate()) + " (" + mMillisecondsSinceRef + ")";
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Balances the increment in the constructor.
        sAllocCounter.decrement();
    }

    // STATIC

    public static Calendar convertTimeInstantToCalendar(TimeInstant timeInstant) {
        // Uses the default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInstant.asMs());
        return calendar;
    }

    /**
     * @return a TimeInstant set to the farthest time from now possible.
     * This means anything/everything will appear as if happened before eternity (it's included in the past).
     */
    public static TimeInstant eternity() {
        // Compares after every other instant. Adding any positive period to it overflows to a
        // negative value.
        return new TimeInstant(Long.MAX_VALUE);
    }

    /** Factory method. Returns the corresponding TimeInstant to the specified calendar. */
    public static TimeInstant fromCalendar(Calendar calendar) {
        return fromMs(calendar.getTimeInMillis());
    }

    /** Factory method. Returns the corresponding TimeInstant to the specified Date. */
    public static TimeInstant fromDate(Date date) {
        return fromMs(date.getTime());
    }

    /**
     * Factory method. Returns a TimeInstant that represents the specified amount of days from the "Jan 1, 1970 0:00 am (zulu)".
     * @param daysSinceRef Count of days since "Jan 1, 1970 0:00 am (zulu)".
     */
    public static TimeInstant fromDaysSinceRef(double daysSinceRef) {
        // The cast truncates fractions of a millisecond toward zero.
        return new TimeInstant((long) (daysSinceRef * (double) (1000 * 60 * 60 * 24)));
    }

    /**
     * Factory method. Alternative of the existing fromMs method.
     * @param milliseconds Count of milliseconds since "Jan 1, 1970 0:00 am (zulu)".
     */
    public static TimeInstant fromMillisecondsSinceRef(long milliseconds) {
        return new TimeInstant(milliseconds);
    }

    /**
     * Factory method. Returns a TimeInstant that represents the specified amount of milliseconds from the "Jan 1, 1970 0:00 am (zulu)".
     * @param millisecondsSinceRef Count of milliseconds since "Jan 1, 1970 0:00 am (zulu)".
     */
    public static TimeInstant fromMs(long millisecondsSinceRef) {
        return new TimeInstant(millisecondsSinceRef);
    }

    /**
     * Factory method. Returns a TimeInstant that represents the specified amount of seconds from the "Jan 1, 1970 0:00 am (zulu)".
     * @param seconds Count of seconds since "Jan 1, 1970 0:00 am (zulu)".
     */
    public static TimeInstant fromSec(double seconds) {
        // Truncates: 1.0009 s gives 1,000 ms.
        return new TimeInstant((long) (seconds * 1000D));
    }

    /**
     * Factory method. Returns a TimeInstant that represents the specified amount of seconds from the "Jan 1, 1970 0:00 am (zulu)".
     * @param secondsSinceRef Count of seconds since "Jan 1, 1970 0:00 am (zulu)".
     */
    public static TimeInstant fromSecondsSinceRef(double secondsSinceRef) {
        return new TimeInstant((long) (secondsSinceRef * 1000));
    }

    /**
     * Factory method. Returns a TimeInstant that represents the specified amount of seconds from the "Jan 1, 1970 0:00 am (zulu)".
     * @param secondsSinceRef Count of seconds since "Jan 1, 1970 0:00 am (zulu)".
     */
    public static TimeInstant fromSecondsSinceRef(long secondsSinceRef) {
        // Overflows silently past about 9.2e15 seconds.
        return new TimeInstant(1000 * secondsSinceRef);
    }

    /**
     * Factory method. Returns a TimeInstant that represents the specified string source.
     * @param pattern the simple date format pattern.
     * @param source the string to be parsed.
     * @return null upon parsing failure.
     */
    public static TimeInstant fromString(String pattern, String source) {
        // Locale.US makes month and day names parse the same on every device. The time zone is the
        // default one.
        return TimeInstant.fromString(new SimpleDateFormat(pattern, Locale.US), source);

    }

    /**
     * Factory method. Returns a TimeInstant that represents the specified string source.
     * @param format the SimpleDateFormat
     * @param source the string to be parsed.
     * @return null upon parsing failure.
     */
    public static TimeInstant fromString(SimpleDateFormat format, String source) {
        try {
            return TimeInstant.fromDate(format.parse(source));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Factory method. Returns a TimeInstant that represents the specified string source.
     * @param pattern the simple date format pattern.
     * @param source the string to be parsed.
     * @param timeZone - The TimeZone to be used for parsing the string.
     * @return null upon parsing failure.
     */
    public static TimeInstant fromString(String pattern, String source, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone);
        return TimeInstant.fromString(format, source);
    }

    /**
     * UTC offset in seconds.
     * @return the UTC offset in seconds.
     */
    public static int getUtcOffsetSec() {
        TimeZone tz = TimeZone.getDefault();
        // Offset at nowMs(), so a mocked time picks the DST state of the mocked date.
        return tz.getOffset(TimeInstant.nowMs()) / 1000;
    }

    /**
     * Will increment the mocked time by a given offset.
     * By default the mocked time is disabled, it becomes enabled if a setMockedTestTimeMs() is called with a value >= 0.
     * This can be handy to save a test the trouble of calling now() and then calculating the offset to get the new timestamp.
     * This method will not enable the mocked time if it is not already enabled.
     * @param offsetMillis - Offset from current time in millis.
     */
    public static void incrementMockedTestTimeMs(long offsetMillis) {
        AtomicLong timestamp = sMockedTestTimeMs;
        long current = timestamp.get();
        // Only advances a mock that is already enabled, i.e. a value of 0 or more.
        if (current >= 0) {
            timestamp.set(current + offsetMillis);
        }
    }

    /** @return true if the time is locked into monotonic up time. */
    public static boolean isLocked() {
        return sTimeNowRefTimeMs.get() != 0;
    }

    /**
     * Locks the system time into monotonic time.
     * When locked, nowMs() returns the system time at the moment of locking advanced by the up time elapsed since.
     * When unlocked, the difference between the locked time and the system time is logged.
     * @param lock a boolean specifying the desired lock state.
     */
    public static void lockTimeMs(boolean lock) {
        Log.v(TAG, "lockTimeMs lock=" + lock);
        if (lock) {
            // A second lock keeps the first reference. Example: wall clock 1,000,000 and uptime
            // 400 give a reference of 999,600; 50 ms later nowMs() returns 1,000,050 even if the
            // wall clock was changed.
            if (sTimeNowRefTimeMs.get() == 0) {
                sTimeNowRefTimeMs.set(System.currentTimeMillis() - TimePeriod.upTimeMs());
            }
        } else {
            // Read while still locked, so diff is the locked time minus the system time. It is 0
            // when mocked or when the time wasn't locked.
            long now = nowMs();
            sTimeNowRefTimeMs.set(0L);
            long diff = now - nowMs();
            Log.v(TAG, "lockTimeMs system time change while locked deltaMs=" + diff);
        }
    }

    /**
     * Returns the next midnight as a TimeInstant (the DST aware version).
     * @return the next midnight as a TimeInstant
     */
    public static TimeInstant nextMidnight() {
        // Uses the real clock, not nowMs(). Adding a calendar day lands on local midnight even
        // across DST.
        Calendar calendar = Calendar.getInstance();
        final int nextMidnight = 1;
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, nextMidnight);

        return fromCalendar(calendar);
    }

    /**
     * @return the current time as TimeInstant.
     */
    public static TimeInstant now() {
        return new TimeInstant(nowMs());
    }

    /**
     * Delta minutes from now to the epoch.
     * @return minutes from now to the epoch.
     */
    public static long nowMins() {
        // Integer division truncates toward zero.
        return nowMs() / 60000L;
    }

    /**
     * @return the current System.currentTimeMillis(), unless:
     * <br/>1) the mocked time is enabled in which case the mocked time is return
     * <br/>2) the time is locked into upTime, see lockTimeMs, in which case it will return the sTimeNowRefTimeMs + upTime
     */
    public static long nowMs() {
        long mockedTestTimeMs = sMockedTestTimeMs.get();

        // The mock is checked before the lock, so it wins when both are set.
        if (mockedTestTimeMs != -1L) { // The mocked time took precedence
            return mockedTestTimeMs;
        }

        long nowRefTimeMs = sTimeNowRefTimeMs.get(); // Is locked?
        if (nowRefTimeMs == 0) {
            return System.currentTimeMillis(); // Returns system time
        }

        // Advances only with uptime, so wall-clock adjustments made after locking are ignored.
        return nowRefTimeMs + TimePeriod.upTimeMs(); // Returns monotonic time
    }

    /**
     * Delta seconds from now to the epoch.
     * @return seconds from now to the epoch.
     */
    public static long nowSec() {
        return nowMs() / 1000L;
    }

    /**
     * Finds the midnight that is the given number of days away from the calendar's previous midnight.
     * This method will be correct on daylight savings days such as in the US (DST)
     * @param calendar the calendar to work from.
     * @param offsetDays the number of days to offset
     * Example of calling this method with offsetDays=3
     * will produce: 3 days after the calendar's previous midnight.<br/>
     * Example of calling this method with offsetDays=0
     * will produce: the calendar's previous midnight.<br/>
     * Example of calling this method with offsetDays=-3
     * will produce: 3 days before the calendar's previous midnight.<br/>
     * @return the offset midnight as a TimeInstant
     */
    public static TimeInstant offsetMidnight(Calendar calendar, int offsetDays) {
        // Mutates the caller's calendar. Zeroing the time fields before adding days keeps the
        // result on local midnight across DST.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, offsetDays);

        return fromCalendar(calendar);
    }

    /**
     * Finds the previous midnight relative to now.
     * @return the previous midnight as a TimeInstant
     */
    public static TimeInstant prevMidnight() {
        // Uses the real clock, not nowMs().
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return fromCalendar(calendar);
    }

    /**
     * Finds the previous midnight from a calendar instance.
     * Method will be correct on daylight savings days such as in the US (DST)
     * @param calendar the calendar to work from.
     * @return the previous midnight as a TimeInstant
     */
    public static TimeInstant prevMidnight(Calendar calendar) {
        // Mutates the caller's calendar.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return fromCalendar(calendar);
    }

    /**
     * Mocks the system time to a given EXACT reference of time.
     * After enabling this, all subsequent calls to now() and nowMs() will return this value;
     * To disable, set this value to -1.
     * @param mockedTestTimeMs - Millis from the epoch.
     */
    public static void setMockedTestTimeMs(long mockedTestTimeMs) {
        // Any value other than -1 enables the mock, but incrementMockedTestTimeMs only advances
        // values of 0 or more.
        sMockedTestTimeMs.set(mockedTestTimeMs);
    }

    /**
     * Converts milliseconds since "Jan 1, 1970 0:00 am (zulu)" into seconds since "Jan 1, 2001 0:00 am (zulu)".
     * @param milliseconds Count of milliseconds since "Jan 1, 1970 0:00 am (zulu)".
     * @return Count of seconds since "Jan 1, 2001 0:00 am (zulu)".
     */
    public static double ms1970_to_sec2001(long milliseconds) {
        // Example: 978,307,201,500 ms gives 1.5.
        return milliseconds / 1000D - UNIX_SEC_2001;
    }

    /**
     * Converts seconds since "Jan 1, 1989 0:00 am (zulu)" to milliseconds since "Jan 1, 1970 0:00 am (zulu)".
     * @param sec Count of seconds since "Jan 1, 1989 0:00 am (zulu)".
     * @return Count of milliseconds since "Jan 1, 1970 0:00 am (zulu)".
     */
    public static long sec1989_to_ms1970(long sec) {
        // Example: sec 0 gives 631,065,600,000 ms.
        return (sec + UNIX_SEC_1989) * 1000;
    }

    /**
     * Converts seconds since "Jan 1, 2001 0:00 am (zulu)" to milliseconds since "Jan 1, 1970 0:00 am (zulu)".
     * @param sec2001 Count of seconds since "Jan 1, 2001 0:00 am (zulu)".
     * @return Count of milliseconds since "Jan 1, 1970 0:00 am (zulu)".
     */
    public static long sec2001_to_ms1970(long sec2001) {
        // Example: sec2001 0 gives 978,307,200,000 ms.
        return (sec2001 + UNIX_SEC_2001) * 1000;
    }

    /**
     * Date time style constants, matching the <i>int</i> values of the DateFormat styles:
     * <blockquote> <table border=0 cellspacing=0 cellpadding=0 summary="Time formats and Examples">
     *     <tr bgcolor="#ccccff"> <th align="left">DateFormat</th> <th align="left">int</th> <th align="left">DateTimeStyle Value</th></tr>
     *     <tr> <td>FULL</td>   <td> 0</td> <td>DateTimeStyle.FULL</td> </tr>
     *     <tr> <td>LONG</td>   <td> 1</td> <td>DateTimeStyle.LONG</td> </tr>
     *     <tr> <td>MEDIUM</td> <td> 2</td> <td>DateTimeStyle.MEDIUM</td> </tr>
     *     <tr> <td>SHORT</td>  <td> 3</td> <td>DateTimeStyle.SHORT</td> </tr>
     * </table> </blockquote>
     */
    @SuppressWarnings({ "WeakerAccess", "unused" })
    public static class DateTimeStyle {
        // These must stay equal to DateFormat.FULL, LONG, MEDIUM and SHORT, because format()
        // passes them through unchanged.
        public static final int FULL = 0;
        public static final int LONG = 1;
        public static final int MEDIUM = 2;
        public static final int SHORT = 3;

        // Source retention only, so it has no effect at runtime.
        @Retention(RetentionPolicy.SOURCE)
        public @interface DateTimeStyleEnum {}
    }
}
