package com.ralrevio.connector.packets.dfu4;

import com.ralrevio.common.util.Convert;

/**
 * The device's answer to the request for its DFU information; the bytes are kept as sent.
 */
public class DFU4CP_RequestDfuInfoPacket extends DFU4CP_Packet {

    private final byte[] payload;

    public DFU4CP_RequestDfuInfoPacket(byte[] payload) {
        super(PacketType.DFU4CP_RequestDfuInfoPacket);
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "DFU4CP_RequestDfuInfoPacket [" + Convert.bytesToHexString(payload) + "]";
    }
}
