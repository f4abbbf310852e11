package com.ralrevio.connector.packets.wccp;

import com.ralrevio.common.codecs.Decoder;

/**
 * The response to the ConnectionDeviceName request.
 */
public class WCCPR_ConnectionDeviceNamePacket extends WCCPR_Packet {

    WCCPR_ConnectionDeviceNamePacket(Decoder decoder) {
        super(PacketType.WCCPR_ConnectionDeviceNamePacket, decoder);
    }

    /** Op code 4, the connection id, then the name in UTF-8. */
    public static byte[] encodeRequest(int connectionId, String name) {
        return encodeStringRequest(OP_DEVICE_NAME, connectionId, name);
    }
}
