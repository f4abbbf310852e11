/*
 * Reply to the validate firmware request; it decodes no field of its own, passing the bytes to the
 * base class, and toString shows the response code.
 */
package com.ralrevio.connector.packets.dfu4.response;

/**
 * The response to the validate firmware request.
 */
public class DFU4CPR_ValidateFirmwarePacket extends DFU4CPR_Packet {

    public DFU4CPR_ValidateFirmwarePacket(byte[] byteArray) {
        super(PacketType.DFU4CPR_ValidateFirmwarePacket, byteArray);
    }

    @Override
    public String toString() {
        return "DFU4CPR_ValidateFirmwarePacket [" + getRspCode() + "]";
    }
}
