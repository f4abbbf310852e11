/*
 * Wraps a native route navigator that is addressed by a long handle, and forwards every instance
 * method to a matching static native function along with that handle. Wrappers come from static
 * factories. createWrapper and createWrapperV2 build a new native object and own it. The two
 * createWrapperFrom… methods adopt an existing handle, either as owned or as borrowed. An owned
 * handle is released by destroy() or by finalization, while a borrowed one is never released here.
 * State codes are plain ints, and their debug text comes from the native side as UTF-8 bytes.
 */
package com.ralrevio.cruxjni.crux_route;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** A navigator that keeps track off your position and progress in a specified route. */
public class CruxRouteNavigator implements CruxJniObject {

    /**
     * Named integer codes for navigator states, with UNKNOWN set apart at 255 rather than
     * following the 0–4 run; toString turns any code into its native debug text.
     */
    public static class CruxRouteNavigatorState {
        public static final int OFF_ROUTE = 0;
        public static final int OFF_ROUTE_PROB = 1;
        public static final int ON_ROUTE = 2;
        public static final int ON_ROUTE_PROB = 3;
        public static final int COMPLETE = 4;
        public static final int UNKNOWN = 255;

        /**
         * Goes through state_get_debug_string, so a code the native side has no bytes for comes
         * back as an empty string; the "NULL" text only covers a null from that helper.
         */
        public static String toString(int state) {
            String debugString = state_get_debug_string(state);
            return (debugString == null) ? "NULL" : debugString;
        }

