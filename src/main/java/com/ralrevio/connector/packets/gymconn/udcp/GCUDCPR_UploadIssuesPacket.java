package com.ralrevio.connector.packets.gymconn.udcp;

/**
 * The response to getting the upload issues (51) or cancelling it (52); the issues themselves
 * come as {@link GCUDCPE_UploadIssuesPacket} events.
 */
public class GCUDCPR_UploadIssuesPacket extends GCUDCPR_Packet {

    GCUDCPR_UploadIssuesPacket(int opCode, int rspCode) {
        super(PacketType.GCUDCPR_UploadIssuesPacket, opCode, rspCode);
    }

    public static byte[] encodeGetAllIssuesReq() {
        return new byte[]{OP_GET_ALL_ISSUES};
    }

    public static byte[] encodeCancelReq() {
        return new byte[]{OP_CANCEL_GET_ISSUES};
    }
}
