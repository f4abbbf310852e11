/*
 * Defines the Bluetooth LE adapter contract that the rest of the connector calls instead of the
 * platform adapter, so that a platform-backed implementation and a do-nothing stub can be swapped
 * behind it. It covers naming, creating devices, scanners, advertisers and GATT servers, state and
 * permission queries, and removing bonds. Methods that take a Context need it for system services
 * or permission checks. Scanner and GATT server creation are marked for worker threads, and
 * advertiser creation for the UI thread.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet;

import java.util.Set;

public interface BluetoothAdapter {

    /* =========================================================================================== */

    int getBluetoothAdapterType();

    @Nullable
    String getName();

    boolean setName(String name);

    boolean getDiscoveryRequiresBluetoothConnectingInterrupt();

    /**
     * addressType is limited to BluetoothAddressType constants only by source-retained lint
     * checks, not by anything at runtime.
     */
    @NonNull
    BluetoothDevice createBluetoothDevice(String address,
                                          @BluetoothAddressType.BluetoothAddressTypeEnum int addressType);

    @NonNull
    @WorkerThread
    BluetoothLeScanner createBluetoothLeScanner(Context context, BluetoothLeScannerCallback callback);

    @Nullable
    @UiThread
    BluetoothLeAdvertiser createBluetoothLeAdvertiser(BluetoothLeAdvertiserCallback callback);

    @Nullable
    @WorkerThread
    BluetoothGattServer openGattServer(Context context, BluetoothGattServerCallback callback);

    /* =========================================================================================== */

    int getBluetoothHardwareState(Context context);

    /**
     * Returns one of the BluetoothAdapterState constants, not the platform's raw STATE_* values.
     */
    @BluetoothAdapterState.BluetoothAdapterStateEnum
    int getBluetoothAdapterState();

    @NonNull
    Set<BluetoothDevice> getConnectedGattDevices(Context context);

    boolean isBondedToiPhone();

    @NonNull
    String getBluetoothClientName();

    boolean isEnabled(Context context);

    boolean enable(Context context);

    boolean disable();

    /* =========================================================================================== */

    void unbondiPhone();

    void unbondSensor(ConnectionParamsSet cps);

    /* =========================================================================================== */

    boolean isNearbyDevicesPermissionForBtleOk(Context context);

    boolean isLocationServiceForBtleOk(Context context);
}
