/*
 * Immutable latitude/longitude in degrees, with an optional elevation in meters where null means
 * unknown. Bearing, distance, destination and interpolation are delegated to the native
 * CruxLocationUtils. Calls that return a native handle read every needed value from it before
 * freeing it with crux_free. A shared counter is incremented in the constructor and decremented in
 * finalize, so it tracks instances that have not yet been collected.
 */
package com.ralrevio.common.datatypes;

import android.location.Location;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.LogCounter;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.cruxjni.crux.location.CruxLatLon;
import com.ralrevio.cruxjni.crux.location.CruxLatLonElevation;
import com.ralrevio.cruxjni.crux.location.CruxLocationUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Objects;

/**
 * Represents a geographic location.
 */
public class GeoLocation implements JsonWriter.IJsonWriter {
    private static final String TAG = "GeoLocation";

    private static final DecimalFormat DF4 = new DecimalFormat("#.####");

    private static final LogCounter sAllocCounter = new LogCounter(TAG, 100);

    /**
     * MAX_VALUE lies outside both coordinate ranges, so isValid() returns false for this sentinel.
     */
    public static final GeoLocation INVALID = new GeoLocation(Double.MAX_VALUE, Double.MAX_VALUE);

    private final double mLatDeg;
    private final double mLonDeg;
    private final Double mElevationM; // may be null if elevation is unknown

    public GeoLocation(double latDeg, double lonDeg, Double elevationM) {
        sAllocCounter.increment();

        mLatDeg = latDeg;
        mLonDeg = lonDeg;
        mElevationM = elevationM;
    }

    public GeoLocation(double latDeg, double lonDeg) {
        this(latDeg, lonDeg, null);
    }

    public Angle bearingTo(GeoLocation loc) {
        return bearingBetween(this, loc);
    }

    public GeoLocation destinationFromLocation(double bearingDeg, double distanceM) {
        return destinationFromLocation(mLatDeg, mLonDeg, bearingDeg, distanceM);
    }

    public double distanceTo(double latDeg, double lonDeg) {
        return distanceBetweenM(getLatDeg(), getLonDeg(), latDeg, lonDeg);
    }

    public double distanceToM(GeoLocation loc) {
        return distanceBetweenM(this, loc);
    }

    /**
     * This uses only the latitude and longitude of the Android Location and ignores its altitude.
     */
    public double distanceToM(Location loc) {
        return distanceBetweenM(getLatDeg(), getLonDeg(), loc.getLatitude(), loc.getLongitude());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GeoLocation that = (GeoLocation) o;
        // Double.compare treats NaN as equal to itself, and Objects.equals treats two null
        // elevations as equal but a null elevation as unequal to any number.
        return Double.compare(that.mLatDeg, mLatDeg) == 0 &&
                Double.compare(that.mLonDeg, mLonDeg) == 0 &&
                Objects.equals(mElevationM, that.mElevationM);
    }

    /**
     * The default is returned only when the elevation is null. A stored elevation of 0 is returned
     * as 0.
     */
    public double getElevationM(double defaultElevationM) {
        return (mElevationM != null) ? mElevationM : defaultElevationM;
    }

    public Double getElevationM() {
        return mElevationM;
    }

    public double getLatDeg() {
        return mLatDeg;
    }

    public double getLatRad() {
        return Angle.convertDegreesToRadians(mLatDeg);
    }

    public double getLonDeg() {
        return mLonDeg;
    }

