/*
 * Decodes the reply to an enable request. Only the first 16 bytes, the characteristic UUID, are
 * read, and any later bytes are ignored. The definition is built with a null service.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.devices.tnp.types.WFTNPCharacteristicDefinition;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class WFTNPMessageEnableCharacteristicResponse extends WFTNPMessage {
    private static final String TAG = "WFTNPMessageEnableCharacteristicResponse";
    private WFTNPCharacteristicDefinition mCharacteristic;

    /**
     * Null until a payload of at least 16 bytes has been decoded.
     */
    public WFTNPCharacteristicDefinition getCharacteristic() {
        return mCharacteristic;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("WFTNPMessageEnableCharacteristicResponse [ ");

        if (mCharacteristic != null) {
            sb.append("characteristic=");
            sb.append(mCharacteristic.getUuidString());
        }

        sb.append(" ]");
        return sb.toString();
    }

    @Override
    public byte getIdentifier() {
        return ENABLE_CHARACTERISTIC;
    }

    @Override
    public void unpackFromNetworkData(byte[] data) {
        Log.d(TAG, "unpackFromNetworkData", encodedHexStringFromByteArray(data, true));

        try {
            ByteBuffer byteBuffer = ByteBuffer.allocate(data.length);
            byteBuffer.put(data);

            ((Buffer) byteBuffer).clear();

            // Fewer than 16 payload bytes make the get throw. That sets error code 8 and leaves
            // getCharacteristic returning null.
            byte[] uuidBytes = new byte[UUID_LENGTH];
            byteBuffer.get(uuidBytes);
            String uuid = formatUuid(encodedHexStringFromByteArray(uuidBytes, false));
            mCharacteristic = new WFTNPCharacteristicDefinition(uuidBytes, uuid, null);
        } catch (Exception ex) {
            Log.e(TAG, "unpackFromNetworkData", ex);
            ex.printStackTrace();
            setErrorCode(8);
        }
    }

    @Override
    public byte[] packToNetworkData() {
        return null;
    }
}
