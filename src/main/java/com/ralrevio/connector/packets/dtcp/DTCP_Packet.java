package com.ralrevio.connector.packets.dtcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.packets.Packet;

/**
 * A packet of the data transfer control point, by which display configurations go to a device:
 * the op code, then its parameters, kept as sent.
 */
public class DTCP_Packet extends Packet {

    private final int opCode;
    private final byte[] params;

    private DTCP_Packet(int opCode, byte[] params) {
        super(PacketType.DataTransferControlPointPacket);
        this.opCode = opCode;
        this.params = params;
    }

    public static DTCP_Packet create(Decoder decoder) {
        int opCode = decoder.uint8();
        return new DTCP_Packet(opCode, decoder.copyRemaining());
    }

    public int getOpCode() {
        return opCode;
    }

    public byte[] getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "DTCP_Packet [opCode=" + opCode + " " + Convert.bytesToHexString(params) + "]";
    }
}