        /**
         * Source retention means the compiler discards this annotation, so it has no effect on
         * compiled classes or on reflection.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxRouteNavigatorStateEnum {
        }
    }

    /**
     * Converts the native byte array with UTF-8. When the native call returns null it yields "",
     * and when any exception is thrown it prints the stack trace and also yields "", so callers
     * never receive null from this method.
     */
    public static String state_get_debug_string(int state) {
        try {
            byte[] bytes = state_get_debug_string_as_bytes(state);
            return (bytes == null) ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // ////////////////////////////////////////////////////////////////
    // CruxJniObject method(s)

    @Override
    public long getBorrowedInstance() {
        // Hands out the raw handle without passing ownership, so callers must not destroy it.
        // After destroy() runs on an owned wrapper, this returns 0.
        return instance;
    }

    // ////////////////////////////////////////////////////////////////
    // Static factory method(s)

    public static CruxRouteNavigator createWrapperFromOwnedInstance(long instance) {
        // The wrapper takes ownership, so destroy() or finalization will free this handle; passing
        // the same handle to two owned wrappers would free it twice.
        CruxRouteNavigator wrapper = new CruxRouteNavigator();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Borrowed wrappers never free the handle, so whoever created it must keep it alive for as
     * long as this wrapper is used and must free it afterwards.
     */
    public static CruxRouteNavigator createWrapperFromBorrowedInstance(long instance) {
        CruxRouteNavigator wrapper = new CruxRouteNavigator();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    // ////////////////////////////////////////////////////////////////
    // Constructor(s)

    private long instance;
    /**
     * Checked by destroy() together with a non-zero handle; it is set only by the factories and
     * never changes afterwards.
     */
    private boolean instance_is_owned; // If it is owner the instance should be destroyed

    /**
     * Private, so the factories are the only way to build a wrapper and each one sets both fields
     * before returning.
     */
    private CruxRouteNavigator() {
        // Use factory method(s)
    }

    /**
     * The route and cfg handles go straight to the native create; the new navigator is owned by
     * the wrapper.
     */
    public static CruxRouteNavigator createWrapper(long route,
            boolean ignore_route_start_proximity,
            long cfg) {
        CruxRouteNavigator wrapper = new CruxRouteNavigator();
        wrapper.instance = create(route, ignore_route_start_proximity, cfg);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Same as createWrapper, but it calls create_v2 with one more handle argument; the result is
     * also owned.
     */
    public static CruxRouteNavigator createWrapperV2(long route,
            boolean ignore_route_start_proximity,
            long cfg, long clibs_as_laps) {
        CruxRouteNavigator wrapper = new CruxRouteNavigator();
        wrapper.instance = create_v2(route, ignore_route_start_proximity, cfg,
                clibs_as_laps);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * The non-zero check plus the reset to 0 make repeated calls harmless. For example, an
     * explicit destroy() followed later by finalize() frees the native object only once. On a
     * borrowed wrapper this does nothing and the handle stays set.
     */
    public void destroy() {
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Lets garbage collection release an owned navigator that was never explicitly destroyed; the
     * JVM does not promise when, or whether, finalizers run, so explicit destroy() is the
     * dependable path.
     */
    @Override
    protected void finalize() throws Throwable {

        super.finalize();
        destroy();
    }

    // ////////////////////////////////////////////////////////////////
    // Instance Method(s)

    public void addValue(long timestamp_ms, int sensor_type, float sensor_value) {
        // Each instance method passes the current handle unchanged, so after destroy() on an owned
        // wrapper they all receive 0.
        add_value(instance, timestamp_ms, sensor_type, sensor_value);
    }

    /**
     * Returns a native handle without wrapping it, so nothing on the Java side frees it; the
     * caller is responsible for it.
     */
    public long cloneClimbStatus(long timestamp_ms, int climb_idx) {
        return clone_climb_status(instance, timestamp_ms, climb_idx);
    }

    public long cloneClosestRouteLocationPoint() {
        return clone_closest_route_location_point(instance);
    }

    public long cloneLiveClimbStatus(long timestamp_ms) {
        return clone_live_climb_status(instance, timestamp_ms);
    }

    /**
     * Returns nothing, unlike doWork, which reports a boolean from the native side.
     */
    public void doAllWork(long timestamp_ms) {
        do_all_work(instance, timestamp_ms);
    }

    public boolean doWork(long timestamp_ms) {
        return do_work(instance, timestamp_ms);
    }

    /**
     * The three getCfg… and setCfg… pairs read and write distance settings on the live native
     * navigator, through the handle.
     */
    public float getCfgCoursePointImminentDistanceM() {
        return get_cfg_course_point_imminent_distance_m(instance);
    }

    public float getCfgOffRouteThresholdM() {
        return get_cfg_off_route_threshold_m(instance);
    }

    public float getCfgStreetNameImminentDistanceM() {
        return get_cfg_street_name_imminent_distance_m(instance);
    }

    /**
     * Methods that take climb_idx expect an index counted against this value; bounds are not
     * checked on the Java side.
     */
    public int getClimbCount() {
        return get_climb_count(instance);
    }

    public long getClimbDistanceFit(int climb_idx) {
        return get_climb_distance_fit(instance, climb_idx);
    }

    public long getClimbDistanceRemainingFit(int climb_idx) {
        return get_climb_distance_remaining_fit(instance, climb_idx);
    }

    public int getClimbEstimatedDurationRemainingSec(long timestamp_ms) {
        return get_climb_estimated_duration_remaining_sec(instance,
                timestamp_ms);
    }

    public int getClimbEstimatedDurationRemainingSecV2(long timestamp_ms) {
        return get_climb_estimated_duration_remaining_sec_v2(instance,
                timestamp_ms);
    }

    public int getClimbGradeFit(int climb_idx) {
        return get_climb_grade_fit(instance, climb_idx);
    }

    public long getClimbNavigator(int climb_idx) {
        return get_climb_navigator(instance, climb_idx);
    }

    public int getClimbState(int climb_idx) {
        return get_climb_state(instance, climb_idx);
    }

    public long getClosestRouteLocationPoint() {
        return get_closest_route_location_point(instance);
    }

    /**
     * The index comes back as a long from the native side.
     */
    public long getClosestRouteLocationPointLineIdx() {
        return get_closest_route_location_point_line_idx(instance);
    }

    public long getDistanceIntoClimbFit(int climb_idx) {
        return get_distance_into_climb_fit(instance, climb_idx);
    }

    public float getDistanceIntoRouteM() {
        return get_distance_into_route_m(instance);
    }

    public float getDistanceToStartM() {
        return get_distance_to_start_m(instance);
    }

    public long getDistanceToStartOfClimbFit(int climb_idx) {
        return get_distance_to_start_of_climb_fit(instance, climb_idx);
    }

    public long getDoWorkCount() {
        return get_do_work_count(instance);
    }

    public long getDurationIntoClimbMs(long timestamp_ms, int climb_idx) {
        return get_duration_into_climb_ms(instance, timestamp_ms, climb_idx);
    }

    public long getLastUpTimeMs() {
        return get_last_up_time_ms(instance);
    }

    public int getLiveClimbIdx() {
        return get_live_climb_idx(instance);
    }

    public long getLiveClimbNavigator() {
        return get_live_climb_navigator(instance);
    }

    public long getNextCoursePoint() {
        return get_next_course_point(instance);
    }

    public float getNextCoursePointDistanceM() {
        return get_next_course_point_distance_m(instance);
    }

    public long getRoute() {
        return get_route(instance);
    }

    /**
     * Like the climb estimates, this has a V1 and a V2 variant, both taking the current timestamp
     * in milliseconds and returning an int.
     */
    public int getRouteEstimatedDurationRemainingSec(long timestamp_ms) {
        return get_route_estimated_duration_remaining_sec(instance,
                timestamp_ms);
    }

    public int getRouteEstimatedDurationRemainingSecV2(long timestamp_ms) {
        return get_route_estimated_duration_remaining_sec_v2(instance,
                timestamp_ms);
    }

    public int getState() {
        return get_state(instance);
    }

    public double getUserLatDeg() {
        return get_user_lat_deg(instance);
    }

    public double getUserLonDeg() {
        return get_user_lon_deg(instance);
    }

    public boolean isClimbComplete(int climb_idx) {
        return is_climb_complete(instance, climb_idx);
    }

    public boolean isClimbLive(int climb_idx) {
        return is_climb_live(instance, climb_idx);
    }

    public boolean isClimbStarted(int climb_idx) {
        return is_climb_started(instance, climb_idx);
    }

    public boolean isOnRoute() {
        return is_on_route(instance);
    }

    public boolean isRouteStarted() {
        return is_route_started(instance);
    }

    /**
     * Forwards the timestamp and returns the native boolean result; this class does not interpret
     * it.
     */
    public boolean poll(long timestamp_ms) {
        return poll(instance, timestamp_ms);
    }

    public void setCfgCoursePointImminentDistanceM(float course_point_imminent_distance_m) {
        set_cfg_course_point_imminent_distance_m(instance, course_point_imminent_distance_m);
    }

    public void setCfgOffRouteThresholdM(float off_route_threshold_m) {
        set_cfg_off_route_threshold_m(instance, off_route_threshold_m);
    }

    public void setCfgStreetNameImminentDistanceM(float street_name_imminent_distance_m) {
        set_cfg_street_name_imminent_distance_m(instance, street_name_imminent_distance_m);
    }

    /**
     * Pushes a per-climb distance value into the native navigator for the given index.
     */
    public void setClimbOffsets(int climb_idx, long route_distance_into_climb_fit) {
        set_climb_offsets(instance, climb_idx, route_distance_into_climb_fit);
    }

    /**
     * Takes latitude and longitude in degrees as doubles, together with a horizontal accuracy in
     * metres.
     */
    public void setUserLocation(long timestamp_ms, double lat_deg, double lon_deg,
            float horiz_accuracy_m) {
        set_user_location(instance, timestamp_ms, lat_deg, lon_deg, horiz_accuracy_m);
    }

    /**
     * Same inputs as setUserLocation, except latitude and longitude arrive as ints in the "fit"
     * form used by the other …Fit methods.
     */
    public void setUserLocationFit(long timestamp_ms, int lat_fit, int lon_fit,
            float horiz_accuracy_m) {
        set_user_location_fit(instance, timestamp_ms, lat_fit, lon_fit,
                horiz_accuracy_m);
    }

    // ////////////////////////////////////////////////////////////////
    // Native Method(s)

    public static native long create(long route,
            boolean ignore_route_start_proximity, long cfg);

    /**
     * Native entry point for createWrapperV2, with clibs_as_laps as its extra handle.
     */
    public static native long create_v2(long route,
            boolean ignore_route_start_proximity, long cfg,
            long clibs_as_laps);

    /**
     * Public and static, so it can be called directly with any handle, bypassing the ownership
     * flag and the zeroing done in the instance destroy().
     */
    public static native void destroy(long instance);

    public static native void add_value(long instance, long timestamp_ms,
            int sensor_type, float sensor_value);

    public static native long clone_climb_status(long instance,
            long timestamp_ms, int climb_idx);

    public static native long clone_closest_route_location_point(long instance);

    public static native long clone_live_climb_status(long instance,
            long timestamp_ms);

    public static native void do_all_work(long instance, long timestamp_ms);

    public static native boolean do_work(long instance, long timestamp_ms);

    public static native float get_cfg_course_point_imminent_distance_m(
            long instance);

    public static native float get_cfg_off_route_threshold_m(long instance);

    public static native float get_cfg_street_name_imminent_distance_m(
            long instance);

    public static native int get_climb_count(long instance);

    public static native long get_climb_distance_fit(long instance, int climb_idx);

    public static native long get_climb_distance_remaining_fit(long instance,
            int climb_idx);

    public static native int get_climb_estimated_duration_remaining_sec(
            long instance, long timestamp_ms);

    public static native int get_climb_estimated_duration_remaining_sec_v2(
            long instance, long timestamp_ms);

    public static native int get_climb_grade_fit(long instance, int climb_idx);

    public static native long get_climb_navigator(long instance, int climb_idx);

    public static native int get_climb_state(long instance, int climb_idx);

    public static native long get_closest_route_location_point(long instance);

    public static native long get_closest_route_location_point_line_idx(
            long instance);

    public static native long get_distance_into_climb_fit(long instance, int climb_idx);

    public static native float get_distance_into_route_m(long instance);

    public static native float get_distance_to_start_m(long instance);

    public static native long get_distance_to_start_of_climb_fit(long instance,
            int climb_idx);

    public static native long get_do_work_count(long instance);

    public static native long get_duration_into_climb_ms(long instance,
            long timestamp_ms, int climb_idx);

    public static native long get_last_up_time_ms(long instance);

    public static native int get_live_climb_idx(long instance);

    public static native long get_live_climb_navigator(long instance);

    public static native long get_next_course_point(long instance);

    public static native float get_next_course_point_distance_m(long instance);

    public static native long get_route(long instance);

    public static native int get_route_estimated_duration_remaining_sec(
            long instance, long timestamp_ms);

    public static native int get_route_estimated_duration_remaining_sec_v2(
            long instance, long timestamp_ms);

    public static native int get_state(long instance);

    public static native double get_user_lat_deg(long instance);

    public static native double get_user_lon_deg(long instance);

    public static native boolean is_climb_complete(long instance, int climb_idx);

    public static native boolean is_climb_live(long instance, int climb_idx);

    public static native boolean is_climb_started(long instance, int climb_idx);

    public static native boolean is_on_route(long instance);

    public static native boolean is_route_started(long instance);

    public static native boolean poll(long instance, long timestamp_ms);

    public static native void set_cfg_course_point_imminent_distance_m(
            long instance, float course_point_imminent_distance_m);

    public static native void set_cfg_off_route_threshold_m(long instance,
            float off_route_threshold_m);

    public static native void set_cfg_street_name_imminent_distance_m(
            long instance, float street_name_imminent_distance_m);

    public static native void set_climb_offsets(long instance, int climb_idx,
            long route_distance_into_climb_fit);

    public static native void set_user_location(long instance,
            long timestamp_ms, double lat_deg, double lon_deg,
            float horiz_accuracy_m);

    public static native void set_user_location_fit(long instance,
            long timestamp_ms, int lat_fit, int lon_fit,
            float horiz_accuracy_m);

    /**
     * Returns raw bytes rather than a String; state_get_debug_string does the UTF-8 decoding.
     */
    public static native byte[] state_get_debug_string_as_bytes(int state);
}
