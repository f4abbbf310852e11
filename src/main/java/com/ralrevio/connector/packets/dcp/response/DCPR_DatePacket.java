package com.ralrevio.connector.packets.dcp.response;

import com.ralrevio.common.codecs.Decoder;

/**
 * Reply to GET or SET_DATE: after the op code and response code, the display's time in seconds
 * since 1970 (uint32).
 */
public class DCPR_DatePacket extends DCPR_Packet {

    private final long timeSec;

    public DCPR_DatePacket(byte[] payload, DCPR_RspCode rspCode) {
        super(PacketType.DCPR_DatePacket, rspCode);
        if (isSuccess() && payload.length >= 6) {
            Decoder decoder = new Decoder(payload);
            decoder.bytes(2);
            timeSec = decoder.uint32();
        } else {
            timeSec = -1;
        }
    }

    /** @return the time in seconds since 1970, -1 if unknown */
    public long getTimeSec() {
        return timeSec;
    }

    @Override
    public String toString() {
        return "DCPR_DatePacket [" + getRspCode2() + " timeSec=" + timeSec + "]";
    }
}
