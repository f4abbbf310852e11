/*
 * Base of ATCP packets and the entry point for decoding them. decode reads one unsigned type byte,
 * 0xFD for events or 0xFE for responses, and passes the same decoder on to ATCPE_Packet.decode or
 * ResponsePacket.decode, which read what follows. An event therefore arrives as the type byte,
 * then the event code byte, then the event's own fields. Each enum maps numeric codes to constants
 * by a linear scan over a cached values array, with a variant that substitutes a default for
 * unknown codes.
 */
package com.ralrevio.connector.packets.atcp;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.packets.Packet;

/**
 * All ATCP related packets derive from this class.
 *
 * Derived classes represent specific ATCP operations and responses like {@link ResponsePacket}.
 */
public abstract class ATCP_Packet extends Packet {
    @NonNull
    static private final Logger2 log = new Logger2("ATCP_Packet");

    //
    // ATCP type codes
    //

    public enum ATCP_TypeCode {
        /**
         * readUInt8 yields 0 to 255, so these values compare directly with no sign handling.
         */
        EVENT_PACKET(0xFD),
        RESPONSE_PACKET(0xFE);

        /**
         * Cached so that fromCode does not copy the constant array on each lookup.
         */
        @NonNull
        static public final ATCP_TypeCode[] VALUES = ATCP_TypeCode.values();

        private final int code;

        private ATCP_TypeCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Never returns null: an unknown code yields dflt.
         */
        @NonNull
        static public ATCP_TypeCode fromCodeOrDefault(int code, @NonNull ATCP_TypeCode dflt) {
            ATCP_TypeCode ret = fromCode(code);
            return ret == null ? dflt : ret;
        }

        @Nullable
        static public ATCP_TypeCode fromCode(int code) {
            for (ATCP_TypeCode value : VALUES) {
                if (value.code == code) {
                    return value;
                }
            }
            return null;
        }
    }

    protected ATCP_Packet(@NonNull Type type) {
        super(type);
    }

    /**
     * Returns null after logging an unknown type byte. A PacketDecodingError from the event or
     * response decoders passes through to the caller.
     */
    @Nullable
    static public ATCP_Packet decode(@NonNull Decoder decoder) throws PacketDecodingError {
        int typeCodeByte = decoder.readUInt8();
        ATCP_TypeCode typeCode = ATCP_TypeCode.fromCode(typeCodeByte);

        // A null here means the byte matched neither 0xFD nor 0xFE, so nothing further is read
        // from the decoder.
        if (typeCode == null) {
            log.error("create invalid type code", typeCodeByte);
            return null;
        }

        switch (typeCode) {
        case EVENT_PACKET:
            return ATCPE_Packet.decode(decoder);
        case RESPONSE_PACKET:
            return ResponsePacket.decode(decoder);
        default:
            // Reachable only if a type constant is added without a case here; control then reaches
            // return null.
            Logger2.assertFail("Unexpected type code " + typeCode);
        }

        return null;
    }

    /**
     * Operation codes, looked up the same way as the other enums. For example, fromCode(0x68)
     * gives GET_TILT and fromCode(0x05) gives null, since the codes jump from 0x04 to 0x65.
     */
    public enum ATCP_OpCode {
        GET_HUB_HEIGHT(0x01),
        SET_HUB_HEIGHT(0x02),
        GET_WHEEL_BASE(0x03),
        SET_WHEEL_BASE(0x04),
        GET_TARGET_TILT(0x65),
        SET_TARGET_TILT(0x66),
        GET_TILT_MODE(0x67),
        GET_TILT(0x68),
        GET_TILT_LIMITS(0x69);

        @NonNull
        static public final ATCP_OpCode[] VALUES = ATCP_OpCode.values();

        private final int code;

        private ATCP_OpCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        @NonNull
        static public ATCP_OpCode fromCodeOrDefault(int code, @NonNull ATCP_OpCode dflt) {
            ATCP_OpCode ret = fromCode(code);
            return ret == null ? dflt : ret;
        }

        @Nullable
        static public ATCP_OpCode fromCode(int code) {
            for (ATCP_OpCode value : VALUES) {
                if (value.code == code) {
                    return value;
                }
            }
            return null;
        }
    }
}
