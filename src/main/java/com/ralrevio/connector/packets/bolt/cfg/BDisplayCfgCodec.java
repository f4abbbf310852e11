/*
 * Encodes and decodes the display-configuration exchange, in which the configuration travels as a
 * blob split into packets. encodeSendCfgReqPacketsV1 hands the whole payload to BlobUtils for
 * splitting, and decodeSendPacketReqV1 turns each received packet into a SendPacketReq that wraps
 * the decoded IBlobPacket. Each packet is acknowledged with three single-byte fields: request id,
 * sequence and blob result code. encodeSendCfgRspPacket writes the acknowledgement after an opcode
 * byte, while decodeSendPacketRsp starts at the request id, so the decoder must already be past
 * that opcode. Every decoder logs and returns null when reading fails.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacket;
import com.ralrevio.connector.packets.bolt.blob.StdBlobResultCode;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltCharConfigOpcodes;

/**
 * SENDING CUSTOM DISPLAY MODE
 * 
 * All communication done using BLoBs
 */
public class BDisplayCfgCodec {
    
    private static final String TAG = "BDisplayCfgCodec";

    /**
     * Holds data from GET_DISPLAY_CFG_REQ
     */
    public static class GetCfgReq {
        
        final int requestId;
        
        public GetCfgReq(int requestId) {
            this.requestId = requestId;
        }

        public int getRequestId() {
            return requestId;
        }
    }
    
    
    /**
     * Reads three uint8 fields in the order encodeSendCfgRspPacket writes them after its opcode.
     * Any exception, such as running out of bytes, is logged and yields null.
     */
    public static SendPacketRsp decodeSendPacketRsp(Decoder decoder) {
        try {
            int requestId = decoder.uint8();
            int sequence = decoder.uint8();
            int blobResultCode = decoder.uint8();

            return new SendPacketRsp(requestId, sequence, blobResultCode);

        } catch (Exception e) {
            Log.e(TAG, "decodeRsp Exception", e.getMessage());
            e.printStackTrace();
        }

        return null;
    }
    
    public static class SendPacketRsp extends BCfgPacket {
        
        /**
         * Each value comes from a single unsigned byte, so it lies in 0..255.
         */
        private final int requestId, sequence, blobResultCode;

        SendPacketRsp(int requestId, int sequence, int blobResultCode) {
            // Uses the same PacketType as SendPacketReq, so the type alone does not tell a request
            // from an acknowledgement.
            super(PacketType.BDisplayCfgPacketV1);
            this.requestId = requestId;
            this.sequence = sequence;
            this.blobResultCode = blobResultCode;
        }
        
        public int getRequestId() {
            return requestId;
        }
        public int getBlobResultCode() {
            return blobResultCode;
        }

        @Override
        public String toString() {
            return "BDisplayCfgPacket.StdBlobRsp [reqId=" + requestId + " " + StdBlobResultCode.toString(blobResultCode) + " seq=" + sequence + "]";
        }
    }
    
    
    /**
     * The request body is the request id alone: one unsigned byte. A read failure is logged and
     * yields null.
     */
    public static GetCfgReq decodeGetCfgReqV1(Decoder decoder) {
        try {
            int requestId = decoder.uint8();
            return new GetCfgReq(requestId);
        } catch (Exception e) {
            Log.e(TAG, "decodeGetReq Exception", e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Passes true plus the caller's hasCrc to BlobUtils.decodePacketFromRaw. A null result there
     * is logged and passed on as null, so no SendPacketReq is built around a missing packet.
     */
    public static SendPacketReq decodeSendPacketReqV1(Decoder decoder, boolean hasCrc) {
        IBlobPacket blobPacket = BlobUtils.decodePacketFromRaw(decoder, true, hasCrc);
        if (blobPacket == null) {
            Log.e(TAG, "decodeSendPacketReqV1 decodePacketFromRaw FAILED");
            return null;
        }
        return new SendPacketReq(blobPacket);
    }
    
    /**
     * Forwards every IBlobPacket method to the wrapped packet, so callers can treat it both as a
     * BCfgPacket and as the blob packet it came from.
     */
    public static class SendPacketReq extends BCfgPacket implements IBlobPacket {
        
        private final IBlobPacket blobPacket; 

        public SendPacketReq(IBlobPacket blobPacket) {
            super(PacketType.BDisplayCfgPacketV1);
            this.blobPacket = blobPacket;
        }
        
        // IBlobPacket
        @Override public byte[] getData()    { return blobPacket.getData(); }
        @Override public Integer getBlobId() { return blobPacket.getBlobId(); }
        @Override public int getSequence()   { return blobPacket.getSequence(); }
        @Override public boolean isLast()    { return blobPacket.isLast(); }
        
        @Override
        public String toString() {
            return "BDisplayCfgCodec.SendPacketReq []";
        }
    }
    
    /**
     * Encode an entire BLoB into a series of packets.
     * 
     * @return Array of encoded packets.
     */
    public static Array<byte[]> encodeSendCfgReqPacketsV1(int reqId, byte[] data, int mtuSize) {
        // Blob id 0 and the SEND_DISPLAY_REQ / _LAST opcodes go unchanged to BlobUtils. Changing
        // them changes every packet of the blob.
        return BlobUtils.encodeBlobToPackets(data, reqId, 0, CruxBoltCharConfigOpcodes.SEND_DISPLAY_REQ, CruxBoltCharConfigOpcodes.SEND_DISPLAY_REQ_LAST, mtuSize);
    }
    
    /**
     * Produces exactly four bytes. For example, reqId 5, nextSequence 3 and result code 0 give
     * [SEND_DISPLAY_REQ_RESPONSE, 5, 3, 0].
     */
    public static byte[] encodeSendCfgRspPacket(int reqId, int nextSequence, int blobResultCode) {
        Encoder enc = new Encoder();
        enc.uint8(CruxBoltCharConfigOpcodes.SEND_DISPLAY_REQ_RESPONSE);
        enc.uint8(reqId);
        enc.uint8(nextSequence);
        enc.uint8(blobResultCode);
        return enc.toByteArray();
    }
    
}
