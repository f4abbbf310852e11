/*
 * Native device-info object held by a long handle from create(), read and written through that
 * handle, and released by destroy().
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

public class CruxSensorDeviceInfo {

    public static native long 		create();
    public static native void 		destroy(long handle);
    public static native void 		set_component_type(long handle, int component_type);
    public static native int 		get_component_type(long handle);

    public static native byte[] 	get_value_as_bytes(long handle);
    
	/**
	 * A null byte array and any decoding failure both give an empty string, after the stack trace
	 * is printed.
	 */
	public static String get_value(long _handle) {
		try {
			byte[] arr = get_value_as_bytes(_handle);
	    	if (arr == null) return ""; else return new String(arr, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}    

}
