package com.ralrevio.connector.conn.devices.btle.abstraction;

import com.ralrevio.connector.HardwareConnectorTypes.SensorType;

/**
 * Receives the devices a {@link BluetoothLeScanner} finds.
 */
public interface BluetoothLeScannerCallback {

    /**
     * @param advData the manufacturer data of the advertisement, or null if it has none
     */
    void onDiscoveryResult(BluetoothDevice device, SensorType sensorType, String name, int rssi,
                           BluetoothLeAdvData advData);
}
