/*
 * Base type for firmware control-point packets, plus the factory that turns a decoded frame into
 * one. create reads one unsigned op code byte and copies the rest of the frame. It then dispatches
 * on the op code: RESPONSE frames go to FCPR_Packet.create, which picks a response subclass from
 * the first remaining byte, and three other op codes map to their own classes. Subclasses share
 * the size limits and the FCP_OpCode values defined here, both to decode replies and to build
 * requests.
 */
package com.ralrevio.connector.packets.firmware;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.firmware.response.FCPR_Packet;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A WF Firmware packet.
 */
public abstract class FCP_Packet extends Packet {

    private static final String TAG = "FCP_Packet";

    protected static final int WF_WFCP_MAX_PACKET_SIZE = 20;

    protected static final int WF_CONTROL_POINT_MAX_PACKET_SIZE = 20;

    /**
     * Two bytes of each 20-byte packet are reserved, so this is 18.
     */
    public static final int WF_WFCP_MAX_PACKET_PAYLOAD = (WF_WFCP_MAX_PACKET_SIZE - 2);

    public static class FCP_OpCode {

        public static final int NULL = 0;
        public static final int RESPONSE = 1;
        public static final int PACKET_RESPONSE = 2;
        public static final int INIT_DATA_TRANSFER = 3;
        public static final int DATA_BLOCK_START = 4;
        public static final int DATA_PACKET = 5;
        public static final int DATA_BLOCK_END = 6;
        public static final int END_TRANSFER = 7;
        public static final int REBOOT = 8;
        public static final int ABORT_PROCEDURE = 9;
        public static final int ENABLE_DEBUG = 10;
        public static final int GET_BOOTLOAD_VERSION = 11;
        public static final int DISABLE_DEBUG = 12;
        public static final int ENABLE_JTAG = 16;
        public static final int DISABLE_JTAG = 17;
        public static final int READ_DEVICE_INFO = 32;
        public static final int READ_ID_INFO = 35;
        public static final int SELF_TEST_COMMAND = 48;
        public static final int SELF_TEST_INFO = 49;
        public static final int GOTO_DFU_MODE = 128;

        /**
         * Source retention means this marker annotation, which declares no members, is dropped at
         * compile time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface FCP_OpCodeEnum {
        }
    }

    protected FCP_Packet(int packetId) {
        super(packetId);
    }

    public static FCP_Packet create(Decoder decoder) {
        int opCode = decoder.uint8();
        // The copy begins just after the op code, so for a response its byte 0 is the op code
        // being answered. For example, a frame {1, 3, 1, ...} becomes a RESPONSE whose data starts
        // {3, 1, ...}.
        byte[] data = decoder.copyRemaining();

        switch (opCode) {
            case FCP_OpCode.RESPONSE:
                return FCPR_Packet.create(data);
            case FCP_OpCode.PACKET_RESPONSE:
                return new FCP_PacketResponsePacket(data);
            case FCP_OpCode.READ_DEVICE_INFO:
                return new FCP_ReadDeviceInfoPacket(data);
            case FCP_OpCode.SELF_TEST_INFO:
                return FCP_SelfTestInfoPacket.create(decoder);
            // Any op code without a case, such as REBOOT, is logged and yields null, so callers
            // must handle a null result.
            default:
                Log.e(TAG, "create unexpected FCP op code", opCode);
                return null;
        }
    }

}
