/*
 * Carries a notification request whose body is one length-prefixed string. decodeReq reads that
 * string and wraps it in a Req, returning null if decoding throws. encodeReqParts replaces a null
 * string with an empty one and cuts text longer than 255 bytes. It then writes an op code byte and
 * the string, and hands the bytes to BlobUtils to split into packets within the given size.
 */
package com.ralrevio.connector.packets.bolt.notif;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltNotif;

/**
 * Notification request carrying a single length-prefixed string
 */
public class BNotifReqSingleStringCodec {

    private static final String TAG = "BNotifReqSingleStringCodec";

    /**
     * Notification request holding a single string
     */
    public static class Req extends BNotifReqCodec.Req {
        private final String singleString;

        public Req(int notifReqId, int notifReqType, String singleString) {
            super(notifReqId, notifReqType);
            this.singleString = singleString;
        }

        public String getSingleString() {
            return singleString;
        }

        @Override
        public String toString() {
            return "BNotifReqSingleStringCodec.Req [" + "notifReqId=" + getNotifReqId() + " type=" + getNotifReqType() + " msg=" + singleString + "]";
        }
    }

    /**
     * Decodes a single length-prefixed string
     */
    protected static Req decodeReq(Decoder decoder, int notifReqId, int notifReqType) {
        try {
            // Any exception the decoder throws is logged and turns into a null result, so callers
            // must check for null.
            String singleString = decoder.stringWithLen();
            return new Req(notifReqId, notifReqType, singleString);
        } catch (Exception e) {
            Log.e(TAG, "decodeReq Exception", e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Encodes the op code followed by the length-prefixed string, split into blob packets
     */
    public static Array<byte[]> encodeReqParts(int opCode, int blobId, String singleString, int maxPacketSize) {

        // Null is sent as an empty string, so the encoder never sees null.
        if (singleString == null) {
            singleString = "";
        }

        // messages longer than 255 bytes are truncated
        byte[] bytes = singleString.getBytes();
        // The size is measured with the platform default charset. A 300-byte message is cut by
        // Convert.truncateStringByBytes to at most 255 bytes and a warning is logged, while
        // exactly 255 bytes passes unchanged.
        if (bytes != null && bytes.length>255) {
            singleString = Convert.truncateStringByBytes(singleString, 255);
            Log.w(TAG,"encodeReqParts message truncated");
        }

        Encoder encoder = new Encoder();
        encoder.uint8(opCode);
        encoder.stringWithLen(singleString);
        byte[] data = encoder.toByteArray();
        return BlobUtils.encodeBlobToPackets(data, blobId, 0, CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifOpcode.SEND_NOTIF, CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifOpcode.SEND_NOTIF_LAST, maxPacketSize);
    }
}
