package com.ralrevio.support.stdworkout;

/**
 * Supplies the clock that session values are stamped with.
 */
public interface StdSessionWorkoutTimeProvider {
    /**
     * @return the current time in ms.
     */
    long getTimeMs();
}
