/*
 * Reply to the end transfer request; all of the data is handed to the base class, and toString
 * shows successfull().
 */
package com.ralrevio.connector.packets.firmware.response;

/**
 * The response to the end transfer request.
 */
public class FCPR_EndTransferPacket extends FCPR_Packet {

    public FCPR_EndTransferPacket(byte[] data) {
        super(PacketType.FCPR_EndTransferPacket, data);
    }

    @Override
    public String toString() {
        return "FCPR_EndTransferPacket [successful()=" + successfull() + "]";
    }
}
