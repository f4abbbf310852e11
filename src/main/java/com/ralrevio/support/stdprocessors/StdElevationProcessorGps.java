/*
 * Turns GPS fix altitudes into smoothed GPS elevation, grade and vertical speed through the shared
 * StdElevationProcessor pipeline. onPoll feeds each new fix's altitude into smoothing, and the
 * base class then calls back into the notify methods here, which emit both the generic and the
 * GPS-specific types.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.connector.capabilities.Gps;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.location.StdLocationManager;

public class StdElevationProcessorGps extends StdElevationProcessor {

    /**
     * Last fix examined; each new fix is passed to checkTime together with it.
     */
    private Gps.Data mData;

    private final Gps mCap;

    public StdElevationProcessorGps(StdProcessor.Parent parent,
                                    Gps cap) {
        super(parent,
              CruxDataType.ELEVATION_GPS,
              CruxDataType.GRADE_GPS,
              CruxDataType.VERT_SPEED_GPS,
              "StdElevationProcessorGps");

        this.mCap = cap;
        // Installs the location manager's altitude converter on the capability during
        // construction.
        this.mCap.setGpsLocationFixer(StdLocationManager.get().getGpsAltitudeConverter());
    }

    @Override
    public void onPoll(long nowMs) {
        Gps.Data data = mCap.getGpsData();
        if (data != null) {
            if (checkTime(data, mData)) {
                // Double.MAX_VALUE is the default returned for a missing altitude, so such a fix
                // gives no elevation.
                double elevationM = data.getAltitudeM(Double.MAX_VALUE);
                if (elevationM != Double.MAX_VALUE) {
                    smoothSaveAndNotifyElevationData(data.getTimeMs(), elevationM);
                }
                // mData advances even for a fix without altitude, unlike the barometric processor,
                // which advances only when a usable elevation was found.
                mData = data;
            }
        }
        super.onPoll(nowMs);
    }

    // PROTECTED
    // ------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void notifyAscentDescentData(long startTimeMs, long endTimeMs, double asc, double desc) {
        if (isPreferred(CruxDataType.ASCENT)) {
            notifyDeltaData(CruxDataType.ASCENT, startTimeMs, endTimeMs, endTimeMs, asc);
            notifyDeltaData(CruxDataType.DESCENT, startTimeMs, endTimeMs, endTimeMs, desc);
        }

        if (isPreferred(CruxDataType.ASCENT_GPS)) {
            notifyDeltaData(CruxDataType.ASCENT_GPS, startTimeMs, endTimeMs, endTimeMs, asc);
            notifyDeltaData(CruxDataType.DESCENT_GPS, startTimeMs, endTimeMs, endTimeMs, desc);
        }
    }

    @Override
    protected void notifyElevationData(long elevTimeMs, long gradeTimeMs, double elevM) {
        checkNotifyInstantData(CruxDataType.ELEVATION, elevTimeMs, elevM);
        checkNotifyInstantData(CruxDataType.ELEVATION_GPS, elevTimeMs, elevM);
    }

    @Override
    protected void notifyGradeData(long gradeTimeMs, double gradePercent) {
        checkNotifyInstantData(CruxDataType.GRADE, gradeTimeMs, gradePercent);
        checkNotifyInstantData(CruxDataType.GRADE_GPS, gradeTimeMs, gradePercent);
    }

}
