package com.ralrevio.common.datatypes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Byte enum for simple bool.
 * <p>
 * Set to 255 when value unknown.
 */
public class Bool {

    /**
     * Byte enum for a simple bool.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BoolEnum {}

    /** The value is True */
    public static final int TRUE = 1;

    /** The value is False */
    public static final int FALSE = 0;

    /** The value is Unknown */
    public static final int UNKNOWN = 255;
}
