package com.ralrevio.cruxjni.crux_route;

/**
 * Native accessors for a point on the route elevation profile, held as fit (fixed point) values.
 */
public class CruxRouteElevationPoint {
	
	public static native long get_distance_fit(long classRef);
	
	public static native int get_elevation_fit(long classRef);
	
	public static native int get_grade_fit(long classRef);
	
	public static native int get_ascent_fit(long classRef);

	public static native void set_distance_fit(long classRef, long distanceFit);
	
	public static native void set_elevation_fit(long classRef, int elevationFit);
	
	public static native void set_grade_fit(long classRef, int gradeFit);
	
	public static native void set_ascent_fit(long classRef, int ascentFit);
	

    /**
     * Returns the classRef handle for this point. Nothing here frees it, so pair each create with
     * one destroy.
     */
    public static native long create();
	
    public static native void destroy(long classRef);
}
