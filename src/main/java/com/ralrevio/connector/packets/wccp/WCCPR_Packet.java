package com.ralrevio.connector.packets.wccp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;

/**
 * A response of the device: after the response op code come the op code of the request, the
 * response code and the connection id.
 */
public abstract class WCCPR_Packet extends WCCP_Packet {

    private static final String TAG = "WCCPR_Packet";

    public enum WCCPR_RspCode {
        SUCCESS((byte) 1),
        NOT_SUPPORTED((byte) 2),
        INVALID_PARAM((byte) 3),
        FAILED((byte) 4);

        private final byte code;

        WCCPR_RspCode(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return code;
        }

        public boolean success() {
            return this == SUCCESS;
        }

        /** @return the response code, FAILED for an unknown code */
        public static WCCPR_RspCode fromCode(int code) {
            for (WCCPR_RspCode c : values()) {
                if (c.code == code) return c;
            }
            return FAILED;
        }
    }

    private final WCCPR_RspCode rspCode;
    private final int connectionId;

    protected WCCPR_Packet(int packetType, Decoder decoder) {
        super(packetType);
        rspCode = WCCPR_RspCode.fromCode(decoder.uint8());
        connectionId = decoder.remaining() > 0 ? decoder.uint8() : -1;
    }

    static WCCPR_Packet decodeRsp(Decoder decoder) {
        int requestOpCode = decoder.uint8();
        switch (requestOpCode) {
            case OP_CONNECTION_INIT:
                return new WCCPR_ConnectionInitPacket(decoder);
            case OP_APP_UUID:
                return new WCCPR_ConnectionAppUuidPacket(decoder);
            case OP_DEVICE_NAME:
                return new WCCPR_ConnectionDeviceNamePacket(decoder);
            case OP_APP_NAME:
                return new WCCPR_ConnectionAppNamePacket(decoder);
            case OP_CONNECTION_CONFIRM:
                return new WCCPR_ConnectionConfirmPacket(decoder);
            default:
                Log.e(TAG, "create unexpected request op code", requestOpCode);
                return null;
        }
    }

    public WCCPR_RspCode getRspCode() {
        return rspCode;
    }

    /** @return the connection id, -1 if the response has none */
    public int getConnectionId() {
        return connectionId;
    }

    /**
     * Encodes a request that names a connection and carries a string, cut to fit one 20-byte
     * packet. Returns null for a null string.
     */
    static byte[] encodeStringRequest(int opCode, int connectionId, String value) {
        if (value == null) {
            return null;
        }
        String s = value;
        while (s.getBytes(java.nio.charset.StandardCharsets.UTF_8).length > 18) {
            s = s.substring(0, s.length() - 1);
        }
        byte[] bytes = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] req = new byte[2 + bytes.length];
        req[0] = (byte) opCode;
        req[1] = (byte) connectionId;
        System.arraycopy(bytes, 0, req, 2, bytes.length);
        return req;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [" + rspCode + " connectionId=" + connectionId + "]";
    }
}
