/*
 * Gives static native read and write access to a climb navigator status record addressed by a long
 * handle from create. The record holds progress values (ascent and distance so far and remaining,
 * duration into the climb, state, and the live, complete and started flags). It also holds the
 * climb's point indices, grade, maximum elevation and classification. No Java field holds the
 * handle, so the caller must pair each create with a destroy.
 */
package com.ralrevio.cruxjni.crux_route;

/**
 * Native accessors for a snapshot of the climb navigator status.
 */
public class CruxRouteClimbNavigatorStatus {

	public static native int get_ascent_fit(long classRef);

	public static native int get_ascent_into_climb_fit(long classRef);

	public static native int get_ascent_remaining_fit(long classRef);

	/**
	 * Classification is a plain int, just as the constants in
	 * CruxRouteCommon.CruxRouteClimbClassification are.
	 */
	public static native int get_classification(long classRef);

	public static native int get_climb_idx(long classRef);
	
	public static native long get_distance_fit(long classRef);

	public static native long get_distance_into_climb_fit(long classRef);

	public static native long get_distance_remaining_fit(long classRef);

	public static native long get_distance_to_start_fit(long classRef);

	/**
	 * Takes no start timestamp, unlike the navigator's getDurationIntoClimbMs. It reads the value
	 * stored in the record, which set_duration_into_climb_ms writes.
	 */
	public static native long get_duration_into_climb_ms(long classRef);
	
	public static native long get_end_elevation_point_index(long classRef);

	public static native long get_end_location_point_index(long classRef);

	public static native int get_grade_fit(long classRef);

	public static native int get_max_elevation_fit(long classRef);

	public static native long get_start_location_point_index(long classRef);

	public static native long get_start_elevation_point_index(long classRef);

	public static native boolean get_live(long classRef);

	public static native boolean get_complete(long classRef);

	public static native boolean get_started(long classRef);

	/**
	 * Holds a CruxRouteClimbNavigatorState code as an int, without the marker annotation the
	 * navigator uses.
	 */
	public static native int get_state(long classRef);

    public static native void set_ascent_fit(long classRef, int ascentFit);

    public static native void set_ascent_into_climb_fit(long classRef, int ascentFit);

    public static native void set_ascent_remaining_fit(long classRef, int ascentFit);

    public static native void set_classification(long crux_route_climb_navigator_status_class_ref,
			int classification);

    public static native void set_climb_idx(long classRef, int climbIdx);
    
	public static native void set_distance_fit(long classRef, long distanceFit);

    public static native void set_distance_into_climb_fit(long classRef, long distanceFit);

    public static native void set_distance_remaining_fit(long classRef, long distanceFit);

    public static native void set_distance_to_start_fit(long classRef, long distanceFit);

    public static native void set_duration_into_climb_ms(long classRef, long durationMs);

    public static native void set_end_elevation_point_index(long classRef, long endElevationPointIndex);

    public static native void set_end_location_point_index(long classRef, long endLocationPointIndex);
	
	public static native void set_grade_fit(long classRef, int gradeFit);

    public static native void set_max_elevation_fit(long classRef, int elevationFit);

    public static native void set_start_location_point_index(long classRef, long startLocationPointIndex);

    public static native void set_start_elevation_point_index(long classRef, long startElevationPointIndex);
		
	public static native void set_live(long classRef, boolean isLive);

	public static native void set_complete(long classRef, boolean isComplete);

	public static native void set_started(long classRef, boolean isStarted);

	public static native void set_state(long classRef, int state);
	
    /**
     * Returns the handle every accessor here expects; free it with destroy.
     */
    public static native long create();

	public static native void destroy(long classRef);
}
