/*
 * Maps the 16-bit GATT service identifiers this code knows to readable names and to full 128-bit
 * UUIDs. Each identifier is a plain int constant; VALUES lists them for iteration, and the
 * source-only BluetoothServiceTypeEnum annotation lets tooling restrict method arguments to the
 * same set. toString turns an identifier into its constant name. getUuidStr puts the identifier,
 * as four uppercase hex digits, into one of three base UUID patterns, and getUuid parses that
 * string into a UUID.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import androidx.annotation.AnyThread;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ralrevio.common.util.LocaleUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.UUID;

/**
 * The class has only constants and static methods that keep no state, so it can be called from any
 * thread.
 */
@AnyThread
public class BluetoothServiceType {

    /* 16-bit
     *****************
     */

    public static final int GENERAL = 0x1800;
    public static final int GENERIC = 0x1801;
    public static final int TX_POWER = 0x1804;
    public static final int BATTERY = 0x180f;
    public static final int DEVICE_INFO = 0x180a;
    public static final int THERMOMETER = 0x1809;
    public static final int BLOOD_GLUCOSE = 0x1808;
    public static final int BLOOD_PRESSURE = 0x1810;

    public static final int CYC_SPEED_CADENCE = 0x1816;
    public static final int CYC_POWER_METER = 0x1818;

    public static final int HEARTRATE = 0x180D;

    public static final int RUN_SPEED_CADENCE = 0x1814;

    public static final int WAHOO_FIRMWARE = 0xee01;
    public static final int WAHOO_RFLKT = 0xee02;
    public static final int WAHOO_DATA_TRANSFER = 0xee03;
    public static final int WAHOO_ADV_FITNESS_MACHINE = 0xee0b;
    public static final int WAHOO_HEADWIND = 0xee0c;
    public static final int WAHOO_KICKR_BIKE = 0xee0d;
    public static final int WAHOO_TREADMILL = 0xee0e;
    public static final int WAHOO_POWER_PEDALS = 0xee0f;

    public static final int SCALE = 0x1901;

    public static final int NORDIC_DFU = 0x1530;

    public static final int WAHOO_DFU = 0xee0a;
    public static final int WAHOO_BOLT = 0xee06;
    public static final int WAHOO_GYM_CONNECT = 0xee07;
    public static final int FITNESS_MACHINE = 0x1826;

    public static final int ANCS = 0xf431;
    public static final int AMS = 0x502b;
    public static final int GOPRO_CONTROL_QUERY = 0xfea6;

    public static final int[] VALUES = {
            GENERAL, GENERIC, DEVICE_INFO, BATTERY, HEARTRATE, TX_POWER, THERMOMETER,
            BLOOD_PRESSURE, BLOOD_GLUCOSE, CYC_SPEED_CADENCE, CYC_POWER_METER, RUN_SPEED_CADENCE,
            WAHOO_FIRMWARE, WAHOO_RFLKT, WAHOO_DATA_TRANSFER, WAHOO_ADV_FITNESS_MACHINE,
            WAHOO_HEADWIND, WAHOO_KICKR_BIKE, WAHOO_TREADMILL, WAHOO_POWER_PEDALS, SCALE, NORDIC_DFU, WAHOO_DFU,
            WAHOO_BOLT, WAHOO_GYM_CONNECT, FITNESS_MACHINE,
            ANCS, AMS, GOPRO_CONTROL_QUERY
    };

