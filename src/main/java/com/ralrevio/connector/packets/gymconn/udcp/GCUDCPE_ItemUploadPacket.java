package com.ralrevio.connector.packets.gymconn.udcp;

import com.ralrevio.common.codecs.Decoder;

/**
 * An item upload event: the event code (11 failed, 12 done, 13 progress), then for progress the
 * percent processed.
 */
public class GCUDCPE_ItemUploadPacket extends GCUDCP_Packet {

    private final int eventCode;
    private final int uploadProgress;

    GCUDCPE_ItemUploadPacket(Decoder decoder) {
        super(PacketType.GCUDCPE_ItemUploadPacket);
        eventCode = decoder.uint8();
        uploadProgress = decoder.remaining() > 0 ? decoder.uint8() : 0;
    }

    public int getEventCode() {
        return eventCode;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    @Override
    public String toString() {
        return "GCUDCPE_ItemUploadPacket [eventCode=" + eventCode + " progress=" + uploadProgress + "]";
    }
}
