/*
 * Converts configuration values between Java types and the string or numeric forms the device
 * uses: dates and times go through two shared fixed-pattern formatters, locales through a
 * language_country string, and time zones through an index into a native zone table.
 * encodeBBoltTimeInfo and decodeBBoltTimeInfo share one field order. Failed lookups or parses are
 * logged and return null. The exception is getTimeZoneIndex, which always returns an index by
 * falling back first to a zone with the same rules and then to the nearest raw offset.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltTimezone;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class BCfgPacketUtils {
    private static final String TAG = "BCfgPacketUtils";

    /**
     * SimpleDateFormat keeps mutable parse and format state, so every use below locks the
     * formatter object itself. Both formatters parse and format in the JVM default time zone that
     * was in effect when this class was initialized.
     */
    public static final SimpleDateFormat DOB_FMT_1 = new SimpleDateFormat("yyyyMMdd", Locale.US);
    public static final SimpleDateFormat TIME_FMT_1 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

    /**
     * Callers must hold fmt's lock when fmt is shared. Any parse failure or other exception is
     * logged and turns into null, so every caller has to handle a null result.
     */
    public static TimeInstant decodeTimeInstant(String s, SimpleDateFormat fmt) {
        try {
            return TimeInstant.fromMs(fmt.parse(s).getTime());
        } catch (Exception e) {
            Log.e(TAG, "decodeTimeInstant Exception", e);
            e.printStackTrace();
        }
        return null;
    }

    public static TimeInstant decodeTime_yyyyMMdd(String s) {
        synchronized (DOB_FMT_1) {
            return decodeTimeInstant(s, DOB_FMT_1);
        }
    }

    public static TimeInstant decodeTime_yyyyMMddHHmmss(String s) {
        synchronized (TIME_FMT_1) {
            return decodeTimeInstant(s, TIME_FMT_1);
        }
    }

    /**
     * The zone index is resolved before anything is written. Fields go out as the offset (signed
     * 32-bit seconds), then the time, then the 16-bit zone index, and decodeBBoltTimeInfo must
     * read them in that order.
     */
    public static void encodeBBoltTimeInfo(Encoder encoder, BoltCfg.BBoltTimeInfo value) {
        final int timeZoneIndex = getTimeZoneIndex(value.getTimeZone());
        final int timeZoneOffsetSec = value.getTimeZoneOffsetSec();
        final TimeInstant boltTime = value.getTime();

        encoder.sint32(timeZoneOffsetSec);
        encoder.timeInstantSec32(boltTime);
        encoder.uint16(timeZoneIndex);
    }

    /**
     * Locale("en", "US") becomes "en_US" and Locale("fr") becomes "fr". Any variant is dropped, so
     * decodeLocale can rebuild only the language and country.
     */
    public static String encodeLocale(Locale locale) {
        StringBuilder sb = new StringBuilder();

        final String language = locale.getLanguage();
        final String country = locale.getCountry();

        sb.append(language);
        if (country.length() > 0) {
            sb.append("_").append(country);
        }

        return sb.toString();
    }

    public static void encodeTime_yyyyMMdd(Encoder encoder, TimeInstant value) {
        encoder.stringWithLen(encodeTime_yyyyMMdd(value));
    }

    public static String encodeTime_yyyyMMdd(TimeInstant value) {
        synchronized (DOB_FMT_1) {
            return value.format(DOB_FMT_1);
        }
    }

    public static void encodeTime_yyyyMMddHHmmss(Encoder encoder, TimeInstant value) {
        encoder.stringWithLen(encodeTime_yyyyMMddHHmmss(value));
    }

    public static String encodeTime_yyyyMMddHHmmss(TimeInstant value) {
        synchronized (TIME_FMT_1) {
            return value.format(TIME_FMT_1);
        }
    }

    /**
     * An index with no ID in the native table is reported through Log.trackEvent and gives null,
     * which decodeBBoltTimeInfo passes on as a null result.
     */
    public static TimeZone getTimeZone(int timeZoneIndex) {
        String id = getTimeZoneId(timeZoneIndex);
        if (id != null) {
            return TimeZone.getTimeZone(id);
        } else {
            Log.trackEvent(TAG + "-TimeZoneErrors", "invalidZoneIndex", timeZoneIndex + "");
            return null;
        }
    }

    public static String getTimeZoneId(int timeZoneIndex) {
        return CruxBoltTimezone.get_id(timeZoneIndex);
    }

    /**
     * In the offset stage, ties keep the lowest index because the comparison is a strict
     * less-than. For example, a zone at +1h checked against entries at 0h and +2h gets whichever
     * of those comes first. With an empty table both loops are skipped and 0 is returned.
     */
    public static int getTimeZoneIndex(TimeZone timeZone) {
        String timeZoneId = timeZone.getID();

        // Try to look up by ID
        int index = CruxBoltTimezone.get_index(timeZoneId);

        // 65535 means the ID is unknown
        if (index != 65535) {
            return index;
        }

        // Unexpected time zone id?
        // Try find a time zone that shares the same rules
        int count = CruxBoltTimezone.get_count();
        for (int i = 0; i < count; i++) {
            TimeZone tz = TimeZone.getTimeZone(CruxBoltTimezone.get_id(i));
            if (timeZone.hasSameRules(tz)) {
                Log.trackEvent(TAG + "-TimeZoneErrors", "sameRulesFallback", timeZoneId);
                return i;
            }
        }

        // Still no joy?
        // Find the time zone with the closest raw offset
        int bestDiff = Integer.MAX_VALUE;
        int bestIndex = 0;
        for (int i = 0; i < count; i++) {
            TimeZone tz = TimeZone.getTimeZone(CruxBoltTimezone.get_id(i));
            // Raw offsets leave out daylight saving, so zones are matched on their standard offset
            // only.
            int diff = Math.abs(timeZone.getRawOffset() - tz.getRawOffset());
            if (diff < bestDiff) {
                bestDiff = diff;
                bestIndex = i;
            }
        }
        Log.trackEvent(TAG + "-TimeZoneErrors", "utcOffsetFallback", timeZoneId);
        return bestIndex;
    }

    /**
     * An unknown zone index makes the whole result null, even though the offset and time were
     * already consumed from the decoder.
     */
    static BoltCfg.BBoltTimeInfo decodeBBoltTimeInfo(Decoder decoder) {
        final int timeZoneOffSetSec = decoder.sint32();
        final TimeInstant boltTime = decoder.timeInstantSec32();
        final int timeZoneIndex = decoder.uint16();

        TimeZone tz = getTimeZone(timeZoneIndex);

        if (tz == null) {
            return null;
        }

        return new BBoltTimeInfoImplem(boltTime, tz, timeZoneOffSetSec);
    }

    /**
     * "en_US" gives Locale("en", "US") and "en" gives Locale("en"). Parts after the second, as in
     * "en_US_POSIX", are ignored. Only a string that splits into nothing, such as "_", reaches the
     * final fallback.
     */
    static Locale decodeLocale(String str) {
        String[] sp = str.split("_");

        if (sp.length  == 1) {
            return new Locale(sp[0]);
        }
        else if (sp.length >= 2) {
            return new Locale(sp[0], sp[1]);
        }

        return new Locale(str);
    }
    
    static void encodeLocale(Encoder encoder, Locale locale) {
        encoder.stringWithLen(encodeLocale(locale));
    }
}
