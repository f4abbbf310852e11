/*
 * Base class for share packets and the entry point for decoding them. create reads one opcode byte
 * and passes the rest of the buffer to the matching class's decoder. OpCode maps each code to a
 * constant through a lookup built once when the enum loads.
 */
package com.ralrevio.connector.packets.bolt.share;

import android.util.SparseArray;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.bolt.BPacket;

public abstract class BSharePacket extends BPacket {
    private static final String TAG = "BSharePacket";

    public enum OpCode {
        AUTH_DATA(0x00),
        DELETE_SHARE_SITE(0x01),
        GET_AUTH_STATUS(0x02),
        RIDER_LOC(0x03),
        RIDER_NAME(0x04),
        UNKNOWN_OP_CODE(0x05);

        private final byte code;

        /**
         * Filled in the static block below; a duplicate code fails class initialization with
         * AssertionError.
         */
        private static SparseArray<OpCode> CODE_LOOKUP = new SparseArray<>();

        static {
            OpCode[] values = OpCode.values();
            for (OpCode type : values) {
                int uniqueKey = type.code;
                if (CODE_LOOKUP.indexOfKey(uniqueKey) >= 0)
                    throw new AssertionError("Non unique code");
                CODE_LOOKUP.put(uniqueKey, type);
            }
        }

        OpCode(int code) {
            // Stored as a signed byte, so codes must stay below 0x80: 0x80 would be stored as
            // -128, and fromCode(128) from a uint8 read would miss it.
            this.code = (byte) code;
        }

        public byte getCode() {
            return this.code;
        }

        /**
         * Returns null for a code with no constant, such as 0x06, which create then logs and
         * rejects.
         */
        public static OpCode fromCode(int code) {
            return CODE_LOOKUP.get(code);
        }
    }

    public BSharePacket(int messageId) {
        super(messageId);
    }

    public static BSharePacket create(Decoder dec) {
        int tmp8 = dec.uint8();
        OpCode type = OpCode.fromCode(tmp8);
        if (type == null) {
            Log.e(TAG, "Unrecognized opcode", tmp8);
            return null;
        }

        switch (type) {
            // A valid code with no decoder, handled the same way as an unrecognized one.
            case UNKNOWN_OP_CODE:
                Log.e(TAG, "create UNKNOWN_OP_CODE received");
                return null;

            case AUTH_DATA:
                return BShareAuthDataCodec.decodeRsp(dec);

            case DELETE_SHARE_SITE:
                return BDeleteShareSitePacket.decodeReqRsp(dec);

            // Always parsed as a response here; requests are parsed only by calling decodeReq.
            case GET_AUTH_STATUS:
                return BGetShareSiteAuthStatusPacket.decodeRsp(dec);

            case RIDER_LOC:
                return BSetRiderLocationPacket.decodeReqRsp(dec);

            case RIDER_NAME:
                return BSetRiderNamePacket.decodeReqRsp(dec);
        }

        // Reached only if an OpCode constant is added without a case above.
        throw new AssertionError(type.name());
    }
}
