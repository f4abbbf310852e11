package com.ralrevio.crux._247;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.crux.CruxObject;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Crux247Utils {

    static {
        CruxObject.checkLoadCrux();
    }

    public static Calendar getCalendarFromDayCode(int dayCode) {
        long timeMs = getTimeMsFromDayCode(dayCode);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMs);
        return cal;
    }

    /**
     * Gets the day code for the given time, adjusted to the utc offset.
     * 
     * @param utcOffsetSec
     *            a number between -86400 and 86400
     */
    public static int getDayCode(long absTimeMs, int utcOffsetSec) {
        return get_day_code_from_abs_time_ms(absTimeMs, utcOffsetSec);
    }

    public static int getDayCodeNow() {
        return getDayCode(TimeInstant.nowMs(), TimeInstant.getUtcOffsetSec());
    }

    public static int getDaysSinceStartOfWeek(int dayCode, int firstDayOfWeek) {
        return get_days_since_start_of_week(dayCode, firstDayOfWeek);
    }

    /** Gets the time at the start of the day. */
    public static long getTimeMsFromDayCode(int dayCode) {
        TimeZone timeZone = TimeZone.getDefault();

        // The raw offset leaves out daylight saving; for example, 3600000 ms gives 3600 s.
        int utcOffsetSec = timeZone.getRawOffset() / 1000;
        long timeMs = getTimeMsFromDayCode(dayCode, utcOffsetSec);

        // When the computed start of day falls in daylight time, the extra DST offset moves it
        // earlier. With raw +1 h and 1 h savings, local midnight is 22:00 UTC instead of 23:00.
        if (timeZone.inDaylightTime(new Date(timeMs))) {
            return timeMs - timeZone.getDSTSavings();
        }

        return timeMs;
    }

    /**
     * Gets the time for the date represented by the given day code, and subtract the given utc
     * offset to convert to epoch time - i.e. the time at the start of the day (bloc timestamp).
     * 
     * @param utcOffsetSec
     *            a number between -86400 and 86400
     */
    public static long getTimeMsFromDayCode(int dayCode, int utcOffsetSec) {
        return get_abs_time_ms_from_day_code(dayCode, utcOffsetSec);
    }

    //
    // NATIVE
    //

    private static native int get_day_code_from_abs_time_ms(long absTimeMs, int utcOffsetSec);

    private static native long get_abs_time_ms_from_day_code(int dayCode, int utcOffsetSec);

    private static native int get_days_since_start_of_week(int dayCode, int firstDayOfWeek);
}
