/*
 * Static native accessors for one course point held in native memory: create returns the long
 * handle that each getter and setter takes as its first argument, and destroy releases it.
 * Distance is the only long field; the other four are int.
 */
package com.ralrevio.cruxjni.crux_cloud.bestbikesplit;

public class CruxBestbikesplitCloudCoursePoint
{
	public static native long create();
	public static native void destroy(long instance);

	public static native int get_lat_fit(long instance);
	public static native int get_lon_fit(long instance);
	public static native long get_distance_fit(long instance);
	public static native int get_power_watts(long instance);
	public static native int get_speed_fit(long instance);

	public static native void set_lat_fit(long instance, int lat_fit);
	public static native void set_lon_fit(long instance, int lon_fit);
	public static native void set_distance_fit(long instance, long distance_fit);
	public static native void set_power_watts(long instance, int power_watts);
	public static native void set_speed_fit(long instance, int speed_fit);
}
