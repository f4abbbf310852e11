package com.ralrevio.connector.packets.dfu;

import com.ralrevio.common.codecs.Decoder;

/**
 * Packet receipt notification: the number of image bytes the device has received, a uint32.
 */
public class DFUCP_ReceiptNotificationPacket extends DFUCP_Packet {

    private final long bytesReceived;

    public DFUCP_ReceiptNotificationPacket(byte[] payload) {
        super(PacketType.DFUCP_ReceiptNotificationPacket);
        bytesReceived = new Decoder(payload).uint32();
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    @Override
    public String toString() {
        return "DFUCP_ReceiptNotificationPacket [bytesReceived=" + bytesReceived + "]";
    }
}
