/*
 * Base for control-point response packets, which share one header: byte 0 is the op code being
 * answered and byte 1 is the result code. The constructor decodes the result code into
 * DFUCPR_RspCode, and successfull and getRspCode report it. create picks the concrete subclass
 * from byte 0 and returns null for op codes it does not know.
 */
package com.ralrevio.connector.packets.dfu.response;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.dfu.DFUCP_Packet;

public abstract class DFUCPR_Packet extends DFUCP_Packet {

    private static final String TAG = "DFUCPR_Packet";

    protected static final int DFUCP_RESPONSE_TO_OPCODE_OFFSET = 0;
    protected static final int DFUCP_RESPONSE_CODE_OFFSET = 1;
    /**
     * Parameters of a response start right after the two header bytes.
     */
    protected static final int DFUCP_RESPONSE_PARAMS_OFFSET = 2;

    public enum DFUCPR_RspCode {
        NULL(0x00),
        SUCCESS(0x01),
        INVALID_STATE(0x02),
        NOT_SUPPORTED(0x03),
        SIZE_EXCEEDS_LIMIT(0x04),
        CRC_ERROR(0x05),
        OPERATION_FAILED(0x06),
        UNSPECIFIED_ERROR(0xFF);
        
        private static final DFUCPR_RspCode[] VALUES = DFUCPR_RspCode.values();

        private final byte code;

        DFUCPR_RspCode(int code) {
            // The cast narrows 0xFF to the byte -1, which equals a raw 0xFF byte read from the
            // array, so matching stays byte to byte.
            this.code = (byte) code;
        }

        public byte getCode() {
            return code;
        }
        
        public static DFUCPR_RspCode fromCode(byte code) {
            for (DFUCPR_RspCode value : VALUES) {
                if (value.getCode() == code)
                    return value;
            }
            // A byte outside the table, such as 0x09, is reported as UNSPECIFIED_ERROR rather than
            // null.
            return UNSPECIFIED_ERROR;
        }
    }

    private final DFUCPR_RspCode rspCode;

    public DFUCPR_Packet(int opCode, byte[] byteArray) {
        super(opCode);

        // byteArray must hold at least two bytes, or this index throws.
        rspCode = DFUCPR_RspCode.fromCode(byteArray[DFUCP_RESPONSE_CODE_OFFSET]);
    }

    public boolean successfull() {
        return rspCode == DFUCPR_RspCode.SUCCESS;
    }

    public DFUCPR_RspCode getRspCode() {
        return rspCode;
    }

    /**
     * Create a DFUCPR_Packet.
     * 
     * @param byteArray the response bytes, starting with the op code responded to
     * @return the packet, or null for an unexpected op code
     */
    public static DFUCPR_Packet create(byte[] byteArray) {
        switch (byteArray[DFUCP_RESPONSE_TO_OPCODE_OFFSET]) {
            case 1:
                return new DFUCPR_StartDfuPacket(byteArray);
            case 2:
                return new DFUCPR_InitDfuParamsPacket(byteArray);
            case 3:
                return new DFUCPR_RecieveFirmwareImagePacket(byteArray);
            case 4:
                return new DFUCPR_ValidateFirmwarePacket(byteArray);
            case 7:
                return new DFUCPR_ReportReceivedSizePacket(byteArray);
            default:
                // The byte is signed, so a value such as 0x90 is logged as -112.
                Log.e(TAG, "create unexpected FCPR op code", (int) byteArray[DFUCP_RESPONSE_TO_OPCODE_OFFSET]);
                break;
        }

        return null;
    }
}
