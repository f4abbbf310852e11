/*
 * Sends the auth strings for a share site as a multi-packet blob, decodes them back, and also
 * handles a single-packet auth result. On send, encodeReqParts joins the strings with single
 * spaces, adds a zero byte, and hands the bytes to BlobUtils.encodeBlobToPackets with the site
 * code as blob id. On receipt, decodeReqPart turns each fragment into a ReqPart tagged with its
 * site type, and decodeReq splits a whole blob's text back into strings as a Req. The result
 * travels separately through encodeRsp and decodeRsp as site, sequence and result, and Rsp is the
 * type BSharePacket.create returns for AUTH_DATA.
 */
package com.ralrevio.connector.packets.bolt.share;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.bolt.BoltShare;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.IBlob;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacket;
import com.ralrevio.connector.packets.bolt.share.BSharePacket.OpCode;

/**
 * Sets authentication strings.
 */
public class BShareAuthDataCodec {
    private static final String TAG = "BShareAuthDataPacket";

    /** BAuthData: A space delimited string array. Attempting to put the delimiter in the string, is an error. */
    private static final String STRING_DELIM_CHAR = " ";

    /**
     * The site type comes from the blob id, not from the data; a missing id or an unknown code
     * yields null.
     */
    public static Req decodeReq(IBlob blob) {
        final Integer bsstCode = blob.getBlobId();
        if (bsstCode == null) {
            Log.e(TAG, "decodeReq missing ID");
            return null;
        }

        final BoltShare.BShareSiteType siteType = BoltShare.BShareSiteType.fromCode(bsstCode);
        if (siteType == null) {
            Log.e(TAG, "decodeReq invalid bsstCode", bsstCode);
            return null;
        }

        // Uses the platform default charset, as getBytes in encodeReqParts does, so both ends must
        // share the same default.
        final String str = new String(blob.getData());

        // Must stay equal to STRING_DELIM_CHAR. split drops trailing empty strings, and empty data
        // gives one empty string, so getStringCount returns 1 in that case, not 0.
        final String[] arr = str.split(" "); // STRING_DELIM_CHAR

        return new Req(siteType, arr);
    }

    /**
     * Wraps one decoded fragment and passes every IBlobPacket call through to it, adding only the
     * site type mapped from its blob id.
     */
    public static class ReqPart implements IBlobPacket {

        private final BoltShare.BShareSiteType bsst;
        private final IBlobPacket blobPacket;

        public ReqPart(BoltShare.BShareSiteType bsst, IBlobPacket blobPacket) {
            this.bsst = bsst;
            this.blobPacket = blobPacket;
        }

        public BoltShare.BShareSiteType getShareSiteType() {
            return bsst;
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
        public Integer getBlobId() {
            return blobPacket.getBlobId();
        }
    }

