package com.ralrevio.support.stdworkout;

/**
 * The states of a workout session.
 */
public enum StdSessionWorkoutState {
    ACTIVE,
    PAUSED_USER, // User has paused
    PAUSED_AUTO, // Auto pausing
    COMPLETE,
    ;

    public boolean isActive() {
        return this == ACTIVE;
    }

    /**
     * Live means ACTIVE or either paused state; only COMPLETE is not live.
     */
    public boolean isLive() {
        return isActive() || isPaused();
    }

    public boolean isPaused() {
        return this == PAUSED_AUTO || this == PAUSED_USER;
    }
}
