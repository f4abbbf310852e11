/*
 * Static native accessors over a raw handle for fetch progress: a completion flag and an integer
 * percent. Callers pair create with destroy.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.fwu;

public class CruxSensorFwuEventFetchFirmwareProgressChanged {

    //~ Static Methods ============================================================================

    public static native long create();

    public static native void destroy(long instance);

    // bool get_complete(long this)
    public static native boolean get_complete(long instance);

    // int get_progress_percent(long this)
    public static native int get_progress_percent(long instance);

}
