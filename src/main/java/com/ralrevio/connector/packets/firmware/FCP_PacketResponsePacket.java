package com.ralrevio.connector.packets.firmware;

import com.ralrevio.common.util.Convert;

/**
 * A firmware control point packet carrying the response to a data packet; the bytes are kept as sent.
 */
public class FCP_PacketResponsePacket extends FCP_Packet {

    private final byte[] data;

    public FCP_PacketResponsePacket(byte[] data) {
        super(PacketType.FCP_PacketResponsePacket);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "FCP_PacketResponsePacket [" + Convert.bytesToHexString(data) + "]";
    }
}
