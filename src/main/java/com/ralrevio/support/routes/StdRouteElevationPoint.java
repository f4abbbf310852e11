/*
 * Holds one immutable sample of a route's elevation profile: distance from the start, absolute
 * elevation, grade and ascent so far, as floats in metres and percent. The static factory reads
 * the four raw FIT-encoded fields from a native point handle through CruxRouteElevationPoint and
 * converts each with the Distance, Elevation and Angle helpers before building the instance. The
 * getters only return the stored values.
 */
package com.ralrevio.support.routes;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Elevation;
import com.ralrevio.cruxjni.crux_route.CruxRouteElevationPoint;

public class StdRouteElevationPoint {

    // ---------------- Members ----------------

    private final float mDistanceM;

    private final float mElevationM;

    private final float mGradePercent;

    /**
     * Named without the M suffix, but it is filled from ascentM and returned by getAscentM, so it
     * holds metres like the other fields.
     */
    private final float mAscent;

    // ---------------- Construction ----------------

    public StdRouteElevationPoint(float distanceM, float elevationM, float gradePercent, float ascentM) {
        mDistanceM = distanceM;
        mElevationM = elevationM;
        mGradePercent = gradePercent;
        mAscent = ascentM;
    }

    // ---------------- Getters ----------------

    /**
     * @return Distance of the point from the start of the route(metres).
     */
    public float getDistanceM() {
        return mDistanceM;
    }

    /**
     * @return Absolute elevation(metres).
     */
    public float getElevationM() {
        return mElevationM;
    }

    /**
     * @return Grade % increase
     */
    public float getGradePercent() {
        return mGradePercent;
    }

    /**
     * @return Total ascent from start of route
     */
    public float getAscentM() {
        return mAscent;
    }

    // ---------------- INTERNAL ----------------

    public static StdRouteElevationPoint fromCruxRouteElevationPoint(long crumbPtr) {
        // The handle must refer to a live native point, since it goes straight to the JNI getters;
        // distance comes back as a long while the other three fields are ints.
        final int elevationFit = CruxRouteElevationPoint.get_elevation_fit(crumbPtr);
        final long distanceFit = CruxRouteElevationPoint.get_distance_fit(crumbPtr);
        final int gradeFit = CruxRouteElevationPoint.get_grade_fit(crumbPtr);
        final int ascentFit = CruxRouteElevationPoint.get_ascent_fit(crumbPtr);

        // Each raw value is scaled by its own helper, so the conversions are not interchangeable;
        // ascent uses fit_ascent_to_m rather than the plain elevation conversion.
        final float distanceM = Distance.fit_to_m(distanceFit);
        final float elevationM = Elevation.fit_to_m(elevationFit);
        final float gradePercent = Angle.fit_grade_to_perc(gradeFit);
        final float ascentM = Elevation.fit_ascent_to_m(ascentFit);

        return new StdRouteElevationPoint(distanceM, elevationM, gradePercent, ascentM);
    }
}
