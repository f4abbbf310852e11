/*
 * Reset response holding only the response code; encode returns op code 10, which create in
 * GCCCPR_Packet maps to this class.
 */
package com.ralrevio.connector.packets.gymconn.ccp;

public class GCCCPR_ResetPacket extends GCCCPR_Packet {

    public GCCCPR_ResetPacket(int rspCode) {
        super(PacketType.GCCCPR_ResetPacket, rspCode);
    }

    public static byte encode() {
        return 10;
    }

    @Override
    public String toString() {
        return "GCCCPR_ResetPacket []";
    }
}
