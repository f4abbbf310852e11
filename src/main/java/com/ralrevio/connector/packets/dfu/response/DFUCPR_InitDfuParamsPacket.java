package com.ralrevio.connector.packets.dfu.response;

/**
 * The response to the init DFU parameters request.
 */
public class DFUCPR_InitDfuParamsPacket extends DFUCPR_Packet {

    public DFUCPR_InitDfuParamsPacket(byte[] byteArray) {
        super(PacketType.DFUCPR_InitDfuParamsPacket, byteArray);
    }

    @Override
    public String toString() {
        return "DFUCPR_InitDfuParamsPacket [" + getRspCode() + "]";
    }
}
