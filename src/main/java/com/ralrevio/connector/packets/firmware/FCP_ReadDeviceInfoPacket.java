package com.ralrevio.connector.packets.firmware;

import com.ralrevio.common.util.Convert;

/**
 * A firmware control point packet carrying the device information the firmware sends; the bytes are kept as sent.
 */
public class FCP_ReadDeviceInfoPacket extends FCP_Packet {

    private final byte[] data;

    public FCP_ReadDeviceInfoPacket(byte[] data) {
        super(PacketType.FCP_ReadDeviceInfoPacket);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "FCP_ReadDeviceInfoPacket [" + Convert.bytesToHexString(data) + "]";
    }
}
