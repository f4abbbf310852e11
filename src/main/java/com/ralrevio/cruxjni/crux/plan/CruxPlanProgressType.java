/*
 * Named int constants 0 through 4 for plan progress types, plus a marker annotation that is kept
 * only in source and leaves no trace in compiled classes.
 */
package com.ralrevio.cruxjni.crux.plan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxPlanProgressType {

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxPlanProgressTypeEnum {}

    public static final int NONE = 0;
    public static final int DURATION = 1;
    public static final int DISTANCE = 2;
    public static final int MIXED = 3;
    public static final int CALORIES = 4;

}
