package com.ralrevio.connector.packets.gymconn.udcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.Packet;

/**
 * Gym Connect User Data Control Point packet. The first byte is the op code. Requests of the
 * app: 1 get supported workouts, 11 user data part, 12 last user data part, 31 begin item upload,
 * 32 item chunk, 33 finish item upload, 35 cancel item upload, 36 get upload processing status,
 * 51 get all issues, 52 cancel getting issues. Sent by the equipment: 0x80 a response (see
 * {@link GCUDCPR_Packet}), 0x81 user data in effect, 0x82 an item upload event, 0x83 an upload
 * issues event.
 */
public abstract class GCUDCP_Packet extends Packet {

    private static final String TAG = "GCUDCP_Packet";

    static final int OP_GET_SUPPORTED_WORKOUTS = 1;
    static final int OP_USER_DATA_PART = 11;
    static final int OP_USER_DATA_LAST = 12;
    static final int OP_BEGIN_UPLOAD = 31;
    static final int OP_SEND_CHUNK = 32;
    static final int OP_FINISH_UPLOAD = 33;
    static final int OP_CANCEL_UPLOAD = 35;
    static final int OP_GET_PROCESSING_STATUS = 36;
    static final int OP_GET_ALL_ISSUES = 51;
    static final int OP_CANCEL_GET_ISSUES = 52;

    static final int OP_RESPONSE = 0x80;
    static final int OP_USER_DATA_IN_EFFECT = 0x81;
    static final int OP_ITEM_UPLOAD_EVENT = 0x82;
    static final int OP_UPLOAD_ISSUES_EVENT = 0x83;

    protected GCUDCP_Packet(int packetType) {
        super(packetType);
    }

    /**
     * @return the packet, or null for an op code the equipment does not send
     */
    public static GCUDCP_Packet create(Decoder decoder) {
        int opCode = decoder.uint8();
        switch (opCode) {
            case OP_RESPONSE:
                return GCUDCPR_Packet.decodeRsp(decoder);
            case OP_USER_DATA_IN_EFFECT:
                return new GCUDCPE_UserInfoInEffectPacket();
            case OP_ITEM_UPLOAD_EVENT:
                return new GCUDCPE_ItemUploadPacket(decoder);
            case OP_UPLOAD_ISSUES_EVENT:
                return new GCUDCPE_UploadIssuesPacket(decoder);
            default:
                Log.e(TAG, "create unexpected op code", opCode);
                return null;
        }
    }
}
