package com.ralrevio.connector.packets.firmware.response;

/**
 * The response to the get bootloader version request.
 */
public class FCPR_BootloadVersionPacket extends FCPR_Packet {

    public FCPR_BootloadVersionPacket(byte[] data) {
        super(PacketType.FCPR_BootloadVersionPacket, data);
    }

    @Override
    public String toString() {
        return "FCPR_BootloadVersionPacket [successful()=" + successfull() + "]";
    }
}
