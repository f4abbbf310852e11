package com.ralrevio.cruxjni.crux.sensor.processors.fwu;

public class CruxSensorFwuEventCharacteristicsChangeImminent {

    //~ Static Methods ============================================================================

    public static native long create();

    /**
     * Handles from create() have no Java owner; only destroy() is offered to release them. Java
     * applies no check to the fwu_result int.
     */
    public static native void destroy(long instance);

    // int get_fwu_result(long this)
    public static native int get_fwu_result(long instance);

    // bool get_go_to_dfu(long this)
    public static native boolean get_go_to_dfu(long instance);

    // void set_fwu_result(long this, int fwu_result)
    public static native void set_fwu_result(long instance,
                                             int fwu_result);

}
