/*
 * Decodes ATCP response packets. It reads an op code byte, then a response code byte, then hands
 * the same decoder to the subclass constructor chosen by the op code, which reads its own payload.
 * Unknown op codes and unknown response codes are logged and give null, so callers must check the
 * result. The abstract base keeps the decoded response code for every subclass.
 */
package com.ralrevio.connector.packets.atcp;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.TaggedLogger;
import com.ralrevio.connector.packets.Packet;

/**
 * ATCP Response packet.
 */
public abstract class ATCPR_Packet extends ATCP_Packet {

    private final static TaggedLogger L = new TaggedLogger("ATCPR_Packet");

    public enum ATCP_RspCode {

        /**
         * Codes run from 1 to 5, and no constant has code 0.
         */
        SUCCESS(1), OP_CODE_NOT_SUPPORTED(2), INVALID_PARAMETER(3), OPERATION_FAILED(4), DEVICE_NOT_AVAILABLE(5);

        public final static @NonNull
        ATCP_RspCode[] all = ATCP_RspCode.values();

        private final int code;

        private ATCP_RspCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public boolean isSuccess() {
            return (this == SUCCESS);
        }

        /**
         * @return the matching ATCP_RspCode or defaultATCP_RspCode if unknown
         */
        public static @NonNull
        ATCP_RspCode fromCode(int code, @NonNull ATCP_RspCode defaultATCP_RspCode) {
            ATCP_RspCode ATCP_RspCode = fromCode(code);
            // Falls back to the caller's default only when the scan returns null.
            return ATCP_RspCode != null ? ATCP_RspCode : defaultATCP_RspCode;
        }

        /**
         * @return the matching ATCP_RspCode or null if unknown
         */
        public static @Nullable
        ATCP_RspCode fromCode(int code) {
            for (ATCP_RspCode ATCP_RspCode : all) {
                if (ATCP_RspCode.code == code) {
                    return ATCP_RspCode;
                }
            }
            return null;
        }
    }

    private final @NonNull
    ATCP_RspCode rspCode;

    /**
     * Subclasses pass their packet type and a response code that decode has already validated,
     * which getRspCode and isSuccess then report.
     */
    protected ATCPR_Packet(@NonNull Packet.Type type, @NonNull ATCP_RspCode rspCode) {
        super(type);
        this.rspCode = rspCode;
    }

    public @NonNull
    ATCP_RspCode getRspCode() {
        return rspCode;
    }

    public boolean isSuccess() {
        return rspCode.isSuccess();
    }

    /**
     * Create a ATCPR Packet from the encoded bytes.
     * 
     * @return ATCPR Packet or null
     */
    public static @Nullable
    ATCPR_Packet decode(@NonNull Decoder decoder) throws Packet.PacketDecodingError {

        // The cast keeps the low 8 bits, so a value above 127 becomes negative when widened back
        // to int.
        byte opCodeByte = (byte) decoder.readUint8();

        ATCP_OpCode opCode = ATCP_OpCode.fromCode(opCodeByte);
        // Returning here leaves the response code byte unread in the decoder.
        if (opCode == null) {
            L.error("create invalid op code", opCodeByte);
            return null;
        }

        byte rspCodeByte = (byte) decoder.readUint8();

        ATCP_RspCode rspCode = ATCP_RspCode.fromCode(rspCodeByte);

        // Any value other than 1 to 5 lands here, including negatives from the byte cast, e.g.
        // 0x85.
        if (rspCode == null) {
            L.error("create invalid rsp code", rspCodeByte);
            return null;
        }

        // The decoder is now two bytes in, and each constructor reads whatever follows for its op
        // code.
        switch (opCode) {
        case GET_DEVICE_AVAILABILITY:
            return new ATCPR_GetDeviceAvailabilityPacket(rspCode, decoder);

        case GET_TILT_MODE:
            return new ATCPR_GetTiltModePacket(rspCode, decoder);

        case SET_TARGET_TILT:
            return new ATCPR_SetTargetTiltPacket(rspCode, decoder);

        case GET_TARGET_TILT:
            return new ATCPR_GetTargetTiltPacket(rspCode, decoder);

        case SET_WHEEL_BASE:
            return new ATCPR_SetWheelBasePacket(rspCode, decoder);

        case GET_WHEEL_BASE:
            return new ATCPR_GetWheelBasePacket(rspCode, decoder);

        case SET_HUB_HEIGHT:
            return new ATCPR_SetHubHeightPacket(rspCode, decoder);

        case GET_HUB_HEIGHT:
            return new ATCPR_GetHubHeightPacket(rspCode, decoder);

        // Any op code without a case above is reported and gives null, like an invalid code.
        default:
            TaggedLogger.reportUnexpected("Unexpected op code " + opCode);
            return null;
        }
    }
}
