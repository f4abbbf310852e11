/*
 * Encodes and decodes notification request type 10, whose payload after the type byte is one byte
 * of active mode flags. encodeReqParts writes the type and the flags, then has BlobUtils split the
 * bytes into packets under the given request id. decodeReq reads only the flags, and its caller
 * supplies the id and type.
 */
package com.ralrevio.connector.packets.bolt.notif;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltNotif;

/**
 * Notification request 10: the crash detection modes that are active, as bit flags (uint8).
 */
public class BNotifReqAngiActiveModeStatusCodec {

    private static final String TAG = "BNotifReqAngiActiveModeStatusCodec";

    /**
     * This value is written as the first payload byte, and decodeReq expects its caller to have
     * read it already.
     */
    private static final int NOTIF_REQ_TYPE = 10;

    public static class Req extends BNotifReqCodec.Req {
        private final int activeModesFlags;

        public Req(int notifReqId, int notifReqType, int activeModesFlags) {
            super(notifReqId, notifReqType);
            this.activeModesFlags = activeModesFlags;
        }

        public int getActiveModesFlags() {
            return activeModesFlags;
        }

        @Override
        public String toString() {
            return "BNotifReqAngiActiveModeStatusCodec.Req [notifReqId=" + getNotifReqId() + " flags=" + activeModesFlags + "]";
        }
    }

    protected static Req decodeReq(Decoder decoder, int notifReqId, int notifReqType) {
        try {
            // Any decoding exception is logged and turns into null, so callers must check for
            // null.
            return new Req(notifReqId, notifReqType, decoder.uint8());
        } catch (Exception e) {
            Log.e(TAG, "decodeReq Exception", e);
            return null;
        }
    }

    public static Array<byte[]> encodeReqParts(int notifReqId, int activeModesFlags, int maxPacketSize) {
        Encoder encoder = new Encoder();
        encoder.uint8(NOTIF_REQ_TYPE);
        // For flags 0x05 the payload is the two bytes 0x0A 0x05, which BlobUtils then splits by
        // maxPacketSize.
        encoder.uint8(activeModesFlags);
        return BlobUtils.encodeBlobToPackets(encoder.toByteArray(), notifReqId, 0, CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifOpcode.SEND_NOTIF, CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifOpcode.SEND_NOTIF_LAST, maxPacketSize);
    }
}
