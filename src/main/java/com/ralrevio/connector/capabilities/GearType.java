/*
 * Defines integer codes for front and rear gears and turns any code into a readable label.
 */
package com.ralrevio.connector.capabilities;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GearType {

    @Retention(RetentionPolicy.SOURCE)
    public @interface GearTypeEnum{}

    public static final int FRONT   =  0;

    public static final int REAR    =  1;

    public static String toString(@GearTypeEnum int gearType) {
        // The cases are the literals 0 and 1, matching FRONT and REAR. Any other value, such as 7,
        // gives "UNKNOWN_7".
        switch (gearType) {
            case  0: return "FRONT";

            case  1: return "REAR";

            default: return "UNKNOWN_" + gearType;
        }
    }
}
