/*
 * Reply to the receive firmware image request, with no field of its own: the whole byte array goes
 * to the base class, and toString shows getRspCode().
 */
package com.ralrevio.connector.packets.dfu4.response;

/**
 * The response to the receive firmware image request.
 */
public class DFU4CPR_RecieveFirmwareImagePacket extends DFU4CPR_Packet {

    public DFU4CPR_RecieveFirmwareImagePacket(byte[] byteArray) {
        super(PacketType.DFU4CPR_RecieveFirmwareImagePacket, byteArray);
    }

    @Override
    public String toString() {
        return "DFU4CPR_RecieveFirmwareImagePacket [" + getRspCode() + "]";
    }
}
