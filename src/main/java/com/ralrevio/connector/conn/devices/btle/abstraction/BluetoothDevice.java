/*
 * Declares what the connector needs from a Bluetooth device: its name, address and address type,
 * the bond state and device type, control over bonding, and opening a GATT client whose events go
 * to a BluetoothGattClientCallback.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface BluetoothDevice {

    /**
     * @return {@link android.bluetooth.BluetoothDevice#BOND_BONDED}
     * {@link android.bluetooth.BluetoothDevice#BOND_BONDING}
     * {@link android.bluetooth.BluetoothDevice#BOND_NONE}
     */
    int getBluetoothDeviceBondState();

    /**
     * @return {@link android.bluetooth.BluetoothDevice#DEVICE_TYPE_CLASSIC}
     * {@link android.bluetooth.BluetoothDevice#DEVICE_TYPE_DUAL}
     * {@link android.bluetooth.BluetoothDevice#DEVICE_TYPE_LE}
     * {@link android.bluetooth.BluetoothDevice#DEVICE_TYPE_UNKNOWN}
     */
    int getBluetoothDeviceType();

    @Nullable
    String getName();

    @NonNull
    String getBtAddress();
    
    int getBtAddressType();
    
    boolean setBtleAddressType(int btleAddressType); 

    boolean createBond();

    void removeBond(boolean isUnpairDeviceFlow);
    
    /**
     * May return null, so callers must check before using the client. All four arguments are
     * non-null.
     */
    @Nullable
    BluetoothGattClient connectGattClient(@NonNull Context context, @NonNull Handler uiHandler, @NonNull BluetoothGattClientCallback callback, @NonNull String reason);

    // ###########################################################################################
    // Standard object methods
    // ###########################################################################################

    @Override
    int hashCode();

    /**
     * Redeclaring equals, hashCode and toString here does not force implementers to override them,
     * since Object already provides all three.
     */
    @Override
    boolean equals(Object o);

    @Override
    @NonNull
    String toString();
}
