/*
 * Reads the leading opcode of a workout packet and routes the remaining bytes to the matching
 * decoder. Those decoders cover status get and set, events, summary data, transfer start and stop,
 * sample parts, deletions, and display-value responses. The sample parts and the deletion parts
 * each use one shared decoder, given a flag that marks the last part. Opcode lookup uses an index
 * built once when OpCode loads. Opcodes with no decoder here, and codes with no constant, give a
 * logged null.
 */
package com.ralrevio.connector.packets.bolt.workout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.bolt.BoltPacket;

/**
 * BOLT BWorkout Packet.
 */
public abstract class BWorkoutPacket extends BoltPacket {

    private static final @NonNull Logger2 LOG = new Logger2("BWorkoutPacket");

    /**
     * The numeric order of the codes does not follow the declaration order; they span 0 to 16, and
     * 1 and 7 have no constant, so those bytes decode to null.
     */
    public enum OpCode {
        GET_WORKOUT_STATUS(0),
        SET_WORKOUT_STATUS(15),

        WORKOUT_EVENT(16),

        WORKOUT_SUMMARY_DATA(2),
        START_TRANSFER(3),
        STOP_TRANSFER(4),
        SAMPLE_PART(5),
        SAMPLE_LAST_PART(6),
        UNKNOWN_OP_CODE(8),

        SEND_DELETIONS(9),
        SEND_DELETIONS_LAST(10),
        SEND_DELETIONS_RSP(11),

        SET_DISPLAY_VALUES(12),
        SET_DISPLAY_VALUES_LAST(13),
        SET_DISPLAY_VALUES_RSP(14);

        public static final @NonNull BWorkoutPacket.OpCode[] VALUES = values();
        /**
         * Declared after VALUES and before the static block that fills it; that block fails class
         * initialization on a duplicate code.
         */
        private static @NonNull SparseArray<OpCode> BY_CODE = new SparseArray<>();
        static {
            for (OpCode val : VALUES) {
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
         * Map a code to its opcode.
         *
         * @return the matching opcode, else null
         */
        public static @Nullable OpCode fromCode(int code) {
            return BY_CODE.get(code);
        }
    }

    public BWorkoutPacket(@NonNull Packet.Type aType) {
        super(aType);
    }

    public static @Nullable BWorkoutPacket decode(@NonNull Decoder dec) {
        // Read without masking; every code here is below 128.
        final int opcode = dec.readi8();
        final OpCode opCode = OpCode.fromCode(opcode);
        if (opCode == null) {
            LOG.error("create unrecognized opcode", opcode);
            return null;
        }
        switch (opCode) {
            case GET_WORKOUT_STATUS:
                return BWorkoutStatusPacket.decodeGet(dec);
            case SET_WORKOUT_STATUS:
                return BWorkoutStatusPacket.decodeSet(dec);
            case WORKOUT_EVENT:
                return BWorkoutEventPacket.decode(dec);
            case WORKOUT_SUMMARY_DATA:
                return BWorkoutSummaryPacket.decode(dec);
            case START_TRANSFER:
                return BWorkoutStartTransferPacket.decode(dec);
            case STOP_TRANSFER:
                return BWorkoutStopTransferPacket.decode(dec);
            case SAMPLE_PART:
                return BWorkoutSamplePacket.decode(dec, false);
            case SAMPLE_LAST_PART:
                return BWorkoutSamplePacket.decode(dec, true);
            case SEND_DELETIONS:
                return BWorkoutDeletionsPacket.decode(dec, false);
            case SEND_DELETIONS_LAST:
                return BWorkoutDeletionsPacket.decode(dec, true);
            case SEND_DELETIONS_RSP:
                return BWorkoutDeletionsPacket.decodeRsp(dec);
            // Only the response to a display-values request is decoded; the request and its last
            // part are refused below, along with UNKNOWN_OP_CODE.
            case SET_DISPLAY_VALUES_RSP:
                return BWorkoutDisplayValuesPacket.decodeRsp(dec);
            case SET_DISPLAY_VALUES:
            case SET_DISPLAY_VALUES_LAST:
            case UNKNOWN_OP_CODE:
                LOG.error("create unexpected opcode", opCode);
                return null;
        }
        // Reached only if some constant has no case above; unlike the wifi decoder, this one logs
        // and returns null instead of throwing.
        Logger2.logUnexpected(opCode);
        return null;
    }
}
