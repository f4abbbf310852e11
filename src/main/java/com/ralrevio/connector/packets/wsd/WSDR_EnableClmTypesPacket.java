/*
 * Encodes CLM type codes into enable requests of at most eight codes each, and represents the
 * response, which keeps only its response code.
 */
package com.ralrevio.connector.packets.wsd;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

import java.util.ArrayList;
import java.util.List;

public class WSDR_EnableClmTypesPacket extends WSDR_Packet {

    protected WSDR_EnableClmTypesPacket(int rspCode, Decoder decoder) {
        super(PacketType.WSDR_EnableClmTypesPacket, rspCode);
    }

    @Override
    public String toString() {
        return "WSDR_EnableClmTypesPacket [" + getRspCode() + "]";
    }

    /**
     * Splits the codes into chunks of eight, with a sequence number that wraps from 255 to 0, and
     * only the final chunk uses the LAST opcode. For 19 codes this gives packets of 8, 8 and 3
     * codes with sequence numbers 0, 1 and 2. An empty list gives no packets.
     */
    public static List<byte[]> encodeEnableClmTypes(List<Integer> clmCODs, int requestId) {
        List<byte[]> rsp = new ArrayList<>();
        List<Integer> l = new ArrayList<>();
        final int nSteg = clmCODs.size();
        for (int i = 0, seq = 0, last = nSteg - 1; i < nSteg; i++) {
            l.add(clmCODs.get(i));
            if (l.size() == 8 || i == last) {
                rsp.add(encodeEnableClmTypesPacket(l, seq, requestId, i == last));
                seq++;
                seq &= 0xFF;
                l.clear();
            }
        }
        return rsp;
    }

    /**
     * Writes the opcode, requestId and sequence as one uint8 each, then one uint16 per code. More
     * than eight codes is logged and cut to eight.
     */
    private static byte[] encodeEnableClmTypesPacket(List<Integer> clmCODs, int msgSeq, int requestId, boolean last) {
        int codNum = clmCODs.size();
        if (codNum > 8) {
            Log.assert_(codNum);
            codNum = 8;
        }

        Encoder encoder = new Encoder();
        if (last) {
            encoder.uint8(WSD_OpCode.SET_ENABLED_CLM_TYPES_REQ_LAST);
        } else {
            encoder.uint8(WSD_OpCode.SET_ENABLED_CLM_TYPES_REQ);
        }
        encoder.uint8(requestId);
        encoder.uint8(msgSeq);
        if (codNum > 0) {
            for (int i = 0; i < codNum; i++) {
                encoder.uint16(clmCODs.get(i));
            }
        }
        return encoder.toByteArray();
    }

}
