/*
 * Static native accessors for one track point held in native memory: create returns the long
 * handle that each getter and setter takes, destroy releases it, and distance is the only long
 * field of the four.
 */
package com.ralrevio.cruxjni.crux_cloud.bestbikesplit;

public class CruxBestbikesplitCloudTrackPoint
{
	public static native long create();
	public static native void destroy(long instance);

	public static native int get_lat_fit(long instance);
	public static native int get_lon_fit(long instance);
	public static native long get_distance_fit(long instance);
	public static native int get_elevation_fit(long instance);

	public static native void set_lat_fit(long instance, int lat_fit);
	public static native void set_lon_fit(long instance, int lon_fit);
	public static native void set_distance_fit(long instance, long distance_fit);
	public static native void set_elevation_fit(long instance, int elevation_fit);
}
