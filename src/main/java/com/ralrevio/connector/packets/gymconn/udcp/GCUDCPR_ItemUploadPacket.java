package com.ralrevio.connector.packets.gymconn.udcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.connector.capabilities.fitequip.FEUserDataControlPoint.FEUploadItem;

/**
 * Item upload. Requests: begin (31, item type, size uint32), chunk (32, sequence uint16, at most
 * 18 bytes), finish (33, item type), cancel (35) and get processing status (36). Responses to
 * begin and finish carry an error code and the item type, to a chunk an error code and the
 * sequence number, to the status the processing progress in percent.
 */
public class GCUDCPR_ItemUploadPacket extends GCUDCPR_Packet {

    private int error;
    private Integer itemType;
    private int seqNumber;
    private int processingProgress;

    GCUDCPR_ItemUploadPacket(int opCode, int rspCode, Decoder decoder) {
        super(PacketType.GCUDCPR_ItemUploadPacket, opCode, rspCode);
        if (!GCUDCP_RspCode.success(rspCode)) {
            return;
        }
        switch (opCode) {
            case OP_BEGIN_UPLOAD:
            case OP_FINISH_UPLOAD:
                error = decoder.uint8();
                itemType = decoder.uint8();
                break;
            case OP_SEND_CHUNK:
                error = decoder.uint8();
                seqNumber = decoder.uint16();
                break;
            case OP_GET_PROCESSING_STATUS:
                processingProgress = decoder.uint8();
                break;
            default:
                break;
        }
    }

    public int getError() {
        return error;
    }

    /** @return the item type, or null if the response has none */
    public Integer getItemType() {
        return itemType;
    }

    public int getSeqNumber() {
        return seqNumber;
    }

    public int getProcessingProgress() {
        return processingProgress;
    }

    public static byte[] encodeBeginUploadReq(FEUploadItem uploadItem) {
        Encoder encoder = new Encoder();
        encoder.uint8(OP_BEGIN_UPLOAD);
        encoder.uint8(uploadItem.getItemType());
        encoder.uint32(uploadItem.getUploadData().length);
        return encoder.toByteArray();
    }

    public static byte[] encodeSendChunkReq(int sequenceNumber, byte[] chunk) {
        Encoder encoder = new Encoder();
        encoder.uint8(OP_SEND_CHUNK);
        encoder.uint16(sequenceNumber);
        encoder.bytes(chunk);
        return encoder.toByteArray();
    }

    public static byte[] encodeFinishUploadReq(FEUploadItem uploadItem) {
        return new byte[]{OP_FINISH_UPLOAD, (byte) uploadItem.getItemType()};
    }

    public static byte[] encodeCancelReq() {
        return new byte[]{OP_CANCEL_UPLOAD};
    }

    public static byte[] encodeGetUploadProcessingStatusReq() {
        return new byte[]{OP_GET_PROCESSING_STATUS};
    }
}
