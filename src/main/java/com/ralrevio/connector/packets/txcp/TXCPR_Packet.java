/*
 * Base for decoded TXCP responses: each subclass carries the TXCP_RspCode read from the wire, and
 * create picks the subclass decoder by opcode. create expects the decoder to be just past the type
 * byte, which TXCP_Packet.create has already read. It then reads the opcode and the response code,
 * in that order, before handing the remaining bytes to decodeRsp. An unknown response code, an
 * ignored opcode or a failed subclass decode all come back as null.
 */
package com.ralrevio.connector.packets.txcp;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.Packet;

/**
 * TXCP Response Packet.
 */
public abstract class TXCPR_Packet extends TXCP_Packet {

    private static final String TAG = "TXCPR_Packet";

    private final TXCP_RspCode rspCode;

    protected TXCPR_Packet(int type, @NonNull TXCP_RspCode rspCode) {
        super(type);
        this.rspCode = rspCode;
    }

    public @NonNull
    TXCP_RspCode getRspCode() {
        return rspCode;
    }

    /**
     * True only for Success (0x01); every other response code, BusyPerformingOperation included,
     * counts as failure.
     */
    public boolean success() {
        return rspCode.success();
    }

    @Nullable
    public static TXCPR_Packet create(@NonNull Decoder decoder) throws Packet.PacketDecodingError {
        // The @TXCP_OpCodeEnum annotation has source retention and checks nothing at run time, so
        // any byte from the wire can land here, and values outside the list reach the default
        // branch.
        @TXCP_OpCode.TXCP_OpCodeEnum int opCode = decoder.uint8();

        final TXCP_RspCode rspCode;
        {
            int rspCodeValue = decoder.uint8();
            // For example the bytes 0x0B 0x01 give opcode GetActivityType with Success, while a
            // second byte of 0x06 matches no constant and the whole packet is discarded.
            rspCode = TXCP_RspCode.fromCode(rspCodeValue);
            if (rspCode == null) {
                Log.e(TAG, "create invalid rsp code", rspCodeValue);
                return null;
            }
        }

        // Only the activity type and calibration opcodes produce a packet. Every other recognised
        // opcode returns null, the same result as a malformed packet, so callers cannot tell the
        // two apart.
        switch (opCode) {
            case TXCP_OpCode.GetDeviceTime:
            case TXCP_OpCode.SetDeviceTime:
            case TXCP_OpCode.GetSummaries:
            case TXCP_OpCode.GetActivity:
            case TXCP_OpCode.Vibrate:
            case TXCP_OpCode.GetDump:
            case TXCP_OpCode.AbortOperation:
                // ignore these for now
                return null;

            case TXCP_OpCode.GetActivityType:
                return TXCPR_GetActivityTypePacket.decodeRsp(rspCode, decoder);

            case TXCP_OpCode.SetActivityType:
                return TXCPR_SetActivityTypePacket.decodeRsp(rspCode, decoder);

            case TXCP_OpCode.GetActivityCalibration:
                return TXCPR_GetActivityCalibrationPacket.decodeRsp(rspCode, decoder);

            case TXCP_OpCode.SetActivityCalibration:
                return TXCPR_SetActivityCalibrationPacket.decodeRsp(rspCode, decoder);

            case TXCP_OpCode.ResetActivityCalibration:
                return TXCPR_ResetActivityCalibrationPacket.decodeRsp(rspCode, decoder);

            case TXCP_OpCode.GetCurrentSummary:
            case TXCP_OpCode.EraseActivities:
            case TXCP_OpCode.StopActivity:
                // ignore these for now
                return null;

            case TXCP_OpCode.GetAppConfig:
            case TXCP_OpCode.SetAppConfig:
            case TXCP_OpCode.ResetAppConfig:
                // ignore these for now
                return null;

            // Reached for any opcode byte outside the TXCP_OpCode list; the value is passed to
            // Log.assert_ before returning null.
            default:
                Log.assert_(opCode);
                return null;
        }
    }

    public enum TXCP_RspCode {
        Success(0x01),
        OpCodeNotSupported(0x02),
        InvalidParameter(0x03),
        OperationFailed(0x04),
        BusyPerformingOperation(0x05),
        ;

        /**
         * values() allocates a fresh array on every call, so it is cached once here for the lookup
         * loop in fromCode.
         */
        public static final TXCP_RspCode[] VALUES = TXCP_RspCode.values();

        private final int code;

        TXCP_RspCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public boolean success() {
            return (this == Success);
        }

        /**
         * Falls back instead of returning null: fromCode(0x06, OperationFailed) finds no match and
         * returns OperationFailed.
         */
        public static @NonNull
        TXCP_RspCode fromCode(int code, @NonNull TXCP_RspCode defaultValue) {
            TXCP_RspCode ret = fromCode(code);
            return (ret != null) ? ret : defaultValue;
        }

        public static @Nullable
        TXCP_RspCode fromCode(int code) {
            for (TXCP_RspCode v : VALUES) {
                if (v.code == code) return v;
            }
            return null;
        }
    }
}
