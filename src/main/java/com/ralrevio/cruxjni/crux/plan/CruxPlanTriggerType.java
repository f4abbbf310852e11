/*
 * Int constants for plan trigger types, plus a native parse that maps a name string to a
 * trigger-type int. The values are not contiguous: 1 and 3 are unused, and the calorie constants
 * come after the distance ones.
 */
package com.ralrevio.cruxjni.crux.plan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxPlanTriggerType {

	/* @formatter:off */

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxPlanTriggerTypeEnum {}

    /**
     * The string conversion is done entirely in native code, and the Java side adds no check on
     * the result.
     */
    public static native int parse(String triggerType_name_str);

    /**
     * These values are fixed numbers shared with native code, so changing one would break the
     * mapping.
     */
    public static final int NONE = 0;
    public static final int MESG_DURATION_SEC = 2;
    public static final int MESG_DISTANCE_M = 4;
    public static final int MESG_CALORIES_KCAL = 8;
    public static final int ACTIVE = 5;
    public static final int DELTA_DURATION_SEC = 6;
    public static final int DELTA_DISTANCE_M = 7;
    public static final int DELTA_CALORIES_KCAL = 9;

	/* @formatter:on */
	
}
