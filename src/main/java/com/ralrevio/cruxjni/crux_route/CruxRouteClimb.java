/*
 * Exposes a natively held climb record to Java as static native getters and setters, each taking
 * the handle returned by create as its first argument. No field here stores that handle, so the
 * caller must pair each create with one destroy.
 */
package com.ralrevio.cruxjni.crux_route;

/**
 * Native accessors for a climb detected on a route. Distance, grade and ascent are held as fit (fixed point)
 * values.
 */
public class CruxRouteClimb {
	
	/**
	 * Location and elevation indices come as two separate start and end pairs, so a climb points
	 * into two different point sequences. The navigator status record exposes the same index
	 * fields.
	 */
	public static native long get_start_location_point_index(long classRef);

	public static native long get_end_location_point_index(long classRef);

	public static native long get_start_elevation_point_index(long classRef);

	public static native long get_end_elevation_point_index(long classRef);
	
	public static native long get_distance_fit(long classRef);
	
	public static native int get_grade_fit(long classRef);
	
	public static native int get_ascent_fit(long classRef);

	public static native int get_classification(long classRef);

	public static native void set_start_location_point_index(long classRef, long startLocationPointIndex);
	
	public static native void set_end_location_point_index(long classRef, long endLocationPointIndex);
	
	public static native void set_start_elevation_point_index(long classRef, long startElevationPointIndex);
	
	public static native void set_end_elevation_point_index(long classRef, long endElevationPointIndex);

	public static native void set_distance_fit(long classRef, long distanceFit);

	public static native void set_grade_fit(long classRef, int gradeFit);

	public static native void set_ascent_fit(long classRef, int ascentFit);

	public static native void set_classification(long classRef, int classification);

	/**
	 * Returns the handle that every accessor in this class takes.
	 */
	public static native long create();

	/**
	 * Frees the native record. The handle should not be passed to any accessor after this call.
	 */
	public static native void destroy(long classRef);
}
