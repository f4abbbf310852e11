/*
 * Base class for DCP responses, holding the response code that each subclass gets from its
 * constructor. parse reads the echoed opcode from payload byte 0 and the response code from byte
 * 1. It then builds the subclass for that opcode, passing the whole payload, which the subclasses
 * index from byte 2. Opcodes with no case here, NULL, RESPONSE, DISPLAY_STATE, GET_DISPLAY_STATE
 * and GET_SLEEP_ON_DISCONNECT, are logged and give null.
 */
package com.ralrevio.connector.packets.dcp.response;

import android.util.SparseArray;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.dcp.DCP_Packet;

public class DCPR_Packet extends DCP_Packet {

    private final static String TAG = "DCPR_Packet";

    /**
     * Subtype values passed to DCPR_PagePacket. parse uses SUBTYPE_TWO.
     */
    protected final static byte SUBTYPE_NONE = 0;
    protected final static byte SUBTYPE_ONE = 1;
    protected final static byte SUBTYPE_TWO = 2;

    private final static Logger2 LOG3 = new Logger2(TAG);

    public static enum DCPR_RspCode {
        RESERVED(0x00), SUCCESS(0x01), UNKNOWN_OPCODE(0x02), NOT_SUPPORTED(0x03), UNSPECIFIED_ERROR(
                0x04);

        private final static SparseArray<DCPR_RspCode> CODES_BY_VALUE = new SparseArray<>();
        static {
            for (DCPR_RspCode code : DCPR_RspCode.values()) {
                CODES_BY_VALUE.put(code.getValue(), code);
            }
        }

        private final byte value;

        private DCPR_RspCode(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Never returns null: any unmapped byte, such as 0x07 or a negative byte at or above 0x80,
         * becomes UNSPECIFIED_ERROR.
         */
        public static DCPR_RspCode fromValue(byte value) {
            final DCPR_RspCode fromValue = CODES_BY_VALUE.get(value);
            return fromValue != null ? fromValue : UNSPECIFIED_ERROR;
        }
    }

    private final DCPR_RspCode rspCode;

    protected DCPR_Packet(int packetType, DCPR_RspCode rspCode) {
        super(packetType);
        this.rspCode = rspCode;
    }

    /**
     * Only SUCCESS counts. RESERVED and every error code give false, which makes subclasses skip
     * their payload reads.
     */
    public boolean isSuccess() {
        return rspCode == DCPR_RspCode.SUCCESS;
    }

    public DCPR_RspCode getRspCode2() {
        return rspCode;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [" + rspCode + "]";
    }

    /**
     * Needs at least two bytes. Both are read before the opcode check, so a shorter payload throws
     * ArrayIndexOutOfBoundsException instead of returning null.
     */
    public static DCPR_Packet parse(byte[] payload) {
        final DCP_OpCode opCode = DCP_OpCode.fromValue(payload[0]);
        final DCPR_RspCode rspCode = DCPR_RspCode.fromValue(payload[1]);

        if (opCode == null) {
            LOG3.error("create unexpected DCPR op code", opCode);
            return null;
        }

        // A get and its set share one subclass wherever both opcodes are listed. Only the opcode
        // decides the class; the response code is passed through unchanged.
        switch (opCode) {

            // =======================================================
            // GET/SET BACKLIGHT
            // =======================================================

            case SET_BACKLIGHT:
            case GET_BACKLIGHT:
                return new DCPR_BacklightPacket(payload, rspCode);

            // =======================================================
            // GET/SET COLORS
            // =======================================================

            case SET_COLOR_INVERTED:
            case GET_COLOR_INVERTED:
                return new DCPR_ColorInvertedPacket(payload, rspCode);

            // =======================================================
            // GET/SET PAGE
            // =======================================================

            case SET_PAGE:
            case GET_PAGE:
                return new DCPR_PagePacket(payload, SUBTYPE_TWO, rspCode);

            // =====================================================
            // GET/SET DATE
            // =====================================================

            case SET_DATE:
            case GET_DATE:
                return new DCPR_DatePacket(payload, rspCode);

            case GET_DATE_DISPLAY_OPTIONS:
            case SET_DATE_DISPLAY_OPTIONS:
                return new DCPR_DateDisplayOptionsPacket(payload, rspCode);

            case GET_CONFIG_VERSIONS:
                return new DCPR_ConfigVersionsPacket(payload, rspCode);

            case SET_AUTO_PAGE_SCROLL:
                return new DCPR_AutoPageScrollPacket(payload, rspCode);

            case SET_SLEEP_ON_DISCONNECT:
                return new DCPR_SleepOnDisconnectPacket(payload, rspCode);

            case PLAY_SOUND:
                return new DCPR_PlaySoundPacket(payload, rspCode);

            case SET_NOTIFICATION_DISPLAY:
            case GET_NOTIFICATION_DISPLAY:
                return new DCPR_NotificationDisplayPacket(payload, rspCode);

            // Logs the opcode and returns null, the same result as an unmapped opcode.
            default:
                LOG3.error("create unexpected DCPR op code", opCode);
                return null;
        }

    }

}
