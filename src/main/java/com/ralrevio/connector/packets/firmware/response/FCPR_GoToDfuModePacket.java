package com.ralrevio.connector.packets.firmware.response;

/**
 * The response to the go to DFU mode request.
 */
public class FCPR_GoToDfuModePacket extends FCPR_Packet {

    public FCPR_GoToDfuModePacket(byte[] data) {
        super(PacketType.FCPR_GoToDfuModePacket, data);
    }

    @Override
    public String toString() {
        return "FCPR_GoToDfuModePacket [successful()=" + successfull() + "]";
    }
}
