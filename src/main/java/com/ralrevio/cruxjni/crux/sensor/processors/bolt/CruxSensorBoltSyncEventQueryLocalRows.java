/*
 * Static JNI accessors for a native record pairing an int table type with a long millisecond time.
 * Each call takes the handle from create, and destroy takes it back.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltSyncEventQueryLocalRows {
	
	public static native long create();
	
	public static native void destroy(long instance);
	
	public static native int get_table_type(long instance);
	
	public static native void set_table_type(long instance, int table_type);
	
	public static native long get_updated_after_abs_time_ms(long instance);
	
	public static native void set_updated_after_abs_time_ms(long instance, long updated_after_abs_time_ms);
}
