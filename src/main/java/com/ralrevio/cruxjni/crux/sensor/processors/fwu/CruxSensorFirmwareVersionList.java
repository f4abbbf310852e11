package com.ralrevio.cruxjni.crux.sensor.processors.fwu;

// Neither inherits from CruxJniObject nor implements close(); only static
// native accessors are exposed.
public class CruxSensorFirmwareVersionList {

    //~ Static Methods ============================================================================

    public static native long create();

    /**
     * This is the only release offered for handles from create(); no wrapper or finalizer calls it
     * automatically.
     */
    public static native void destroy(long instance);

    public static native long get_firmwares(long instance);

}
