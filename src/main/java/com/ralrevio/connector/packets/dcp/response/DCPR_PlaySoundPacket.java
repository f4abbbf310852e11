/*
 * Reply to PLAY_SOUND that holds only the response code the caller supplies; toString reports it
 * through getRspCode2.
 */
package com.ralrevio.connector.packets.dcp.response;

/**
 * Reply to PLAY_SOUND: the response code alone.
 */
public class DCPR_PlaySoundPacket extends DCPR_Packet {

    public DCPR_PlaySoundPacket(byte[] payload, DCPR_RspCode rspCode) {
        super(PacketType.DCPR_PlaySoundPacket, rspCode);
    }

    @Override
    public String toString() {
        return "DCPR_PlaySoundPacket [" + getRspCode2() + "]";
    }
}
