/*
 * Declares the operations of a GATT client connection: closing and disconnecting, service
 * discovery, MTU and PHY requests, bonding and RSSI reads. Characteristic operations take a
 * characteristic type int instead of a characteristic object. Most methods return a boolean, while
 * notification setup and writes return a CmdSendResult.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import androidx.annotation.NonNull;

import com.ralrevio.connector.util.CmdQueue;

import java.util.Set;

public interface BluetoothGattClient {

    void close();

    void disconnect();

    Set<Integer> getCharTypes();

    int getMaxPacketSize();

    boolean discoverServices(boolean rediscover);

    boolean requestMtu(int mtu);

    boolean requestBond();

    boolean readRemoteRssi();

    boolean supportsRead(@BluetoothCharacteristicType.BluetoothCharacteristicTypeEnum int charType);

    CmdQueue.CmdSendResult setupNotification(@BluetoothCharacteristicType.BluetoothCharacteristicTypeEnum int charType,
                                             @BluetoothNotificationType.BluetoothNotificationTypeEnum int nt);

    CmdQueue.CmdSendResult writeCharacteristic(@BluetoothCharacteristicType.BluetoothCharacteristicTypeEnum int charType,
                                               @NonNull byte[] buffer);

    boolean readCharacteristic(@BluetoothCharacteristicType.BluetoothCharacteristicTypeEnum int charType);

    /**
     * Sets the preferred tx/rx phy to 1M.
     */
    void setPreferredPhy1M();

}
