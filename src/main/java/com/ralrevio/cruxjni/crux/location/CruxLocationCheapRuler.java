/*
 * Wraps a native ruler built for one reference latitude, given either as double degrees or as an
 * int _fit value, and forwards distance, bearing and point-to-line queries to natives with the
 * stored handle. Most queries exist as separate natives for double-degree and int _fit
 * coordinates, and Java converts between neither form. Factories set the handle and an owned flag
 * together. destroy, also run from finalize, releases only an owned nonzero handle and then zeroes
 * it.
 */
package com.ralrevio.cruxjni.crux.location;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxLocationCheapRuler implements CruxJniObject {

    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    public static native long create(double lat_deg);

    public static native long create_fit(int lat_fit);

    public static native long clone(long borrowed_instance);

    public static native void destroy(long borrowed_instance);

    public static native float get_bearing_to(long borrowed_instance, double from_lat_deg, double from_lon_deg, double to_lat_deg, double to_lon_deg);

    public static native float get_bearing_to_fit(long borrowed_instance, int from_lat_fit, int from_lon_fit, int to_lat_fit, int to_lon_fit);

    /**
     * The two line points come first, then the point to project. Only the second line point and
     * the other point carry an elevation. The long result is handed back as is, and nothing in
     * this class releases it.
     */
    public static native long get_closest_point_to_line(long borrowed_instance,
                                                        double line_lat1_deg, double line_lon1_deg, double line_lat2_deg, double line_lon2_deg,
                                                        float line_elevation_2_m,
                                                        double other_lat_deg, double other_lon_deg,
                                                        float other_elevation_m);

    public static native float get_distance_between(long borrowed_instance, double lat1_deg, double lon1_deg, double lat2_deg, double lon2_deg);

    /**
     * Returns long, while the double-degree get_distance_between returns float, so the two results
     * differ in type.
     */
    public static native long get_distance_between_fit(long borrowed_instance, int lat1_fit, int lon1_fit, int lat2_fit, int lon2_fit);

    /**
     * Here the other point comes before the line points, the reverse of get_closest_point_to_line.
     * Swapping them still compiles because every coordinate is a double, so check the argument
     * order.
     */
    public static native float get_distance_from_line(long borrowed_instance, double other_lat_deg, double other_lon_deg, double line_lat1_deg, double line_lon1_deg, double line_lat2_deg, double line_lon2_deg);

    /**
     * A squared result keeps the order of the distances, so compare it against a squared limit: a
     * limit of 10 becomes 100.
     */
    public static native float get_distance_squared_between(long borrowed_instance, double lat1_deg, double lon1_deg, double lat2_deg, double lon2_deg);

    public static native float get_distance_squared_from_line(long borrowed_instance, double other_lat_deg, double other_lon_deg, double line_lat1_deg, double line_lon1_deg, double line_lat2_deg, double line_lon2_deg);

    public static native float get_distance_squared_from_line_fit(long borrowed_instance, int other_lat_fit, int other_lon_fit, int line_lat1_fit, int line_lon1_fit, int line_lat2_fit, int line_lon2_fit);

    public static native int get_location_wrt_line_fit(long borrowed_instance, int other_lat_fit, int other_lon_fit, int line_lat1_fit, int line_lon1_fit, int line_lat2_fit, int line_lon2_fit);

    //////////////////////////////////////////////////////////////////////////////////////
    // The Magic
    //////////////////////////////////////////////////////////////////////////////////////

    private long instance;

    /**
     * Decides whether destroy calls the native destroy; it is false for handles adopted as
     * borrowed.
     */
    private boolean instance_is_owned;

    /**
     * The wrapper takes over destroying this handle, so the handle must not be destroyed
     * elsewhere.
     */
    public static CruxLocationCheapRuler createWrapperFromOwnedInstance(long instance) {
        CruxLocationCheapRuler wrapper = new CruxLocationCheapRuler();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * destroy never releases this handle, so its owner must keep it alive while this wrapper is in
     * use.
     */
    public static CruxLocationCheapRuler createWrapperFromBorrowedInstance(long instance) {
        CruxLocationCheapRuler wrapper = new CruxLocationCheapRuler();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    /**
     * Private so that the handle and the owned flag are always set together by a factory.
     */
    private CruxLocationCheapRuler() {
    }

    public static CruxLocationCheapRuler createWrapper(double lat_deg) {
        CruxLocationCheapRuler wrapper = new CruxLocationCheapRuler();
        wrapper.instance = CruxLocationCheapRuler.create(lat_deg);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Same as createWrapper, but seeds the native ruler from an int _fit latitude.
     */
    public static CruxLocationCheapRuler createWrapperFit(int lat_fit) {
        CruxLocationCheapRuler wrapper = new CruxLocationCheapRuler();
        wrapper.instance = CruxLocationCheapRuler.create_fit(lat_fit);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    public void destroy() {
        // The nonzero check and the reset to 0 let destroy run again, for example from finalize
        // after an explicit call, without a second native destroy.
        if ((instance != 0) && instance_is_owned) {
            CruxLocationCheapRuler.destroy(instance);
            instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Object.finalize does nothing, so calling it first has no effect before destroy runs.
        super.finalize();
        destroy();
    }

    public float getBearingTo(double from_lat_deg, double from_lon_deg, double to_lat_deg, double to_lon_deg) {
        return CruxLocationCheapRuler.get_bearing_to(instance, from_lat_deg, from_lon_deg, to_lat_deg, to_lon_deg);
    }

    public float getBearingToFit(int from_lat_fit, int from_lon_fit, int to_lat_fit, int to_lon_fit) {
        return CruxLocationCheapRuler.get_bearing_to_fit(instance, from_lat_fit, from_lon_fit, to_lat_fit, to_lon_fit);
    }

    /**
     * Forwards all eight coordinate and elevation values in declaration order and returns the long
     * unchanged.
     */
    public long getClosestPointToLine(double line_lat1_deg, double line_lon1_deg, double line_lat2_deg, double line_lon2_deg, float line_elevation_2_m, double other_lat_deg, double other_lon_deg, float other_elevation_m) {
        return CruxLocationCheapRuler.get_closest_point_to_line(instance, line_lat1_deg, line_lon1_deg, line_lat2_deg, line_lon2_deg, line_elevation_2_m, other_lat_deg, other_lon_deg, other_elevation_m);
    }

    public float getDistanceBetween(double lat1_deg, double lon1_deg, double lat2_deg, double lon2_deg) {
        return CruxLocationCheapRuler.get_distance_between(instance, lat1_deg, lon1_deg, lat2_deg, lon2_deg);
    }

    public long getDistanceBetweenFit(int lat1_fit, int lon1_fit, int lat2_fit, int lon2_fit) {
        return CruxLocationCheapRuler.get_distance_between_fit(instance, lat1_fit, lon1_fit, lat2_fit, lon2_fit);
    }

    /**
     * Keeps the native order: the other point first, then the line points.
     */
    public float getDistanceFromLine(double other_lat_deg, double other_lon_deg, double line_lat1_deg, double line_lon1_deg, double line_lat2_deg, double line_lon2_deg) {
        return CruxLocationCheapRuler.get_distance_from_line(instance, other_lat_deg, other_lon_deg, line_lat1_deg, line_lon1_deg, line_lat2_deg, line_lon2_deg);
    }

    public float getDistanceSquaredBetween(double lat1_deg, double lon1_deg, double lat2_deg, double lon2_deg) {
        return CruxLocationCheapRuler.get_distance_squared_between(instance, lat1_deg, lon1_deg, lat2_deg, lon2_deg);
    }

    public float getDistanceSquaredFromLine(double other_lat_deg, double other_lon_deg, double line_lat1_deg, double line_lon1_deg, double line_lat2_deg, double line_lon2_deg) {
        return CruxLocationCheapRuler.get_distance_squared_from_line(instance, other_lat_deg, other_lon_deg, line_lat1_deg, line_lon1_deg, line_lat2_deg, line_lon2_deg);
    }

    /**
     * The _fit form of the squared point-to-line distance. Its inputs are int, while its result is
     * float.
     */
    public float getDistanceSquaredFromLineFit(int other_lat_fit, int other_lon_fit, int line_lat1_fit, int line_lon1_fit, int line_lat2_fit, int line_lon2_fit) {
        return CruxLocationCheapRuler.get_distance_squared_from_line_fit(instance, other_lat_fit, other_lon_fit, line_lat1_fit, line_lon1_fit, line_lat2_fit, line_lon2_fit);
    }

    public int getLocationWrtLineFit(int other_lat_fit, int other_lon_fit, int line_lat1_fit, int line_lon1_fit, int line_lat2_fit, int line_lon2_fit) {
        return CruxLocationCheapRuler.get_location_wrt_line_fit(instance, other_lat_fit, other_lon_fit, line_lat1_fit, line_lon1_fit, line_lat2_fit, line_lon2_fit);
    }

    //////////////////////////////////////////////////////////////////////////////////////
}
