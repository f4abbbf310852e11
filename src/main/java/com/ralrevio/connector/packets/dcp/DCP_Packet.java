/*
 * Turns opcode-prefixed DCP messages into packet objects. create reads one opcode byte, takes
 * every remaining byte as the payload and picks a packet class by opcode. RESPONSE payloads go on
 * to DCPR_Packet.parse, which chooses a response subclass. DISPLAY_STATE becomes a display state
 * packet, and SET_PAGE is answered at once with a page response marked SUCCESS. Any other opcode,
 * or a byte with no opcode constant, is logged and gives null.
 */
package com.ralrevio.connector.packets.dcp;

import android.util.SparseArray;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.dcp.response.DCPR_PagePacket;
import com.ralrevio.connector.packets.dcp.response.DCPR_Packet;

public abstract class DCP_Packet extends Packet {
    private final static Logger2 LOG = new Logger2("DCP_Packet");

    public enum DCP_OpCode {
        NULL(0x00),
        RESPONSE(0x09),
        DISPLAY_STATE(0x01),
        GET_DISPLAY_STATE(0x04),
        SET_BACKLIGHT(0x02),
        GET_BACKLIGHT(0x05),
        SET_PAGE(0x03),
        GET_PAGE(0x06),
        SET_DATE(0x07),
        GET_DATE(0x08),
        SET_COLOR_INVERTED(0x0A),
        GET_COLOR_INVERTED(0x0B),
        GET_CONFIG_VERSIONS(0x0C),
        SET_AUTO_PAGE_SCROLL(0x0D),
        SET_DATE_DISPLAY_OPTIONS(0x0E),
        GET_DATE_DISPLAY_OPTIONS(0x0F),
        SET_SLEEP_ON_DISCONNECT(0x10),
        GET_SLEEP_ON_DISCONNECT(0x11),
        PLAY_SOUND(0x12),
        SET_NOTIFICATION_DISPLAY(0x13),
        GET_NOTIFICATION_DISPLAY(0x14);

        /**
         * Filled once by the static block below. Every constant is below 0x80, so widening the
         * byte value to an int key keeps it equal to the declared number.
         */
        private final static SparseArray<DCP_OpCode> CODES_BY_VALUE = new SparseArray<>();

        static {
            for (DCP_OpCode code : DCP_OpCode.values()) {
                CODES_BY_VALUE.put(code.getValue(), code);
            }
        }

        private final byte value;

        private DCP_OpCode(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Returns null for any value with no constant, for example 0x15 or 0xFF, which create then
         * rejects.
         */
        public static DCP_OpCode fromValue(int value) {
            return CODES_BY_VALUE.get(value);
        }
    }

    protected DCP_Packet(int packetType) {
        super(packetType);
    }

    public static DCP_Packet create(Decoder dec) {
        final DCP_OpCode opcode = DCP_OpCode.fromValue(dec.uint8());

        // The rest of the decoder is consumed before the opcode is checked, so it is drained even
        // when null is returned.
        final byte[] payload = dec.copyRemaining();

        if (opcode == null) {
            LOG.error("create unexpected DCP op code", opcode);
            return null;
        }

        switch (opcode) {
            case RESPONSE:
                return DCPR_Packet.parse(payload);

            case DISPLAY_STATE:
                return new DCP_DisplayStatePacket(payload);

            // Simulate a successful response for a SET_PAGE
            case SET_PAGE:
                // Subtype 1 is passed here, while DCPR_Packet.parse builds page responses with
                // subtype 2.
                return new DCPR_PagePacket(payload, (byte) 1, DCPR_Packet.DCPR_RspCode.SUCCESS);

            default:
                LOG.error("create unexpected DCP op code", opcode);
                return null;
        }

    }

}
