/*
 * Reply to the validate firmware request; it decodes no field of its own, passing the bytes to the
 * base class, and toString shows the response code.
 */
package com.ralrevio.connector.packets.dfu.response;

/**
 * The response to the validate firmware request.
 */
public class DFUCPR_ValidateFirmwarePacket extends DFUCPR_Packet {

    public DFUCPR_ValidateFirmwarePacket(byte[] byteArray) {
        super(PacketType.DFUCPR_ValidateFirmwarePacket, byteArray);
    }

    @Override
    public String toString() {
        return "DFUCPR_ValidateFirmwarePacket [" + getRspCode() + "]";
    }
}
