/*
 * Read-only view of a course's optional name and its plain integer sport code.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

public interface ICruxFitCourseMesg {

    @Nullable
    String getName();

    /**
     * As per {@link com.ralrevio.crux.plan.CruxPlanSportCodes}
     */
    int getSportCode();
}
