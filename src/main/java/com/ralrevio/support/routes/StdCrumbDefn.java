/*
 * Base for a route made of indexed crumbs, providing geometry queries over whatever crumb source a
 * subclass supplies. getClosestPt walks segments forward from a start crumb and projects the query
 * point onto each with a native cheap ruler. It keeps the nearest projection until it finds an
 * on-route match or leaves the search window. The other helpers measure straight distance to a
 * crumb, or compare a bearing with the direction to a crumb or along a segment. All measurements
 * share one ruler, created lazily from the first crumb's latitude.
 */
package com.ralrevio.support.routes;

import androidx.annotation.AnyThread;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.location.CruxLocationCheapRuler;
import com.ralrevio.cruxjni.crux.location.CruxLocationCheapRulerClosestPointToLineResult;

/**
 * Defn of a route.
 */
@AnyThread
public abstract class StdCrumbDefn {

    public abstract int getStdCrumbCount();

    @Nullable
    public abstract StdCrumb getStdCrumb(int crumbIndex);

    public abstract StdCrumbId getStdCrumbId();

    /**
     * Offsets are the crumbs' route distances, with a missing distance read as 0. The search
     * window runs from startOffM+minSearchOffM to startOffM+maxSearchOffM, each capped at the
     * route end. Returns null when no segment is examined, e.g. when startCrumbIndex is the last
     * crumb.
     */
    public StdCrumbClosestPt getClosestPt(double lat0, double lon0, int startCrumbIndex, double minSearchOffM, double maxSearchOffM, double withinRouteThresholdM) {
        double closestLat = 0;
        double closestLon = 0;
        double closestElev = 0;
        double closestOffM = 0;
        boolean closestIsPastTowardsEnd = false;
        boolean closestIsPastTowardsStart = false;
        int closestCrumbIndex = -1;
        boolean onRoute = false;

        final int size = getStdCrumbCount();
        // The crumbs at startCrumbIndex and at the last index must be non-null, because their
        // distances are read directly.
        final StdCrumb startStdCrumb = getStdCrumb(startCrumbIndex);
        final StdCrumb endStdCrumb = getStdCrumb(size - 1);
        final double startOffM = startStdCrumb.getDistanceM(0);
        final double endOffM = endStdCrumb.getDistanceM(0);
        // For example, a start at 1000 m with min 200, max 2000 and a route end of 2500 gives a
        // window of 1200..2500.
        final double startOffSearchM = Math.min(startOffM + minSearchOffM, endOffM);
        final double endOffSearchM = Math.min(startOffM + maxSearchOffM, endOffM);

        double lat1 = startStdCrumb.getLatDeg();
        double lon1 = startStdCrumb.getLonDeg();

        int searchOffset = 1;

        // Each pass tests the segment that runs from the previous crumb (lat1, lon1) to
        // crumbIndex.
        while (startCrumbIndex + searchOffset < size) {

            int crumbIndex = startCrumbIndex + searchOffset;

            StdCrumb stdCrumb = getStdCrumb(crumbIndex);
            double commuteOffM = stdCrumb.getDistanceM(0);
            double lat2 = stdCrumb.getLatDeg();
            double lon2 = stdCrumb.getLonDeg();

            long closestPointToLine = ruler().getClosestPointToLine(lat0, lon0, lat1, lon1, 0, lat2, lon2, 0);
            double thisOffM = CruxLocationCheapRulerClosestPointToLineResult.get_distance_m(closestPointToLine);

            boolean newClosestPt = false;
            // The first segment is always taken. Later segments replace it only when strictly
            // closer, so ties keep the earlier segment.
            if (closestCrumbIndex == -1) {
                newClosestPt = true;
            } else if (thisOffM < closestOffM) {
                newClosestPt = true;
            }
            if (newClosestPt) {
                closestOffM = thisOffM;
                closestCrumbIndex = crumbIndex;
                closestLat = CruxLocationCheapRulerClosestPointToLineResult.get_lat_deg(closestPointToLine);
                closestLon = CruxLocationCheapRulerClosestPointToLineResult.get_lon_deg(closestPointToLine);
                closestElev = CruxLocationCheapRulerClosestPointToLineResult.get_elevation_m(closestPointToLine);
                // Code 1 sets the past-towards-end flag and code 0 the past-towards-start flag.
                // Any other value clears both flags.
                int idateline = CruxLocationCheapRulerClosestPointToLineResult.get_location_wrt_line(closestPointToLine);
                closestIsPastTowardsEnd = idateline == 1;
                closestIsPastTowardsStart = idateline == 0;
            }

            // These tests use the best match so far, not just this segment. The search stops early
            // when that match is within threshold and either lies past its segment's end or the
            // current crumb has reached the window start. Otherwise it stops once the crumb passes
            // the window end.
            if (closestIsPastTowardsEnd && closestOffM < withinRouteThresholdM) {
                break;
            } else if (commuteOffM >= startOffSearchM && closestOffM < withinRouteThresholdM) {
                break;
            } else if (commuteOffM > endOffSearchM) {
                break;
            }

            lat1 = lat2;
            lon1 = lon2;

            searchOffset += 1;
        }

        if (closestCrumbIndex >= 0) {
            // A best match on the segment from crumb 0 to crumb 1 that lies before its start
            // counts as off route, whatever its distance.
            if (closestCrumbIndex == 1 && closestIsPastTowardsStart) {
                onRoute = false;
            } else {
                onRoute = closestOffM < withinRouteThresholdM;
            }

            return new StdCrumbClosestPt(closestLat, closestLon, closestElev, closestOffM, closestCrumbIndex, onRoute);
        } else {
            return null;
        }
    }

