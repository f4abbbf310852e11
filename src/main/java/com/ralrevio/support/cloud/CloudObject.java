/*
 * Base for objects backed by JSON exchanged with the cloud service, pairing the JSON held by
 * JsonObject with the CloudId that supplies the access token, server type and user id. Timestamps
 * in the JSON are read and written as UTC strings through one shared SimpleDateFormat, locked for
 * each use. Static helpers patch missing numbers, drop non-numeric values, clamp long values and
 * truncate strings before sending, reporting problems to the log and, for clamping and truncation,
 * to analytics. Two callback classes with empty default methods let callers override only the
 * stages they need.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.util.Array;
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType;
import com.ralrevio.support.analytics.StdAnalyticsManager;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public abstract class CloudObject extends JsonObject {
    @SuppressWarnings("unused")
    @NonNull
    private static final String TAG = "CloudObject";

    @NonNull
    private final CloudId mCloudId;

    /**
     * 'Z' is a literal character here, so the GMT zone set below is what makes the parsed and
     * written times UTC.
     */
    @NonNull
    private static final SimpleDateFormat DATE_FMT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            Locale.US);

    static {
        DATE_FMT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Wraps JSON received from the cloud; the other constructor starts from an empty object for
     * data to be sent.
     */
    protected CloudObject(@NonNull CloudId cloudId, @NonNull JSONObject json) {
        super(json);
        mCloudId = cloudId;
    }

    protected CloudObject(@NonNull CloudId cloudId) {
        super(new JSONObject());
        mCloudId = cloudId;
    }

    // CloudId

    @NonNull
    public final String getAccessToken() {
        return mCloudId.getAccessToken();
    }

    @NonNull
    public final CloudId getCloudId() {
        return mCloudId;
    }

    @NonNull
    public KCloudServerType getCloudServerType() {
        return mCloudId.getCloudServerType();
    }

    @NonNull
    public JSONObject getJson() {
        return getRaw();
    }

    /**
     * Both id readers return 0 when the JSON has no "id".
     */
    public int getClIdInt() {
        return getInteger("id", 0);
    }

    public long getClId() {
        return getLong("id", 0L);
    }

    @Nullable
    public TimeInstant getUpdateTime() {
        return getTimeInstant("updated_at");
    }

    /**
     * Gives -1 when "updated_at" is missing or does not parse.
     */
    public final long getUpdateTimeMs() {
        TimeInstant t = getUpdateTime();
        return t != null ? t.asMs() : -1;
    }

    public int getUserClIdInt() {
        return mCloudId.getUserClIdInt();
    }

    /**
     * Returns the int user id widened to long.
     */
    public long getUserClId() {
        return mCloudId.getUserClIdInt();
    }

    public boolean isDeleted() {
        return false;
    }

    public boolean setClId(int value) {
        return put("id", value);
    }

    /**
     * Null both when the tag is absent and when its string does not match DATE_FMT.
     */
    protected TimeInstant getTimeInstant(@NonNull String tag) {
        String timeStr = queryString(tag);
        if (timeStr == null) {
            return null;
        }
        return getTimeInstantFromTimeStr(timeStr);
    }

    /**
     * Unlike getUpdateTimeMs, a missing or bad time gives 0 here.
     */
    protected long getTimeInstantMs(@NonNull String tag) {
        final TimeInstant t = getTimeInstant(tag);
        return t != null ? t.asMs() : 0L;
    }

    protected boolean putTimeInstant(@NonNull String tag, @NonNull TimeInstant timeInstant) {
        return put(tag, getTimeStrFromTimeInstant(timeInstant));
    }

    protected boolean putTimeMs(@NonNull String tag, long timeMs) {
        return put(tag, getTimeStrFromTimeMs(timeMs));
    }

    @Nullable
    public static TimeInstant getTimeInstantFromTimeStr(@NonNull String timeStr) {
        synchronized (DATE_FMT) {
            return TimeInstant.fromString(DATE_FMT, timeStr);
        }
    }

    /**
     * Gives 0 for a string that does not parse.
     */
    public static long getTimeMsFromTimeStr(@NonNull String timeStr) {
        synchronized (DATE_FMT) {
            TimeInstant timeInstant = TimeInstant.fromString(DATE_FMT, timeStr);
            return timeInstant != null ? timeInstant.asMs() : 0L;
        }
    }

    @NonNull
    public static String getTimeStrFromTimeInstant(@NonNull TimeInstant timeInstant) {
        synchronized (DATE_FMT) {
            return timeInstant.format(DATE_FMT);
        }
    }

    @NonNull
    public static String getTimeStrFromTimeMs(long ms) {
        return getTimeStrFromTimeInstant(TimeInstant.fromMs(ms));
    }

    // HELPERS

    protected static void fixNumber(@NonNull JSONObject json, @NonNull String tag,
                                    @NonNull Number defaultValue, @NonNull String errMsg) {
        // Writes the default both when the tag is missing and when its value is not a number, so
        // the tag always holds a number afterwards.
        if (JsonHelper.optNumber(json, tag) == null) {
            // This wasn't returned by the cloud, we'll have to fake it
            Log.w(TAG, "fixNumber fixing missing", tag, "[" + errMsg + "]");
            JsonHelper.put(json, tag, defaultValue);
        }
    }

    protected static void removeIfNotNumber(@NonNull JSONObject json, @NonNull String tag,
                                          @NonNull String errMsg) {
        // An absent tag is left alone; only a present non-numeric value is removed.
        if (!json.has(tag)) {
            return;
        }
        if (JsonHelper.optNumber(json, tag) == null) {
            // The cloud returned something that isn't a number
            Log.v(TAG, "removeIfNotNumber removing", tag, "[" + errMsg + "]");
            json.remove(tag);
        }
    }

    /**
     * Both methods do nothing by default, so a subclass overrides only the stages it needs; the
     * list variant below is the same for Array results.
     */
    public static class CloudObjectCallback<T extends CloudObject> {

        public void onPreComplete(@NonNull NetResult result, @Nullable T t) {
        }

        public void onComplete(@NonNull NetResult result, @Nullable T t) {
        }
    }

    public static class CloudObjectsCallback<T extends CloudObject> {

        public void onPreComplete(@NonNull NetResult result, @Nullable Array<T> arr) {
        }

        public void onComplete(@NonNull NetResult result, @Nullable Array<T> arr) {
        }
    }

    /**
     * Sends out-of-range values as 0 and reports them. Example: -5 gives 0.0, 3000000000 gives
     * 0.0, and 42 gives 42.0.
     */
    public static double cloudNumberFromLong(long number, @NonNull String tag) {
        long out;
        String msg = null;

        if (number < 0) {
            Log.e(TAG, "cloudNumberFromLong negative, sending 0", tag);
            msg = tag + " cloudNumberFromLong negative";
            out = 0;
        } else {
            out = number;
        }

        // After the negative check the value is at least 0, so at most one of the two error
        // messages is ever set and tracked.
        if (out > Integer.MAX_VALUE) {
            Log.e(TAG, "cloudNumberFromLong too big, sending 0", tag);
            msg = tag + " cloudNumberFromLong too big";
            out = 0;
        }

        if (msg != null) {
            StdAnalyticsManager.trackError(msg, null);
        }

        return out;
    }

    /**
     * Upper bound on the length of strings passed through cloudString.
     */
    protected static final int MAX_STRING_LENGTH = 191;

    @NonNull
    public static String cloudString(@NonNull String str, @NonNull String tag) {
        if (str.length() <= MAX_STRING_LENGTH) {
            return str;
        }
        Log.e(TAG, "cloudString number too long, truncating", tag);
        StdAnalyticsManager.trackError(tag + " too long, truncating", null);
        // Example: a 200-character string is sent as its first 191 characters, after logging and
        // tracking an error.
        return str.substring(0, MAX_STRING_LENGTH);
    }
}
