/*
 * Feeds route points to a native filter and turns each result it sends back into an elevation
 * callback. addPoint forwards a distance step, a gradient and a last-point flag. The native side
 * answers through putCruxResponseDouble2 with a distance and an elevation, and the class derives a
 * percent from the change since the previous answer before calling onElevation.
 */
package com.ralrevio.crux.route;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.crux.CruxObject;

public abstract class CruxRouteElevFilter extends CruxObject {

    private static final String TAG = "CruxRouteElevFilter";

    public CruxRouteElevFilter() {
        initCppObj(create_cpp_obj());
    }

    public void addPoint(float deltaDistanceM, float gradient, boolean isLast) {
        add_point(mCppObj, deltaDistanceM, gradient, isLast);
    }

    /**
     * -1 (NaN for the elevation) marks that there is no previous sample. Such a stored value is
     * replaced by the incoming one, so the first callback sees deltas of zero.
     */
    private double mLastDistanceM = -1;

    /**
     * NaN marks that there is no previous elevation; it is tested with Double.isNaN because NaN
     * never equals itself.
     */
    private double mLastElevationM = Double.NaN;

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Every call counts as a new sample, whatever cruxRequestId and key are: a is the distance and
     * b the elevation, and the result is always 0. Example: a previous sample (100, 10) and a new
     * one (150, 12) give deltas of 50 and 2 for the percent conversion.
     */
    @Override
    public int putCruxResponseDouble2(int cruxRequestId, String key, double a, double b) {
        if (mLastDistanceM < 0) {
            mLastDistanceM = a;
        }
        if (Double.isNaN(mLastElevationM)) {
            mLastElevationM = b;
        }
        double deltaDistanceM = a - mLastDistanceM;
        double deltaElevationM = b - mLastElevationM;
        double percent = Angle.convertDeltaDistanceAndElevationToPercent(deltaDistanceM, deltaElevationM);

        onElevation(a, b, percent);

        // Updated only after onElevation, so this call's deltas were measured from the prior
        // sample and the next call measures from this one.
        mLastDistanceM = a;
        mLastElevationM = b;

        return 0;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // CruxxxCallback Methods
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * @param distanceM  - meters.
     * @param elevationM - meters.
     * @param percent    - percent.
     */
    protected abstract void onElevation(double distanceM, double elevationM, double percent);

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Native Methods
    //////////////////////////////////////////////////////////////////////////////////////////////

    private native long create_cpp_obj();

    private native void destroy_cpp_obj(long cppObj);

    private native void add_point(long cppObj, float deltaDistanceM, float gradient, boolean isLast);

}
