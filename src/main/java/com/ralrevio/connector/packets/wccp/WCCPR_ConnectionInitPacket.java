package com.ralrevio.connector.packets.wccp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.ConfirmConnection;

/**
 * The response to the ConnectionInit request.
 */
public class WCCPR_ConnectionInitPacket extends WCCPR_Packet {

    WCCPR_ConnectionInitPacket(Decoder decoder) {
        super(PacketType.WCCPR_ConnectionInitPacket, decoder);
    }

    /** Op code 2, then the role asked for. */
    public static byte[] encodeRequest(ConfirmConnection.Role role) {
        return new byte[]{(byte) OP_CONNECTION_INIT, (byte) role.getCode()};
    }
}
