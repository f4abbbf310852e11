package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

/**
 * The timer time may be absent, so callers must handle null.
 */
public interface ICruxFitActivityMesg {

    /**
     * In seconds.
     * <p>
     * Exclude pauses and breaks time.
     */
    @Nullable
    Float getTotalTimerTime();
}
