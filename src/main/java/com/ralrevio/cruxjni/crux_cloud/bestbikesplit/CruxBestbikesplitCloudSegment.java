/*
 * Static native accessors for one segment record held in native memory, addressed by the long
 * handle from create and released by destroy. Each field has a getter and a setter of the same
 * Java type, so values pass through Java without conversion. Most fields are int; the segment
 * index, duration and distance are long, air density, drag effect and rolling resistance are
 * float, and the headwind flag is boolean.
 */
package com.ralrevio.cruxjni.crux_cloud.bestbikesplit;

public class CruxBestbikesplitCloudSegment
{
	/**
	 * create must come first, since every other method here needs the handle it returns.
	 */
	public static native long create();
	/**
	 * Once destroy has run, the handle must not be passed to any other method in this class.
	 */
	public static native void destroy(long instance);

	/**
	 * The index is a long, the same type as the index that get_segment takes on the course
	 * response.
	 */
	public static native long get_segment_idx(long instance);
	public static native long get_duration_ms(long instance);
	public static native long get_distance_fit(long instance);
	public static native int get_start_lat_fit(long instance);
	public static native int get_start_lon_fit(long instance);
	public static native int get_end_lat_fit(long instance);
	public static native int get_end_lon_fit(long instance);
	public static native int get_start_elevation_fit(long instance);
	public static native int get_end_elevation_fit(long instance);
	public static native int get_bearing_deg(long instance);
	public static native int get_grade_fit(long instance);
	public static native int get_power_watts(long instance);
	public static native int get_average_speed_fit(long instance);
	/**
	 * The three float fields are the only non-integer values in this record.
	 */
	public static native float get_air_density(long instance);
	public static native int get_bike_weight_hg(long instance);
	public static native int get_rider_weight_hg(long instance);
	public static native float get_drag_effect(long instance);
	public static native float get_rolling_resistance(long instance);
	public static native int get_wind_speed_fit(long instance);
	/**
	 * The headwind flag is stored separately from wind_speed_fit and has its own setter, so
	 * setting one leaves the other unchanged.
	 */
	public static native boolean get_wind_is_headwind(long instance);
	public static native int get_speed_fit(long instance);

	public static native void set_segment_idx(long instance, long segment_idx);
	public static native void set_duration_ms(long instance, long duration_ms);
	public static native void set_distance_fit(long instance, long distance_fit);
	public static native void set_start_lat_fit(long instance, int start_lat_fit);
	public static native void set_start_lon_fit(long instance, int start_lon_fit);
	public static native void set_end_lat_fit(long instance, int end_lat_fit);
	public static native void set_end_lon_fit(long instance, int end_lon_fit);
	public static native void set_start_elevation_fit(long instance, int start_elevation_fit);
	public static native void set_end_elevation_fit(long instance, int end_elevation_fit);
	public static native void set_bearing_deg(long instance, int bearing_deg);
	public static native void set_grade_fit(long instance, int grade_fit);
	public static native void set_power_watts(long instance, int power_watts);
	public static native void set_average_speed_fit(long instance, int average_speed_fit);
	public static native void set_air_density(long instance, float air_density);
	public static native void set_bike_weight_hg(long instance, int bike_weight_hg);
	public static native void set_rider_weight_hg(long instance, int rider_weight_hg);
	public static native void set_drag_effect(long instance, float drag_effect);
	public static native void set_rolling_resistance(long instance, float rolling_resistance);
	public static native void set_wind_speed_fit(long instance, int wind_speed_fit);
	public static native void set_wind_is_headwind(long instance, boolean wind_is_headwind);
	public static native void set_speed_fit(long instance, int speed_fit);
}
