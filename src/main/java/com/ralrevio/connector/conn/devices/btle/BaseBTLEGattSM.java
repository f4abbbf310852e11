/*
 * Contract for the GATT state machine that BaseBTLEDevice forwards connection, queueing and query
 * calls to; implementations hold the queued commands those calls act on.
 */
package com.ralrevio.connector.conn.devices.btle;

import com.ralrevio.connector.HardwareConnectorEnums;

import java.util.Set;

/**
 * GATT state machine used by the BTLE devices.
 */
public interface BaseBTLEGattSM {

    int clearCmdsWithPacketType(int packetType);

    void connect();

    void disconnect();

    Set<Integer> getCharTypes();

    HardwareConnectorEnums.SensorConnectionState getSensorConnectionState();

    void interrupt(String reason);

    boolean isConnected();

    BTLEQueueResult queueRead(int awtPipeId);

    /**
     * BaseBTLEDevice passes 1 to enable notifications or 2 to disable them.
     */
    BTLEQueueResult queueSetupNotification(int awtPipeId, int setup_notification);

    BTLEQueueResult queueWrite(int awtPipeId, byte[] data, int bleWriteType, int cmdId);

    boolean isPacketTypeQueued(int packetType);

    boolean queueReadRssi();

    void setCharChangeImminent(String reason);

}
