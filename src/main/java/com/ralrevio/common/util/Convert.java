/*
 * Collects static conversion helpers between strings, numbers and bytes. Most parse methods catch
 * NumberFormatException and return null or a caller-given default instead of throwing. The other
 * helpers cover hex formatting of bytes, repeated HTML-to-text decoding, parsing colon-separated
 * hex addresses, cutting a string to a byte budget on character boundaries, and packing dotted
 * version strings into one int.
 */
package com.ralrevio.common.util;

import android.text.Html;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;

import java.util.Locale;

/**
 * General utils not provided (or well done) by Android.
 */
public class Convert {
    private static final String TAG = "Convert";

    // 0 == "00", 1 == "01", -1 = "FF"
    public static String byteToHexString(byte b) {
        return String.format("%02X", b);
    }

    // bytesToHexString(new byte[]{ (byte) 1,  (byte) -1 }) = "01,FF,"
    public static String bytesToHexString(byte[] bytes) {
        return bytesToHexString(bytes, "", ",");
    }

    /**
     * Each byte is wrapped with both separators, so the back separator also trails the last byte.
     * A null array gives the four-letter text "null".
     */
    public static String bytesToHexString(byte[] bytes, String separatorFront, String separatorBack) {
        if (bytes != null) {
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(separatorFront).append(byteToHexString(b)).append(separatorBack);
            }
            return sb.toString();
        } else {
            return "null";
        }
    }

    public static String htmlToPlainText(String s) {
        String result = s;
        int length;
        // Decodes repeatedly until the length stops changing, so escaped entities fully decode:
        // "&amp;lt;" gives "&lt;", then "<". A pass that changes text but not its length ends the
        // loop.
        do {
            length = result.length();
            Spanned fromHtml = Html.fromHtml(result);
            if (fromHtml == null) {
                return result;
            }
            result = fromHtml.toString();
        } while (length != result.length());
        return result;
    }

    // Input is of format "00:11:22:AA:BB:CC".
    // 00 -> byte[0] = 0, 11 -> byte[1] = 0x11, ....
    public static byte[] machAddressToBytes(String machAddress) {
        // Expects at least six colon-separated hex parts; fewer parts throw
        // ArrayIndexOutOfBoundsException. `byteValue` wraps values above 127, so "AA" (170) is
        // stored as -86.
        String[] split = machAddress.split(":");
        byte[] machAddressBytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            machAddressBytes[i] = Integer.valueOf(Integer.parseInt(split[i], 16)).byteValue();
        }
        return machAddressBytes;
    }

    public static long objectToLongPtr(Object ptr) {
        // Anything that is not a Long, null included, gives 0.
        return ptr instanceof Long ? (Long) ptr : 0;
    }

    @Nullable
    public static Double parseCircumferenceMFromStr(String circumferenceStr) {
        // Accepts a comma decimal separator and an "m" suffix: "2,1m" becomes "2.1" and parses to
        // 2.1.
        circumferenceStr = circumferenceStr.replace(",", ".");
        circumferenceStr = circumferenceStr.replace("m", "");

        try {
            return Double.parseDouble(circumferenceStr);
        } catch (NumberFormatException e) {
            Log.e(TAG, "parseCircumferenceMFromStr NumberFormatException", e);
            return null;
        }
    }

    @Nullable
    public static String subString(@Nullable String string, int begIndex, int endIndex) {
        if (string == null) {
            return null;
        }

        try {
            // A negative start, an end past the length, or a start after the end gives null
            // instead of throwing.
            return string.substring(begIndex, endIndex);
        } catch (StringIndexOutOfBoundsException e) {
            return null;
        }
    }

    @SuppressWarnings("unused")
    @Nullable
    public static Boolean toBoolean(@NonNull String s) {
        // "TRUE" and "1" give true, "False" and "0" give false, and any other text gives null.
        final String sLower = s.toLowerCase();
        switch (sLower) {
            case "true":
            case "1":
                return true;
            case "false":
            case "0":
                return false;
            default:
                return null;
        }
    }

    @Nullable
    public static Double toDouble(String string) {
        if (string == null) {
            return null;
        }
        try {
            // Accepts a comma decimal separator: "3,5" parses to 3.5.
            return Double.parseDouble(string.replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Nullable
    public static Float toFloat(String string) {
        try {
            return Float.parseFloat(string);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static int toInt(String string, int defaultValue) {
        try {
            // `Integer.parseInt(null)` throws NumberFormatException, so null input also yields the
            // default.
            return Integer.parseInt(string);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Nullable
    public static Integer toInt(String string) {
        return toIntRadix(string, 10);
    }

    /**
     * Guaranteed to return a valid int (for valid input).
     */
    @Nullable
    public static Integer toInt(String string, int beginIndex, int endIndex) {
        try {
            String x = subString(string, beginIndex, endIndex);
            // A range outside the string gives null from `subString` before any parsing is tried.
            return x == null ? null : Integer.parseInt(x);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Returns null if number is null
     */
    @Nullable
    public static Integer toInt(Number number) {
        // `intValue` truncates toward zero, so 2.9 gives 2.
        return number != null ? number.intValue() : null;
    }

    @Nullable
    public static Integer toIntEmptyCheck(String s) {
        if (s == null) {
            return null;
        } else if (s.isEmpty()) {
            return null;
        } else {
            return Convert.toInt(s);
        }
    }

    public static int toIntFromHex(String string, int defaultValue) {
        try {
            // "ff" gives 255. A "0x" prefix is not accepted and yields the default.
            return Integer.parseInt(string, 16);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    //
    // toInt
    //

    @Nullable
    public static Integer toIntRadix(String string, int radix) {
        if (string == null) {
            return null;
        }
        try {
            return Integer.parseInt(string, radix);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @SuppressWarnings("unused")
    public static long toLong(String string, long defaultValue) {
        try {
            return Long.parseLong(string);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Nullable
    public static Long toLong(String string) {
        try {
            return Long.parseLong(string);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Guaranteed to return a valid Number (for valid input).
     */
    @Nullable
    public static Number toNumber(String s) {
        // The result is a Double, returned as a Number.
        return toDouble(s);
    }

    @Nullable
    public static String toSentenceCaseString(String s) {
        if (s.isEmpty()) {
            return s;
        }

        Locale locale = LocaleUtils.getDefault();
        if (s.length() == 1) {
            return s.toUpperCase(locale);
        } else {
            // The whole string is lowercased before the first character is uppercased, so "hELLO"
            // becomes "Hello".
            s = s.toLowerCase(locale);
            String firstLetter = s.substring(0, 1).toUpperCase(locale);
            String tail = Convert.subString(s, 1, s.length());
            return firstLetter + tail;
        }
    }

    @Nullable
    public static Short toShort(String string) {
        try {
            return Short.parseShort(string);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static String truncateStringByBytes(String s, int n) {
        // `getBytes` uses the platform default charset, while the loop below reads lead bytes by
        // the UTF-8 layout.
        byte b[] = s.getBytes();

        if (b.length < n) {
            n = b.length;
        }

        int i = 0, charCount = 0;

        // Each step jumps over one encoded character by reading its lead byte. A character counts
        // only if its whole sequence ends within n. For "aé" with n = 2 (bytes 61 C3 A9), "a" fits
        // but "é" would end at 3, so the result is "a".
        while (i < n) {
            int charWidth = 1;
            if ((b[i] & 0x80) == 0x00) { // 0xxxxxxx
                i++;
            } else if ((b[i] & 0xE0) == 0xC0) { // 110xxxxx 10xxxxxx
                i += 2;
            } else if ((b[i] & 0xF0) == 0xE0) { // 1110xxxx 10xxxxxx 10xxxxxx
                i += 3;
            } else { // else if ((b[i] & 0xF8) == 0xF0) // 11110xxx 10xxxxxx 10xxxxxx 10xxxxxx
                i += 4;
                // A four-byte sequence is one code point above the BMP, which Java stores as two
                // chars, so two chars are added to the substring length.
                charWidth = 2; // surrogate pair
            }

            if (i <= n) {
                charCount += charWidth;
            }
        }
        return s.substring(0, charCount);
    }

    /**
     * Convert a string representation of a version to an integer.
     * <p>
     * ie 2.3.14 -> 2003014
     *
     * @return null if any portion of the version is not a valid integer
     */
    @Nullable
    public static Integer versionStrToInt(String versionStr) {
        if (versionStr == null) {
            return null;
        }

        // The regex escapes the dot; an unescaped "." would match every character.
        String[] tokens = versionStr.split("\\.");

        int totalVal = 0;
        // Walks from the last token, weighting each by 1000 raised to its position from the right.
        // "2.3.14" gives 14 + 3 × 1000 + 2 × 1000000 = 2003014. Each component must stay below
        // 1000 to avoid spilling into the next.
        for (int i = tokens.length - 1; i >= 0; i--) {
            String token = tokens[i];
            try {
                int subVal = Integer.parseInt(token);
                totalVal += subVal * (Math.pow(1000, (tokens.length - i) - 1));
            } catch (Exception e) {
                // Any non-numeric token gives null: "2.x" does, and so does "", which splits into
                // one empty token.
                return null;
            }
        }

        return totalVal;
    }

}
