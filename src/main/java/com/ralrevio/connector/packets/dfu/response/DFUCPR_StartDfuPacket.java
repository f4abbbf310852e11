/*
 * Reply to the start DFU request; the bytes go to the base class, and toString shows just the
 * response code.
 */
package com.ralrevio.connector.packets.dfu.response;

/**
 * The response to the start DFU request.
 */
public class DFUCPR_StartDfuPacket extends DFUCPR_Packet {

    public DFUCPR_StartDfuPacket(byte[] byteArray) {
        super(PacketType.DFUCPR_StartDfuPacket, byteArray);
    }

    @Override
    public String toString() {
        return "DFUCPR_StartDfuPacket [" + getRspCode() + "]";
    }
}
