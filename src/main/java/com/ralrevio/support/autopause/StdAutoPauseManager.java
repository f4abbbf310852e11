package com.ralrevio.support.autopause;

import android.content.Context;

import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;

/**
 * Base class for the managers which auto-pause and auto-resume a workout.
 */
public abstract class StdAutoPauseManager extends StdManager {

    private static StdAutoPauseManager sInstance;

    /**
     * Looks up the manager registered with StdApp on first call and caches it. It is synchronized
     * so concurrent first calls look it up only once.
     */
    public synchronized static StdAutoPauseManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdAutoPauseManager.class);
        }
        return sInstance;
    }

    protected StdAutoPauseManager(Context context) {
        super(context);
    }

    /**
     * @return current state of this auto-pause manager - true/false/null.
     */
    public abstract Boolean isMoving();

}
