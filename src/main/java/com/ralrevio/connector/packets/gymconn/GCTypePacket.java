/*
 * Decodes the fitness equipment type from one unsigned byte, mapped to an FETypeModelCode by
 * fromCode. The constructor is private, so instances come only from create, which reads that byte
 * and leaves any further payload in the decoder.
 */
package com.ralrevio.connector.packets.gymconn;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.fitequip.FEType.FETypeModelCode;
import com.ralrevio.connector.packets.Packet;

/**
 * The type of the fitness equipment: one byte, its model code.
 */
public class GCTypePacket extends Packet {

    private final FETypeModelCode feType;

    private GCTypePacket(FETypeModelCode feType) {
        super(PacketType.GCTypePacket);
        this.feType = feType;
    }

    public static GCTypePacket create(Decoder decoder) {
        return new GCTypePacket(FETypeModelCode.fromCode(decoder.uint8()));
    }

    public FETypeModelCode getFEType() {
        return feType;
    }

    @Override
    public String toString() {
        return "GCTypePacket [" + feType + "]";
    }
}
