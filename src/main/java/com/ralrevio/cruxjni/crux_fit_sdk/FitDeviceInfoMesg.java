/*
 * Reads and writes a device info message held on the native side. create returns a long handle;
 * each getter and setter forwards one field through it, and destroy takes it as well. The class
 * keeps no Java state, and because every member is static, an instance made with the implicit
 * constructor carries nothing.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitDeviceInfoMesg {

    public static native long create();

    public static native void destroy(long handle);

    public static native int get_ant_device_number(long handle);

    public static native int get_ant_network(long handle);

    public static native int get_ant_transmission_type(long handle);

    public static native int get_battery_status(long handle);

    public static native int get_battery_voltage(long handle);

    /**
     * Cumulative operating time, serial number and timestamp are the three fields passed as long
     * in this class; every other field uses int in both its getter and its setter.
     */
    public static native long get_cum_operating_time(long handle);

    public static native int get_device_index(long handle);

    public static native int get_device_type(long handle);

    public static native int get_hardware_version(long handle);

    public static native int get_manufacturer(long handle);

    public static native int get_product(long handle);

    public static native int get_sensor_position(long handle);

    public static native long get_serial_number(long handle);

    public static native int get_software_version(long handle);

    public static native int get_source_type(long handle);

    public static native long get_timestamp(long handle);

    /**
     * Setters do no range checking on the Java side, so a value wider than the native field can
     * hold reaches the native code unchanged.
     */
    public static native void set_ant_device_number(long handle, int value);

    public static native void set_ant_network(long handle, int value);

    public static native void set_ant_transmission_type(long handle, int value);

    public static native void set_battery_status(long handle, int value);

    public static native void set_battery_voltage(long handle, int value);

    public static native void set_cum_operating_time(long handle, long value);

    public static native void set_device_index(long handle, int value);

    public static native void set_device_type(long handle, int value);

    public static native void set_hardware_version(long handle, int value);

    public static native void set_manufacturer(long handle, int value);

    public static native void set_product(long handle, int value);

    public static native void set_sensor_position(long handle, int value);

    public static native void set_serial_number(long handle, long value);

    public static native void set_software_version(long handle, int value);

    public static native void set_source_type(long handle, int value);

    public static native void set_timestamp(long handle, long value);
}
