/*
 * Represents one route point: a geographic location, an optional elevation and an optional
 * cumulative distance along the route. Points are built either from native route location handles
 * in FIT units or directly from coordinates. calculateDistances can then fill in cumulative
 * distances for a whole list. Elevation presence is tracked by a flag kept apart from the
 * GeoLocation, and distance is a nullable Double, so "absent" stays distinct from zero in both
 * cases.
 */
package com.ralrevio.support.routes;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Elevation;
import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.cruxjni.crux_route.CruxRouteLocationPoint;

import java.util.List;

/**
 * A Crumb is a location - lat,lon,elevationM,distanceM at that location.
 */
@AnyThread
public class StdCrumb {

    /**
     * Overwrites every crumb's distance with the running sum of straight-line distances between
     * consecutive crumbs, starting at 0. For example, points 100 m and then 50 m apart get 0, 100
     * and 150. An empty list is left unchanged.
     */
    public static void calculateDistances(@NonNull List<StdCrumb> stdCrumbs) {
        double totalDistance = 0;
        StdCrumb prev = null;

        for (StdCrumb stdCrumb : stdCrumbs) {
            if (prev == null) {
                stdCrumb.setDistanceM(0);
            } else {
                totalDistance += GeoLocation.distanceBetweenM(prev.getGeoLocation(), stdCrumb.getGeoLocation());
                stdCrumb.setDistanceM(totalDistance);
            }
            prev = stdCrumb;
        }
    }

    /**
     * Same as the two-argument form with an offset of 0.
     */
    public static StdCrumb fromCruxRouteLocationPoint(long cruxRouteLocationPoint) {
        return fromCruxRouteLocationPoint(cruxRouteLocationPoint, 0);
    }

    public static StdCrumb fromCruxRouteLocationPoint(long cruxRouteLocationPoint, double distanceOffsetM) {
        // A handle of 0 means no point, and null is returned.
        if (cruxRouteLocationPoint == 0) {
            return null;
        } else {
            int latitude_fit = CruxRouteLocationPoint.get_lat_fit(cruxRouteLocationPoint);
            int longitude_fit = CruxRouteLocationPoint.get_lon_fit(cruxRouteLocationPoint);
            int elevation_fit = CruxRouteLocationPoint.get_elevation_fit(cruxRouteLocationPoint);
            long distance_fit = CruxRouteLocationPoint.get_distance_fit(cruxRouteLocationPoint);

            // Latitude and longitude arrive as FIT semicircles and are converted to degrees.
            double latDeg = Angle.semi_to_deg(latitude_fit);
            double lonDeg = Angle.semi_to_deg(longitude_fit);
            // These all-ones values are treated as no value, so elevation or distance becomes null
            // instead of being converted.
            Double elevM = elevation_fit == 0xffff ? null
                    : (double) Elevation.fit_to_m(elevation_fit);
            Double distanceM = distance_fit == 0xffffffffL ? null
                    : (double) Distance.fit_to_m(distance_fit);

            if (distanceM != null) {
                // Distances are shifted back by the offset and clamped at 0. For example, 300 m
                // with a 500 m offset gives 0.
                distanceM = Math.max(distanceM - distanceOffsetM, 0);
            }

            return new StdCrumb(latDeg, lonDeg, elevM, distanceM);
        }
    }

    private GeoLocation mGeoLocation;

    private Double mDistanceM;

    /**
     * Records whether the GeoLocation's elevation is real, since GeoLocation is also built with a
     * null elevation.
     */
    private boolean mHasElevationM;

    public StdCrumb(double latDeg, double lonDeg, Double elevationM, Double distanceM) {
        if (elevationM != null) {
            mGeoLocation = new GeoLocation(latDeg, lonDeg, elevationM);
            mHasElevationM = true;
        } else {
            mGeoLocation = new GeoLocation(latDeg, lonDeg, null);
        }
        mDistanceM = distanceM;
    }

    /**
     * Distance stays null until setDistanceM or calculateDistances sets it. hasElevationM states
     * whether the given location's elevation counts.
     */
    public StdCrumb(@NonNull GeoLocation geoLocation, boolean hasElevationM) {
        mGeoLocation = geoLocation;
        mHasElevationM = hasElevationM;
    }

    public double distanceTo(@NonNull StdCrumb that) {
        return GeoLocation.distanceBetweenM(getGeoLocation(), that.getGeoLocation());
    }

    @NonNull
    public GeoLocation getGeoLocation() {
        return mGeoLocation;
    }

    public double getLatDeg() {
        return mGeoLocation.getLatDeg();
    }

    public double getLonDeg() {
        return mGeoLocation.getLonDeg();
    }

    public double getDistanceM(double defaultDistanceM) {
        return mDistanceM != null ? mDistanceM : defaultDistanceM;
    }

    public Double getElevationM() {
        // Returns null when no elevation was set, otherwise the GeoLocation's elevation.
        return mHasElevationM ? mGeoLocation.getElevationM(0) : null;
    }

    public double getElevationM(double defaultElevationM) {
        return mHasElevationM ? mGeoLocation.getElevationM(0) : defaultElevationM;
    }

    public boolean hasDistance() {
        return mDistanceM != null;
    }

    public boolean hasElevation() {
        return mHasElevationM;
    }

    public StdCrumb setElevationM(double elevationM) {
        // The GeoLocation is replaced rather than changed in place. Returning this allows chained
        // calls.
        mGeoLocation = new GeoLocation(mGeoLocation.getLatDeg(), mGeoLocation.getLonDeg(), elevationM);
        mHasElevationM = true;
        return this;
    }

    public void setDistanceM(double distanceM) {
        mDistanceM = distanceM;
    }

    @Override
    @NonNull
    public String toString() {
        return "StdCrumb [" + mGeoLocation + " distM=" + mDistanceM + " hasElev=" + mHasElevationM + "]";
    }

}
