/*
 * Encodes and decodes notification request type 7, whose payload after the type byte is the call
 * time as a uint64 of milliseconds. encodeReqParts writes the type and the time, then has
 * BlobUtils split the bytes into packets for the request id. decodeReq reads only the time, and
 * its caller supplies the id and type.
 */
package com.ralrevio.connector.packets.bolt.notif;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltNotif;

/**
 * Notification request 7: an emergency call will be made, at the given time (uint64 ms since the
 * epoch).
 */
public class BNotifReqAngiCallImminentCodec {

    private static final String TAG = "BNotifReqAngiCallImminentCodec";

    private static final int NOTIF_REQ_TYPE = 7;

    public static class Req extends BNotifReqCodec.Req {
        private final long absoluteCallTimeMs;

        public Req(int notifReqId, int notifReqType, long absoluteCallTimeMs) {
            super(notifReqId, notifReqType);
            this.absoluteCallTimeMs = absoluteCallTimeMs;
        }

        public long getAbsoluteCallTimeMs() {
            return absoluteCallTimeMs;
        }

        @Override
        public String toString() {
            return "BNotifReqAngiCallImminentCodec.Req [notifReqId=" + getNotifReqId() + " callTimeMs=" + absoluteCallTimeMs + "]";
        }
    }

    /**
     * On any decoding exception this logs it and returns null instead of throwing.
     */
    protected static Req decodeReq(Decoder decoder, int notifReqId, int notifReqType) {
        try {
            return new Req(notifReqId, notifReqType, decoder.uint64());
        } catch (Exception e) {
            Log.e(TAG, "decodeReq Exception", e);
            return null;
        }
    }

    /**
     * Unlike the sibling codecs, this method takes maxPacketSize before the payload value. The
     * payload is nine bytes: the type byte and the eight-byte time.
     */
    public static Array<byte[]> encodeReqParts(int notifReqId, int maxPacketSize, long absoluteCallTimeMs) {
        Encoder encoder = new Encoder();
        encoder.uint8(NOTIF_REQ_TYPE);
        encoder.uint64(absoluteCallTimeMs);
        return BlobUtils.encodeBlobToPackets(encoder.toByteArray(), notifReqId, 0, CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifOpcode.SEND_NOTIF, CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifOpcode.SEND_NOTIF_LAST, maxPacketSize);
    }
}
