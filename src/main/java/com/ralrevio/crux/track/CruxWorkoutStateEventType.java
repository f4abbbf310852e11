/*
 * Workout state event kinds as int constants from 0 to 10, grouped by an IntDef, with toString
 * mapping each code to its constant name.
 */
package com.ralrevio.crux.track;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ralrevio.common.log.Logger2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxWorkoutStateEventType {

    /**
     * The annotation is source-retained, so it adds nothing at run time and only lets tooling flag
     * ints outside the listed set.
     */
    @SuppressWarnings({"unused"})
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STARTED, USER_PAUSED, AUTO_PAUSED, USER_RESUMED, AUTO_RESUMED, STOPPED, IMMINENT, NOT_IMMINENT, RECOVERY_STARTED, RECOVERY_CANCELLED, RECOVERY_COMPLETED})
    public @interface CruxWorkoutStateEventTypeEnum {
    }

    /**
     * Codes run consecutively from 0, and a new event needs its value added both to the IntDef
     * list and to the toString switch.
     */
    public static final int STARTED = 0;
    public static final int USER_PAUSED = 1;
    public static final int AUTO_PAUSED = 2;
    public static final int USER_RESUMED = 3;
    public static final int AUTO_RESUMED = 4;
    public static final int STOPPED = 5;
    /**
     * IMMINENT here is 6 while CruxWorkoutState.IMMINENT is 5, so codes from the two classes
     * cannot be interchanged.
     */
    public static final int IMMINENT = 6;
    public static final int NOT_IMMINENT = 7;
    public static final int RECOVERY_STARTED = 8;
    public static final int RECOVERY_CANCELLED = 9;
    public static final int RECOVERY_COMPLETED = 10;

    @NonNull
    public static String toString(int code) {
        switch (code) {
            case STARTED:
                return "STARTED";
            case USER_PAUSED:
                return "USER_PAUSED";
            case AUTO_PAUSED:
                return "AUTO_PAUSED";
            case USER_RESUMED:
                return "USER_RESUMED";
            case AUTO_RESUMED:
                return "AUTO_RESUMED";
            case STOPPED:
                return "STOPPED";
            case IMMINENT:
                return "IMMINENT";
            case NOT_IMMINENT:
                return "NOT_IMMINENT";
            case RECOVERY_STARTED:
                return "RECOVERY_STARTED";
            case RECOVERY_CANCELLED:
                return "RECOVERY_CANCELLED";
            case RECOVERY_COMPLETED:
                return "RECOVERY_COMPLETED";
            default:
                // An unknown code is reported through the logger and returned as UNKNOWN_ followed
                // by the number, for example UNKNOWN_11.
                Logger2.reportUnexpected(code);
                return "UNKNOWN_" + code;
        }
    }
}
