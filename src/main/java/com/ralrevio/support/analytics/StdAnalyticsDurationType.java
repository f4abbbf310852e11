/*
 * Maps a duration-type code to its name for logging; 0 (APP_DURATIONS) is the only known code, and
 * every other value gives "UNKNOWN".
 */
package com.ralrevio.support.analytics;

public class StdAnalyticsDurationType {

    public static final int APP_DURATIONS = 0;

    public static String toString(int durationType) {
        switch (durationType) {
            case APP_DURATIONS:
                return "APP_DURATIONS";
            default:
                return "UNKNOWN";
        }
    }

}
