package com.ralrevio.connector.packets.device;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.packets.Packet;

/**
 * The System ID of the Device Information service: the raw bytes of the payload.
 */
public class SystemIdPacket extends Packet {

    private final byte[] systemId;

    public SystemIdPacket(Decoder decoder) {
        super(PacketType.SystemIdPacket);
        this.systemId = decoder.copyRemaining();
    }

    public byte[] getSystemId() {
        return systemId;
    }

    @Override
    public String toString() {
        return "SystemIdPacket [" + Convert.bytesToHexString(systemId) + "]";
    }
}
