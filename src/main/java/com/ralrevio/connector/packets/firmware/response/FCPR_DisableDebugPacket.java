package com.ralrevio.connector.packets.firmware.response;

/**
 * The response to the disable debug request.
 */
public class FCPR_DisableDebugPacket extends FCPR_Packet {

    public FCPR_DisableDebugPacket(byte[] data) {
        super(PacketType.FCPR_DisableDebugPacket, data);
    }

    /** The request is the op code alone. */
    public static byte encodeRequest() {
        return (byte) FCP_OpCode.DISABLE_DEBUG;
    }

    @Override
    public String toString() {
        return "FCPR_DisableDebugPacket [successful()=" + successfull() + "]";
    }
}
