/*
 * Holds the Pioneer network's device type numbers as int constants and names them for logs;
 * CruxAntSensorTypeUtils maps them to and from Crux ANT sensor types.
 */
package com.ralrevio.connector.conn.stacks.ant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxAntPioneerDeviceType {

    /**
     * Unknown ANT+ PIONEER DeviceType enum value.
     */
    public static final int UNKNOWN = 0xff;

    /**
     * ANT+ PIONEER PM_R DeviceType enum value.
     */
    public static final int PIONEER_PM_R = 0x40;
    
    /**
     * ANT+ PIONEER PM_L DeviceType enum value.
     */
    public static final int PIONEER_PM_L = 0x41;

    /**
     * Known values give their constant name and anything else gives "UNKNOWN_" plus the decimal
     * value, e.g. 0x42 gives "UNKNOWN_66".
     */
    public static String toString(@CruxAntPioneerDeviceTypeEnum int cruxAntPioneerDeviceType) {
        switch (cruxAntPioneerDeviceType) {

        case UNKNOWN:
            return "UNKNOWN";

        case PIONEER_PM_R:
            return "PIONEER_PM_R";

        case PIONEER_PM_L:
            return "PIONEER_PM_L";
        }

        return "UNKNOWN_" + cruxAntPioneerDeviceType; 
    }
    
    /**
     * Source-only marker for int parameters taking these values; it is dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxAntPioneerDeviceTypeEnum {}
}
