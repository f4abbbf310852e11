/*
 * Represents a ping on the WCCP channel and supplies the fixed reply bytes, which end in the
 * success response code.
 */
package com.ralrevio.connector.packets.wccp;

public class WCCP_PingPacket extends WCCP_Packet {

    private static final byte[] PING_RSP = {1, 9, WCCPR_Packet.WCCPR_RspCode.SUCCESS.getCode()};

    public WCCP_PingPacket() {
        super(PacketType.WCCP_PingPacket);
    }

    @Override
    public String toString() {
        return "WCCP_PingPacket []";
    }

    public static byte[] encodePingRsp() {
        return PING_RSP;
    }
}
