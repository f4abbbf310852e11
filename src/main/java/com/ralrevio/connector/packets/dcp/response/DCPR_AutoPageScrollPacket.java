package com.ralrevio.connector.packets.dcp.response;

/**
 * Reply to SET_AUTO_PAGE_SCROLL: after the op code and response code, one byte, nonzero for on.
 */
public class DCPR_AutoPageScrollPacket extends DCPR_Packet {

    private final boolean on;

    public DCPR_AutoPageScrollPacket(byte[] payload, DCPR_RspCode rspCode) {
        super(PacketType.DCPR_AutoPageScrollPacket, rspCode);
        on = isSuccess() && payload.length > 2 && payload[2] != 0;
    }

    public boolean isAutoPageScroll() {
        return on;
    }

    @Override
    public String toString() {
        return "DCPR_AutoPageScrollPacket [" + getRspCode2() + " on=" + on + "]";
    }
}
