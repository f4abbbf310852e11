/*
 * Holds one received frame's header fields and payload. It hands itself to
 * WFTNPMessage.parseMessage to become a typed response, which is null for an unknown version or
 * identifier. All fields are public and mutable.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

import java.nio.ByteBuffer;
import java.util.List;

public class WFTNPNetworkMessage {
    public byte mMessageVersion;
    public byte mIdentifier;
    public byte mSequenceNumber;
    public byte mResponseCode;
    public int mLength;
    public ByteBuffer mData;

    public WFTNPNetworkMessage(byte messageVersion, byte identifier, byte receiveCount, byte response, int length, List<Byte> data) {
        mMessageVersion = messageVersion;
        mIdentifier = identifier;
        mSequenceNumber = receiveCount;
        mResponseCode = response;
        mLength = length;
        // The buffer is sized to the declared length and zero-filled. A shorter data list leaves
        // trailing zeros, a null list leaves all zeros, and a longer list makes put throw
        // BufferOverflowException.
        mData = ByteBuffer.allocate(length);
        if (data != null) {
            for (byte byteData : data) {
                mData.put(byteData);
            }
        }
    }

    public WFTNPMessage parse() {
        return WFTNPMessage.parseMessage(this);
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        sb.append("WFTNPNetworkMessage [ ");
        sb.append("MsgVer=");
        sb.append(mMessageVersion);
        sb.append(", ");
        sb.append("MsgID=");
        sb.append(mIdentifier);
        sb.append(", ");
        sb.append("SeqNum=");
        sb.append(mSequenceNumber);
        sb.append(", ");
        sb.append("RespCode =");
        sb.append(mResponseCode);
        sb.append(", ");
        sb.append("DataLen=");
        // The limit still equals the declared length, because put only moves the position.
        sb.append(mData.limit());
        sb.append(", ");
        sb.append("Data=");
        // ByteBuffer.toString describes position, limit and capacity, not the byte contents.
        sb.append(mData.toString());
        sb.append(" ] ");

        return sb.toString();
    }
}
