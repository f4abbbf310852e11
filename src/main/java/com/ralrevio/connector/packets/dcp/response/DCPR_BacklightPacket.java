package com.ralrevio.connector.packets.dcp.response;

/**
 * Reply to GET or SET_BACKLIGHT: after the op code and response code, one byte, nonzero for on.
 */
public class DCPR_BacklightPacket extends DCPR_Packet {

    private final boolean on;

    public DCPR_BacklightPacket(byte[] payload, DCPR_RspCode rspCode) {
        super(PacketType.DCPR_BacklightPacket, rspCode);
        on = isSuccess() && payload.length > 2 && payload[2] != 0;
    }

    public boolean isBacklightOn() {
        return on;
    }

    @Override
    public String toString() {
        return "DCPR_BacklightPacket [" + getRspCode2() + " on=" + on + "]";
    }
}
