package com.ralrevio.connector.conn.devices.btle.abstraction;

/**
 * charType values are non-zero codes from BluetoothCharacteristicType. ok means the GATT status
 * was GATT_SUCCESS. Byte arrays are copies owned by the receiver.
 */
public interface BluetoothGattClientCallback {

    // Triggered when other device notifies a characteristic change.
    void onCharacteristicChanged(int charType, byte[] data);

    // Triggered when a characteristic read finishes.
    void onCharacteristicRead(boolean ok, int charType, byte[] data);

    // Triggered when a characteristic write finishes.
    void onCharacteristicWrite(boolean ok, int charType);

    // Triggered when the connection state changes.
    void onConnectionStateChanged(boolean ok, boolean connected);

    // Triggered when a descriptor write finishes.
    void onDescriptorWrite(boolean ok, int charType, int descriptorType);

    // Triggered when the MTU changes.
    void onMaxPacketSizeChanged(boolean ok, int maxPacketSize);

    // Triggered as a result of calls to readRemoteRssi.
    void onReadRemoteRssi(boolean ok, int rssi);

    // Triggered when the remote device has been explored for services.
    void onServicesDiscovered(boolean ok);
}
