package com.ralrevio.connector.conn.devices.btle.abstraction;

/**
 * Advertises this phone as a BTLE peripheral, so that a BOLT can find the app.
 */
public interface BluetoothLeAdvertiser {

    /**
     * Starts advertising the BOLT app service; the
     * {@link BluetoothLeAdvertiserCallback} is told once it runs.
     *
     * @param literatureUrl       a string resource id of the literature URL
     * @param legalInformationUrl a string resource id of the legal information URL
     */
    void startAdvertisingBoltApp(int literatureUrl, int legalInformationUrl);

    void stopAdvertising();

    void close();
}
