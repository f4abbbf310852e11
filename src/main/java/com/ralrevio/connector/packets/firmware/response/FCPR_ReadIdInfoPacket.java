/*
 * Decodes the optional identity fields of a READ_ID_INFO reply. After the response code, byte 2 is
 * a flags byte. The flagged fields follow it in fixed order: a four-byte serial, a four-byte ANT
 * id and a one-byte panel id. A field that is absent or short stays null, so callers get null
 * instead of a default.
 */
package com.ralrevio.connector.packets.firmware.response;

import com.ralrevio.common.codecs.Decode;

/**
 * Response to the request built by encodeRequest(). The serial number, ANT id and panel id are each present only when
 * their flag bit is set in the flags byte.
 */
public class FCPR_ReadIdInfoPacket extends FCPR_Packet {

    private final static int SERIAL_VALID_FLAG = 1; // hex: 0x01
    private final static int ANT_VALID_FLAG = 2; // hex: 0x02
    private final static int PANEL_VALID_FLAG = 4; // hex: 0x04

    private final Long mSerialNumber;

    private final Long mAntId;

    private final Integer mPanelId;

    public FCPR_ReadIdInfoPacket(byte[] data) {
        super(PacketType.FCPR_ReadIdInfoPacket, data);

        Long serialNumber = null;
        Long antId = null;
        Integer panelId = null;

        // For example, {35, 1, 0x05, s0, s1, s2, s3, p} sets the serial from bytes 3 to 6 and the
        // panel id from byte 7. The ANT id is not flagged and stays null.
        if (successfull() && data.length > 2) {
            int i = 2;
            byte flags = data[i++];
            if ((flags & SERIAL_VALID_FLAG) > 0) {
                if (data.length >= i + 4) {
                    serialNumber = Decode.uint32(data[i++], data[i++], data[i++], data[i++]);
                } else {
                    // The cursor still moves past a short field, so any later flagged field is out
                    // of range and also stays null.
                    i += 4;
                }
            }
            if ((flags & ANT_VALID_FLAG) > 0) {
                if (data.length >= i + 4) {
                    antId = Decode.uint32(data[i++], data[i++], data[i++], data[i++]);
                } else {
                    i += 4;
                }
            }
            // The panel id is read only if at least one byte remains past the cursor.
            if ((flags & PANEL_VALID_FLAG) > 0 && data.length > i) {
                panelId = Decode.uint8(data[i++]);
            }
        }

        mSerialNumber = serialNumber;
        mAntId = antId;
        mPanelId = panelId;
    }

    public Long getAntId() {
        return mAntId;
    }

    public Integer getPanelId() {
        return mPanelId;
    }

    public Long getSerialNumber() {
        return mSerialNumber;
    }

    @Override
    public String toString() {
        return "FCPR_ReadIdInfoPacket [serial=" + mSerialNumber + " antId=" + mAntId + " panelId=" + mPanelId + "]";
    }

    /**
     * The request is the bare op code byte with no payload.
     */
    public static byte encodeRequest() {
        return FCP_OpCode.READ_ID_INFO;
    }

}
