/*
 * Defines integer codes for the processors that produce data, in two groups: decode processors and
 * derived-data processors. It also exposes native routines keyed by those codes. The Java side
 * keeps no state: compare and get_debug_string_as_bytes go straight to native code, while toString
 * and get_debug_string turn the native byte array into a String. The class loads no native library
 * itself, so that must happen before any native method runs, or the JVM throws
 * UnsatisfiedLinkError. CruxDataSourceEnum has SOURCE retention, so only lint checks arguments
 * against it and any int reaches native code at run time.
 */
package com.ralrevio.cruxjni.crux.data_types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxDataSource {

    /////////////////////////////////////////////////////////////////
    // Decode processors
    /////////////////////////////////////////////////////////////////
    public static final int DECODE_PROCESSOR_WHEEL_REVS = 0x1A;
    /**
     * Codes are not declared in numeric order, and decode and derived codes share one value space.
     * For example, 0x1B to 0x23 are derived codes lying between 0x1A here and CONVERTER at 0x24. A
     * new code must be checked against every value in the class, not only its neighbours.
     */
    public static final int DECODE_PROCESSOR_CRANK_REVS = 0x19;
    public static final int DECODE_PROCESSOR_STRIDE = 0x18;
    public static final int DECODE_PROCESSOR_SPD_FEC_16 = 0x17;

    public static final int DECODE_PROCESSOR_RSCM = 0x16;

    public static final int DECODE_PROCESSOR_HR = 0x15;

    public static final int DECODE_PROCESSOR_NMEA_SUMMARY = 0x14;

    public static final int DECODE_PROCESSOR_WAHOO_TREADMILL_DATA = 0x13;

    public static final int DECODE_PROCESSOR_TYRE_PRESSURE = 0x12;

    public static final int DECODE_PROCESSOR_TORQUE_EFFECT = 0x11;

    public static final int DECODE_PROCESSOR_TICKRX = 0x10;

    public static final int DECODE_PROCESSOR_STRYD = 0x0F;

    public static final int DECODE_PROCESSOR_SHIFTING_KICKR_BIKE = 0x0E;

    public static final int DECODE_PROCESSOR_SHIFTING_DI2 = 0x0D;

    public static final int DECODE_PROCESSOR_SHIFTING = 0x0C;

    public static final int DECODE_PROCESSOR_PRESSURE = 0x0A;

    public static final int DECODE_PROCESSOR_MOXY = 0x09;

    public static final int DECODE_PROCESSOR_LOCATION = 0x08;

    public static final int DECODE_PROCESSOR_LEV = 0x07;

    public static final int DECODE_PROCESSOR_TREADMILL_DATA = 0x06;

    public static final int DECODE_PROCESSOR_CLIENT = 0x05;

    /**
     * Named without the DECODE_PROCESSOR_ prefix, yet declared in this group and listed in
     * CruxDataSourceEnum like the others.
     */
    public static final int CONVERTER = 0x24;

    /**
     * The pedometer code is 0, which is also the default value of an int field, so an int field
     * that was never set reads as this processor rather than as UNKNOWN.
     */
    public static final int DECODE_PROCESSOR_PEDOMETER = 0x00;

    public static final int DECODE_PROCESSOR_CORE_BODY_TEMP = 0x25;

    // Power Devices
    public static final int DECODE_PROCESSOR_PWR_BTLE_FTMS = 0x30;

    /**
     * Power codes run from 0x29 to 0x30, with the virtual-speed code at 0x26; 0x27 belongs to
     * DERIVED_DATA_PROCESSOR_ASCENT_V2 below.
     */
    public static final int DECODE_PROCESSOR_PWR_BTLE_CPM_TORQUE = 0x2F;
    public static final int DECODE_PROCESSOR_PWR_BTLE_CPM = 0x2E;
    public static final int DECODE_PROCESSOR_PWR_ANT_FE_TORQUE = 0x2D;

    public static final int DECODE_PROCESSOR_PWR_ANT_FE = 0x2C;
    public static final int DECODE_PROCESSOR_PWR_ANT_BP_TORQUE = 0x2B;
    public static final int DECODE_PROCESSOR_PWR_ANT_BP_CTF = 0x2A;
    public static final int DECODE_PROCESSOR_PWR_ANT_BP = 0x29;
    public static final int DECODE_PROCESSOR_PWR_VIRTUAL_SPEED = 0x26;


    /////////////////////////////////////////////////////////////////
    // Derived data processors
    /////////////////////////////////////////////////////////////////
    public static final int DERIVED_DATA_PROCESSOR_SPEED = 0x31;

    public static final int DERIVED_DATA_PROCESSOR_RUN = 0x1B;
    public static final int DERIVED_DATA_PROCESSOR_RUN_TRACK = 0x1C;
    public static final int DERIVED_DATA_PROCESSOR_SWIM_OPEN = 0x1D;
    public static final int DERIVED_DATA_PROCESSOR_SWIM_POOL = 0x1E;
    public static final int DERIVED_DATA_PROCESSOR_ASCENT = 0x1F;
    public static final int DERIVED_DATA_PROCESSOR_HEARTRATE = 0x20;
    public static final int DERIVED_DATA_PROCESSOR_POWER = 0x21;
    public static final int DERIVED_DATA_PROCESSOR_RELATIVE_EFFORT = 0x22;
    public static final int DERIVED_DATA_PROCESSOR_LEV = 0x23;
    public static final int DERIVED_DATA_PROCESSOR_ASCENT_V2 = 0x27;

    /**
     * 0xFF is the highest code in the class and is listed in CruxDataSourceEnum, so it passes the
     * lint check like any other code.
     */
    public static final int UNKNOWN = 0xFF;

    ///////////////////////////////////////////////////////////////////////////
    // Inner Classes
    ///////////////////////////////////////////////////////////////////////////

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            // Pedometer
            DECODE_PROCESSOR_PEDOMETER,

            DECODE_PROCESSOR_WHEEL_REVS,
            DECODE_PROCESSOR_CRANK_REVS,
            DECODE_PROCESSOR_STRIDE,
            DECODE_PROCESSOR_SPD_FEC_16,
            DECODE_PROCESSOR_RSCM,
            DECODE_PROCESSOR_HR,
            DECODE_PROCESSOR_NMEA_SUMMARY,
            DECODE_PROCESSOR_WAHOO_TREADMILL_DATA,
            DECODE_PROCESSOR_TYRE_PRESSURE,
            DECODE_PROCESSOR_TORQUE_EFFECT,
            DECODE_PROCESSOR_TICKRX,
            DECODE_PROCESSOR_STRYD,
            DECODE_PROCESSOR_SHIFTING_KICKR_BIKE,
            DECODE_PROCESSOR_SHIFTING_DI2,
            DECODE_PROCESSOR_SHIFTING,
            DECODE_PROCESSOR_PRESSURE,
            DECODE_PROCESSOR_MOXY,
            DECODE_PROCESSOR_LOCATION,
            DECODE_PROCESSOR_LEV,
            DECODE_PROCESSOR_TREADMILL_DATA,
            DECODE_PROCESSOR_CLIENT,
            CONVERTER,
            DECODE_PROCESSOR_CORE_BODY_TEMP,
            DECODE_PROCESSOR_PWR_BTLE_FTMS,
            DECODE_PROCESSOR_PWR_BTLE_CPM_TORQUE,
            DECODE_PROCESSOR_PWR_BTLE_CPM,
            DECODE_PROCESSOR_PWR_ANT_FE_TORQUE,
            DECODE_PROCESSOR_PWR_ANT_FE,
            DECODE_PROCESSOR_PWR_ANT_BP_TORQUE,
            DECODE_PROCESSOR_PWR_ANT_BP_CTF,
            DECODE_PROCESSOR_PWR_ANT_BP,
            DECODE_PROCESSOR_PWR_VIRTUAL_SPEED,
            DERIVED_DATA_PROCESSOR_SPEED,
            DERIVED_DATA_PROCESSOR_RUN,
            DERIVED_DATA_PROCESSOR_RUN_TRACK,
            DERIVED_DATA_PROCESSOR_SWIM_OPEN,
            DERIVED_DATA_PROCESSOR_SWIM_POOL,
            DERIVED_DATA_PROCESSOR_ASCENT,
            DERIVED_DATA_PROCESSOR_HEARTRATE,
            DERIVED_DATA_PROCESSOR_POWER,
            DERIVED_DATA_PROCESSOR_RELATIVE_EFFORT,
            DERIVED_DATA_PROCESSOR_LEV,
            DERIVED_DATA_PROCESSOR_ASCENT_V2,
            UNKNOWN,
    })
    public @interface CruxDataSourceEnum {
    }

    ///////////////////////////////////////////////////////////////////////////
    // Native methods
    ///////////////////////////////////////////////////////////////////////////

    public native static boolean compare(@CruxDataSourceEnum int oldDataSource, @CruxDataSourceEnum int newDataSource, int versionLabel);

    /**
     * Returns the native debug name for a code as raw bytes; get_debug_string decodes them as
     * UTF-8 and maps a null array to an empty string.
     */
    public native static byte[] get_debug_string_as_bytes(@CruxDataSourceEnum int connection);

    ///////////////////////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////////////////////

    public static String toString(@CruxDataSourceEnum int connection) {
        // Delegates to get_debug_string and replaces a null result with the literal NULL, so the
        // String returned is never null.
        String str = get_debug_string(connection);
        return str == null ? "NULL" : str;
    }

    public static String get_debug_string(@CruxDataSourceEnum int connection) {
        try {
            // The native call sits inside the try, so an Exception it throws is printed and turned
            // into an empty string. An Error such as UnsatisfiedLinkError is not an Exception and
            // still propagates.
            byte[] bytes = get_debug_string_as_bytes(connection);
            if (bytes == null) {
                return "";
            }
            // The charset is named by a string, so this overload declares
            // UnsupportedEncodingException; that checked exception is why the try is needed, and
            // the catch turns it into an empty string.
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
