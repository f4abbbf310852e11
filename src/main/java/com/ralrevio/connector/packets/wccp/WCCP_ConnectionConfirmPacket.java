package com.ralrevio.connector.packets.wccp;

import com.ralrevio.common.codecs.Decoder;

/**
 * Sent by the device once its user has answered: the connection id, then the result.
 */
public class WCCP_ConnectionConfirmPacket extends WCCP_Packet {

    public enum Result {
        SUCCESS(0),
        REJECTED(1),
        /** Another app is connected; the user has not answered yet. */
        APP_CONNECTED(2);

        private final int code;

        Result(int code) {
            this.code = code;
        }

        /** @return the result, REJECTED for an unknown code */
        public static Result fromCode(int code) {
            for (Result r : values()) {
                if (r.code == code) return r;
            }
            return REJECTED;
        }
    }

    private final int connectionId;
    private final Result result;

    WCCP_ConnectionConfirmPacket(Decoder decoder) {
        super(PacketType.WCCP_ConnectionConfirmPacket);
        connectionId = decoder.uint8();
        result = Result.fromCode(decoder.uint8());
    }

    public int getConnectionId() {
        return connectionId;
    }

    public Result getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "WCCP_ConnectionConfirmPacket [connectionId=" + connectionId + " " + result + "]";
    }
}
