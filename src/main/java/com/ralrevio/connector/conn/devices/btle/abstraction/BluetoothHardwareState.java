package com.ralrevio.connector.conn.devices.btle.abstraction;

import androidx.annotation.IntDef;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BluetoothHardwareState {

    @IntDef({
            BT_NOT_SUPPORTED,
            BTLE_SUPPORTED_ENABLED,
            BTLE_SUPPORTED_NOT_ENABLED,
            BTLE_NOT_SUPPORTED,
            UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BluetoothHardwareStateEnum {
    }

    /**
     * The device has no Bluetooth capability
     */
    public static final int BT_NOT_SUPPORTED = 0;

    /**
     * The device has BluetoothLE capability and it is currently enabled by the user
     */
    public static final int BTLE_SUPPORTED_ENABLED = 1;

    /**
     * The device has BluetoothLE capability but it currently disabled by the user
     */
    public static final int BTLE_SUPPORTED_NOT_ENABLED = 2;

    /**
     * The device has Bluetooth capabilities but no BluetoothLE capabilities
     */
    public static final int BTLE_NOT_SUPPORTED = 3;

    /**
     * Bluetooth state is not known
     */
    public static final int UNKNOWN = 4;

    public static String toString(@BluetoothHardwareStateEnum int state) {
        switch (state) {
            case BT_NOT_SUPPORTED:
                return "BT_NOT_SUPPORTED";
            case BTLE_SUPPORTED_ENABLED:
                return "BTLE_SUPPORTED_ENABLED";
            case BTLE_SUPPORTED_NOT_ENABLED:
                return "BTLE_SUPPORTED_NOT_ENABLED";
            case BTLE_NOT_SUPPORTED:
                return "BTLE_NOT_SUPPORTED";
            case UNKNOWN:
                return "UNKNOWN";
            default:
                // Values outside 0 to 4 trigger an assert and still return a label such as
                // "UNKNOWN_7".
                Log.assert_(state);
                return "UNKNOWN_" + state;
        }
    }

    /**
     * true whenever BLE hardware is present, whether or not it is enabled. BT_NOT_SUPPORTED,
     * BTLE_NOT_SUPPORTED and UNKNOWN all give false.
     */
    public static boolean isSupported(@BluetoothHardwareStateEnum int state) {
        return state == BTLE_SUPPORTED_ENABLED ||
                state == BTLE_SUPPORTED_NOT_ENABLED;
    }
}
