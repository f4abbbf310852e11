package com.ralrevio.connector.packets.dcp.response;

import java.util.Arrays;

/**
 * Reply to GET_CONFIG_VERSIONS: after the op code and response code, one version byte per
 * configuration held by the display.
 */
public class DCPR_ConfigVersionsPacket extends DCPR_Packet {

    private final int[] versions;

    public DCPR_ConfigVersionsPacket(byte[] payload, DCPR_RspCode rspCode) {
        super(PacketType.DCPR_ConfigVersionsPacket, rspCode);
        int count = isSuccess() ? Math.max(0, payload.length - 2) : 0;
        versions = new int[count];
        for (int i = 0; i < count; i++) {
            versions[i] = payload[2 + i] & 0xFF;
        }
    }

    public int[] getVersions() {
        return versions;
    }

    @Override
    public String toString() {
        return "DCPR_ConfigVersionsPacket [" + getRspCode2() + " " + Arrays.toString(versions) + "]";
    }
}
