/*
 * Defines three sensor mode constants, 0 to 2, which lint checks through the IntDef annotation,
 * and gives each a printable name.
 */
package com.ralrevio.connector.packets.ppm;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class PPM_SensorMode {

    public static final int SINGLE = 0;
    public static final int DUAL = 1;
    public static final int PEDALLING_MONITOR = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SINGLE, DUAL, PEDALLING_MONITOR,})
    public @interface PPM_SensorModeEnum {
    }

    @NonNull
    public static String toString(@PPM_SensorModeEnum int sensorMode) {
        switch (sensorMode) {
            case SINGLE:
                return "SINGLE";

            case DUAL:
                return "DUAL";

            case PEDALLING_MONITOR:
                return "PEDALLING_MONITOR";

            // Any other value triggers Log.assert_ and still returns a readable name, such as
            // UNKNOWN_5 for 5.
            default:
                Log.assert_(sensorMode);
                return "UNKNOWN_" + sensorMode;
        }
    }
}
