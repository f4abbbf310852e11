/*
 * Declares the callbacks through which a comms client reports connection state, service discovery,
 * characteristic reads, writes and changes, descriptor writes and remote signal-strength reads,
 * most of them with a success flag.
 */
package com.ralrevio.connector.conn.devices.tnp.abstraction;

public interface WFTNPCommsClientCallback {
    void onConnectionStateChanged(boolean isConnected, int connectStatus);
    void onServicesDiscovered(boolean success);
    void onCharacteristicRead(boolean success, int characteristicId, byte[] data);
    void onCharacteristicWrite(boolean success, int characteristicId);
    void onCharacteristicChanged(int characteristicId, byte[] data);
    void onDescriptorWrite(boolean success, int characteristicId, int descriptorWritten);
    void onReadRemoteRssi(boolean success, int rssi);
}
