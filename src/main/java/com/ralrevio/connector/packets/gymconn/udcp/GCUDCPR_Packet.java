/*
 * Decodes responses of the user data control point. It is called by GCUDCP_Packet.create once the
 * 0x80 byte has been consumed. It reads the answered request op code and the response code, then
 * passes the same decoder to the subclass that matches the op code, and that subclass reads any
 * remaining parameters. The subclasses share the op code and response code stored here.
 */
package com.ralrevio.connector.packets.gymconn.udcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;

/**
 * A response of the equipment: after the response op code come the op code of the request and
 * the response code, then the parameters of the request's response.
 */
public abstract class GCUDCPR_Packet extends GCUDCP_Packet {

    private static final String TAG = "GCUDCPR_Packet";

    /**
     * Only SUCCESS counts as a success; every other code, known or not, counts as a failure.
     */
    public static class GCUDCP_RspCode {
        public static final int SUCCESS = 0x01;
        public static final int OP_CODE_NOT_SUPPORTED = 0x02;
        public static final int INVALID_PARAMETER = 0x03;
        public static final int OPERATION_FAILED = 0x04;

        public static boolean success(int rspCode) {
            return rspCode == SUCCESS;
        }
    }

    private final int opCode;
    private final int rspCode;

    /**
     * The op code stored here is the one from the request, not the 0x80 response op code.
     */
    protected GCUDCPR_Packet(int packetType, int opCode, int rspCode) {
        super(packetType);
        this.opCode = opCode;
        this.rspCode = rspCode;
    }

    static GCUDCPR_Packet decodeRsp(Decoder decoder) {
        // The op code must be read before the response code, because the wire carries them in that
        // order.
        int opCode = decoder.uint8();
        int rspCode = decoder.uint8();
        // Several request op codes share one subclass, so that subclass must tell them apart by
        // the op code it is given.
        switch (opCode) {
            case OP_GET_SUPPORTED_WORKOUTS:
                return new GCUDCPR_RequestSupportedWorkoutPacket(rspCode, decoder);
            case OP_USER_DATA_PART:
            case OP_USER_DATA_LAST:
                return new GCUDCPR_UserDataInputPacket(opCode, rspCode, decoder);
            case OP_BEGIN_UPLOAD:
            case OP_SEND_CHUNK:
            case OP_FINISH_UPLOAD:
            case OP_CANCEL_UPLOAD:
            case OP_GET_PROCESSING_STATUS:
                return new GCUDCPR_ItemUploadPacket(opCode, rspCode, decoder);
            case OP_GET_ALL_ISSUES:
            case OP_CANCEL_GET_ISSUES:
                // Upload-issues responses carry no parameters here, so the decoder is not passed
                // on.
                return new GCUDCPR_UploadIssuesPacket(opCode, rspCode);
            default:
                // An unknown op code is logged and returns null, so callers must check for null.
                Log.e(TAG, "decodeRsp unexpected op code", opCode);
                return null;
        }
    }

    /** @return the op code of the request answered */
    public int getOpCode() {
        return opCode;
    }

    public int getRspCode() {
        return rspCode;
    }

    @Override
    public String toString() {
        // getSimpleName makes this output name the concrete subclass, for the subclasses that do
        // not override it.
        return getClass().getSimpleName() + " [opCode=" + opCode + " rspCode=" + rspCode + "]";
    }
}
