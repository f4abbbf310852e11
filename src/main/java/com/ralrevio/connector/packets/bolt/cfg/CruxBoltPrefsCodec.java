/*
 * Carries CruxBoltPrefs as a blob split into packets. encodeCruxBoltPrefsParts serialises the
 * prefs with CruxBoltPrefsUtils.encode and passes the bytes to BlobUtils with the
 * SEND_CRUX_BOLT_PREFS_V2 opcodes. Each received packet is decoded into a BlobPart that wraps its
 * IBlobPacket. Each acknowledgement is decoded into a BlobRsp holding the request id, sequence and
 * blob result code as single bytes. Both decoders log and return null on failure, and both result
 * classes use PacketType.CruxBoltPrefsPacket.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacket;
import com.ralrevio.connector.packets.bolt.blob.StdBlobResultCode;
import com.ralrevio.crux.product_specific.bolt.CruxBoltPrefsUtils;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltCharConfigOpcodes;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPrefs;

public class CruxBoltPrefsCodec {
    
    private static final String TAG = "CruxBoltPrefsCodec";
    
    /**
     * Forwards all four IBlobPacket methods to the wrapped packet, so callers can treat it both as
     * a BCfgPacket and as a blob packet.
     */
    public static class BlobPart extends BCfgPacket implements IBlobPacket {

        private final IBlobPacket blobPacket;

        public BlobPart(IBlobPacket blobPacket) {
            super(PacketType.CruxBoltPrefsPacket);
            this.blobPacket = blobPacket;
        }
        
        @Override
        public Integer getBlobId() {
            return blobPacket.getBlobId();
        }

        @Override
        public byte[] getData() {
            return blobPacket.getData();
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
        public String toString() {
            return "CruxBoltPrefsCodec.BlobPart [" + getSequence() + "]";
        }
    }
    
    
    /**
     * isContinuedBlob goes to decodePacketFromRaw in the third position, the slot where
     * BDisplayCfgCodec passes hasCrc. A null result is logged and returned as null.
     */
    public static BlobPart decodeSendCruxBoltPrefsPacketReq(Decoder decoder, boolean isContinuedBlob) {
        IBlobPacket blobPacket = BlobUtils.decodePacketFromRaw(decoder, true, isContinuedBlob);
        if (blobPacket == null) {
            Log.e(TAG, "decodeSendCruxBoltPrefsPacketReq decodePacketFromRaw FAILED");
            return null;
        }
        return new BlobPart(blobPacket);
    }
    
    /**
     * Has the same PacketType as BlobPart, so callers must check the class to tell an
     * acknowledgement from a blob part.
     */
    public static class BlobRsp extends BCfgPacket {
        
        private final int requestId, sequence, blobResultCode;

        BlobRsp(int requestId, int sequence, int blobResultCode) {
            super(PacketType.CruxBoltPrefsPacket);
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
            return "CruxBoltPrefsCodec.BlobRsp [reqId=" + requestId + " " + StdBlobResultCode.toString(blobResultCode) + " seq=" + sequence + "]";
        }
    }
    
    /**
     * Reads the request id, sequence and result code as uint8 values, each in 0..255. Any
     * exception is logged and yields null.
     */
    public static BlobRsp decodeSendCfgSetPacketRsp(Decoder decoder) {
        try {
            int requestId = decoder.uint8();
            int sequence = decoder.uint8();
            int blobResultCode = decoder.uint8();

            return new BlobRsp(requestId, sequence, blobResultCode);

        } catch (Exception e) {
            Log.e(TAG, "decodeRsp Exception", e.getMessage());
            e.printStackTrace();
        }

        return null;
    }
    
    
    /**
     * Encode CruxBoltPrefs and break them into blob packets.
     * 
     * @return null on error, Array of byte[] packets to send
     */
    public static Array<byte[]> encodeCruxBoltPrefsParts(int reqId, CruxBoltPrefs cruxBoltPrefs, int mtuMinus) {
        byte[] fullblob = CruxBoltPrefsUtils.encode(cruxBoltPrefs);
        // A failed serialisation ends the call here, before any packet is built.
        if (fullblob == null) {
            Log.e(TAG, "encodeCruxBoltPrefsParts encode FAILED");
            return null; 
        }
        // Blob id 0, the SEND_CRUX_BOLT_PREFS_V2 / _LAST opcodes and mtuMinus all go unchanged to
        // BlobUtils.
        return BlobUtils.encodeBlobToPackets(fullblob, reqId, 0, CruxBoltCharConfigOpcodes.SEND_CRUX_BOLT_PREFS_V2, CruxBoltCharConfigOpcodes.SEND_CRUX_BOLT_PREFS_V2_LAST, mtuMinus);
    }

}
