/*
 * Decodes the reply to a write: a 16-byte characteristic UUID, built here with a null service,
 * optionally followed by data bytes. A decoding error sets error code 8.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.devices.tnp.types.WFTNPCharacteristicDefinition;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class WFTNPMessageWriteCharacteristicResponse extends WFTNPMessage {
    private static final String TAG = "WFTNPMessageWriteCharacteristicResponse";

    private byte[] mData;
    private WFTNPCharacteristicDefinition mCharacteristic;

    public WFTNPCharacteristicDefinition getCharacteristic() {
        return mCharacteristic;
    }

    /**
     * Unlike the read and unsolicited replies, this returns null rather than an empty array when
     * no bytes followed the UUID, so callers must check for null.
     */
    public byte[] getData() {
        return mData;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("WFTNPMessageWriteCharacteristicResponse [ ");

        if (mCharacteristic != null) {
            sb.append("characteristic=");
            sb.append(mCharacteristic.getUuidString());
            sb.append(", ");
        }

        if (mData != null) {
            sb.append("data=");
            sb.append(encodedHexStringFromByteArray(mData, true));
        }

        sb.append(" ]");
        return sb.toString();
    }

    @Override
    public byte getIdentifier() {
        return WRITE_CHARACTERISTIC;
    }

    @Override
    public void unpackFromNetworkData(byte[] data) {
        Log.d(TAG, "unpackFromNetworkData", encodedHexStringFromByteArray(data, true));

        try {
            ByteBuffer byteBuffer = ByteBuffer.allocate(data.length);
            byteBuffer.put(data);

            ((Buffer) byteBuffer).clear();

            // Fewer than 16 bytes make this read throw. The catch then sets error code 8, and the
            // characteristic stays null.
            byte[] uuidBytes = new byte[UUID_LENGTH];
            byteBuffer.get(uuidBytes);
            String uuid = formatUuid(encodedHexStringFromByteArray(uuidBytes, false));
            mCharacteristic = new WFTNPCharacteristicDefinition(uuidBytes, uuid, null);

            // Only bytes beyond the first 16 are kept. An 18-byte payload stores 2, and exactly 16
            // leaves mData null.
            if (data.length > UUID_LENGTH) {
                mData = new byte[data.length - UUID_LENGTH];
                byteBuffer.get(mData);
            }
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