    @SuppressWarnings("DuplicateStringLiteralInSwitchCase")
    @NonNull
    public static String toString(@BluetoothServiceTypeEnum int serviceType) {
        switch (serviceType) {
            case GENERAL:
                return "GENERAL";
            case GENERIC:
                return "GENERIC";
            case DEVICE_INFO:
                return "DEVICE_INFO";
            case BATTERY:
                return "BATTERY";
            case HEARTRATE:
                return "HEARTRATE";
            case TX_POWER:
                return "TX_POWER";
            case THERMOMETER:
                return "THERMOMETER";
            case BLOOD_PRESSURE:
                return "BLOOD_PRESSURE";
            case BLOOD_GLUCOSE:
                return "BLOOD_GLUCOSE";
            case CYC_SPEED_CADENCE:
                return "CYC_SPEED_CADENCE";
            case CYC_POWER_METER:
                return "CYC_POWER_METER";
            case RUN_SPEED_CADENCE:
                return "RUN_SPEED_CADENCE";
            case WAHOO_FIRMWARE:
                return "WAHOO_FIRMWARE";
            case WAHOO_DATA_TRANSFER:
                return "WAHOO_DATA_TRANSFER";
            case WAHOO_RFLKT:
                return "WAHOO_RFLKT";
            case WAHOO_ADV_FITNESS_MACHINE:
                return "WAHOO_ADV_FITNESS_MACHINE";
            case WAHOO_HEADWIND:
                return "WAHOO_HEADWIND";
            case WAHOO_KICKR_BIKE:
                return "WAHOO_KICKR_BIKE";
            case WAHOO_TREADMILL:
                return "WAHOO_TREADMILL";
            case WAHOO_POWER_PEDALS:
                return "WAHOO_POWER_PEDALS";
            case SCALE:
                return "SCALE";
            case NORDIC_DFU:
                return "NORDIC_DFU";
            case WAHOO_DFU:
                return "WAHOO_DFU";
            case WAHOO_BOLT:
                return "WAHOO_BOLT";
            case WAHOO_GYM_CONNECT:
                return "WAHOO_GYM_CONNECT";
            case FITNESS_MACHINE:
                return "FITNESS_MACHINE";
            case ANCS:
                return "ANCS";
            case AMS:
                return "AMS";
            case GOPRO_CONTROL_QUERY:
                return "GOPRO_CONTROL_QUERY";
            default:
                // Any value without a case gets its decimal value appended, so 0x1234 becomes
                // "UNKNOWN_4660", not a hex form.
                return "UNKNOWN_" + serviceType;
        }
    }

    /**
     * @param serviceType see {@link BluetoothServiceType}
     * @return the full 128-bit UUID (same as used by a BluetoothGattService)
     */
    @NonNull
    public static UUID getUuid(@BluetoothServiceTypeEnum int serviceType) {
        // The string from getUuidStr always has the 8-4-4-4-12 layout for these four-digit
        // identifiers, so it parses into the same UUID a GATT service reports.
        return UUID.fromString(getUuidStr(serviceType));
    }

    /**
     * @param serviceType see {@link BluetoothServiceType}
     * @return the full 128-bit UUID (same as used by a BluetoothGattService)
     */
    @NonNull
    public static String getUuidStr(@BluetoothServiceTypeEnum int serviceType) {
        // "%04x" zero-pads to four lowercase hex digits, and the US locale keeps the uppercasing
        // the same on every device. HEARTRATE (0x180D) gives "180d" and then "180D". Every
        // constant here fits in 16 bits, so each gives exactly four digits.
        String hex = String.format("%04x", serviceType).toUpperCase(LocaleUtils.US);
        switch (serviceType) {
            case WAHOO_BOLT:
                // This identifier uses its own vendor base instead of the Bluetooth base UUID.
                // WAHOO_BOLT gives "A026EE06-0A7D-4AB3-97FA-F1500F9FEB8B".
                return "A026" + hex + "-0A7D-4AB3-97FA-F1500F9FEB8B";
            case GOPRO_CONTROL_QUERY:
                // This identifier also uses its own base. 0xFEA6 gives
                // "B5F9FEA6-AA8D-11E3-9046-0002A5D5C51B".
                return "B5F9" + hex + "-AA8D-11E3-9046-0002A5D5C51B";
            default:
                // Every other identifier, including the 0xEExx ones, goes into the standard
                // Bluetooth base UUID. HEARTRATE gives "0000180D-0000-1000-8000-00805F9B34FB".
                return "0000" + hex + "-0000-1000-8000-00805F9B34FB";
        }
    }

    /**
     * Annotation to ensure only {@link BluetoothServiceType} values found in {@link BluetoothServiceType#VALUES} used.
     */
    @IntDef({
            // Keep this list the same as VALUES. SOURCE retention means only tooling checks it, so
            // at runtime any int can still arrive, which is why both methods have a default
            // branch.
            GENERAL, GENERIC, DEVICE_INFO, BATTERY, HEARTRATE, TX_POWER, THERMOMETER,
            BLOOD_PRESSURE, BLOOD_GLUCOSE, CYC_SPEED_CADENCE, CYC_POWER_METER, RUN_SPEED_CADENCE,
            WAHOO_FIRMWARE, WAHOO_RFLKT, WAHOO_DATA_TRANSFER, WAHOO_ADV_FITNESS_MACHINE,
            WAHOO_HEADWIND, WAHOO_KICKR_BIKE, WAHOO_TREADMILL, WAHOO_POWER_PEDALS, SCALE, NORDIC_DFU, WAHOO_DFU,
            WAHOO_BOLT, WAHOO_GYM_CONNECT, FITNESS_MACHINE,
            ANCS, AMS, GOPRO_CONTROL_QUERY
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface BluetoothServiceTypeEnum {
    }

}
