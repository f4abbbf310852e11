package com.ralrevio.connector.packets.gymconn;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

/**
 * The name of the fitness equipment's current program: a UTF-8 string that fills the payload.
 */
public class GCProgramNamePacket extends Packet {

    private final String name;

    public GCProgramNamePacket(Decoder decoder) {
        super(PacketType.GCProgramNamePacket);
        this.name = decoder.utf8();
    }

    public String getFEProgramName() {
        return name;
    }

    @Override
    public String toString() {
        return "GCProgramNamePacket [" + name + "]";
    }
}
