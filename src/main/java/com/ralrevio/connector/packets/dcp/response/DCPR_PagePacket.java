package com.ralrevio.connector.packets.dcp.response;

/**
 * The page the display shows. As a reply to GET or SET_PAGE (subtype two) the page index follows
 * the op code and response code; sent by the display on its own (subtype one) the page index is
 * the first byte.
 */
public class DCPR_PagePacket extends DCPR_Packet {

    private final int pageIndex;

    public DCPR_PagePacket(byte[] payload, byte subtype, DCPR_RspCode rspCode) {
        super(PacketType.DCPR_PagePacket, rspCode);
        int offset = subtype == SUBTYPE_ONE ? 0 : 2;
        pageIndex = isSuccess() && payload.length > offset ? payload[offset] & 0xFF : -1;
    }

    /** @return the page index, -1 if unknown */
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public String toString() {
        return "DCPR_PagePacket [" + getRspCode2() + " page=" + pageIndex + "]";
    }
}
