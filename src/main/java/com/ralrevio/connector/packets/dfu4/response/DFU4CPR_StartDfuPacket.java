/*
 * Reply to the start DFU request; the bytes go to the base class, and toString shows just the
 * response code.
 */
package com.ralrevio.connector.packets.dfu4.response;

/**
 * The response to the start DFU request.
 */
public class DFU4CPR_StartDfuPacket extends DFU4CPR_Packet {

    public DFU4CPR_StartDfuPacket(byte[] byteArray) {
        super(PacketType.DFU4CPR_StartDfuPacket, byteArray);
    }

    @Override
    public String toString() {
        return "DFU4CPR_StartDfuPacket [" + getRspCode() + "]";
    }
}
