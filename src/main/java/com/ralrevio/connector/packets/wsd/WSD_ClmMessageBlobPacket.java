package com.ralrevio.connector.packets.wsd;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacket;

/**
 * One part of a CLM message too long for a packet: a request id, a sequence number and a part of
 * the message, as {@link BlobUtils#decodePacketFromRaw} reads them. The last part comes under its
 * own op code.
 */
public class WSD_ClmMessageBlobPacket extends WSD_Packet implements IBlobPacket {

    private final IBlobPacket blobPacket;

    private WSD_ClmMessageBlobPacket(IBlobPacket blobPacket) {
        super(PacketType.WSD_ClmMessageBlobPacket);
        this.blobPacket = blobPacket;
    }

    /**
     * @return the packet, or null if the part could not be decoded
     */
    public static WSD_ClmMessageBlobPacket create(Decoder decoder, boolean last) {
        IBlobPacket blobPacket = BlobUtils.decodePacketFromRaw(decoder, true, last);
        return blobPacket != null ? new WSD_ClmMessageBlobPacket(blobPacket) : null;
    }

    @Override
    public Integer getBlobId() {
        return blobPacket.getBlobId();
    }

    @Override
    public int getSequence() {
        return blobPacket.getSequence();
    }

    @Override
    public boolean isLast() {
        return blobPacket.isLast();
    }

    @Override
    public byte[] getData() {
        return blobPacket.getData();
    }

    @Override
    public String toString() {
        return "WSD_ClmMessageBlobPacket [" + blobPacket + "]";
    }
}
