package com.ralrevio.connector.packets.wccp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.Packet;

/**
 * Packets of the connection control point, by which the user confirms a connection on the device.
 * The first byte is the op code. Sent by the app: 2 connection init, 3 app UUID, 4 device name,
 * 5 app name, 6 connection confirm, 7 shutdown. Sent by the device: 1 response (see
 * {@link WCCPR_Packet}), 8 the user's confirmation result, 9 ping.
 */
public abstract class WCCP_Packet extends Packet {

    private static final String TAG = "WCCP_Packet";

    static final int OP_RSP = 1;
    static final int OP_CONNECTION_INIT = 2;
    static final int OP_APP_UUID = 3;
    static final int OP_DEVICE_NAME = 4;
    static final int OP_APP_NAME = 5;
    static final int OP_CONNECTION_CONFIRM = 6;
    static final int OP_CONFIRM_RESULT = 8;
    static final int OP_PING = 9;

    protected WCCP_Packet(int packetType) {
        super(packetType);
    }

    /**
     * @return the packet, or null if the op code is not one the device sends
     */
    public static WCCP_Packet create(Decoder decoder) {
        int opCode = decoder.uint8();
        switch (opCode) {
            case OP_RSP:
                return WCCPR_Packet.decodeRsp(decoder);
            case OP_CONFIRM_RESULT:
                return new WCCP_ConnectionConfirmPacket(decoder);
            case OP_PING:
                return new WCCP_PingPacket();
            default:
                Log.e(TAG, "create unexpected op code", opCode);
                return null;
        }
    }
}
