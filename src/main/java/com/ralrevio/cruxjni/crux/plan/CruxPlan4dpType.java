/*
 * Holds the integer codes for the 4dp target types and turns a code into text through a native
 * lookup that returns UTF-8 bytes.
 */
package com.ralrevio.cruxjni.crux.plan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxPlan4dpType {
    // ////////////////////////////////////////////////////////////////////////////
    // Static methods
    // ////////////////////////////////////////////////////////////////////////////
    public native static byte[] to_string_as_bytes(int type);

    // ////////////////////////////////////////////////////////////////////////////
    // enum
    // ////////////////////////////////////////////////////////////////////////////
    public static final int _5SEC_NP     = 0;
    public static final int _1MIN_AC     = 1;
    public static final int _5MIN_MAP    = 2;
    public static final int _20MIN_FTP   = 3;
    /**
     * NONE is 255 and so sits apart from the run 0 to 3; code must not treat these constants as
     * one contiguous range.
     */
    public static final int NONE         = 255;

    /**
     * Source-only retention, so the marker annotation has no effect at runtime and checks nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxPlan4dpTypeEnum {}

    // ////////////////////////////////////////////////////////////////////////////
    // Static methods
    // ////////////////////////////////////////////////////////////////////////////
    public static String to_string(int type) {
        // Null bytes or a decoding exception give "", with the exception printed.
        try {
            byte[] bytes = to_string_as_bytes(type);
            return bytes != null ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Delegates to to_string and maps a null result to "NULL".
     */
    public static java.lang.String toString(int type) {
        java.lang.String result = to_string(type);
        return result != null ? result : "NULL";
    }
}
