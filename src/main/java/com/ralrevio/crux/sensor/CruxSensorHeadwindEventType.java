/*
 * Three int codes, 0 to 2, for headwind sensor events, with a source-only marker annotation.
 */
package com.ralrevio.crux.sensor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorHeadwindEventType {

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxSensorHeadwindEventTypeEnum {
    }

    public static final int SPEED_CHANGED = 0;
    public static final int MODE_CHANGED = 1;
    public static final int CONFIG_CHANGED = 2;


}
