/*
 * Base of sensor packets; turns an incoming op code into a packet object. create reads the op code
 * byte, and only codes 7 and 8 can yield a packet, both of them status list parts. Every other
 * code returns null, with an error logged for 6 and for unlisted codes.
 */
package com.ralrevio.connector.packets.bolt.sensors;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.Packet;

/**
 * Base class of sensor packets
 */
public abstract class BSensorPacket extends Packet {

    private static final String TAG = "BSensorPacket";

    protected BSensorPacket(int packetType) {
        super(packetType);
    }

    /**
     * Decodes a sensor packet from its op code; only the status list parts produce a packet
     */
    public static BSensorPacket create(Decoder decoder) {

        // The op code is consumed here, so decodeReqPart starts reading right after it.
        int opCode = decoder.uint8();

        switch (opCode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return null;

            case 5:
                return null;

            case 6:
                Log.e(TAG, "create UNKNOWN_OP_CODE received");
                return null;

            case 7:
                return BAngiStatusListPacket.decodeReqPart(decoder, false);

            case 8:
                return BAngiStatusListPacket.decodeReqPart(decoder, true);

            case 9:
                return null;

            default:
                Log.e(TAG, "create unrecognized opcode", opCode);
                return null;
        }
    }
}
