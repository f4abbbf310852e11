/*
 * Defines int codes for the outcome of generating turn-by-turn for a route, a source-only
 * annotation for marking parameters that hold them, and a lookup that turns a code into its
 * constant name for logging.
 */
package com.ralrevio.support.routes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StdRouteGenerateTbtResult {

    public static final int NO_RESULT = 0;

    public static final int SUCCESS = 1;

    public static final int NOT_SUPPORTED = 2;

    public static final int ALREADY_EXISTS = 3;

    public static final int ROUTE_BAD = 4;

    public static final int FAILED = 5;

    public static final int TOO_FAR = 6;

    @Retention(RetentionPolicy.SOURCE)
    public @interface StdRouteGenerateTbtResultEnum {

    }

    /**
     * Any value outside 0 to 6 falls to the default branch and yields REALLY UNKNOWN instead of
     * throwing.
     */
    public static String toString(@StdRouteGenerateTbtResultEnum int res) {
        switch (res) {
            default:
                return "REALLY UNKNOWN";
            case NO_RESULT:
                return "NO_RESULT";
            case SUCCESS:
                return "SUCCESS";
            case NOT_SUPPORTED:
                return "NOT_SUPPORTED";
            case ALREADY_EXISTS:
                return "ALREADY_EXISTS";
            case ROUTE_BAD:
                return "ROUTE_BAD";
            case FAILED:
                return "FAILED";
            case TOO_FAR:
                return "TOO_FAR";
        }
    }
}
