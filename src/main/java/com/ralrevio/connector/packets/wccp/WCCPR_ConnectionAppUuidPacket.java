package com.ralrevio.connector.packets.wccp;

import com.ralrevio.common.codecs.Decoder;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * The response to the ConnectionAppUuid request.
 */
public class WCCPR_ConnectionAppUuidPacket extends WCCPR_Packet {

    WCCPR_ConnectionAppUuidPacket(Decoder decoder) {
        super(PacketType.WCCPR_ConnectionAppUuidPacket, decoder);
    }

    /** Op code 3, the connection id, then the 16 bytes of the UUID, most significant first. */
    public static byte[] encodeRequest(int connectionId, UUID uuid) {
        if (uuid == null) {
            return null;
        }
        return ByteBuffer.allocate(18).put((byte) OP_APP_UUID).put((byte) connectionId)
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
    }
}
