/*
 * Read-only view of a speed zone's upper bound, name and message index, each of which may be null.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

public interface ICruxFitSpeedZoneMesg extends ICruxFitMesg {

    /**
     * In kph or m/s or ...
     */
    @Nullable
    Float getHighValue();

    @Nullable
    Integer getMessageIndex();

    @Nullable
    String getName();
}
