package com.ralrevio.connector.packets.dfu4.response;

import com.ralrevio.common.codecs.Decoder;

/**
 * The response to the report received size request: after the response code, the number of
 * image bytes received, a uint32.
 */
public class DFU4CPR_ReportReceivedSizePacket extends DFU4CPR_Packet {

    private final long receivedSize;

    public DFU4CPR_ReportReceivedSizePacket(byte[] byteArray) {
        super(PacketType.DFU4CPR_ReportReceivedSizePacket, byteArray);
        Decoder decoder = new Decoder(byteArray);
        decoder.bytes(2);
        receivedSize = decoder.remaining() >= 4 ? decoder.uint32() : 0;
    }

    public long getReceivedSize() {
        return receivedSize;
    }

    @Override
    public String toString() {
        return "DFU4CPR_ReportReceivedSizePacket [" + getRspCode() + " receivedSize=" + receivedSize + "]";
    }
}
