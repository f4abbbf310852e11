/*
 * Read-only view of workout identity: workout type and workout ID as nullable integers, plus a
 * nullable device ID string.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

public interface ICruxFitWahooIdMesg {

    /**
     * Wahoo workout type.
     *
     * @see com.ralrevio.crux.activity.CruxActivityType
     */
    @Nullable
    Integer getStdWorkoutType();

    @Nullable
    Integer getWorkoutId();

    @Nullable
    String getDeviceId();
}
