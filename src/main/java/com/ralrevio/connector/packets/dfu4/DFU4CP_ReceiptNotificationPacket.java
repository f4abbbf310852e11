package com.ralrevio.connector.packets.dfu4;

import com.ralrevio.common.codecs.Decoder;

/**
 * Packet receipt notification: the number of image bytes the device has received, a uint32.
 */
public class DFU4CP_ReceiptNotificationPacket extends DFU4CP_Packet {

    private final long bytesReceived;

    public DFU4CP_ReceiptNotificationPacket(byte[] payload) {
        super(PacketType.DFU4CP_ReceiptNotificationPacket);
        bytesReceived = new Decoder(payload).uint32();
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    @Override
    public String toString() {
        return "DFU4CP_ReceiptNotificationPacket [bytesReceived=" + bytesReceived + "]";
    }
}
