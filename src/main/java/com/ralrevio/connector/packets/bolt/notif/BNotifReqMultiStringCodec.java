/*
 * Carries a notification request whose body is a run of null-terminated strings. decodeReq reads
 * strings until the decoder is empty and wraps them in a Req, returning null when decoding throws.
 * encodeReqParts writes an op code byte, then each string with its terminator, and hands the bytes
 * to BlobUtils to be cut into packets no larger than the given size.
 */
package com.ralrevio.connector.packets.bolt.notif;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltNotif;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification request carrying a list of null-terminated strings
 */
public class BNotifReqMultiStringCodec {

    private static final String TAG = "BNotifReqMultiStringCodec";

    /**
     * Notification request holding a list of strings
     */
    public static class Req extends BNotifReqCodec.Req {
        private final List<String> mStrings;

        public Req(int notifReqId, int notifReqType, List<String> strings) {
            super(notifReqId, notifReqType);
            // Keeps the caller's list itself, not a copy, so later changes to that list show
            // through getStrings.
            mStrings = strings;
        }

        public List<String> getStrings() {
            return mStrings;
        }

        @Override
        public String toString() {
            return "BNotifReqMultiStringCodec.Req [" + "notifReqId=" + getNotifReqId() + " type=" + getNotifReqType() + " strings=" + mStrings + "]";
        }
    }

    /**
     * Decodes null-terminated strings until the decoder is exhausted
     */
    protected static Req decodeReq(Decoder decoder, int notifReqId, int notifReqType) {
        try {
            List<String> strings = new ArrayList<String>();
            // An empty body gives a Req with an empty list rather than null.
            while (decoder.remaining() > 0) {
                strings.add(decoder.stringWithNull());
            }
            return new Req(notifReqId, notifReqType, strings);
        } catch (Exception e) {
            Log.e(TAG, "decodeReq Exception", e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Encodes the op code followed by each string with a null terminator, split into blob packets
     */
    public static Array<byte[]> encodeReqParts(int opCode, int blobId, List<String> strings, int maxPacketSize) {
        Encoder encoder = new Encoder();
        // With an empty list the data is only this op code byte.
        encoder.uint8(opCode);
        for (String stringValue : strings) {
            encoder.stringWithNull(stringValue);
        }
        byte[] data = encoder.toByteArray();
        return BlobUtils.encodeBlobToPackets(data, blobId, 0, CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifOpcode.SEND_NOTIF, CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifOpcode.SEND_NOTIF_LAST, maxPacketSize);
    }

}
