/*
 * Exposes a power zone's upper bound in watts, or null.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

public interface ICruxFitPowerZoneMesg {

    /**
     * In watts.
     */
    @Nullable
    Integer getHighValue();
}
