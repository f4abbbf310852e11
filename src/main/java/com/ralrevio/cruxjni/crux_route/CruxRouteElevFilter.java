package com.ralrevio.cruxjni.crux_route;

import com.ralrevio.cruxjni.CruxJniObject;

/**
 * Wraps a native elevation filter. Points go in through addPoint or addPointFit, and filtered
 * output comes back through Callback.
 */
public class CruxRouteElevFilter implements CruxJniObject {

    /**
     * Receives the filtered output of the native elevation filter
     */
    public interface Callback {

        /**
         * Output the filtered distance and elevation for a point on the route elevation profile
         * 
         * @param distance filtered distance
         * @param elevation filtered elevation
         */
        default void onElevationFromCrux(float distance, float elevation) {
        }
    }

    private long instance;
    private boolean instance_is_owned;

    /**
     * Unlike the other wrappers, this asks native code for the borrowed instance instead of
     * returning the handle field, so the two values may differ.
     */
    @Override
    public long getBorrowedInstance() {
        return get_borrowed_instance(instance);
    }

    /**
     * May be null, in which case filtered output from native code is dropped.
     */
    private Callback callback;

    private CruxRouteElevFilter() {
    }

    public static CruxRouteElevFilter createWrapper(Callback callback) {
        CruxRouteElevFilter instanceWrapper = new CruxRouteElevFilter();
        {
            // create is an instance method, so native code receives this wrapper and can call
            // onElevationFromCrux on it.
            instanceWrapper.instance = instanceWrapper.create();
            instanceWrapper.instance_is_owned = true;
            instanceWrapper.callback = callback;
        }
        return instanceWrapper;
    }

    /**
     * Resetting instance to 0 prevents a second free when finalize calls destroy again.
     */
    public void destroy() {
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    /**
     * Add a source distance and elevation to the filter as floating point values
     */
    public void addPoint(float sourceDistance, float sourceElevation, boolean isAscent) {
        add_point(instance, sourceDistance, sourceElevation, isAscent);
    }

    /**
     * Add a source distance and elevation to the filter as fit values
     */
    public void addPointFit(long sourceDistanceFit_exp_minus_2, int sourceElevationFit_exp_0, boolean isAscent) {
        add_point_fit(instance, sourceDistanceFit_exp_minus_2, sourceElevationFit_exp_0, isAscent);
    }

    // -------- delegates --------

    // Called from native code
    public final void onElevationFromCrux(float expected_distance_m, float fused_throttled_elevation_m) {
        if (this.callback != null) {
            callback.onElevationFromCrux(expected_distance_m, fused_throttled_elevation_m);
        }
    }

    private native long get_borrowed_instance(long instance);

    private native long create();

    private native void add_point(long class_ref, float source_distance, float source_elevation, boolean is_ascent);

    private native void add_point_fit(long class_ref, long source_distance_fit_exp_minus_2,
            int source_elevation_fit_exp_0, boolean is_ascent);

    private native void destroy(long classRef);
}
