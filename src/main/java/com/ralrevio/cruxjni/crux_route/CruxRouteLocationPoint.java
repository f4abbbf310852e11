/*
 * Static native accessors over a route location point record referenced by a long handle. create
 * returns the handle and destroy frees it, and no Java object tracks it between calls.
 */
package com.ralrevio.cruxjni.crux_route;

/**
 * Native accessors for a route location point, held as fit (fixed point) values.
 */
public class CruxRouteLocationPoint {

	/**
	 * Distance is a long, while the elevation, latitude and longitude fit values are ints.
	 */
	public static native long get_distance_fit(long classRef);
	
	public static native int get_elevation_fit(long classRef);
	
	public static native int get_lon_fit(long classRef);
	
	public static native int get_lat_fit(long classRef);
	
	public static native void set_distance_fit(long classRef, long distanceFit);
	
	public static native void set_elevation_fit(long classRef, int elevationFit);
	
	public static native void set_lon_fit(long classRef, int lonFit);
	
	public static native void set_lat_fit(long classRef, int latFit);

	
    public static native long create();
	
    public static native void destroy(long classRef);
}
