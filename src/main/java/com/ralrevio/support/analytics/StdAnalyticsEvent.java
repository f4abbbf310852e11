package com.ralrevio.support.analytics;

import android.os.Build;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.kotlin_common.adapter.KAnalyticsAdapter;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Base class for all Analytics event implementations.
 * <p>
 * Each event has a name and a set of properties, and can be written out as JSON.
 */
public class StdAnalyticsEvent extends KAnalyticsAdapter.KAnalyticsEvent implements JsonWriter.IJsonWriter {

    private static final String TAG = StdAnalyticsEvent.class.getSimpleName();

    protected StdAnalyticsEvent(String name) {
        super(name);
    }

    public boolean includeInWorkoutEvents() {
        return false;
    }

    //
    // JsonWriter.IJsonWriter
    //

    @Override
    public void toJson(JsonWriter wtr, boolean showHidden) throws IOException {
        // Property keys pass through fixJsonKey before writing; values are written as stored.
        wtr.put("name", getName());
        Map<String, String> properties = getProperties();
        wtr.beginObject("props");
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            wtr.put(JsonHelper.fixJsonKey(entry.getKey()), entry.getValue());
        }
        wtr.endObject();
    }

    @Override
    public String toString() {
        return "StdAnalyticsEvent [" + getName() + "]";
    }

    //
    // CONSTRUCTION METHODS
    //

    public static StdAnalyticsEvent create(String eventName) {
        return new StdAnalyticsEvent(eventName);
    }

    public static StdAnalyticsEvent create(String eventName, String propKey, Object propValue) {
        StdAnalyticsEvent out = create(eventName);
        out.putProperty(propKey, propValue);
        return out;
    }

    //
    // HELPER METHODS
    //

    /**
     * Convert a number to a string of a range of numbers for analytics.
     * <p>
     * Bucketing keeps the number of distinct values per property small. Returns "Error" if the
     * boundaries are empty or the number is below the first boundary.
     */
    public static String getBucketedNum(double num, long[] boundaries) {
        // Checked first because boundaries[0] is read next.
        if (boundaries.length == 0) {
            Log.assert_("empty boundaries");
            return "Error";
        }

        // Values below the first boundary fall into no bucket, so they are reported as "Error".
        if (num < boundaries[0]) {
            Log.assert_("invalid boundaries[0]");
            return "Error";
        }

        // After the loop, end holds the last boundary, which labels the open-ended top bucket.
        // With boundaries {0, 1, 2, 5}: 1.5 gives "1", 3 gives "2-5" and 7 gives "5+".
        long end = 0;
        for (int i = 1; i < boundaries.length; i++) {
            long start = boundaries[i - 1];
            end = boundaries[i];
            if ((start <= num) && (num < end)) {
                // A bucket one unit wide prints only its start. For example, [1, 2) prints "1"
                // rather than "1-2".
                if (start == end - 1) {
                    return "" + start;
                } else {
                    return start + "-" + end;
                }
            }
        }

        return end + "+";
    }

    /**
     * Convert a duration in minutes to one a range (for analytics).
     */
    public static String getDurationMinsStr(long minutes) {
        // Up to 5 minutes the exact value is reported, so 3 gives "3 mins". Negative values also
        // land here. Each later bound is inclusive.
        if (minutes <= 5) return minutes + " mins";
        if (minutes <= 10) return "6-10 mins";
        if (minutes <= 15) return "11-15 mins";
        if (minutes <= 20) return "16-20 mins";
        if (minutes <= 25) return "21-25 mins";
        if (minutes <= 30) return "26-30 mins";
        // 60 gives "31-60 mins" and 61 gives "1-3 hours". Anything above 180 falls through to "> 3
        // hours".
        if (minutes <= TimeUnit.HOURS.toMinutes(1)) return "31-60 mins";
        if (minutes <= TimeUnit.HOURS.toMinutes(3)) return "1-3 hours";
        return "> 3 hours";
    }

    /**
     * Convert a duration to one a range (for analytics).
     */
    public static String getDurationStr(long durationMs, long[] boundaries) {
        if (boundaries.length == 0) {
            Log.assert_("empty boundaries");
            return "Error";
        }

        // Buckets are lower-inclusive, as in getBucketedNum, but the endpoints are formatted with
        // TimePeriod.formatMs.
        if (durationMs < boundaries[0]) {
            Log.assert_("invalid boundaries[0]");
            return "Error";
        }

        // to ends up as the last boundary and labels the open-ended "+" bucket.
        long to = 0;
        for (int i = 1; i < boundaries.length; i++) {
            long start = boundaries[i - 1];
            long end = boundaries[i];
            if ((start <= durationMs) && (durationMs < end)) {
                return TimePeriod.formatMs(start) + "-" + TimePeriod.formatMs(end);
            }
            to = end;
        }

        return TimePeriod.formatMs(to) + "+";
    }

    /**
     * Returns the string representation of the manufacturer if it is one of the predefined list
     * otherwise returns "other"
     */
    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null) return "other";
        // A fixed US locale keeps lower-casing independent of the device locale. Checks run in
        // order, and the first substring match wins.
        manufacturer = manufacturer.toLowerCase(LocaleUtils.US);
        if (manufacturer.contains("samsung")) return "samsung";
        if (manufacturer.contains("huawei")) return "huawei";
        if (manufacturer.contains("google")) return "google";
        if (manufacturer.contains("xiaomi")) return "xiaomi";
        if (manufacturer.contains("motorola")) return "motorola";
        if (manufacturer.contains("oneplus")) return "oneplus";
        if (manufacturer.contains("lge")) return "lge";
        if (manufacturer.contains("sony")) return "sony";
        if (manufacturer.contains("hmd global")) return "hmd_global";
        if (manufacturer.contains("oppo")) return "oppo";
        if (manufacturer.contains("asus")) return "asus";
        if (manufacturer.contains("htc")) return "htc";
        if (manufacturer.contains("lenovo")) return "lenovo";
        return "other";
    }

    /**
     * Return a String representation of the percentage...
     * <li>0 => "0-10%"
     * <li>10 => "10-20%"
     * <li>20 => "20-30%"
     * <li>...
     * <li>90 => "90-100%"
     * <li>100 => "100%"
     * <li>>100 => "100%"
     */
    public static String getPercentStr(int percent) {
        // Buckets are lower-inclusive. For example, 45 gives "40-50%". 100 and above all become
        // "100%", and anything below 10, negatives included, gives "0-10%".
        if (percent >= 100) return "100%";
        if (percent >= 90) return "90-100%";
        if (percent >= 80) return "80-90%";
        if (percent >= 70) return "70-80%";
        if (percent >= 60) return "60-70%";
        if (percent >= 50) return "50-60%";
        if (percent >= 40) return "40-50%";
        if (percent >= 30) return "30-40%";
        if (percent >= 20) return "20-30%";
        if (percent >= 10) return "10-20%";
        return "0-10%";
    }

}
