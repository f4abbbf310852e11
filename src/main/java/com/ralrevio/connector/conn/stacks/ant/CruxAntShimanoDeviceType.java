/*
 * Holds the Shimano network's device type numbers as int constants and names them for logs;
 * CruxAntSensorTypeUtils uses them in both mapping directions.
 */
package com.ralrevio.connector.conn.stacks.ant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxAntShimanoDeviceType {

    /**
     * Unknown ANT+ SHIMANO DeviceType enum value.
     */
    public static final int UNKNOWN = 0xff;

    /**
     * ANT+ SHIMANO Di2 DeviceType enum value.
     */
    public static final int DI2 = 1;

    /**
     * Unlisted values give "UNKNOWN_" plus the number, e.g. 2 gives "UNKNOWN_2".
     */
    public static String toString(@CruxAntShimanoDeviceTypeEnum int cruxAntShimanoDeviceType) {
        switch (cruxAntShimanoDeviceType) {

        case UNKNOWN:
            return "UNKNOWN";

        case DI2:
            return "DI2";
        }

        return "UNKNOWN_" + cruxAntShimanoDeviceType; 
    }
    
    /**
     * Source-only marker for int parameters taking these values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxAntShimanoDeviceTypeEnum {}
}
