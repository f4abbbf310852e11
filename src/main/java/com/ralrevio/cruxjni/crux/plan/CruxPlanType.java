/*
 * Int constants for plan types and a helper that turns one into a readable name. Known values map
 * to their constant names, and any other value maps to UNKNOWN_ followed by its number.
 */
package com.ralrevio.cruxjni.crux.plan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxPlanType {

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxPlanTypeEnum {}

    public static final int STRUCTURED_WORKOUT = 0;
    public static final int STRUCTURED_WORKOUT_FTP_TEST = 1;
    
    public static final int CUSTOM_ALERT_LIST = 2;
    
    public static final int UNKNOWN = 255;
    
    /**
     * For example, 1 gives "STRUCTURED_WORKOUT_FTP_TEST", 255 gives "UNKNOWN", and 7 falls to the
     * default case and gives "UNKNOWN_7".
     */
    public static String toString(int planType) {
        switch (planType) {
            case STRUCTURED_WORKOUT: return "STRUCTURED_WORKOUT";
            case STRUCTURED_WORKOUT_FTP_TEST: return "STRUCTURED_WORKOUT_FTP_TEST";
            
            case CUSTOM_ALERT_LIST: return "CUSTOM_ALERT_LIST";
            
            case UNKNOWN: return "UNKNOWN";
            default: return "UNKNOWN_" + planType;
        }
    }

}
