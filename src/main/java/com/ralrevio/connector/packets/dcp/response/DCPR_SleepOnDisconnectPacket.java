package com.ralrevio.connector.packets.dcp.response;

/**
 * Reply to SET_SLEEP_ON_DISCONNECT: after the op code and response code, one byte, nonzero for on.
 */
public class DCPR_SleepOnDisconnectPacket extends DCPR_Packet {

    private final boolean on;

    public DCPR_SleepOnDisconnectPacket(byte[] payload, DCPR_RspCode rspCode) {
        super(PacketType.DCPR_SleepOnDisconnectPacket, rspCode);
        on = isSuccess() && payload.length > 2 && payload[2] != 0;
    }

    public boolean isSleepOnDisconnect() {
        return on;
    }

    @Override
    public String toString() {
        return "DCPR_SleepOnDisconnectPacket [" + getRspCode2() + " on=" + on + "]";
    }
}
