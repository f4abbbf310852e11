/*
 * Defines int codes for a plan's target type: four numbered values and NONE as 255. toString
 * returns a fixed label for each defined code and "UNKNOWN" for any other int. The annotation
 * keeps source retention only, so undefined values are not rejected at runtime.
 */
package com.ralrevio.crux.plan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxPlan4dpType {

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxPlan4dpTypeEnum {}

    public static final int _5SEC_NP = 0;
    public static final int _1MIN_AC = 1;
    public static final int _5MIN_MAP = 2;
    public static final int _20MIN_FTP = 3;
    public static final int NONE = 255;

    public static String toString(@CruxPlan4dpTypeEnum int planType) {
        switch (planType) {
            case _5SEC_NP:
                return "5SEC_NP";
            case _1MIN_AC:
                return "1MIN_AC";
            case _5MIN_MAP:
                return "5MIN_MAP";
            case _20MIN_FTP:
                return "20MIN_FTP";
            case NONE:
                return "NONE";
            default:
                return "UNKNOWN";

        }
    }
}
