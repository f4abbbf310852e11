/*
 * Encodes and decodes notification request type 8, whose payload after the type byte is the called
 * number and then the name, each a null-terminated string. encodeReqParts writes the type and both
 * strings, then has BlobUtils split the bytes into packets for the request id. decodeReq reads the
 * two strings in that order, and its caller supplies the id and type.
 */
package com.ralrevio.connector.packets.bolt.notif;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltNotif;

/**
 * Notification request 8: an emergency call was made, to the given number and name (two
 * null-terminated strings).
 */
public class BNotifReqAngiCallSentCodec {

    private static final String TAG = "BNotifReqAngiCallSentCodec";

    private static final int NOTIF_REQ_TYPE = 8;

    public static class Req extends BNotifReqCodec.Req {
        private final String callNumber;
        private final String callName;

        public Req(int notifReqId, int notifReqType, String callNumber, String callName) {
            super(notifReqId, notifReqType);
            this.callNumber = callNumber;
            this.callName = callName;
        }

        public String getCallNumber() {
            return callNumber;
        }

        public String getCallName() {
            return callName;
        }

        @Override
        public String toString() {
            return "BNotifReqAngiCallSentCodec.Req [notifReqId=" + getNotifReqId() + " number=" + callNumber + " name=" + callName + "]";
        }
    }

    protected static Req decodeReq(Decoder decoder, int notifReqId, int notifReqType) {
        try {
            // The number must be read before the name, matching encodeReqParts; any exception is
            // logged and yields null.
            String callNumber = decoder.stringWithNull();
            String callName = decoder.stringWithNull();
            return new Req(notifReqId, notifReqType, callNumber, callName);
        } catch (Exception e) {
            Log.e(TAG, "decodeReq Exception", e);
            return null;
        }
    }

    public static Array<byte[]> encodeReqParts(int notifReqId, String callNumber, String callName, int maxPacketSize) {
        Encoder encoder = new Encoder();
        encoder.uint8(NOTIF_REQ_TYPE);
        // A null number or name is sent as an empty string, so the payload always has both
        // terminators and decodes as empty strings, not null. With one byte per ASCII character,
        // "112" and "Home" give 10 bytes: 0x08, three digits, a zero, four letters and a zero.
        encoder.stringWithNull(callNumber != null ? callNumber : "");
        encoder.stringWithNull(callName != null ? callName : "");
        return BlobUtils.encodeBlobToPackets(encoder.toByteArray(), notifReqId, 0, CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifOpcode.SEND_NOTIF, CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifOpcode.SEND_NOTIF_LAST, maxPacketSize);
    }
}
