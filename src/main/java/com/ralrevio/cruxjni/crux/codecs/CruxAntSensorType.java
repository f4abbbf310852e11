/*
 * Defines the ANT sensor type codes as int constants, gathers them in the VALUES array, and
 * declares three native functions that take and return plain ints. No Java code here checks that
 * an argument is one of the listed codes.
 */
package com.ralrevio.cruxjni.crux.codecs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * ANT sensor type constants.
 */
public class CruxAntSensorType {
    public static final int    PLUS_BIKE_CADENCE =       0; //     0x0000
    public static final int    PLUS_BIKE_POWER   =       1; //     0x0001
    public static final int    PLUS_BIKE_SPEED   =       2; //     0x0002
    public static final int    PLUS_BIKE_SPEED_CADENCE =       3; //     0x0003
    public static final int    PLUS_HEART_RATE   =       4; //     0x0004
    public static final int    PLUS_STRIDE       =       5; //     0x0005
    public static final int    PLUS_FITNESS_EQUIPMENT =       6; //     0x0006
    public static final int    PLUS_MUSCLE_OXYGEN=       7; //     0x0007
    public static final int    PLUS_SHIFTING     =       8; //     0x0008
    public static final int    PLUS_TYRE_PRESSURE =       9; //     0x0009
    public static final int    SHIMANO_DI2       =      10; //     0x000A
    public static final int    PIONEER_PM_L      =      11; //     0x000B
    public static final int    PIONEER_PM_R      =      12; //     0x000C
    public static final int    PLUS_BIKE_RADAR   =      13; //     0x000D
    public static final int    PLUS_LEV          =      14; //     0x000E
    public static final int    PLUS_CORE_TEMP    =      15; //     0x000F
    public static final int    PLUS_STRYD        =      16; //     0x0010
    public static final int    PLUS_BIKE_LIGHT   =      17; //     0x0011
    /**
     * UNKNOWN is 65535, the largest 16-bit value, not 255 as in the other ANT type classes. The
     * hex comments in this class are correspondingly four digits wide.
     */
    public static final int    UNKNOWN           =   65535; //     0xFFFF
    /**
     * VALUES holds every constant above exactly once, in ascending order with UNKNOWN last, so
     * code can loop over all codes. A new constant must also be added here, or loops over VALUES
     * will miss it.
     */
    public static final int[] VALUES = {
            PLUS_BIKE_CADENCE, PLUS_BIKE_POWER, PLUS_BIKE_SPEED, PLUS_BIKE_SPEED_CADENCE, PLUS_HEART_RATE, PLUS_STRIDE, PLUS_FITNESS_EQUIPMENT, PLUS_MUSCLE_OXYGEN, PLUS_SHIFTING, PLUS_TYRE_PRESSURE, SHIMANO_DI2, PIONEER_PM_L, PIONEER_PM_R, PLUS_BIKE_RADAR, PLUS_LEV, PLUS_CORE_TEMP, PLUS_STRYD, PLUS_BIKE_LIGHT, UNKNOWN
    };
    /**
     * With SOURCE retention this annotation only marks ints meant to hold these codes and is gone
     * after compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxAntSensorTypeEnum {}

    public static native int crux_ant_device_type_from_ant_sensor_type(int sensor_type);

    public static native int crux_ant_network_type_from_ant_sensor_type(int sensor_type);

    /**
     * Unlike the two functions above, this one takes two codes, a device type and a network type,
     * and passes both to native code unchecked.
     */
    public static native int from_ant_device_type(int device_type, int network_type);
}
