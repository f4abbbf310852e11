package com.ralrevio.common.log;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.view.View;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.TimeZone;

/**
 * Readable logging of various types.
 * <P>
 * Use to avoid values that are too small, too big, or sensitive being logged
 * incorrectly.
 */
public class ToString {

    /**
     * Default string for unknown values.
     */
    public static final String UNKNOWN = "UNKNOWN";

    /**
     * Convert a value into a CharSequence.
     * <p>
     * If value is an integer, the string resource with that id is returned ("" for 0).
     * <p>
     * If value is a String or CharSequence, the value is returned.
     * <p>
     * Differs from fromStrOrId() in that it returns a String or CharSequence.
     */
    public static CharSequence fromCharSeqOrId(Context ctx, Object value) {
        // String is tested before CharSequence because a String is also a CharSequence. Both
        // branches return the value unchanged.
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof CharSequence) {
            return (CharSequence) value;
        }
        // An Integer is treated as a string resource id. Id 0 yields "" without touching ctx.
        if (value instanceof Integer) {
            int id = (Integer) value;
            if (id == 0) {
                return "";
            } else {
                return ctx.getString(id);
            }
        }

        // Any other type is reported through Log.assert_ and yields the marker "er" instead of a
        // value.
        Log.assert_("invalid type " + value + " " + (value == null ? "null" : value.getClass().getSimpleName()));
        return "er";
    }

    /**
     * Convert a value into a String.
     * <p>
     * If value is an integer, the string resource with that id is returned ("" for 0).
     * <p>
     * If value is a String, the value is returned.
     * <p>
     * If value is a CharSequence, assert_(), "wrong function, use fromCharSeqOrId()"
     * <p>
     */
    public static String fromStrOrId(Context ctx, Object value) {
        if (value instanceof String) {
            return (String) value;
        }
        // A CharSequence that is not a String is reported as misuse and yields "er".
        // fromCharSeqOrId() accepts it.
        if (value instanceof CharSequence) {
            Log.assert_("wrong function, use fromCharSeqOrId()");
            return "er";
        }
        if (value instanceof Integer) {
            int id = (Integer) value;
            if (id == 0) {
                return "";
            } else {
                return ctx.getString(id);
            }
        }

        Log.assert_("invalid type " + value + " " + (value == null ? "null" : value.getClass().getSimpleName()));
        return "er";
    }

    /**
     * Returns a String representing the values for testing.
     * <p>
     * Nulls are converted to "".
     * <p>
     * If a value is an integer, the string resource with that id is used for that item.
     * <p>
     * The text items are separated by a pipe.
     */
    public static String getAutomationTag(Context ctx, Object... items) {
        String s = "";
        for (int i = 0; i < items.length; i++) {
            Object item = items[i];

            // Nulls become "" before conversion, so fromStrOrId never sees null. For example,
            // (ctx, "a", null, 0) gives "a||".
            item = (item == null) ? "" : item;

            // The first item gets no separator, so n items give n-1 pipes, and no items give "".
            if (i == 0) {
                s = fromStrOrId(ctx, item);
            } else {
                s += "|" + fromStrOrId(ctx, item);
            }
        }

        return s;
    }

    /**
     * Returns a String representing the values for testing.
     * <p>
     * Nulls are converted to "".
     * <p>
     * The text items are separated by a pipe.
     */
    public static String getAutomationTag(String... items) {
        String s = "";
        for (int i = 0; i < items.length; i++) {
            String item = items[i];

            // Nulls become "", so ("a", null, "b") gives "a||b".
            item = (item == null) ? "" : item;

            if (i == 0) {
                s = item;
            } else {
                s += "|" + item;
            }
        }

        return s;
    }

    /**
     * Format as readable bytes, without spaces.
     */
    public static String bytes(long bytes) {
        // Spaces are removed so the size reads as a single token in a log line.
        return FileHelper.getReadableSize(bytes).replaceAll(" ", "");
    }

    /**
     * Format boolean as a check mark or a cross mark.
     */
    public static String checkMark(boolean checked) {
        if (checked) {
            return "\u2705";
        }
        return "\u274c";
    }

    /**
     * Format activity result code.
     */
    public static String activityResultCode(int resultCode) {
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                return "RESULT_CANCELED";
            case Activity.RESULT_OK:
                return "RESULT_OK";
            default:
                return "RESULT_" + resultCode;
        }
    }

    /**
     * Format a config value; config code 70 is treated as sensitive.
     */
    public static String compCfg(int cfgCode, Object value) {
        // Code 70 is routed to ssid() so its value never reaches the log. Every other code is
        // formatted by obj().
        switch (cfgCode) {
            case 70:
                return ssid(value);
            default:
                return obj(value);
        }
    }

    /**
     * Format a config value, using the code of the given config.
     */
    public static String compCfg(BoltCfg.BCompCfg cfg, Object value) {
        return compCfg(cfg.getCode(), value);
    }

    /**
     * Return file relative to the app root dir.
     */
    public static String path(File file) {
        if (file == null) {
            return "null";
        } else {
            return path(file.getPath());
        }
    }

    /**
     * Return path relative to the app root dir.
     */
    public static String path(String path) {
        if (path == null) {
            return "null";
        } else {
            // Strips the app data prefix of either package so logged paths are short. Paths
            // without either prefix pass through unchanged.
            return path
                    .replaceAll("/data/user/0/com.ralrevio.boltcompanion/", "")
                    .replaceAll("/data/user/0/com.ralrevio.bolt/", "");
        }
    }

    /**
     * Format as sensitive field.
     * <BR>
     * For now, always return <hidden> <BR>
     */
    public static String sensitive(Object value) {
        // The value is ignored, so nothing of it is ever logged.
        return "<hidden>";
    }

    /**
     * Format a SSID as sensitive info hidden by default.
     * 
     * @return "<hidden>"
     */
    public static String ssid(Object ssid) {
        return sensitive(ssid);
    }

    /**
     * Format as hex.
     */
    public static String hex(byte[] values) {
        StringBuilder sb = new StringBuilder(2 * values.length);
        for (byte value : values) {
            // & 0xFF maps the signed byte to 0..255, so -1 prints as 0xFF. Each entry is followed
            // by a comma.
            sb.append(String.format("0x%02X", value & 0xFF)).append(",");
        }
        return sb.toString().trim();
    }

    /**
     * Format as hex.
     */
    public static String hex(byte[] values, int bytes) {
        StringBuilder sb = new StringBuilder(2 * bytes);
        // Only the first `bytes` entries are formatted, so bytes must not exceed values.length.
        for (int k = 0; k < bytes; k++) {
            sb.append(String.format("0x%02X", values[k] & 0xFF)).append(",");
        }

        return sb.toString().trim();
    }

    /**
     * Format log level.
     */
    public static String logLevel(int level) {
        switch (level) {
            case android.util.Log.VERBOSE:
                return "VERBOSE";
            case android.util.Log.DEBUG:
                return "DEBUG";
            case android.util.Log.INFO:
                return "INFO";
            case android.util.Log.WARN:
                return "WARN";
            case android.util.Log.ERROR:
                return "ERROR";
            default:
                return "UNKNOWN_" + level;
        }
    }

    /**
     * Returns the value as a String.
     * <p>
     * if value is a byte[], use Arrays.toString();
     * <s>
     * if value is a double[], use Arrays.toString();
     * <s>
     * if value is a float[], use Arrays.toString();
     * <s>
     * if value is an Object[], use Arrays.toString();
     * <s>
     * else use toString();
     */
    public static String obj(Object value) {
        // Primitive arrays are not Object[], so each kind needs its own branch. Other primitive
        // arrays such as int[] fall through to toString().
        if (value instanceof byte[]) {
            return Arrays.toString((byte[]) value);
        } else if (value instanceof double[]) {
            return Arrays.toString((double[]) value);
        } else if (value instanceof float[]) {
            return Arrays.toString((float[]) value);
        } else if (value instanceof Object[]) {
            return Arrays.toString((Object[]) value);
        } else if (value != null) {
            return value.toString();
        } else {
            return "null";
        }
    }

    /**
     * Returns the items of the collection in brackets, each followed by a space.
     */
    public static String collection(Collection<?> values) {

        if (values == null) {
            return "null";
        } else {
            StringBuilder sb = new StringBuilder("[");
            for (Object value : values) {
                // Every item, the last included, is followed by a space, so [a, b] prints as "[a b
                // ]". A null element prints as "null".
                sb.append(value).append(" ");
            }
            sb.append(']');
            return sb.toString();
        }

    }

    /**
     * Format boolean to an OK string.
     */
    public static String ok(boolean ok) {
        return (ok ? "OK" : "FAILED");
    }

    private static final String[] SIZE_UNITS = {"B", "kB", "MB", "GB", "TB"};

    /**
     * DecimalFormat is not thread-safe, so this shared instance is only used inside synchronized
     * (DF2). The pattern rounds to whole units with grouping.
     */
    private static final DecimalFormat DF2 = new DecimalFormat("#,##0");

    private static final double LOG_10_1024 = Math.log10(1024.0);

    /**
     * Returns a human readable String of the given size in bytes.
     *
     * @param bytes       the number of bytes
     * @param defaultSize returned if bytes is zero or less
     */
    public static String getSizeString(long bytes, String defaultSize) {
        // Zero and negative sizes return early because their logarithm is undefined.
        if (bytes <= 0) {
            return defaultSize;

        } else {
            double dBytes = bytes / 1.0d;
            // power is floor(log base 1024 of bytes) and picks the unit. For example, 1536 bytes
            // gives power 1, and 1.5 is formatted as "2 kB".
            int power = (int) (Math.log10(dBytes) / LOG_10_1024);

            synchronized (DF2) {
                return (DF2.format(dBytes / Math.pow(1024, power))) + " " + SIZE_UNITS[power];
            }
        }
    }

    /**
     * Hex of up to five bytes, space-separated and without 0x. Longer arrays show the first five
     * and the total length, e.g. 7 bytes gives "[01 02 03 04 05 +7]".
     */
    public static String toSmallString(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }

        switch (bytes.length) {
            case 0:
                return "[]";
            case 1:
                return String.format("[%02X]", bytes[0]);
            case 2:
                return String.format("[%02X %02X]", bytes[0], bytes[1]);
            case 3:
                return String.format("[%02X %02X %02X]", bytes[0], bytes[1], bytes[2]);
            case 4:
                return String.format("[%02X %02X %02X %02X]", bytes[0], bytes[1], bytes[2], bytes[3]);
            case 5:
                return String.format("[%02X %02X %02X %02X %02X]", bytes[0], bytes[1], bytes[2], bytes[3],
                        bytes[4]);
            default:
                return String.format(LocaleUtils.US, "[%02X %02X %02X %02X %02X +%d]", bytes[0], bytes[1], bytes[2],
                        bytes[3], bytes[4], bytes.length);
        }

    }

    /**
     * Returns a url with its keys redacted
     */
    public static String url(String value) {
        for (String apiKeyName : new String[]{"apikey", "auth_token"}) {
            // Each apikey or auth_token value, up to the next &, is replaced by xyz. \b stops
            // names that merely end in the key name from matching. "a?apikey=123&b=1" becomes
            // "a?apikey=xyz&b=1". value must not be null.
            value = value.replaceAll("\\b" + apiKeyName + "=[^&]+&?", apiKeyName + "=xyz&");
        }
        return value;
    }

    /**
     * Returns an abbreviated form of the given TimeZone
     */
    public static String timeZone(TimeZone tz) {
        String displayName = tz.getDisplayName();
        if (displayName == null) {
            return "?";
        }

        // Multi-word names are reduced to their initials, e.g. "Pacific Standard Time" gives
        // "PST". A single word is returned whole.
        String[] parts = displayName.split(" ");
        if (parts.length == 1) {
            return displayName;
        } else {
            String ret = "";

            for (String part : parts) {
                ret += part.substring(0, 1);
            }

            return ret;
        }
    }

    /**
     * Returns the formatted visibility string for the given android view visibility
     */
    public static String visibility(int visibility) {
        switch (visibility) {
            case View.VISIBLE:
                return "VISIBLE";
            case View.INVISIBLE:
                return "INVISIBLE";
            case View.GONE:
                return "GONE";
            default:
                return "UNKNOWN_" + visibility;
        }
    }

    /**
     * Returns the formatted trim memory string for the given ComponentCallbacks2 level
     * 
     * @see ComponentCallbacks2#onTrimMemory(int)
     */
    public static String trimMemoryLevel(int level) {
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                return "COMPLETE";
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                return "MODERATE";
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                return "BACKGROUND";
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                return "UI_HIDDEN";
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                return "RUNNING_CRITICAL";
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                return "RUNNING_LOW";
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                return "RUNNING_MODERATE";
            default:
                return "UNKNOWN_" + level;
        }
    }

}
