/*
 * Static JNI accessors for a native record holding two ints, a table type and a result type. All
 * calls take the handle from create, and destroy is its counterpart.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltSyncEventSyncComplete {
	
	public static native long create();
	
	public static native void destroy(long instance);
	
	public static native int get_table_type(long instance);
	
	public static native void set_table_type(long instance, int table_type);
	
	public static native int get_result_type(long instance);
	
	public static native void set_result_type(long instance, int result_type);
	
}