    /**
     * Straight ruler distance from a location to crumb idx, which must exist.
     */
    public double getDistanceBetweenM(double latDeg, double lonDeg, int idx) {
        StdCrumb stdCrumb = getStdCrumb(idx);
        double lat1 = stdCrumb.getLatDeg();
        double lon1 = stdCrumb.getLonDeg();
        return ruler().getDistanceBetween(latDeg, lonDeg, lat1, lon1);
    }

    public double getDistanceToStartM(double latDeg, double lonDeg) {
        return getDistanceBetweenM(latDeg, lonDeg, 0);
    }

    public boolean isHeadingTowards(double lat0, double lon0, double bearingDeg, int idx) {
        StdCrumb stdCrumb = getStdCrumb(idx);
        double lat1 = stdCrumb.getLatDeg();
        double lon1 = stdCrumb.getLonDeg();
        return isHeadingTowards(lat0, lon0, bearingDeg, lat1, lon1);
    }

    public boolean isHeadingTowardsStart(double lat0, double lon0, double bearingDeg) {
        return isHeadingTowards(lat0, lon0, bearingDeg, 0);
    }

    public boolean isSameDirection(double bearingDeg, int idx, double angleToleranceDeg) {
        int size = getStdCrumbCount();
        int idx_end;
        // For the last crumb, the segment ending at it is used because there is no next crumb. The
        // route then needs at least two crumbs.
        if (idx == size - 1) {
            idx_end = idx;
            idx = idx - 1;
        } else {
            idx_end = idx + 1;
        }
        StdCrumb prevStdCrumb = getStdCrumb(idx);
        StdCrumb langlyStdCrumb = getStdCrumb(idx_end);

        double lat0 = prevStdCrumb.getLatDeg();
        double lon0 = prevStdCrumb.getLonDeg();
        double lat1 = langlyStdCrumb.getLatDeg();
        double lon1 = langlyStdCrumb.getLonDeg();
        double bearingToDeg = ruler().getBearingTo(lat0, lon0, lat1, lon1);
        // Folds the difference into 0..180. For example, bearings 350 and 10 give 340, which
        // becomes 20.
        double deltaDeg = Math.abs(bearingDeg - bearingToDeg);
        if (deltaDeg > 180) {
            deltaDeg = 360.0 - deltaDeg;
        }
        return deltaDeg <= angleToleranceDeg;
    }

    //
    // Private
    //

    private boolean isHeadingTowards(double lat0, double lon0, double bearingDeg, double lat1, double lon1) {
        double bearingToDeg = ruler().getBearingTo(lat0, lon0, lat1, lon1);
        double deltaDeg = Math.abs(bearingDeg - bearingToDeg);
        if (deltaDeg > 180) {
            deltaDeg = 360.0 - deltaDeg;
        }
        // Counts as heading towards the point when the bearing is within 90 degrees either side of
        // the direct bearing.
        return deltaDeg <= 90;
    }

    /**
     * Read only through ruler(), which creates it on first use.
     */
    private CruxLocationCheapRuler mCheapRuler_DoNotUseDirectly;

    private CruxLocationCheapRuler ruler() {
        if (mCheapRuler_DoNotUseDirectly == null) {
            // The ruler is set up for the first crumb's latitude. A route with no crumbs falls
            // back to latitude 0 after an assertion.
            if (getStdCrumbCount() > 0) {
                mCheapRuler_DoNotUseDirectly = CruxLocationCheapRuler.createWrapper(getStdCrumb(0).getLatDeg());
            } else {
                mCheapRuler_DoNotUseDirectly = CruxLocationCheapRuler.createWrapper(0);
                Log.assert_("StdCrumbDefn doesn't have any locations!");
            }
        }
        return mCheapRuler_DoNotUseDirectly;
    }
}
