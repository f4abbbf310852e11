/*
 * Defines ANT+ device type codes as int constants and declares two native functions that take and
 * return a plain int. Because the constants have no type of their own, the SOURCE-retained
 * annotation is the only marker of which ints should hold them, and the compiler discards it.
 */
package com.ralrevio.cruxjni.crux.codecs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * ANT+ device type constants.
 */
public class CruxAntPlusDeviceType {
    /**
     * The values are sparse and not listed in numeric order, and each trailing comment repeats the
     * value in hex. When adding a code, check that the decimal and hex agree and that the value is
     * not already used, since two names with one value cannot be told apart at run time.
     */
    public static final int    ANTFS             =       1; //     0x01
    public static final int    BIKE_POWER        =      11; //     0x0B
    public static final int    ENVIRONMENT_SENSOR_LEGACY =      12; //     0x0C
    public static final int    MULTI_SPORT_SPEED_DISTANCE =      15; //     0x0F
    public static final int    CONTROL           =      16; //     0x10
    public static final int    FITNESS_EQUIPMENT =      17; //     0x11
    public static final int    BLOOD_PRESSURE    =      18; //     0x12
    public static final int    GEOCACHE_NODE     =      19; //     0x13
    public static final int    LIGHT_ELECTRIC_VEHICLE =      20; //     0x14
    public static final int    ENV_SENSOR        =      25; //     0x19
    public static final int    RACQUET           =      26; //     0x1A
    public static final int    CONTROL_SHARED_CHANNEL =      27; //     0x1B
    public static final int    PRESSURE_SENSOR_ARRAY =      28; //     0x1C
    public static final int    MUSCLE_OXYGEN     =      31; //     0x1F
    public static final int    SHIFTING          =      34; //     0x22
    public static final int    BIKE_LIGHTS       =      35; //     0x23
    public static final int    BIKE_LIGHTS_SHARED =      36; //     0x24
    public static final int    EXD               =      38; //     0x26
    public static final int    BIKE_RADAR        =      40; //     0x28
    public static final int    TYRE_PRESSURE     =      48; //     0x30
    public static final int    STRYD             =     251; //     0xFB
    public static final int    ACTIVITY_MONITOR  =      21; //     0x15
    public static final int    CONTINUOUS_GLUCOSE_MONITOR =      23; //     0x17
    public static final int    SUSPENSION        =     116; //     0x74
    public static final int    DROPPER_SEATPOST  =     115; //     0x73
    public static final int    WEIGHT_SCALE      =     119; //     0x77
    public static final int    HEART_RATE        =     120; //     0x78
    public static final int    BIKE_SPEED_CADENCE =     121; //     0x79
    public static final int    BIKE_CADENCE      =     122; //     0x7A
    public static final int    BIKE_SPEED        =     123; //     0x7B
    public static final int    STRIDE_SPEED_DISTANCE =     124; //     0x7C
    public static final int    CORE_TEMP         =     127; //     0x7F
    public static final int    UNKNOWN           =     255; //     0xFF
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxAntPlusDeviceTypeEnum {}

    /**
     * Both functions take a plain int and return a plain int. Nothing in Java checks that the
     * argument is one of the constants above, and the meaning of the result is set on the native
     * side. Calling either one before the native library is loaded throws UnsatisfiedLinkError.
     */
    public static native int crux_ant_sensor_type_from_ant_plus_device_type(int plus_device_type);

    public static native int from_ant_sensor_type(int sensor_type);
}
