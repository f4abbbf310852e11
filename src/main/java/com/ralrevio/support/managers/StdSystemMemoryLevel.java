package com.ralrevio.support.managers;

import androidx.annotation.IntDef;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Memory levels passed to onLowMemory() on managers.
 */
public class StdSystemMemoryLevel {

    /**
     * Ordered by increasing memory pressure, from 0 to 2.
     */
    @IntDef({NORMAL, LOW, CRITICAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StdSystemMemoryLevelEnum {
    }

    /**
     * State where there is no memory pressure.
     */
    public static final int NORMAL = 0;

    /**
     * First stage of memory pressure - can start trimming caches.
     */
    public static final int LOW = 1;

    /**
     * Critical stage of memory pressure - need to free as much as possible.
     */
    public static final int CRITICAL = 2;

    public static String toString(@StdSystemMemoryLevelEnum int level) {
        switch (level) {
            case NORMAL:
                return "NORMAL";
            case LOW:
                return "LOW";
            case CRITICAL:
                return "CRITICAL";
            default:
                // An unknown level triggers an assertion but still returns a readable string.
                Log.assert_(level);
                return "UNKNOWN_" + level;
        }
    }
}
