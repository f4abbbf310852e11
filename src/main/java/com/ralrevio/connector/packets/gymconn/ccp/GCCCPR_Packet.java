/*
 * Base for control-point response packets that keeps the response code. Its create factory reads
 * an op code byte and then a response code byte, and picks a subclass by op code. Get-settings and
 * control-features responses go on to read their payload from the same Decoder. Unknown or
 * unhandled op codes return null after an assertion log.
 */
package com.ralrevio.connector.packets.gymconn.ccp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.fitequip.FEControl;
import com.ralrevio.connector.packets.Packet;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Gym Connect Control Point Response Packet.
 */
public abstract class GCCCPR_Packet extends GCCCP_Packet {

    private static final String TAG = "GCCCPR_Packet";

    /**
     * Only SUCCESS counts as success; NONE is treated like any other failure.
     */
    public static class GCCCP_RspCode {
        public static final int NONE = 0x00;
        public static final int SUCCESS = 0x01;
        public static final int OP_CODE_NOT_SUPPORTED = 0x02;
        public static final int INVALID_PARAMETER = 0x03;
        public static final int OPERATION_FAILED = 0x04;
        public static final int INVALID_STATE = 0x05;

        @Retention(RetentionPolicy.SOURCE)
        public @interface GCCCP_RspCodeEnum {
        }

        /**
         * SUCCESS maps to null, meaning no error. INVALID_PARAMETER and INVALID_STATE map to their
         * own errors, and every other value, including NONE, maps to OTHER.
         */
        public static FEControl.FEControlError getFEControlError(@GCCCP_RspCodeEnum int rspCode) {
            switch (rspCode) {
                case GCCCP_RspCode.SUCCESS:
                    return null;
                case GCCCP_RspCode.INVALID_PARAMETER:
                    return FEControl.FEControlError.INVALID_PARAMETER;
                case GCCCP_RspCode.INVALID_STATE:
                    return FEControl.FEControlError.INVALID_STATE;
                default:
                    return FEControl.FEControlError.OTHER;
            }
        }

        public static boolean success(@GCCCP_RspCodeEnum int rspCode) {
            return rspCode == SUCCESS;
        }
    }

    private final int rspCode;

    protected GCCCPR_Packet(int opCode, int rspCode) {
        super(opCode);
        this.rspCode = rspCode;
    }

    /**
     * Boxes the stored int, so the result is never null.
     */
    public Integer getRspCode() {
        return rspCode;
    }

    public boolean success() {
        return GCCCP_RspCode.success(rspCode);
    }

    public static GCCCPR_Packet create(Decoder decoder) throws Packet.PacketDecodingError {
        // The op code comes before the response code on the wire. The byte cast keeps 0 to 127
        // unchanged, while 128 to 255 turn negative and reach the default branch.
        byte opCode = (byte) decoder.uint8();
        int rspCode = decoder.uint8();
        switch (opCode) {
            // workout control: start, pause, resume, stop
            case 11:
            case 12:
            case 13:
            case 14:
                // GCControl converts op codes 11 to 14 into the workout control type stored in the
                // response.
                return new GCCCPR_WorkoutControlPacket(rspCode, GCControl.GCWorkoutControlType.fromOpCode(opCode));
            // setting controls with a supported response
            case 21:
            case 23:
            case 25:
            case 27:
            case 29:
            case 71:
            case 73:
                // Odd op codes in this group get a set-value response. Their even neighbours 22 to
                // 30, 72 and 74 reach the unsupported branch.
                return new GCCCPR_SetValuePacket(rspCode, GCControl.GCSettingControlType.fromOpCode(opCode));
            case 10:
                return new GCCCPR_ResetPacket(rspCode);
            case 1:
                // These constructors receive the Decoder already past the response code and read
                // the rest of the payload.
                return new GCCCPR_GetControlFeaturesPacket(rspCode, decoder);
            case 101:
                return new GCCCPR_GetSpeedSettingsPacket(rspCode, decoder);
            case 102:
                return new GCCCPR_GetInclineSettingsPacket(rspCode, decoder);
            case 103:
                return new GCCCPR_GetResistanceSettingsPacket(rspCode, decoder);
            case 104:
                return new GCCCPR_GetTargetPowerSettingsPacket(rspCode, decoder);
            case 105:
                return new GCCCPR_GetTargetHeartRateSettingsPacket(rspCode, decoder);
            case 125:
                return new GCCCPR_GetIndoorBikeValueSettingsPacket(rspCode, decoder);
            // known op codes whose responses are not handled
            case 22:
            case 24:
            case 26:
            case 28:
            case 30:
            case 72:
            case 74:
                Log.d(TAG, "create opCode", (int) opCode, "not yet supported");
                Log.assert_(GCCCP_OpCode.toString(opCode));
                return null;
            default:
                Log.assert_(GCCCP_OpCode.toString(opCode));
                return null;
        }
    }
}
