/*
 * Integer constants for how plan progress is measured, typed by a source-only annotation instead
 * of an enum, with a name lookup and two exact-match tests.
 */
package com.ralrevio.crux.plan;

import com.ralrevio.common.util.EnumUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxPlanProgressType {

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxPlanProgressTypeEnum {
    }

    public static final int NONE = 0;
    public static final int DURATION = 1;
    public static final int DISTANCE = 2;
    public static final int MIXED = 3;
    public static final int CALORIES = 4;

    public static final int[] VALUES = EnumUtils.getIntDefEnumValues(CruxPlanProgressType.class);

    /**
     * Unlisted values print with their number, e.g. 7 gives "UNKNOWN_7".
     */
    static public String toString(@CruxPlanProgressTypeEnum int type) {
        switch (type) {
            case NONE:
                return "NONE";
            case DURATION:
                return "DURATION";
            case DISTANCE:
                return "DISTANCE";
            case MIXED:
                return "MIXED";
            case CALORIES:
                return "CALORIES";
            default:
                return "UNKNOWN_" + type;
        }
    }

    /**
     * Exact comparisons only, so MIXED counts as neither distance nor duration.
     */
    public static boolean isDistance(@CruxPlanProgressTypeEnum int value) {
        return value == DISTANCE;
    }

    public static boolean isDuration(@CruxPlanProgressTypeEnum int value) {
        return value == DURATION;
    }
}
