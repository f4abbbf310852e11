/*
 * Integer codes for app types, with a table of every code and a lookup that turns a code into its
 * name; the source-only IntDef lets lint check that annotated int values are one of these codes.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltAppType {

    public static final int ELEMNT = 0;
    public static final int BOLT = 1;
    public static final int ROAM = 2;
    public static final int BOLT_2 = 3;
    public static final int ROAM_1_1 = 4;
    public static final int ROAM_2 = 5;
    public static final int ACE = 6;
    /**
     * UNKNOWN is 255, not the next number after 6, so a code cannot be used as an index into
     * VALUES.
     */
    public static final int UNKNOWN = 255;

    /**
     * Lists each code once, in ascending order, ending with UNKNOWN.
     */
    @NonNull
    public static final int[] VALUES = {
            ELEMNT,
            BOLT,
            ROAM,
            BOLT_2,
            ROAM_1_1,
            ROAM_2,
            ACE,
            UNKNOWN,
    };

    @NonNull
    public static String toString(int type) {
        switch (type) {
            case ELEMNT:
                return "ELEMNT";
            case BOLT:
                return "BOLT";
            case BOLT_2:
                return "BOLT_2";
            case ROAM:
                return "ROAM";
            case ROAM_1_1:
                return  "ROAM_1_1";
            case ROAM_2:
                return "ROAM_2";
            case ACE:
                return "ACE";
            case UNKNOWN:
                return "UNKNOWN";
            default:
                break;
        }
        // Codes outside the set keep their number in the name: 7 gives "UNKNOWN_7", while 255
        // gives plain "UNKNOWN".
        return "UNKNOWN_" + type;
    }

    /**
     * Checked only at compile time; nothing stops other ints at runtime.
     */
    @IntDef({ELEMNT, BOLT, ROAM, BOLT_2, ROAM_1_1, ROAM_2, ACE, UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltAppTypeEnum {
    }
}
