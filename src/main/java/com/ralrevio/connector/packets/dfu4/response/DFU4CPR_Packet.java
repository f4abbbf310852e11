/*
 * Base for DFU4 responses, built from the payload that DFU4CP_Packet.create leaves after the
 * RESPONSE_CODE byte: byte 0 names the op code being answered and byte 1 is the result. The
 * constructor decodes the result, and successfull and getRspCode expose it. create maps byte 0
 * through DFU4CP_OpCode to one of five response subclasses, and otherwise logs and returns null.
 */
package com.ralrevio.connector.packets.dfu4.response;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.dfu4.DFU4CP_Packet;

public abstract class DFU4CPR_Packet extends DFU4CP_Packet {
    private static final String TAG = "DFU4CPR_Packet";

    protected static final int DFU4CP_RESPONSE_TO_OPCODE_OFFSET = 0;
    protected static final int DFU4CP_RESPONSE_CODE_OFFSET = 1;
    protected static final int DFU4CP_RESPONSE_PARAMS_OFFSET = 2;

    public enum DFU4CPR_RspCode {
        NULL(0x00),
        SUCCESS(0x01),
        INVALID_STATE(0x02),
        NOT_SUPPORTED(0x03),
        SIZE_EXCEEDS_LIMIT(0x04),
        CRC_ERROR(0x05),
        OPERATION_FAILED(0x06),
        UNSPECIFIED_ERROR(0xFF);
        
        private static final DFU4CPR_RspCode[] VALUES = DFU4CPR_RspCode.values();

        private final byte code;

        DFU4CPR_RspCode(int code) {
            this.code = (byte) code;
        }

        public byte getCode() {
            return code;
        }
        
        /**
         * Unmatched bytes become UNSPECIFIED_ERROR, so rspCode is never null.
         */
        public static DFU4CPR_RspCode fromCode(byte code) {
            for (DFU4CPR_RspCode value : VALUES) {
                if (value.getCode() == code)
                    return value;
            }
            return UNSPECIFIED_ERROR;
        }
    }

    private final DFU4CPR_RspCode rspCode;

    public DFU4CPR_Packet(int opCode, byte[] byteArray) {
        super(opCode);

        // This reads byte 1, so the payload needs at least two bytes or the index throws.
        rspCode = DFU4CPR_RspCode.fromCode(byteArray[DFU4CP_RESPONSE_CODE_OFFSET]);
    }

    public boolean successfull() {
        return rspCode == DFU4CPR_RspCode.SUCCESS;
    }

    public DFU4CPR_RspCode getRspCode() {
        return rspCode;
    }

    public static DFU4CPR_Packet create(byte[] byteArray) {
        
        // Byte 0 is sign-extended into fromCode, and an unknown value comes back as NULL, never
        // null, so the switch below cannot throw on a missing constant.
        DFU4CP_OpCode opCode = DFU4CP_OpCode.fromCode(byteArray[DFU4CP_RESPONSE_TO_OPCODE_OFFSET]);
        
        switch (opCode) {
            case START_DFU:
                return new DFU4CPR_StartDfuPacket(byteArray);
            case INIT_DFU_PARAMS:
                return new DFU4CPR_InitDfuParamsPacket(byteArray);
            case RECEIVE_FIRMWARE_IMAGE:
                return new DFU4CPR_RecieveFirmwareImagePacket(byteArray);
            case VALIDATE_FIRMWARE:
                return new DFU4CPR_ValidateFirmwarePacket(byteArray);
            case REPORT_RECEIVED_SIZE:
                return new DFU4CPR_ReportReceivedSizePacket(byteArray);
            default:
                // This logs the enum constant, not the raw byte, so any unknown byte appears as
                // NULL.
                Log.e(TAG, "create unexpected FCPR op code", opCode);
                return null;
        }
    }
}
