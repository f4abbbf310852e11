/*
 * Static JNI accessors for a native record pairing an int workout number with a long summary
 * value. Each call takes the handle from create, and destroy is its counterpart.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltWorkoutEventSendSetSummaryClidRsp {

	public static native long create();

	public static native void destroy(long instance);

	public static native int get_workout_num(long instance);

	public static native void set_workout_num(long instance, int workout_num);

	public static native long get_summary_clid(long instance);

	public static native void set_summary_clid(long instance, long summary_clid);
}
