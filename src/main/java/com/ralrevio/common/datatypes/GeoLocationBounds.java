/*
 * Computes an axis-aligned latitude/longitude box around a set of points. The Builder collects
 * points one at a time, from lists, or as the corners of existing bounds. build() takes the plain
 * numeric minimum and maximum of latitude and longitude, and it throws an unchecked
 * InsufficientLocationsException when fewer than two points were added. Longitude is treated as an
 * ordinary number range, not wrapped at ±180.
 */
package com.ralrevio.common.datatypes;

import java.util.ArrayList;
import java.util.List;

public class GeoLocationBounds {

    private final double mNorthDeg;
    private final double mSouthDeg;
    private final double mEastDeg;
    private final double mWestDeg;

    private GeoLocationBounds(double northDeg, double southDeg, double eastDeg, double westDeg) {
        mNorthDeg = northDeg;
        mSouthDeg = southDeg;
        mEastDeg = eastDeg;
        mWestDeg = westDeg;
    }

    public double getNorthDeg() {
        return mNorthDeg;
    }

    public double getSouthDeg() {
        return mSouthDeg;
    }

    public double getWestDeg() {
        return mWestDeg;
    }

    public double getEastDeg() {
        return mEastDeg;
    }

    public GeoLocation getNorthWest() {
        return new GeoLocation(mNorthDeg, mWestDeg);
    }

    public GeoLocation getNorthEast() {
        return new GeoLocation(mNorthDeg, mEastDeg);
    }

    public GeoLocation getSouthWest() {
        return new GeoLocation(mSouthDeg, mWestDeg);
    }

    public GeoLocation getSouthEast() {
        return new GeoLocation(mSouthDeg, mEastDeg);
    }

    /**
     * This is the absolute difference in degrees. For example, north 10 and south -5 give 15.
     */
    public double getLatitudeSpan() {
        return Math.abs(mNorthDeg - mSouthDeg);
    }

    public double getLongitudeSpan() {
        return Math.abs(mEastDeg - mWestDeg);
    }

    @Override
    public String toString() {
        return "GeoLocationBounds [mNorthDeg=" + mNorthDeg + ", mSouthDeg=" + mSouthDeg + ", mEastDeg="
                + mEastDeg + ", mWestDeg=" + mWestDeg + "]";
    }

    public static class Builder {

        private final ArrayList<GeoLocation> mGeoLocations = new ArrayList<>();

        public Builder include(GeoLocation location) {
            mGeoLocations.add(location);
            return this;
        }

        public Builder include(List<GeoLocation> locations) {
            mGeoLocations.addAll(locations);
            return this;
        }

        /**
         * Only the north-west and south-east corners are added, because the minimum and maximum
         * over those two points already reproduce the full box.
         */
        public Builder include(GeoLocationBounds bounds) {
            mGeoLocations.add(bounds.getNorthWest());
            mGeoLocations.add(bounds.getSouthEast());
            return this;
        }

        public GeoLocationBounds build() throws InsufficientLocationsException {
            // The count includes duplicates, so two identical points pass this check and produce a
            // box with zero span.
            if (mGeoLocations.size() >= 2) {
                // Each bound starts at the opposite extreme, so the first in-range point replaces
                // all four. For example, (10,20) and (-5,30) give north 10, south -5, east 30 and
                // west 20.
                double northDeg = -90.0;
                double southDeg = 90.0;
                double eastDeg = -180.0;
                double westDeg = 180.0;

                for (GeoLocation location : mGeoLocations) {
                    northDeg = Double.max(northDeg, location.getLatDeg());
                    southDeg = Double.min(southDeg, location.getLatDeg());
                    eastDeg = Double.max(eastDeg, location.getLonDeg());
                    westDeg = Double.min(westDeg, location.getLonDeg());
                }

                return new GeoLocationBounds(northDeg, southDeg, eastDeg, westDeg);
            }
            throw new InsufficientLocationsException(mGeoLocations.size());
        }
    }

    /**
     * This extends RuntimeException, so callers are not forced to catch it even though build()
     * declares it.
     */
    public static class InsufficientLocationsException extends RuntimeException {
        public InsufficientLocationsException(int sizeProvided) {
            super("Not enough locations to build bounds. Location count = " + sizeProvided);
        }
    }
}
