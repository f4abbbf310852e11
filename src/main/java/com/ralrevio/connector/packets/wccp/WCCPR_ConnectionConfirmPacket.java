package com.ralrevio.connector.packets.wccp;

import com.ralrevio.common.codecs.Decoder;

/**
 * The response to the ConnectionConfirm request.
 */
public class WCCPR_ConnectionConfirmPacket extends WCCPR_Packet {

    WCCPR_ConnectionConfirmPacket(Decoder decoder) {
        super(PacketType.WCCPR_ConnectionConfirmPacket, decoder);
    }

    /** Op code 6, then the connection id: asks the device to ask its user. */
    public static byte[] encodeRequest(int connectionId) {
        return new byte[]{(byte) OP_CONNECTION_CONFIRM, (byte) connectionId};
    }
}
