/*
 * Reply to the receive firmware image request, with no field of its own: the whole byte array goes
 * to the base class, and toString shows getRspCode().
 */
package com.ralrevio.connector.packets.dfu.response;

/**
 * The response to the receive firmware image request.
 */
public class DFUCPR_RecieveFirmwareImagePacket extends DFUCPR_Packet {

    public DFUCPR_RecieveFirmwareImagePacket(byte[] byteArray) {
        super(PacketType.DFUCPR_RecieveFirmwareImagePacket, byteArray);
    }

    @Override
    public String toString() {
        return "DFUCPR_RecieveFirmwareImagePacket [" + getRspCode() + "]";
    }
}
