/*
 * Integer constants naming the kinds of activity values that day summaries and the FIT merger take
 * as their dataType argument, together with a name lookup for logging.
 */
package com.ralrevio.crux._247;

import com.ralrevio.common.util.EnumUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Crux247DataType {
    
    /**
     * SOURCE retention means the annotation is dropped at compile time, so nothing checks at
     * runtime that an annotated int is one of these constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Crux247DataTypeEnum {}

    public static final int[] VALUES = EnumUtils.getIntDefEnumValues(Crux247DataType.class);

    public static final int SESSION_COUNT = 0;
    
    public static final int DURATION_MS = 1;
    
    public static final int DISTANCE_M = 2;
    
    public static final int CALORIES = 3;
    
    public static final int STRIDES = 4;
    
    public static final int BEATS = 5;
    
    public static final int ASCENT = 6;
    
    /**
     * Returns the constant's name, or "UNKNOWN+" followed by the number for any other value. For
     * example, 9 gives "UNKNOWN+9".
     */
    public static String toString(@Crux247DataTypeEnum int dataType) {
        switch (dataType) {
        case SESSION_COUNT:
            return "SESSION_COUNT";
        case DURATION_MS:
            return "DURATION_MS";
        case DISTANCE_M:
            return "DISTANCE_M";
        case CALORIES:
            return "CALORIES";
        case STRIDES:
            return "STRIDES";
        case BEATS:
            return "BEATS";
        case ASCENT:
            return "ASCENT";
        default:
            return "UNKNOWN+" + dataType;
        }
    }
}