    public double getLonRad() {
        return Angle.convertDegreesToRadians(mLonDeg);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mLatDeg, mLonDeg, mElevationM);
    }

    /**
     * The bounds are inclusive, so ±90 and ±180 are valid. NaN fails every comparison and is
     * therefore invalid.
     */
    public boolean isValid() {
        return mLatDeg <= 90.0 &&
                mLatDeg >= -90.0 &&
                mLonDeg <= 180.0 &&
                mLonDeg >= -180.0;
    }

    @Override
    public void toJson(JsonWriter jw, boolean pretty) throws IOException {
        jw.put("latDeg", mLatDeg);
        jw.put("lonDeg", mLonDeg);

        if (mElevationM != null) {
            // The elevation is truncated toward zero, so 12.9 m is written as 12. A null elevation
            // omits the key entirely rather than writing null.
            jw.put("elevationM", mElevationM.intValue());
        }
    }

    @Override
    public String toString() {
        synchronized (DF4) {
            // The elevation is truncated to whole meters, and "?" marks an unknown elevation. The
            // lock protects the shared DecimalFormat.
            String elevationM = (mElevationM != null) ? mElevationM.intValue() + "m" : "?";
            return "GeoLocation [" + DF4.format(mLatDeg) + "," + DF4.format(mLonDeg) + " " + elevationM + "]";
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        sAllocCounter.decrement();
    }

    // Utility Functions

    public static Angle bearingBetween(GeoLocation loc1, GeoLocation loc2) {
        return Angle.fromDegrees(CruxLocationUtils.get_bearing_to(loc1.getLatDeg(), loc1.getLonDeg(), loc2.getLatDeg(), loc2.getLonDeg()));
    }

    public static GeoLocation destinationFromLocation(double latDeg, double lonDeg, double bearingDeg, double distanceM) {
        // The bearing and distance are narrowed to float before the native call, so very precise
        // inputs lose digits. The elevation of the result is left null.
        long handle = CruxLocationUtils.clone_destination_from_location(latDeg, lonDeg, (float) bearingDeg, (float) distanceM);
        double destLatDeg = CruxLatLon.get_lat_deg(handle);
        double destLonDeg = CruxLatLon.get_lon_deg(handle);
        GeoLocation destLoc = new GeoLocation(destLatDeg, destLonDeg);
        // The handle is freed only after both coordinates have been read. Reading it after this
        // call would use released native memory.
        CruxObject.crux_free(handle);
        return destLoc;
    }

    public static double distanceBetweenM(GeoLocation loc1, GeoLocation loc2) {
        return distanceBetweenM(loc1.getLatDeg(), loc1.getLonDeg(), loc2.getLatDeg(), loc2.getLonDeg());
    }

    public static double distanceBetweenM(double loc1LatDeg, double loc1LonDeg, double loc2LatDeg, double loc2LonDeg) {
        return CruxLocationUtils.get_distance_between(loc1LatDeg, loc1LonDeg, loc2LatDeg, loc2LonDeg);
    }

    public static GeoLocation geoLocationBetweenLocations(GeoLocation loc1, GeoLocation loc2, double fraction) {
        // A null elevation is passed as 0 m. For example, interpolating from an unknown elevation
        // to 100 m at fraction 0.5 works from 0 m, not from the unknown value.
        return geoLocationBetweenLocations(loc1.getLatDeg(), loc1.getLonDeg(), (float)loc1.getElevationM(0.0), loc2.getLatDeg(), loc2.getLonDeg(), (float)loc2.getElevationM(0.0), (float)fraction);
    }

    public static GeoLocation geoLocationBetweenLocations(double loc1LatDeg, double loc1LonDeg,
            float loc1ElevationM, double loc2LatDeg, double loc2LonDeg, float loc2ElevationM,
            float fraction) {
        long handle = CruxLocationUtils.clone_location_along_line(loc1LatDeg, loc1LonDeg, loc1ElevationM, loc2LatDeg, loc2LonDeg, loc2ElevationM, fraction);
        double resultLatDeg = CruxLatLonElevation.get_lat_deg(handle);
        double resultLonDeg = CruxLatLonElevation.get_lon_deg(handle);
        double resultElevationM = CruxLatLonElevation.get_elevation_m(handle);
        CruxObject.crux_free(handle);
        // Unlike destinationFromLocation, this always returns a non-null elevation.
        return new GeoLocation(resultLatDeg, resultLonDeg, resultElevationM);
    }
}
