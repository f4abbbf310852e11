package com.ralrevio.connector.packets.gymconn.udcp;

import com.ralrevio.common.codecs.Decoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The supported workouts: the vendor (uint16), then one byte per workout format it reads.
 */
public class GCUDCPR_RequestSupportedWorkoutPacket extends GCUDCPR_Packet {

    private final Integer vendor;
    private final List<Integer> supportedWorkouts = new ArrayList<>();

    GCUDCPR_RequestSupportedWorkoutPacket(int rspCode, Decoder decoder) {
        super(PacketType.GCUDCPR_RequestSupportedWorkoutPacket, OP_GET_SUPPORTED_WORKOUTS, rspCode);
        vendor = decoder.remaining() >= 2 ? decoder.uint16() : null;
        while (decoder.remaining() > 0) {
            supportedWorkouts.add(decoder.uint8());
        }
    }

    public static byte[] encodeReq() {
        return new byte[]{OP_GET_SUPPORTED_WORKOUTS};
    }

    /** @return the vendor, or null if the response has none */
    public Integer getVendor() {
        return vendor;
    }

    public List<Integer> getSupportedWorkouts() {
        return Collections.unmodifiableList(supportedWorkouts);
    }
}
