/*
 * Exposes a heart-rate zone's upper bound in bpm, or null.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

public interface ICruxFitHrZoneMesg {

    /**
     * In bpm.
     */
    @Nullable
    Short getHighBpm();
}
