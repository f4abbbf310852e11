/*
 * Integer codes 0 to 4 that name which device-info field changed in an event.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorDeviceInfoEvent {

    public static final int FIRMWARE_VERSION_CHANGED  = 0x0;
    public static final int HARDWARE_REVISION_CHANGED = 0x1;
    public static final int SERIAL_NUMBER_CHANGED     = 0x2;
    public static final int MODEL_CHANGED             = 0x3;
    public static final int MANUFACTURER_CHANGED      = 0x4;

    /**
     * Source-only marker annotation for int values drawn from these constants; it is absent from
     * compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxSensorDeviceInfoEventEnum {}
}
