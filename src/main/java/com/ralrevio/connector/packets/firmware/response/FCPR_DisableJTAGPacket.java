/*
 * Reply to the disable JTAG request; the data goes to the base class, and toString reports the
 * outcome from successfull().
 */
package com.ralrevio.connector.packets.firmware.response;

/**
 * The response to the disable JTAG request.
 */
public class FCPR_DisableJTAGPacket extends FCPR_Packet {

    public FCPR_DisableJTAGPacket(byte[] data) {
        super(PacketType.FCPR_DisableJTAGPacket, data);
    }

    @Override
    public String toString() {
        return "FCPR_DisableJTAGPacket [successful()=" + successfull() + "]";
    }
}
