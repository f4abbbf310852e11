/*
 * Turns Android GATT status codes into their constant names for logging; the class and its method
 * are package private, so only code in this package can use it.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.bluetooth.BluetoothGatt;

/**
 * Names of the GATT status codes, for logs.
 */
class BluetoothGattStrings {

    /**
     * Each case matches one BluetoothGatt constant; any other status falls through to GATT_STATUS_
     * and the decimal number, e.g. 200 gives GATT_STATUS_200.
     */
    static String getGattStatusStr(int status) {
        switch (status) {
            // GATT_SUCCESS is 0, so a successful callback status logs as GATT_SUCCESS.
            case BluetoothGatt.GATT_SUCCESS:
                return "GATT_SUCCESS";
            case BluetoothGatt.GATT_READ_NOT_PERMITTED:
                return "GATT_READ_NOT_PERMITTED";
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
                return "GATT_WRITE_NOT_PERMITTED";
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
                return "GATT_INSUFFICIENT_AUTHENTICATION";
            case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED:
                return "GATT_REQUEST_NOT_SUPPORTED";
            case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
                return "GATT_INSUFFICIENT_ENCRYPTION";
            case BluetoothGatt.GATT_INVALID_OFFSET:
                return "GATT_INVALID_OFFSET";
            case BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH:
                return "GATT_INVALID_ATTRIBUTE_LENGTH";
            case BluetoothGatt.GATT_CONNECTION_CONGESTED:
                return "GATT_CONNECTION_CONGESTED";
            case BluetoothGatt.GATT_FAILURE:
                return "GATT_FAILURE";
            default:
                return "GATT_STATUS_" + status;
        }
    }
}
