package com.ralrevio.connector.packets.gymconn.udcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.fitequip.FEUserDataControlPoint.FEUploadItemIssue;

/**
 * An upload issues event: its type (0 all sent, 1 failed, 2 one issue), then for an issue the
 * item type and the issue code.
 */
public class GCUDCPE_UploadIssuesPacket extends GCUDCP_Packet {

    private final int uploadIssuesPacketType;
    private final FEUploadItemIssue uploadItemIssue;

    GCUDCPE_UploadIssuesPacket(Decoder decoder) {
        super(PacketType.GCUDCPE_UploadIssuesPacket);
        uploadIssuesPacketType = decoder.uint8();
        uploadItemIssue = (uploadIssuesPacketType == 2 && decoder.remaining() >= 2)
                ? new FEUploadItemIssue(decoder.uint8(), decoder.uint8()) : null;
    }

    public int getUploadIssuesPacketType() {
        return uploadIssuesPacketType;
    }

    /** @return the issue, or null if this event carries none */
    public FEUploadItemIssue getUploadItemIssue() {
        return uploadItemIssue;
    }

    @Override
    public String toString() {
        return "GCUDCPE_UploadIssuesPacket [type=" + uploadIssuesPacketType + " " + uploadItemIssue + "]";
    }
}