    public static ReqPart decodeReqPart(Decoder decoder) {
        try {
            // BlobUtils decodes the fragment with the true flag. A null from it, a missing blob id
            // or an unknown site code each end decoding with null.
            final IBlobPacket blobPacket = BlobUtils.decodeNullTerminatedPacket(decoder, true);
            if (blobPacket == null) {
                Log.e(TAG, "decodeReqPart decodeNullTerminatedPacket FAILED");
                return null;
            }

            final Integer bsstCode = blobPacket.getBlobId();
            if (bsstCode == null) {
                Log.e(TAG, "decodeReqPart missing ID");
                return null;
            }

            final BoltShare.BShareSiteType siteType = BoltShare.BShareSiteType.fromCode(bsstCode);
            if (siteType == null) {
                Log.e(TAG, "decodeReqPart invalid bsstCode", bsstCode);
                return null;
            }
            return new ReqPart(siteType, blobPacket);
        } catch (Exception e) {
            Log.e(TAG, "decodeReqPart Exception", e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Read-only view of the split auth strings; an index outside the array gives null instead of
     * throwing.
     */
    public static class Req {
        private final BoltShare.BShareSiteType siteType;
        private final String[] strings;

        private Req(BoltShare.BShareSiteType siteType, String[] strings) {
            this.siteType = siteType;
            this.strings = strings;
        }

        public BoltShare.BShareSiteType getSiteType() {
            return siteType;
        }

        /**
         * Uses defaultString only for an out-of-range index, since split never puts null elements
         * in the array.
         */
        public String getString(int index, String defaultString) {
            final String string = getString(index);
            return string != null ? string : defaultString;
        }

        public String getString(int index) {
            if ((index >= 0) && (index < strings.length)) return strings[index];
            return null;
        }

        public int getStringCount() {
            return strings.length;
        }

        @Override
        public String toString() {
            return "BShareAuthDataPacket.Req [siteType=" + siteType + "]";
        }
    }

    public static Array<byte[]> encodeReqParts(
            BoltShare.BShareSiteType bsst,
            String[] args,
            int sequence) {

        // Each arg is appended with a trailing space, and trim then removes the last one, so
        // {"user","pw"} becomes "user pw". An arg holding a space, or an empty arg, aborts with
        // null, because either would change how decodeReq splits the text. Args and their elements
        // must be non-null. An empty array leaves an empty string, so the blob holds only the zero
        // byte.
        String messageString = "";
        for (String s : args) {
            if (s.contains(STRING_DELIM_CHAR)) {
                Log.assert_("encodeReqParts delimiter found in input!");
                return null;
            } else if (s.isEmpty()) {
                Log.assert_("encodeReqParts empty string found in input!");
                return null;
            }
            messageString += s + STRING_DELIM_CHAR;
        }
        // trim also strips any other character up to U+0020 at either end, such as a tab leading
        // the first arg.
        messageString = messageString.trim();

        final Encoder encoder = new Encoder();
        encoder.bytes(messageString.getBytes());
        // The zero byte follows the joined text inside the blob data.
        encoder.uint8(0);

        // The site code travels as the blob id, which is how decodeReq and decodeReqPart recover
        // the site type; every fragment, first or later, uses the AUTH_DATA opcode.
        final int blobId = bsst.getCode();
        final byte firstOpCode = OpCode.AUTH_DATA.getCode();
        final byte nextCode = OpCode.AUTH_DATA.getCode();
        final byte[] authData = encoder.toByteArray();

        return BlobUtils.encodeBlobToPackets(authData, blobId, 0, firstOpCode, nextCode, sequence);
    }

    // RSP

    public static Rsp decodeRsp(Decoder decoder) {
        try {
            // Reads site, sequence and result after the opcode that BSharePacket.create consumed;
            // an unknown site or result code gives null.
            final int siteTypeCode = decoder.uint8();

            final BoltShare.BShareSiteType bsst = BoltShare.BShareSiteType.fromCode(siteTypeCode);
            if (bsst == null) {
                Log.e(TAG, "decodeRsp invalid siteTypeCode", siteTypeCode);
                return null;
            }

            final int sequence = decoder.uint8();

            final int code = decoder.uint8();

            final BoltShare.BAuthResult result = BoltShare.BAuthResult.fromCode(code);
            if (result == null) {
                Log.e(TAG, "decodeRsp invalid authResultCode", code);
                return null;
            }
            return new Rsp(bsst, sequence, result);

        } catch (Exception e) {
            Log.e(TAG, "decodeRsp Exception", e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Layout is opcode, site, sequence, result, and decodeRsp reads the last three in that order.
     */
    public static byte[] encodeRsp(
            BoltShare.BShareSiteType bsst,
            int sequence,
            BoltShare.BAuthResult result) {
        final Encoder encoder = new Encoder();
        encoder.uint8(OpCode.AUTH_DATA.getCode());
        encoder.uint8(bsst.getCode());
        encoder.uint8(sequence);
        encoder.uint8(result.getCode());
        return encoder.toByteArray();
    }

    /**
     * Unlike Req, this extends BSharePacket, so create can return it; it carries the sequence byte
     * alongside the site and result.
     */
    public static class Rsp extends BSharePacket {
        private final BoltShare.BShareSiteType siteType;
        private final int sequence;
        private final BoltShare.BAuthResult result;

        private Rsp(BoltShare.BShareSiteType siteType, int sequence, BoltShare.BAuthResult result) {
            super(PacketType.BShareAuthDataPacket);
            this.siteType = siteType;
            this.sequence = sequence;
            this.result = result;
        }

        public BoltShare.BAuthResult getResult() {
            return result;
        }

        public BoltShare.BShareSiteType getSiteType() {
            return siteType;
        }

        @Override
        public String toString() {
            return "BShareAuthDataPacket.Rsp [siteType=" + siteType + ", result=" + result + "]";
        }

        public int getSequence() {
            return sequence;
        }
    }
}
