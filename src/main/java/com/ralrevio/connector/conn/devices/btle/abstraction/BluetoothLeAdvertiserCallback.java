/*
 * Receives notice that BOLT advertising has started.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

/**
 * Told when {@link BluetoothLeAdvertiser#startAdvertisingBoltApp}.
 */
public interface BluetoothLeAdvertiserCallback {

    void onStartAdvertisingSuccess();
}
