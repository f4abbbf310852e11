package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

/**
 * Only the sport code is non-nullable; capabilities and name may be absent.
 */
public interface ICruxFitWorkoutMesg {

    /**
     * A {@link CruxFitWorkoutCapabilities} value.
     */
    @Nullable
    Long getCapabilities();

    /**
     * As per {@link com.ralrevio.crux.plan.CruxPlanSportCodes}
     */
    int getSportCode();

    @Nullable
    String getWktName();
}
