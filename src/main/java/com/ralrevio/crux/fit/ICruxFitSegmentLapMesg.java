/*
 * Read-only view of a segment lap's name, UUID, start time in milliseconds and timer time in
 * seconds, each nullable.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

public interface ICruxFitSegmentLapMesg extends ICruxFitMesg {

    @Nullable
    String getName();

    @Nullable
    Long getStartTimeMs();

    /**
     * In seconds.
     */
    @Nullable
    Float getTotalTimerTime();

    @Nullable
    String getUuid();
}
