/*
 * Wraps a native product-info object by handle: create returns the long handle that the getters,
 * setters and destroy take.
 */
package com.ralrevio.cruxjni.crux.sensor;

public class CruxSensorProductInfo {

    public static native void destroy(long handle);

    public static native long create();

    public static native long get_ant_device_id(long handle);

    public static native void set_ant_device_id(long handle, long val);

    public static native int get_product_type(long handle);

    public static native void set_product_type(long handle, int val);

}
