/*
 * Base type for firmware response packets, decoded from the frame data that follows a RESPONSE op
 * code. Byte 0 holds the op code being answered and byte 1 the response code, which the
 * constructor turns into an FCP_RspCodes value. Subclasses read their own fields from byte 2
 * onward, usually only when successfull() is true. The static create checks that byte 0 exists and
 * picks the subclass for that op code. It returns null for unknown op codes.
 */
package com.ralrevio.connector.packets.firmware.response;

import com.ralrevio.common.codecs.Decode;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.firmware.FCP_Packet;

/**
 * A WF Firmware response packet.
 */
public abstract class FCPR_Packet extends FCP_Packet {

    private static final String TAG = "FCPR_Packet";

    /**
     * These offsets index the data array after the leading RESPONSE op code has been removed, not
     * the raw frame.
     */
    protected static final byte WF_WFCP_RESPONSE_TO_OPCODE_OFFSET = 0;

    protected static final byte WF_WFCP_RESPONSE_CODE_OFFSET = 1;

    protected static final byte WF_WFCP_RESPONSE_ENCRYPT_SUPPORT_OFFSET = 2;

    protected static final byte WF_WFCP_RESPONSE_BL_CMD_VERSION_OFFSET = 3;

    private final FCP_RspCodes rspCode;

    protected FCPR_Packet(int packetId, byte[] data) {
        super(packetId);

        // A frame of one byte or less has no response code. In that case it counts as
        // UNSPECIFIED_ERROR, so successfull() is false and subclasses skip their fields.
        if (data.length > WF_WFCP_RESPONSE_CODE_OFFSET) {
            rspCode = FCP_RspCodes.fromCode((byte) data[WF_WFCP_RESPONSE_CODE_OFFSET]);
        } else {
            Log.e(TAG, "construct failed to decode rspCode");
            rspCode = FCP_RspCodes.UNSPECIFIED_ERROR;
        }
    }

    protected enum FCP_RspCodes {
        RESERVED((byte) 0x00),
        SUCCESS((byte) 0x01),
        UNSPECIFIED_ERROR((byte) 0x02),
        INIT_DATA_TRANSFER_FAILED((byte) 0x03),
        WRONG_STATE((byte) 0x04),
        OPCODE_NOT_SUPPORTED((byte) 0x05),
        NOT_READY((byte) 0x06),
        ENABLE_DEBUG_FAILED((byte) 0x07),
        AUTHENTICATION_FAILED((byte) 0x08),
        DEVICE_INFO_MISMATCH((byte) 0x09);

        /**
         * values() copies the array on each call, so it is cached once for the linear search in
         * fromCode.
         */
        private static final FCP_RspCodes VALUES[] = values();

        private final byte code;

        FCP_RspCodes(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return code;
        }

        /**
         * This is a linear search over ten codes. An unlisted byte, such as 0x0A, maps to
         * UNSPECIFIED_ERROR instead of null.
         */
        public static FCP_RspCodes fromCode(byte code) {
            for (FCP_RspCodes rspCode : VALUES) {
                if (rspCode.getCode() == code)
                    return rspCode;
            }
            return UNSPECIFIED_ERROR;
        }
    }

    public FCP_RspCodes getRspCode() {
        return rspCode;
    }

    public boolean successfull() {
        return rspCode == FCPR_Packet.FCP_RspCodes.SUCCESS;
    }

    public static FCPR_Packet create(byte[] data) {
        // A null or empty array has no op code byte, so nothing can be built and null is returned.
        if (data == null || data.length <= WF_WFCP_RESPONSE_TO_OPCODE_OFFSET) {
            Log.e(TAG, "create missing FCPR op code");
            return null;
        }
        int responseOpCode = Decode.uint8(data[WF_WFCP_RESPONSE_TO_OPCODE_OFFSET]);    /* byte 0 is the response op code */

        switch (responseOpCode) {
            case FCP_OpCode.INIT_DATA_TRANSFER:
                return new FCPR_InitDataTansferPacket(data);
            case FCP_OpCode.READ_ID_INFO:
                return new FCPR_ReadIdInfoPacket(data);
            case FCP_OpCode.READ_DEVICE_INFO:
                return new FCPR_ReadDeviceInfoPacket(data);
            case FCP_OpCode.ENABLE_DEBUG:
                return new FCPR_EnableDebugPacket(data);
            case FCP_OpCode.GET_BOOTLOAD_VERSION:
                return new FCPR_BootloadVersionPacket(data);
            case FCP_OpCode.DISABLE_DEBUG:
                return new FCPR_DisableDebugPacket(data);
            case FCP_OpCode.ENABLE_JTAG:
                return new FCPR_EnableJTAGPacket(data);
            case FCP_OpCode.DISABLE_JTAG:
                return new FCPR_DisableJTAGPacket(data);
            // SELF_TEST_COMMAND is the one op code here built through a static create method
            // instead of a constructor.
            case FCP_OpCode.SELF_TEST_COMMAND:
                return FCPR_SelfTestCommandPacket.create(data);
            case FCP_OpCode.GOTO_DFU_MODE:
                return new FCPR_GoToDfuModePacket(data);
            case FCP_OpCode.END_TRANSFER:
                return new FCPR_EndTransferPacket(data);
            default:
                Log.e(TAG, "create unexpected FCPR op code", responseOpCode);
                return null;
        }
    }

}
