/*
 * Static native accessors over a raw handle holding one firmware-update result int, which can be
 * read and set. Nothing here calls destroy, so the caller pairs each create with it.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.fwu;

public class CruxSensorFwuEventUpgradeComplete {

    //~ Static Methods ============================================================================

    public static native long create();

    public static native void destroy(long instance);

    // int get_fwu_result(long this)
    public static native int get_fwu_result(long instance);

    // void set_fwu_result(long this, int fwu_result)
    public static native void set_fwu_result(long instance,
                                             int fwu_result);

}
