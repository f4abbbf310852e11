package com.ralrevio.connector.packets.dfu;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.dfu.response.DFUCPR_Packet;

/**
 * Base of packets on the DFU control point; create dispatches on the first byte: 0x10 a response
 * (see {@link DFUCPR_Packet}), 0x11 a packet receipt notification.
 */
public abstract class DFUCP_Packet extends Packet {

    public DFUCP_Packet(int packetType) {
        super(packetType);
    }

    /**
     * @return the packet, or null for an op code the device does not send
     */
    public static DFUCP_Packet create(Decoder decoder) {
        int opCode = decoder.uint8();
        byte[] payload = decoder.copyRemaining();
        switch (opCode) {
            case 0x10:
                return DFUCPR_Packet.create(payload);
            case 0x11:
                return new DFUCP_ReceiptNotificationPacket(payload);
            default:
                return null;
        }
    }
}
