/*
 * Static JNI accessors for a native record holding only an int table type, addressed by the handle
 * from create.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltSyncEventTableType {
	
	public static native long create();
	
	public static native void destroy(long instance);
	
	public static native int get_table_type(long instance);
	
	public static native void set_table_type(long instance, int table_type);
}
