package com.ralrevio.connector.packets.weight;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.packets.Packet;

/**
 * A packet of the weight scale control point: the op code, then its parameters, kept as sent.
 */
public class WeightScaleControlPointPacket extends Packet {

    private final int opCode;
    private final byte[] params;

    public WeightScaleControlPointPacket(Decoder decoder) {
        super(PacketType.WeightScaleControlPointPacket);
        opCode = decoder.uint8();
        params = decoder.copyRemaining();
    }

    public int getOpCode() {
        return opCode;
    }

    public byte[] getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "WeightScaleControlPointPacket [opCode=" + opCode + " " + Convert.bytesToHexString(params) + "]";
    }
}
