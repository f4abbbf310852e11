/*
 * Four int codes, 0 to 3, naming advanced-trainer sensor events, plus a source-only marker
 * annotation for ints that hold them.
 */
package com.ralrevio.crux.sensor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorAdvancedTrainerEventType {

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxSensorAdvancedTrainerEventTypeEnum {
    }

    public static final int CFG_VALUE_CHANGED = 0;
    public static final int AUTO_SPINDOWN_RESULTS = 1;
    public static final int NO_AUTO_SPINDOWN_RESULTS = 2;
    public static final int DIAGNOSTICS_DATA_AVAILABLE = 3;
}
