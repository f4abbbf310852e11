package com.ralrevio.connector.conn.devices.btle.abstraction;

/**
 * Callback interface for the various events that can occur as a result of {@link BluetoothGattServer} and
 * char reads/write requests.  These calls will occur on the worker thread.
 */
public interface BluetoothGattServerCallback {

    void onConnectionChange(BluetoothDevice device, boolean connect);

    /**
     * A null return is answered with an empty value. Write results are sent only when the client
     * asked for a response.
     */
    byte[] onCharacteristicReadRequest(int charType);

    byte[] onCharacteristicWriteRequest(int charType, byte[] value);

    byte[] onDescriptorReadRequest(int charType, int descriptorType);

    byte[] onDescriptorWriteRequest(int charType, int descriptorType, byte[] value);

    void onNotificationSent(boolean ok, String btAddress);

    /**
     * maxPacketSize is the MTU minus 3.
     */
    void onMaxPacketSizeChanged(String btAddress, int maxPacketSize);

    void onConnectionUpdated(String btAddress, boolean success, int interval, int latency, int timeout);

    void onPhyUpdate(String btAddress, boolean success, int txPhy, int rxPhy);
}
