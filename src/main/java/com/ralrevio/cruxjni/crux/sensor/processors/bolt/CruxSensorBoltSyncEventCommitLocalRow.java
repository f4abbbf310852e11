/*
 * Static JNI accessors for a native event record holding an int table type, a long row value and a
 * boolean flag. Every getter and setter takes the long handle that create returns, and destroy is
 * create's counterpart for that same handle.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltSyncEventCommitLocalRow {
	
	public static native long create();
	
	public static native void destroy(long instance);

	public static native int get_table_type(long instance);
		
	public static native void set_table_type(long instance, int table_type);
	
	public static native long get_row(long instance);
	
	public static native void set_row(long instance, long row);
	
	public static native boolean get_call_handle_commit_local_row_complete(long instance);
	
	public static native void set_call_handle_commit_local_row_complete(long instance, boolean call_handle_commit_local_row_complete);

}
