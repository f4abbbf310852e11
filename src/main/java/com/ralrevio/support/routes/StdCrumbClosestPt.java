/*
 * Immutable result of StdCrumbDefn.getClosestPt. It holds the projected point on the route nearest
 * a query location, that point's distance from the query, the index of the crumb that ends the
 * matched segment, and whether the distance counts as on route.
 */
package com.ralrevio.support.routes;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

/**
 * Returns information about a pt closest to (another pt)
 */
@AnyThread
public class StdCrumbClosestPt {

    public final boolean isOnCrumb;

    public final double latDeg;

    public final double lonDeg;

    public final double elevationM;

    /**
     * Straight distance from the query location to the projected point, not a distance along the
     * route.
     */
    public final double distanceM;

    public final int nextCrumbIndex;

    StdCrumbClosestPt(double latDeg, double lonDeg, double elevationM, double distanceM, int nextCrumbIndex, boolean isOnRoute) {
        this.latDeg = latDeg;
        this.lonDeg = lonDeg;
        this.elevationM = elevationM;
        this.distanceM = distanceM;
        this.nextCrumbIndex = nextCrumbIndex;
        // The isOnRoute argument fills isOnCrumb.
        this.isOnCrumb = isOnRoute;
    }

    @Override
    @NonNull
    public String toString() {
        return "StdCrumbClosestPt [distM=" + (int) distanceM + " nextCrumbIdx=" + nextCrumbIndex + " onCrumb=" + isOnCrumb + "]";
    }

}
