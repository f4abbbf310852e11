/*
 * Defines the four motion-state codes, 0 to 3, that the motion detector returns, a source-only
 * marker annotation for them, and a toString for logging.
 */
package com.ralrevio.crux.derived_data.processors;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxMotionState {
    public static final int MOVING = 0;
    public static final int NOT_MOVING = 1;
    public static final int UNKNOWN = 2;
    public static final int SUSTAINED = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxMotionStateEnum {
    }

    public static String toString(@CruxMotionStateEnum int motionState) {
        switch (motionState) {
            case MOVING:
                return "MOVING";
            case NOT_MOVING:
                return "NOT_MOVING";
            case UNKNOWN:
                return "UNKNOWN";
            case SUSTAINED:
                return "SUSTAINED";
        }

        // Values outside 0 to 3 reach this point: they are reported through Log.assert_ and still
        // yield a label, so 7 gives "UNKNOWN_7".
        Log.assert_(motionState);
        return "UNKNOWN_" + motionState;
    }
}
