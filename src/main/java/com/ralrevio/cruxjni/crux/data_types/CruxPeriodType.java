/*
 * Names the period kinds as int constants and gets a readable label for each from native code,
 * decoding the returned bytes as UTF-8.
 */
package com.ralrevio.cruxjni.crux.data_types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Wrapper around the Crux representation of a generic type of Period
 * (ie. activity period by duration, lap, morning, afternoon, etc)
 */
@SuppressWarnings("unused")
public class CruxPeriodType {
    public static native byte[] debug_string_as_bytes(int periodType);

    public static String debug_string(int periodType) {
        try {
            byte[] b = debug_string_as_bytes(periodType);
            // A null byte array becomes an empty string, and so does any Exception raised while
            // calling or decoding.
            return b == null ? "" : new String(b, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The values are not contiguous: 2 and 3 are unassigned, so a bounds check on 0..8 would still
     * admit them.
     */
    public static final int SESSION = 0;
    public static final int LAP = 1;
    public static final int TOTAL = 4;
    public static final int LENGTH = 5;
    public static final int DAY = 6;
    public static final int WORKOUT = 7;
    public static final int TOTAL_X_MIN = 8;
    public static final int NONE = 255;

    /**
     * SOURCE retention means only lint checks callers; at run time any int reaches the native
     * call.
     */
    @IntDef({SESSION, LAP, TOTAL, LENGTH, DAY, WORKOUT, TOTAL_X_MIN, NONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxPeriodTypeEnum {
    }

    public static String toString(@CruxPeriodTypeEnum int periodType) {
        String s = debug_string(periodType);
        return s == null ? "NULL" : s;
    }

}
