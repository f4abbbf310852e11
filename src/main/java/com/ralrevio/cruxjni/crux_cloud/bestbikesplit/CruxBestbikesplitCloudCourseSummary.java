/*
 * Static native accessors for a course summary record held in native memory, addressed by the long
 * handle from create and released by destroy. Numeric and boolean fields cross the boundary as
 * Java primitives in both directions. Text fields are asymmetric: each is read as a raw byte array
 * from native code and decoded in Java as UTF-8 by a paired String getter, while the matching
 * setter hands a Java String straight to native code. The handle must stay live between create and
 * destroy for any of these calls.
 */
package com.ralrevio.cruxjni.crux_cloud.bestbikesplit;

public class CruxBestbikesplitCloudCourseSummary
{
	public static native long create();
	public static native void destroy(long instance);

	public static native long get_course_id(long instance);
	public static native byte[] get_course_name_as_bytes(long instance);
	/**
	 * Decodes the native bytes as UTF-8. A null array and any exception both give an empty string,
	 * so a caller cannot tell an unset name from a blank one or from a failure.
	 */
	public static String get_course_name(long instance)
	{
		try
		{
			byte[] data = get_course_name_as_bytes(instance);
			// Checking for null here lets a null array return quietly, instead of failing in the
			// String constructor and printing a stack trace from the catch block.
			if (data == null) return "";
			return new String(data, "UTF-8");
		}
		catch(Exception e)
		{
			// The exception is only printed to standard error, never rethrown, so the caller still
			// gets a normal empty string.
			e.printStackTrace();
			return "";
		}
	}
	public static native byte[] get_bike_name_as_bytes(long instance);
	/**
	 * The bike name follows the same null and exception fallback as get_course_name, and so do
	 * city, state, country and race name below.
	 */
	public static String get_bike_name(long instance)
	{
		try
		{
			byte[] data = get_bike_name_as_bytes(instance);
			if (data == null) return "";
			return new String(data, "UTF-8");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
	public static native byte[] get_city_as_bytes(long instance);
	public static String get_city(long instance)
	{
		try
		{
			byte[] data = get_city_as_bytes(instance);
			if (data == null) return "";
			return new String(data, "UTF-8");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
	public static native byte[] get_state_as_bytes(long instance);
	public static String get_state(long instance)
	{
		try
		{
			byte[] data = get_state_as_bytes(instance);
			if (data == null) return "";
			return new String(data, "UTF-8");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
	public static native byte[] get_country_as_bytes(long instance);
	public static String get_country(long instance)
	{
		try
		{
			byte[] data = get_country_as_bytes(instance);
			if (data == null) return "";
			return new String(data, "UTF-8");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
	/**
	 * The race id is a long, as is the course id, while the race name goes through the same
	 * byte-decoding path as the other text fields.
	 */
	public static native long get_race_id(long instance);
	public static native byte[] get_race_name_as_bytes(long instance);
	public static String get_race_name(long instance)
	{
		try
		{
			byte[] data = get_race_name_as_bytes(instance);
			if (data == null) return "";
			return new String(data, "UTF-8");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
	public static native long get_updated_abs_time_ms(long instance);
	/**
	 * Verified is the only boolean field in this record.
	 */
	public static native boolean get_verified(long instance);
	public static native long get_duration_ms(long instance);
	public static native long get_distance_fit(long instance);
	public static native int get_start_lat_fit(long instance);
	public static native int get_start_lon_fit(long instance);
	public static native int get_avg_speed_fit(long instance);
	public static native int get_avg_power_watts(long instance);
	public static native int get_normalised_power(long instance);
	public static native int get_intensity_factor_fit(long instance);
	public static native int get_tss_fit(long instance);

	public static native void set_course_id(long instance, long course_id);
	/**
	 * Unlike the byte-based getters above, the text setters take a Java String, so any encoding
	 * into bytes is left to native code.
	 */
	public static native void set_course_name(long instance, String course_name);
	public static native void set_bike_name(long instance, String bike_name);
	public static native void set_city(long instance, String city);
	public static native void set_state(long instance, String state);
	public static native void set_country(long instance, String country);
	public static native void set_race_id(long instance, long race_id);
	public static native void set_race_name(long instance, String race_name);
	public static native void set_updated_abs_time_ms(long instance, long updated_abs_time_ms);
	public static native void set_verified(long instance, boolean verified);
	public static native void set_duration_ms(long instance, long duration_ms);
	public static native void set_distance_fit(long instance, long distance_fit);
	public static native void set_start_lat_fit(long instance, int start_lat_fit);
	public static native void set_start_lon_fit(long instance, int start_lon_fit);
	public static native void set_avg_speed_fit(long instance, int avg_speed_fit);
	public static native void set_avg_power_watts(long instance, int avg_power_watts);
	public static native void set_normalised_power(long instance, int normalised_power);
	public static native void set_intensity_factor_fit(long instance, int intensity_factor_fit);
	public static native void set_tss_fit(long instance, int tss_fit);
}
