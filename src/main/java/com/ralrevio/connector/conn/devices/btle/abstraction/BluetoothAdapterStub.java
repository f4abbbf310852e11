/*
 * Stands in for a real adapter when the platform offers none. Queries report Bluetooth as absent,
 * disabled or not permitted, creators return a stub object or null, and mutating calls do nothing
 * or report failure. Callers can therefore keep an adapter reference without null checks and get
 * consistent answers that no Bluetooth is available.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;

import java.util.HashSet;
import java.util.Set;

public class BluetoothAdapterStub implements BluetoothAdapter {

    /* =========================================================================================== */

    @Override
    public int getBluetoothAdapterType() {
        return BluetoothAdapterType.STUB;
    }

    @Override
    public @Nullable
    String getName() {
        return null;
    }

    @Override
    public boolean setName(String name) {
        return false;
    }

    @Override
    public boolean getDiscoveryRequiresBluetoothConnectingInterrupt() {
        return false;
    }

    @Override
    public @NonNull
    BluetoothDevice createBluetoothDevice(String address,
                                          @BluetoothAddressType.BluetoothAddressTypeEnum int addressType) {
        // Returns a device stub, so the non-null contract of createBluetoothDevice still holds.
        return new BluetoothDeviceStub(address);
    }

    /**
     * One shared, stateless scanner serves every caller and ignores the context and callback. Its
     * startDiscovery always reports HARDWARE_NOT_SUPPORTED.
     */
    private static final BluetoothLeScanner sBluetoothLeScannerStub = new BluetoothLeScanner() {

        @Override
        public void stopDiscovery() {
        }

        @Override
        public DiscoveryResult.DiscoveryResultCode startDiscovery() {
            return DiscoveryResult.DiscoveryResultCode.HARDWARE_NOT_SUPPORTED;
        }

        @Override
        public void close() {
        }
    };

    @Override
    public @NonNull
    BluetoothLeScanner createBluetoothLeScanner(Context context, BluetoothLeScannerCallback callback) {
        return sBluetoothLeScannerStub;
    }

    @Override
    public @Nullable
    BluetoothLeAdvertiser createBluetoothLeAdvertiser(BluetoothLeAdvertiserCallback callback) {
        // Returns null, as @Nullable allows, matching what the platform adapter returns when
        // advertising is unavailable.
        return null;
    }

    @Override
    public @Nullable
    BluetoothGattServer openGattServer(Context context, BluetoothGattServerCallback callback) {
        return null;
    }

    /* =========================================================================================== */

    @Override
    public int getBluetoothHardwareState(Context context) {
        return 0;
    }

    @Override
    public int getBluetoothAdapterState() {
        // Reports DISABLED rather than UNKNOWN, so callers see an adapter that is simply off.
        return BluetoothAdapterState.DISABLED;
    }

    private @NonNull Set<BluetoothDevice> getBondedDevices() {
        return new HashSet<>();
    }

    @Override
    public @NonNull Set<BluetoothDevice> getConnectedGattDevices(Context context) {
        // Returns a new empty set on each call, so callers may modify it.
        return new HashSet<>();
    }

    @Override
    public boolean isBondedToiPhone() {
        return false;
    }

    @Override
    public @NonNull String getBluetoothClientName() {
        return "";
    }

    @Override
    public boolean isEnabled(Context context) {
        return false;
    }

    @Override
    public boolean enable(Context context) {
        return false;
    }

    @Override
    public boolean disable() {
        return false;
    }

    /* =========================================================================================== */

    @Override
    public void unbondiPhone() {
    }

    @Override
    public void unbondSensor(ConnectionParamsSet cpr) {
    }

    /* =========================================================================================== */

    @Override
    public boolean isNearbyDevicesPermissionForBtleOk(Context context) {
        // Fails the permission and location checks on every API level, unlike the platform
        // adapter, so any check gated on them fails too.
        return false;
    }

    @Override
    public boolean isLocationServiceForBtleOk(Context context) {
        return false;
    }
}
