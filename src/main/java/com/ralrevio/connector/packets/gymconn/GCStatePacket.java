/*
 * Decodes the fitness equipment state from one unsigned byte, turned into an FEStateCode by
 * fromCode when the packet is built, so getFEState and toString only return that stored value.
 */
package com.ralrevio.connector.packets.gymconn;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.fitequip.FEState.FEStateCode;
import com.ralrevio.connector.packets.Packet;

/**
 * The state of the fitness equipment: one byte, its state code.
 */
public class GCStatePacket extends Packet {

    private final FEStateCode feState;

    public GCStatePacket(Decoder decoder) {
        super(PacketType.GCStatePacket);
        this.feState = FEStateCode.fromCode(decoder.uint8());
    }

    public FEStateCode getFEState() {
        return feState;
    }

    @Override
    public String toString() {
        return "GCStatePacket [" + feState + "]";
    }
}
