/*
 * Static JNI accessors for a native record carrying an int table type and a row token string,
 * which is read back as UTF-8 bytes.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltSyncEventRowToken {
	
	public static native long create();
	
	public static native void destroy(long instance);

	public static native int get_table_type(long instance);
	
	public static native void set_table_type(long instance, int table_type);
	
	/**
	 * The try is there because decoding by the charset name "UTF-8" throws a checked exception. A
	 * null byte array or any caught exception gives an empty string, and the exception's stack
	 * trace is printed first.
	 */
	public static String get_row_token(long instance) {
		try { 
			byte[] bytes = get_row_token_as_bytes(instance);
			return bytes == null ? "" : new String(bytes, "UTF-8"); 
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	public static native byte[] get_row_token_as_bytes(long instance);
	
	public static native void set_row_token(long instance, String row_token);
}
