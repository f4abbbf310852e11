package com.ralrevio.connector.packets.dcp;

/**
 * Sent by the display when its state changes: the state code is the first byte.
 */
public class DCP_DisplayStatePacket extends DCP_Packet {

    private final int displayState;

    public DCP_DisplayStatePacket(byte[] payload) {
        super(PacketType.DCP_DisplayStatePacket);
        displayState = payload.length > 0 ? payload[0] & 0xFF : -1;
    }

    /** @return the state code, -1 if the packet has none */
    public int getDisplayState() {
        return displayState;
    }

    @Override
    public String toString() {
        return "DCP_DisplayStatePacket [displayState=" + displayState + "]";
    }
}
