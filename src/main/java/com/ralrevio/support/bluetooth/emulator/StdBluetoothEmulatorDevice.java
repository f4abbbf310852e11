/*
 * Stands in for a Bluetooth device known only by its product type: address, advertised name and
 * sensor type all come from it through StdBluetoothEmulatorUtils, so two instances of one product
 * type report the same address. Bond requests return false or do nothing, bond state and device
 * type are fixed, and connecting a GATT client is left to subclasses such as the one the emulator
 * adapter creates.
 */
package com.ralrevio.support.bluetooth.emulator;

import androidx.annotation.NonNull;

import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.conn.connections.params.BTLEConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothDevice;

public abstract class StdBluetoothEmulatorDevice implements BluetoothDevice {
    private final String TAG;

    @NonNull
    private final ProductType mProductType;

    /**
     * Builds the device from the product type StdBluetoothEmulatorUtils maps the address to.
     */
    public StdBluetoothEmulatorDevice(String btAddress) {
        this(StdBluetoothEmulatorUtils.getProductType(btAddress));
    }

    public StdBluetoothEmulatorDevice(@NonNull ProductType productType) {
        TAG = "StdBluetoothEmulatorDevice-" + productType;
        mProductType = productType;
    }

    /**
     * Built anew on each call from this device and its product's sensor type.
     */
    public BTLEConnectionParams getBTLEConnectionParams() {
        return new BTLEConnectionParams(this, getSensorType());
    }

    @Override
    public boolean createBond() {
        return false;
    }

    @NonNull
    @Override
    public String getBtAddress() {
        return StdBluetoothEmulatorUtils.getBtAddress(mProductType);
    }

    @Override
    public String getName() {
        return StdBluetoothEmulatorUtils.getBtAdvName(mProductType);
    }

    @Override
    public int getBluetoothDeviceBondState() {
        return 2;
    }

    @Override
    public int getBtAddressType() {
        return 253;
    }


    @Override
    public int getBluetoothDeviceType() {
        return 2;
    }

    @Override
    public boolean setBtleAddressType(int addressType) {
        return false;
    }

    @NonNull
    public ProductType getProductType() {
        return mProductType;
    }

    public HardwareConnectorTypes.SensorType getSensorType() {
        return mProductType.getSensorType();
    }

    @Override
    public void removeBond(boolean fullUnpair) {
    }

    @Override
    public String toString() {
        return "StdBluetoothEmulatorDevice [" + mProductType + "]";
    }
}
