/*
 * Self-test info packet that carries only its packet type and no fields. FCP_Packet.create builds
 * it through the static create, which passes the same decoder on to the constructor.
 */
package com.ralrevio.connector.packets.firmware;

import com.ralrevio.common.codecs.Decoder;

public class FCP_SelfTestInfoPacket extends FCP_Packet {

    /**
     * Lets a caller pick any packet id instead of PacketType.FCP_SelfTestInfoPacket.
     */
    public FCP_SelfTestInfoPacket(int packetId) {
        super(packetId);
    }

    public FCP_SelfTestInfoPacket(Decoder decoder) {
        super(PacketType.FCP_SelfTestInfoPacket);
    }

    @Override
    public String toString() {
        return "FCP_SelfTestInfoPacket []";
    }

    public static FCP_SelfTestInfoPacket create(Decoder decoder) {
        decoder.remaining();
        return new FCP_SelfTestInfoPacket(decoder);
    }
}
