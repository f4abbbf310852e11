package com.ralrevio.connector.packets.wccp;

import com.ralrevio.common.codecs.Decoder;

/**
 * The response to the ConnectionAppName request.
 */
public class WCCPR_ConnectionAppNamePacket extends WCCPR_Packet {

    WCCPR_ConnectionAppNamePacket(Decoder decoder) {
        super(PacketType.WCCPR_ConnectionAppNamePacket, decoder);
    }

    /** Op code 5, the connection id, then the name in UTF-8. */
    public static byte[] encodeRequest(int connectionId, String name) {
        return encodeStringRequest(OP_APP_NAME, connectionId, name);
    }
}
