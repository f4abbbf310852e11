/*
 * Implements the BluetoothDevice interface with no platform device behind it, holding only the
 * address given at construction. Each action logs an error and returns a failure value: a null
 * client, false for bonding, or nothing for removing a bond. The getters return fixed values: bond
 * state UNKNOWN, a null name, device type 0 and address type 253. There is no equals override, so
 * two instances compare by identity even when their addresses match.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;

public class BluetoothDeviceStub implements BluetoothDevice {

    private static final String TAG = "BluetoothDeviceStub";

    @NonNull
    final private String mBtAddress;

    public BluetoothDeviceStub(@NonNull String btAddress) {
        // Stored as given. getBtAddress returns it unchanged, so no empty-string normalization
        // happens here.
        mBtAddress = btAddress;
    }

    @NonNull
    @Override
    public String toString() {
        // The stored address does not appear in this text.
        return "BluetoothDeviceStub []";
    }

    @Nullable
    @Override
    public BluetoothGattClient connectGattClient(
            @NonNull Context context,
            @NonNull Handler handler,
            @NonNull BluetoothGattClientCallback callback,
            @NonNull String clientName) {
        Log.e(TAG, "connectGattClient STUB");
        // Callers get the same null they receive when the platform wrapper fails to connect.
        return null;
    }

    @Override
    public boolean createBond() {
        Log.e(TAG, "createBond STUB");
        return false;
    }

    @Override
    public void removeBond(boolean devicePreSppHfp) {
        Log.e(TAG, "removeBond STUB");
    }

    @BluetoothDeviceBondState.BluetoothDeviceBondStateEnum
    @Override
    public int getBluetoothDeviceBondState() {
        return BluetoothDeviceBondState.UNKNOWN;
    }

    @Nullable
    @Override
    public String getBtAddress() {
        return mBtAddress;
    }

    @Nullable
    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean setBtleAddressType(int btAddressType) { return false; }

    @BluetoothDeviceType.BluetoothDeviceTypeEnum
    @Override
    public int getBluetoothDeviceType() {
        return 0;
    }

    @Override
    public int getBtAddressType() {
        // Matches the fixed value the platform wrapper reports.
        return 253;
    }
}
