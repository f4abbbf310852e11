/*
 * Integer codes 0 to 5 name the activity types that a 24/7 day summary splits its values by. The
 * source-only annotation marks the int parameters that hold these codes, and VALUES is derived
 * from this class by EnumUtils.getIntDefEnumValues.
 */
package com.ralrevio.crux._247;

import com.ralrevio.common.util.EnumUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The activity types a 24/7 day summary splits its values by.
 */
public class Crux247ActivityType {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Crux247ActivityTypeEnum {}

    public static final int[] VALUES = EnumUtils.getIntDefEnumValues(Crux247ActivityType.class);

    public static final int SWIM = 0;

    public static final int BIKE = 1;

    public static final int RUN = 2;

    public static final int GYM = 3;

    public static final int OTHER = 4;

    public static final int OUT_OF_WORKOUT = 5;
}
