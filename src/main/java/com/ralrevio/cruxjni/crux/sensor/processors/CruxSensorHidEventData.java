/*
 * Native HID event record behind a long handle, holding a state and an id; release it with
 * destroy().
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

public class CruxSensorHidEventData {

    public static native long 		create();
    public static native void 		destroy(long handle);
    public static native void 		set_state(long handle, int state);
    public static native int 		get_state(long handle);
    public static native void 		set_id(long handle, int id);
    public static native int 		get_id(long handle);

}
