/*
 * Base for packets on the WSD channel. create reads the leading opcode and hands the rest of the
 * decoder to the parser for that opcode. The nested classes hold the opcode, command type and
 * response code values used on both the request and response sides. Their marker annotations have
 * source retention, so they leave nothing in the compiled classes.
 */
package com.ralrevio.connector.packets.wsd;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.Packet;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class WSD_Packet extends Packet {

    private static final String TAG = "WSD_Packet";

    protected WSD_Packet(int eventType) {
        super(eventType);
    }

    /**
     * An unknown opcode is logged and gives null, and WSDR_Packet.create can also return null, so
     * callers must check the result. Both BLOB opcodes go to the same parser and differ only in
     * the last flag.
     */
    public static WSD_Packet create(Decoder decoder) {
        final int opCode = decoder.uint8();
        WSD_Packet response = null;
        switch (opCode) {
            case WSD_OpCode.SET_ENABLED_CLM_TYPES_RSP:
                response = WSDR_Packet.create(decoder);
                break;
            case WSD_OpCode.CLM_MESSAGE_BLOB:
                response = WSD_ClmMessageBlobPacket.create(decoder, false);
                break;
            case WSD_OpCode.CLM_MESSAGE_BLOB_LAST:
                response = WSD_ClmMessageBlobPacket.create(decoder, true);
                break;
            case WSD_OpCode.CLM_MESSAGE_SINGLE:
                response = new WSD_ClmMessageSinglePacket(decoder);
                break;
            default:
                Log.e(TAG, "create unexpected opCode", opCode);
                break;
        }
        return response;
    }

    /**
     * Values 0x01 and 0x02 are the request opcodes written by WSDR_EnableClmTypesPacket, and 0x03
     * to 0x06 are the ones create accepts.
     */
    protected static class WSD_OpCode {
        public static final int NONE = 0x00;

        public static final int SET_ENABLED_CLM_TYPES_REQ = 0x01;

        public static final int SET_ENABLED_CLM_TYPES_REQ_LAST = 0x02;

        public static final int SET_ENABLED_CLM_TYPES_RSP = 0x03;

        public static final int CLM_MESSAGE_BLOB = 0x04;

        public static final int CLM_MESSAGE_BLOB_LAST = 0x05;

        public static final int CLM_MESSAGE_SINGLE = 0x06;

        @Retention(RetentionPolicy.SOURCE)
        public @interface WSD_OpCodeEnum {
        }
    }

    protected static class WSD_CmdType {
        public static final int NONE = 0x00;
        public static final int ENABLE = 0x02;
        public static final int DISABLE = 0x03;

        @Retention(RetentionPolicy.SOURCE)
        public @interface WSD_CmdTypeEnum {
        }
    }

    /**
     * WSDR_Packet.success is true only for SUCCESS, so SUCCESS_PARTIAL counts as not successful.
     */
    protected static class WSD_RspCode {
        public static final int NONE = 0x00;
        public static final int SUCCESS = 0x01;
        public static final int OPCODE_NOT_SUPPORTED = 0x02;
        public static final int INVALID_PARAMETER = 0x03;
        public static final int OPERATION_FAILED = 0x04;
        public static final int INVALID_STATE = 0x05;
        public static final int DEVICE_UNAVAILABLE = 0x06;
        public static final int SUCCESS_PARTIAL = 0x07;

        @Retention(RetentionPolicy.SOURCE)
        public @interface WSD_RspCodeEnum {
        }
    }
}
