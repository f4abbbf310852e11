/*
 * Reads the opcode byte at the front of each fit packet and passes the same decoder to the packet
 * class for that opcode, returning null for opcodes it does not accept. OpCode builds a
 * code-to-constant index once, when the class loads. Both sample opcodes use one decoder, which is
 * told by a flag whether the part is the last.
 */
package com.ralrevio.connector.packets.bolt.fit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.bolt.BoltPacket;

public abstract class BFitPacket extends BoltPacket {
    private static final @NonNull Logger2 LOG = new Logger2("BFitPacket");

    public enum OpCode {
        START_TRANSFER(0),
        STOP_TRANSFER(1),
        SAMPLE_PART(2),
        SAMPLE_LAST_PART(3),
        UNKNOWN_OP_CODE(255);
        /**
         * Filled by the static block, which fails class initialization if two constants share a
         * code.
         */
        private static @NonNull SparseArray<BFitPacket.OpCode> BY_CODE = new SparseArray<>();
        public static final @NonNull BFitPacket.OpCode[] VALUES = values();
        static {
            for (BFitPacket.OpCode val : VALUES) {
                if (BY_CODE.indexOfKey(val.code) >= 0) {
                    throw new AssertionError("Non unique code");
                } else {
                    BY_CODE.put(val.code, val);
                }
            }
        }
        private final int code;
        OpCode(int code) {
            this.code = code;
        }
        public int getCode() {
            return code;
        }
        /**
         * Returns null for a code with no constant, for example 4.
         */
        public static OpCode fromCode(int code) {
            return BY_CODE.get(code);
        }
    }

    public BFitPacket(@NonNull Packet.Type type) {
        super(type);
    }

    public static @Nullable BFitPacket decode(Decoder dec) {
        // Masking keeps the value in 0 to 255, so a byte of 0xFF becomes 255 and matches
        // UNKNOWN_OP_CODE.
        final int opcode = dec.readi8() & 0xFF;
        final OpCode opCode = OpCode.fromCode(opcode);
        if (opCode == null) {
            LOG.error("Unrecognized opcode", opcode);
            return null;
        }
        switch (opCode) {
            case START_TRANSFER:
                return BFitStartTransferPacket.decode(dec);
            case STOP_TRANSFER:
                return BFitStopTransferPacket.decode(dec);
            case SAMPLE_PART:
                return BFitSamplePacket.decode(dec, false);
            case SAMPLE_LAST_PART:
                return BFitSamplePacket.decode(dec, true);
            case UNKNOWN_OP_CODE:
                LOG.error("create UNKNOWN_OP_CODE received");
                return null;
        }
        // Reached only if some constant has no case above.
        throw new AssertionError(opCode.name());
    }
}
