/*
 * Immutable holder for one result: a latitude and longitude in degrees, an elevation and a
 * distance in metres, and a flag. The constructor sets every field once and the getters only read
 * them back.
 */
package com.ralrevio.support.location;

public class ClosestPointToLineResult {
    final double latDeg;
    final double lonDeg;
    final double elevationM;
    final double distanceM;
    /**
     * Package-visible like the other fields, so code in this package can read it directly without
     * the getter.
     */
    final boolean isBetweenPoints;

    public ClosestPointToLineResult(double latDeg, double lonDeg, double elevationM, double distanceM, boolean isBetweenPoints) {
        this.latDeg = latDeg;
        this.lonDeg = lonDeg;
        this.elevationM = elevationM;
        this.distanceM = distanceM;
        this.isBetweenPoints = isBetweenPoints;
    }

    public double getDistanceM() {
        return distanceM;
    }

    public double getElevationM() {
        return elevationM;
    }

    public double getLatDeg() {
        return latDeg;
    }

    public double getLonDeg() {
        return lonDeg;
    }

    public boolean isBetweenPoints() {
        return isBetweenPoints;
    }
}
