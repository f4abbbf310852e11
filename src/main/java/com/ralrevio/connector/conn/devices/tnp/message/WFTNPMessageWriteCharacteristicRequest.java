/*
 * Request to write bytes to a characteristic. The payload is the characteristic's 16-byte UUID
 * followed by the data.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

import com.ralrevio.connector.conn.devices.tnp.types.WFTNPCharacteristicDefinition;

import java.nio.ByteBuffer;

public class WFTNPMessageWriteCharacteristicRequest extends WFTNPMessage {
    private final byte[] mData;
    private final WFTNPCharacteristicDefinition mCharacteristic;

    public WFTNPMessageWriteCharacteristicRequest(WFTNPCharacteristicDefinition characteristic, byte[] data) {
        mCharacteristic = characteristic;
        mData = data;
    }

    @Override
    public byte getIdentifier() {
        return WRITE_CHARACTERISTIC;
    }

    @Override
    public void unpackFromNetworkData(byte[] networkData) {

    }

    @Override
    public byte[] packToNetworkData() {
        // Sized for a 16-byte UUID plus the data, so 3 data bytes give a 19-byte payload. The data
        // must be non-null, and getBytes must be exactly 16 bytes long for the puts to fill the
        // buffer.
        ByteBuffer byteBuffer = ByteBuffer.allocate(UUID_LENGTH + mData.length);
        byteBuffer.put(mCharacteristic.getBytes());
        byteBuffer.put(mData);

        return byteBuffer.array();
    }
}
