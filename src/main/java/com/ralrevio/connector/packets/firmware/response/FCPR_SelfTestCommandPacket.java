/*
 * Response to a SELF_TEST_COMMAND, holding only the response code parsed by FCPR_Packet, and the
 * builder for its set-serial-and-ANT-id request.
 */
package com.ralrevio.connector.packets.firmware.response;

import com.ralrevio.common.codecs.Encoder;

public class FCPR_SelfTestCommandPacket extends FCPR_Packet {

    public static final byte APP_SELF_TEST_MESSAGE_ID_SET_SERIAL_AND_ANT_ID = 0x07;

    public FCPR_SelfTestCommandPacket(byte[] data) {
        super(PacketType.FCPR_SelfTestCommandPacket, data);
    }

    public FCPR_SelfTestCommandPacket(int packetId, byte[] data) {
        super(packetId, data);
    }

    public static FCPR_SelfTestCommandPacket create(byte[] data) {
        return new FCPR_SelfTestCommandPacket(data);
    }

    @Override
    public String toString() {
        return "FCPR_SelfTestCommandPacket [successful()=" + successfull() + "]";
    }

    /**
     * Writes the op code, the message id, a fixed 32-bit constant, atnId, panelId and a trailing
     * zero byte, in that order. If each uint32 writes four bytes, the request is fifteen bytes
     * long.
     */
    public static byte[] encodeRequest(long atnId, long panelId) {
        Encoder encoder = new Encoder();
        encoder.uint8(FCP_OpCode.SELF_TEST_COMMAND);
        encoder.uint8(APP_SELF_TEST_MESSAGE_ID_SET_SERIAL_AND_ANT_ID);
        encoder.uint32(3507183966L);
        encoder.uint32(atnId);
        encoder.uint32(panelId);
        encoder.uint8(0x00);
        return encoder.toByteArray();
    }

}
