/*
 * Holds the last location pushed through addLocationData and republishes it as instant data under
 * the generic types, the ROUTE-specific types, or both, depending on isPreferred. getValue answers
 * from the stored fields, always tagging its results with the route definitions, and reports
 * Waiting for every type until the first sample arrives, because timeMs starts at -1. Every sample
 * replaces all four values together, so latitude, longitude, accuracy and heading always share one
 * timestamp.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdworkout.StdValue;

public class StdLocationProcessorRoute extends StdLocationProcessor {

    /**
     * These definitions label every StdValue that getValue returns, including those for generic
     * requests such as LAT.
     */
    private static final CruxDefn LAT_ROUTE = CruxDefn.instant(CruxDataType.LAT_ROUTE);
    private static final CruxDefn LON_ROUTE = CruxDefn.instant(CruxDataType.LON_ROUTE);
    private static final CruxDefn HOR_ACC_ROUTE = CruxDefn.instant(CruxDataType.HOR_ACC_ROUTE);
    private static final CruxDefn HEADING_ROUTE = CruxDefn.instant(CruxDataType.HEADING_ROUTE);

    public StdLocationProcessorRoute(Parent parent) {
        super(parent, "StdLocationProcessorRoute");
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // StdLocationProcessor
    // ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public StdValue getValue(CruxDefn defn) {
        // Generic and route types map to the same getter; any other type yields null.
        switch (defn.getCruxDataType()) {
            case LAT:
            case LAT_ROUTE:
                return getLat();
            case LON:
            case LON_ROUTE:
                return getLon();
            case HOR_ACC:
            case HOR_ACC_ROUTE:
                return getHorAcc();
            case HEADING:
            case HEADING_ROUTE:
                return getHeading();
            default:
                return null;
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // Lat
    // ///////////////////////////////////////////////////////////////////////////////////////////////////

    private float latDeg;
    private StdValue getLat() {
        // A timeMs of -1 means no sample has been stored yet, so Waiting is returned.
        if (timeMs != -1L) {
            return StdValue.Known(LAT_ROUTE, timeMs, latDeg);
        } else {
            return StdValue.Waiting(LAT_ROUTE);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // Lon
    // ///////////////////////////////////////////////////////////////////////////////////////////////////

    private float lonDeg;
    private StdValue getLon() {
        if (timeMs != -1L) {
            return StdValue.Known(LON_ROUTE, timeMs, lonDeg);
        } else {
            return StdValue.Waiting(LON_ROUTE);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // HorAcc
    // ///////////////////////////////////////////////////////////////////////////////////////////////////

    private int horAccM;
    private StdValue getHorAcc() {
        if (timeMs != -1L) {
            return StdValue.Known(HOR_ACC_ROUTE, timeMs, horAccM);
        } else {
            return StdValue.Waiting(HOR_ACC_ROUTE);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // Heading
    // ///////////////////////////////////////////////////////////////////////////////////////////////////

    private float headingDeg;
    private StdValue getHeading() {
        if (timeMs != -1L) {
            return StdValue.Known(HEADING_ROUTE, timeMs, headingDeg);
        } else {
            return StdValue.Waiting(HEADING_ROUTE);
        }
    }

    // ////////////////////// Location /////////////////

    private long timeMs = -1L;

    /**
     * Stores the sample and notifies it; a timestamp is required, because asMs is called on it.
     */
    public void addLocationData(TimeInstant timestamp,
                                float latitudeDeg,
                                float longitudeDeg,
                                int horizontalAccuracyM,
                                float headingDeg) {
        // The fields are set before notifying, so a later getValue returns this same sample.
        this.timeMs = timestamp.asMs();

        this.latDeg = latitudeDeg;
        this.lonDeg = longitudeDeg;
        this.horAccM = horizontalAccuracyM;
        this.headingDeg = headingDeg;

        // Unlike the GPS processor, there is no absent sentinel here: all four values are notified
        // whenever a family is preferred.
        if (isPreferred(CruxDataType.LAT)) {
            notifyInstantData(CruxDataType.LAT, timeMs, latitudeDeg);
            notifyInstantData(CruxDataType.LON, timeMs, longitudeDeg);
            notifyInstantData(CruxDataType.HOR_ACC, timeMs, horizontalAccuracyM);
            notifyInstantData(CruxDataType.HEADING, timeMs, headingDeg);
        }

        // This check is independent of the generic one, so both families can fire for a single
        // sample.
        if (isPreferred(CruxDataType.LAT_ROUTE)) {
            notifyInstantData(CruxDataType.LAT_ROUTE, timeMs, latitudeDeg);
            notifyInstantData(CruxDataType.LON_ROUTE, timeMs, longitudeDeg);
            notifyInstantData(CruxDataType.HOR_ACC_ROUTE, timeMs, horizontalAccuracyM);
            notifyInstantData(CruxDataType.HEADING_ROUTE, timeMs, headingDeg);
        }
    }
}
