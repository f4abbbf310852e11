package com.ralrevio.connector.packets.dfu4.response;

/**
 * The response to the init DFU parameters request.
 */
public class DFU4CPR_InitDfuParamsPacket extends DFU4CPR_Packet {

    public DFU4CPR_InitDfuParamsPacket(byte[] byteArray) {
        super(PacketType.DFU4CPR_InitDfuParamsPacket, byteArray);
    }

    @Override
    public String toString() {
        return "DFU4CPR_InitDfuParamsPacket [" + getRspCode() + "]";
    }
}
