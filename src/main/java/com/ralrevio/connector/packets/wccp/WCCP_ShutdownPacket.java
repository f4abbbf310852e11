/*
 * Represents a WCCP shutdown packet, and encodeRequest supplies the one-byte request value 7.
 */
package com.ralrevio.connector.packets.wccp;

public class WCCP_ShutdownPacket extends WCCP_Packet {

    WCCP_ShutdownPacket() {
        super(PacketType.WCCP_ShutdownPacket);
    }

    @Override
    public String toString() {
        return "WCCPR_ShutdownPacket []";
    }

    public static byte encodeRequest() {
        return 7;
    }

}
