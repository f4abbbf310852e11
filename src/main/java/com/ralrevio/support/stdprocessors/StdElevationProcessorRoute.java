/*
 * Feeds elevation and grade samples pushed from a route into the elevation pipeline. Elevation
 * goes through the base class's smoothing like the other sources, but grade bypasses it.
 * addElevGradeData stores and notifies the supplied grade directly, notifyGradeData does nothing,
 * and getValue serves the stored grade.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdworkout.StdValue;

/**
 * Elevation processor fed with route elevation and grade data.
 */
public class StdElevationProcessorRoute extends StdElevationProcessor {

    private static final CruxDefn GRADE_DEFN = CruxDefn.instant(CruxDataType.GRADE_ROUTE);

    /**
     * Last grade passed to addElevGradeData; null until the first call.
     */
    private StdValue mGradeValue = null;

    public StdElevationProcessorRoute(StdProcessor.Parent parent) {
        super(parent,
              CruxDataType.ELEVATION_ROUTE,
              CruxDataType.GRADE_ROUTE,
              CruxDataType.VERT_SPEED_ROUTE,
              "StdElevationProcessorRoute");
    }

    public final void addElevGradeData(long timeMs, double elevationM, double gradePercent) {
        // Elevation is smoothed first; the grade from the same call is then stored and notified
        // unchanged, with the same time.
        smoothSaveAndNotifyElevationData(timeMs, elevationM);
        mGradeValue = StdValue.Known(GRADE_DEFN, timeMs, gradePercent);
        checkNotifyInstantData(CruxDataType.GRADE, timeMs, gradePercent);
        checkNotifyInstantData(CruxDataType.GRADE_ROUTE, timeMs, gradePercent);
    }

    @Override
    public StdValue getValue(CruxDefn defn) {
        switch (defn.getCruxDataType()) {
            case GRADE:
            case GRADE_ROUTE:
                // Before any route data, both grade types report Waiting for the requested
                // definition; other types reach the base class because the switch has no default.
                return mGradeValue != null ? mGradeValue : StdValue.Waiting(defn);
        }
        return super.getValue(defn);
    }

    // PROTECTED
    // ------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void notifyAscentDescentData(long startTimeMs, long endTimeMs, double asc, double desc) {
        // The generic ascent and descent are sent only when preferred, and the route-specific pair
        // is checked independently.
        if (isPreferred(CruxDataType.ASCENT)) {
            notifyDeltaData(CruxDataType.ASCENT, startTimeMs, endTimeMs, endTimeMs, asc);
            notifyDeltaData(CruxDataType.DESCENT, startTimeMs, endTimeMs, endTimeMs, desc);
        }

        if (isPreferred(CruxDataType.ASCENT_ROUTE)) {
            notifyDeltaData(CruxDataType.ASCENT_ROUTE, startTimeMs, endTimeMs, endTimeMs, asc);
            notifyDeltaData(CruxDataType.DESCENT_ROUTE, startTimeMs, endTimeMs, endTimeMs, desc);
        }
    }

    @Override
    protected void notifyElevationData(long elevTimeMs, long gradeTimeMs, double elevM) {
        checkNotifyInstantData(CruxDataType.ELEVATION, elevTimeMs, elevM);
        checkNotifyInstantData(CruxDataType.ELEVATION_ROUTE, elevTimeMs, elevM);
    }

    @Override
    protected void notifyGradeData(long gradeTimeMs, double gradePercent) {
        // Grade is notified directly in addElevGradeData
    }

}
