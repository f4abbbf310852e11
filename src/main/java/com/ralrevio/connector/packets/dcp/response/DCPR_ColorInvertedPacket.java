package com.ralrevio.connector.packets.dcp.response;

/**
 * Reply to GET or SET_COLOR_INVERTED: after the op code and response code, one byte, nonzero for on.
 */
public class DCPR_ColorInvertedPacket extends DCPR_Packet {

    private final boolean on;

    public DCPR_ColorInvertedPacket(byte[] payload, DCPR_RspCode rspCode) {
        super(PacketType.DCPR_ColorInvertedPacket, rspCode);
        on = isSuccess() && payload.length > 2 && payload[2] != 0;
    }

    public boolean isColorInverted() {
        return on;
    }

    @Override
    public String toString() {
        return "DCPR_ColorInvertedPacket [" + getRspCode2() + " on=" + on + "]";
    }
}
