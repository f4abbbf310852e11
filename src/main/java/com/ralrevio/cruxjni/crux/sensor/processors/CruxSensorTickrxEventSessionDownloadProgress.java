/*
 * Static natives for download progress. The handle from create is passed to paired getters and
 * setters for activity percent, total percent and activity start time in seconds. Java does not
 * track the handle, so the caller keeps it until destroy.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

public class CruxSensorTickrxEventSessionDownloadProgress
{
	public static native long create();

	public static native void destroy(long instance_ptr);

	public static native int get_activity_progress_percent(long instance_ptr);

	public static native long get_activity_start_abs_time_sec(long instance_ptr);
	
	public static native int get_total_progress_percent(long instance_ptr);

	public static native void set_activity_progress_percent(long instance_ptr, int percent);

	public static native void set_activity_start_abs_time_sec(long instance_ptr, long activity_start_abs_time_sec);
	
	public static native void set_total_progress_percent(long instance_ptr, int percent);
}
