/*
 * Two int codes, 0 and 1, for power-pedal sensor events, with a source-only marker annotation.
 */
package com.ralrevio.crux.sensor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorPowerPedalsEventType {

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxSensorPowerPedalsEventTypeEnum {
    }

    public static final int VALUE_CHANGED = 0;
    public static final int CALIBRATION_STATUS = 1;
}
