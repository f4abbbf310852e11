package com.ralrevio.connector.packets.gymconn.udcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.datatypes.Weight;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.util.gymconn.GymConnUserData;

import java.nio.charset.StandardCharsets;

/**
 * The user's data: total weight (uint16 in 0.1 kg, 0xFFFF if unknown), age (uint8 in years, 0xFF
 * if unknown), gender code, then the nickname in UTF-8. It is cut into packets of at most 20
 * bytes, each an op code (11, or 12 for the last) and a sequence number before its part. The
 * response carries the finish code: 1 accepted, 3 rejected, others failed.
 */
public class GCUDCPR_UserDataInputPacket extends GCUDCPR_Packet {

    private final int finishCode;

    GCUDCPR_UserDataInputPacket(int opCode, int rspCode, Decoder decoder) {
        super(PacketType.GCUDCPR_UserDataInputPacket, opCode, rspCode);
        finishCode = decoder.remaining() > 0 ? decoder.uint8() : 0;
    }

    public int getFinishCode() {
        return finishCode;
    }

    public static Array<byte[]> encodeRequest(Weight totalWeight, Integer ageYears, GymConnUserData.FEGender feGender, String nickname) {
        Encoder encoder = new Encoder();
        encoder.uint16(totalWeight != null ? (int) Math.round(totalWeight.asKg() * 10) : 0xFFFF);
        encoder.uint8(ageYears != null ? ageYears : 0xFF);
        encoder.uint8((feGender != null ? feGender : GymConnUserData.FEGender.NONE).getCode());
        if (nickname != null) {
            encoder.bytes(nickname.getBytes(StandardCharsets.UTF_8));
        }
        return BlobUtils.encodeBlobToPackets(encoder.toByteArray(), null, 0, OP_USER_DATA_PART, OP_USER_DATA_LAST, 20);
    }
}
