package com.ralrevio.connector.packets.firmware.response;

/**
 * The response to the enable debug request.
 */
public class FCPR_EnableDebugPacket extends FCPR_Packet {

    public FCPR_EnableDebugPacket(byte[] data) {
        super(PacketType.FCPR_EnableDebugPacket, data);
    }

    /** The request is the op code alone. */
    public static byte encodeRequest() {
        return (byte) FCP_OpCode.ENABLE_DEBUG;
    }

    @Override
    public String toString() {
        return "FCPR_EnableDebugPacket [successful()=" + successfull() + "]";
    }
}
