/*
 * Native spindown event record behind a long handle: create() allocates it, the setters and
 * getters carry its state, brake factor and error code, and destroy() frees it.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

public class CruxSensorFactorySpindownEventObject {

    public static native long 		create();
    public static native void 		destroy(long handle);
    public static native void 		set_state(long handle, int state);
    public static native int 		get_state(long handle);
    public static native void 		set_determined_brake_factor(long handle, float determined_brake_factor);
    public static native float 		get_determined_brake_factor(long handle);
    public static native void 		set_error_code(long handle, int error_code);
    public static native int 		get_error_code(long handle);

}
