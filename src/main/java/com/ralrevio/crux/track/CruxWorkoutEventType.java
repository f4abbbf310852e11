package com.ralrevio.crux.track;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Integer codes for workout events. Values 6 to 8 are unassigned, so the codes are not contiguous.
 */
public class CruxWorkoutEventType {

    /**
     * A generic state changed event type.
     */
    public static final int STATE_CHANGED = 0;

    /**
     * The workout session has started.
     */
    public static final int STARTED = 1;

    /**
     * The workout session has stopped.
     */
    public static final int STOPPED = 2;

    /**
     * A workout session event.
     */
    public static final int SESSION = 3;

    /**
     * A lap event.
     */
    public static final int LAP = 4;

    /**
     * A swim length event.
     */
    public static final int LENGTH = 5;

    /**
     * A delete request has been received.
     */
    public static final int DELETE_REQUEST = 9;

    /**
     * The workout periods have been edited.
     */
    public static final int PERIODS_EDITED = 10;

    /**
     * SOURCE retention gives no runtime check, so toString must cope with any int.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxWorkoutEventTypeEnum {
    }

    public static String toString(@CruxWorkoutEventTypeEnum int eventType) {
        switch (eventType) {
            case STATE_CHANGED:
                return "STATE_CHANGED";
            case STARTED:
                return "STARTED";
            case STOPPED:
                return "STOPPED";
            case SESSION:
                return "SESSION";
            case LAP:
                return "LAP";
            case LENGTH:
                return "LENGTH";
            case DELETE_REQUEST:
                return "DELETE_REQUEST";
            case PERIODS_EDITED:
                return "PERIODS_EDITED";
            default:
                // An unknown value still returns a non-null name, e.g. 7 gives "UNKNOWN_7".
                Log.assert_(eventType);
                return "UNKNOWN_" + eventType;
        }
    }
}
