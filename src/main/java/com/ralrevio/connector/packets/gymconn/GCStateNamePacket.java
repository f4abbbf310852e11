package com.ralrevio.connector.packets.gymconn;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

/**
 * The name of the fitness equipment's current state: a UTF-8 string that fills the payload.
 */
public class GCStateNamePacket extends Packet {

    private final String name;

    public GCStateNamePacket(Decoder decoder) {
        super(PacketType.GCStateNamePacket);
        this.name = decoder.utf8();
    }

    public String getFEStateName() {
        return name;
    }

    @Override
    public String toString() {
        return "GCStateNamePacket [" + name + "]";
    }
}
