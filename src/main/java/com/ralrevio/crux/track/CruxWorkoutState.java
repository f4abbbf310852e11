/*
 * Workout states as plain int constants from 0 to 6 instead of an enum, with an IntDef annotation
 * so tools can check that annotated int values are one of these, and toString mapping a code to
 * its constant name.
 */
package com.ralrevio.crux.track;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ralrevio.common.log.Logger2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxWorkoutState {

    /**
     * SOURCE retention keeps the annotation out of compiled classes, so it serves only
     * compile-time checks.
     */
    @SuppressWarnings({"unused"})
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NONE, READY, ACTIVE, PAUSED_USER, PAUSED_AUTO, IMMINENT, RECOVERING})
    public @interface CruxWorkoutStateEnum {
    }

    public static final int NONE = 0;
    public static final int READY = 1;
    public static final int ACTIVE = 2;
    public static final int PAUSED_USER = 3;
    public static final int PAUSED_AUTO = 4;
    public static final int IMMINENT = 5;
    public static final int RECOVERING = 6;

    @NonNull
    public static String toString(int code) {
        switch (code) {
            case NONE:
                return "NONE";
            case READY:
                return "READY";
            case ACTIVE:
                return "ACTIVE";
            case PAUSED_USER:
                return "PAUSED_USER";
            case PAUSED_AUTO:
                return "PAUSED_AUTO";
            case IMMINENT:
                return "IMMINENT";
            case RECOVERING:
                return "RECOVERING";
            default:
                // Unlisted codes are reported and still give a readable string, for example 9
                // gives UNKNOWN_9, so the result is never null.
                Logger2.reportUnexpected(code);
                return "UNKNOWN_" + code;
        }
    }
}
