/*
 * Request to enable or disable one characteristic.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

import com.ralrevio.connector.conn.devices.tnp.types.WFTNPCharacteristicDefinition;

import java.nio.ByteBuffer;

public class WFTNPMessageEnableCharacteristicRequest extends WFTNPMessage {
    private final WFTNPCharacteristicDefinition mCharacteristic;
    private final boolean mEnable;


    public WFTNPMessageEnableCharacteristicRequest(WFTNPCharacteristicDefinition characteristicDefinition, boolean enable) {
        mCharacteristic = characteristicDefinition;
        mEnable = enable;
    }

    @Override
    public byte getIdentifier() {
        return ENABLE_CHARACTERISTIC;
    }

    @Override
    public void unpackFromNetworkData(byte[] networkData) {

    }

    @Override
    public byte[] packToNetworkData() {

            // The 17 bytes hold the 16-byte characteristic UUID followed by one flag byte, 0x01 to
            // enable and 0x00 to disable. getBytes must return exactly 16 bytes; otherwise the
            // flag shifts or the put overflows.
            ByteBuffer byteBuffer = ByteBuffer.allocate(17);
            byteBuffer.put(mCharacteristic.getBytes());
            byteBuffer.put((byte) (mEnable ? 0x01 : 0x00));

            return byteBuffer.array();
    }
}
