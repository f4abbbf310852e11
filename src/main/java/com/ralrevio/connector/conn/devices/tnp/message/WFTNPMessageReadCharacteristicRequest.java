/*
 * Request to read one characteristic's value. The payload is only the characteristic's UUID bytes
 * from getBytes, and unpack is empty because parseMessage never builds request types.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

import com.ralrevio.connector.conn.devices.tnp.types.WFTNPCharacteristicDefinition;

public class WFTNPMessageReadCharacteristicRequest extends WFTNPMessage {
    private final WFTNPCharacteristicDefinition mCharacteristic;

    public WFTNPMessageReadCharacteristicRequest(WFTNPCharacteristicDefinition characteristicDefinition) {
        mCharacteristic = characteristicDefinition;
    }

    @Override
    public byte getIdentifier() {
        return READ_CHARACTERISTIC;
    }

    @Override
    public void unpackFromNetworkData(byte[] networkData) {

    }

    @Override
    public byte[] packToNetworkData() {
        return mCharacteristic.getBytes();
    }
}
