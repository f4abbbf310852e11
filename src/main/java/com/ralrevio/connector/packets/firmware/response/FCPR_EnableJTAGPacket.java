/*
 * Reply to the enable JTAG request, with no field of its own; toString shows the base class's
 * successfull() result.
 */
package com.ralrevio.connector.packets.firmware.response;

/**
 * The response to the enable JTAG request.
 */
public class FCPR_EnableJTAGPacket extends FCPR_Packet {

    public FCPR_EnableJTAGPacket(byte[] data) {
        super(PacketType.FCPR_EnableJTAGPacket, data);
    }

    @Override
    public String toString() {
        return "FCPR_EnableJTAGPacket [successful()=" + successfull() + "]";
    }
}
