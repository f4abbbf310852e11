package com.ralrevio.connector.conn.devices.btle.abstraction;

import com.ralrevio.connector.listeners.discovery.DiscoveryResult;

/**
 * Scans for advertising BTLE devices and reports them to its {@link BluetoothLeScannerCallback}.
 */
public interface BluetoothLeScanner {

    DiscoveryResult.DiscoveryResultCode startDiscovery();

    void stopDiscovery();

    /** Stops scanning for good; the scanner is not used again. */
    void close();
}
