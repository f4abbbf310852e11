package com.ralrevio.connector.packets.gymconn.udcp;

/**
 * Sent by the equipment once it uses the user's data.
 */
public class GCUDCPE_UserInfoInEffectPacket extends GCUDCP_Packet {

    GCUDCPE_UserInfoInEffectPacket() {
        super(PacketType.GCUDCPE_UserInfoInEffectPacket);
    }

    @Override
    public String toString() {
        return "GCUDCPE_UserInfoInEffectPacket []";
    }
}
