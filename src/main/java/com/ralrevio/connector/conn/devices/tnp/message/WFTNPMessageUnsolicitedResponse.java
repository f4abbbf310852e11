/*
 * Decodes a message the other side sends without a request: a 16-byte characteristic UUID followed
 * by data bytes. The layout and decoding match the read reply, except that the raw payload is not
 * logged before decoding.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.devices.tnp.types.WFTNPCharacteristicDefinition;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class WFTNPMessageUnsolicitedResponse extends WFTNPMessage {
    private static final String TAG = "WFTNPMessageUnsolicitedResponse";

    private byte[] mData;
    private WFTNPCharacteristicDefinition mCharacteristic;

    public WFTNPCharacteristicDefinition getCharacteristic() {
        return mCharacteristic;
    }

    /**
     * Returns an empty array, not null, when no data bytes followed the UUID. The array created
     * here is kept, so toString then lists "data=" with nothing after it.
     */
    public byte[] getData() {
        if (mData == null) {
            mData = new byte[0];
        }
        return mData;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("WFTNPMessageUnsolicitedResponse [ ");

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
        return READ_CHARACTERISTIC;
    }

    @Override
    public void unpackFromNetworkData(byte[] data) {
        try {
            ByteBuffer byteBuffer = ByteBuffer.allocate(data.length);
            byteBuffer.put(data);

            ((Buffer) byteBuffer).clear();

            // With fewer than 16 bytes, the get throws and the catch sets error code 8, leaving
            // the characteristic null.
            byte[] uuidBytes = new byte[UUID_LENGTH];
            byteBuffer.get(uuidBytes);
            String uuid = formatUuid(encodedHexStringFromByteArray(uuidBytes, false));
            mCharacteristic = new WFTNPCharacteristicDefinition(uuidBytes, uuid, null);

            // Everything past the first 16 bytes is data. A 17-byte payload gives one data byte,
            // and exactly 16 gives none.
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
