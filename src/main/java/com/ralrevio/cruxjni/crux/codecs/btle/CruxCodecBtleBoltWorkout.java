/*
 * Groups integer constants for the workout codec into nested holder classes: workout states with a
 * toString helper, packet type numbers, and wire opcodes. Each holder carries a source-retained
 * marker annotation that callers such as encodeReq put on int parameters. The annotation documents
 * the expected set, but nothing checks it, so any int still compiles.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxCodecBtleBoltWorkout {

    public static class CruxBoltWorkoutState {
        public static final int NO_WORKOUT = 0;
        public static final int ACTIVE = 1;
        public static final int PAUSED_USER = 2;
        public static final int PAUSED_AUTO = 3;

        /**
         * SOURCE retention means the compiler discards the annotation, so it never reaches class
         * files or reflection.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltWorkoutStateEnum {}

        public static String toString(@CruxBoltWorkoutStateEnum int workout_state_num) {
            switch (workout_state_num) {
                case NO_WORKOUT:    return "NO_WORKOUT";
                case ACTIVE:        return "ACTIVE";
                case PAUSED_USER:   return "PAUSED_USER";
                case PAUSED_AUTO:   return "PAUSED_AUTO";
                // Values outside 0 to 3 still print: for example, 7 gives UNKNOWN_7, so a string
                // is returned for every int.
                default:            return "UNKNOWN_" + workout_state_num;
            }
        }
    }


    public static class CruxCodecBtleBoltWorkoutPacketType {
        /**
         * Packet types run from 0 to 14 without gaps, and UNKNOWN stands apart at 0xFF, which is
         * 255.
         */
        public static final int INVALID_OPCODE_RSP = 0;
        public static final int SEND_GET_WORKOUT_STATUS_REQ = 1;
        public static final int SEND_WORKOUT_STATUS = 2;
        public static final int SEND_SET_WORKOUT_STATUS_REQ = 3;
        public static final int SEND_SET_WORKOUT_STATUS_RSP = 4;
        public static final int SEND_GET_WORKOUT_DATA_REQ_V1 = 5;
        public static final int SEND_GET_WORKOUT_DATA_RSP_V1 = 6;
        public static final int SEND_GET_WORKOUT_DATA_REQ_V2 = 7;
        public static final int SEND_GET_WORKOUT_DATA_RSP_V2 = 8;
        public static final int SEND_WORKOUT_DATA_V2 = 9;
        public static final int SEND_WORKOUT_DATA_RSP_V2 = 10;
        public static final int SEND_WORKOUT_CMD = 11;
        public static final int SEND_WORKOUT_CMD_RSP = 12;
        public static final int SEND_DELETED_WORKOUT_NUMS = 13;
        public static final int SEND_WORKOUT_DATA_V1 = 14;
        public static final int UNKNOWN = 0x000000FF;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleBoltWorkoutPacketTypeEnum {}
    }


    public static class CruxCodecBtleBoltWorkoutOpcode {
        /**
         * The opcodes are hex byte values and are not sorted by number. UNKNOWN_OP_CODE is 8 and
         * GET_WORKOUT_STATUS is 0.
         */
        public static final int UNKNOWN_OP_CODE = 0x08;
        public static final int GET_WORKOUT_STATUS = 0;
        public static final int WORKOUT_DATA_V2 = 0x14;
        /**
         * Each _LAST opcode is one above its base value: 0x14 to 0x15 here, 0x11 to 0x12, 0x09 to
         * 0x0a and 0x0c to 0x0d.
         */
        public static final int WORKOUT_DATA_V2_LAST = 0x15;
        public static final int WORKOUT_DATA_V2_REQ = 0x11;
        public static final int WORKOUT_DATA_V2_REQ_LAST = 0x12;
        public static final int WORKOUT_DATA_V2_REQ_RSP = 0x13;
        /**
         * The V2 data opcodes fill 0x11 through 0x16, and the remote command opcodes follow at
         * 0x17 and 0x18.
         */
        public static final int WORKOUT_DATA_V2_RSP = 0x16;
        public static final int WORKOUT_DATA_V1 = 0x02;
        public static final int SET_WORKOUT_STATUS = 0x0f;
        public static final int REMOTE_WORKOUT_CMD_EVENT = 0x10;
        public static final int REMOTE_WORKOUT_CMD_REQ = 0x17;
        public static final int REMOTE_WORKOUT_CMD_RSP = 0x18;
        public static final int SEND_DELETIONS = 0x09;
        public static final int SEND_DELETIONS_LAST = 0x0a;
        public static final int SEND_DELETIONS_RSP = 0x0b;
        public static final int SET_DISPLAY_VALUES = 0x0c;
        public static final int SET_DISPLAY_VALUES_LAST = 0x0d;
        public static final int SET_DISPLAY_VALUES_RSP = 0x0e;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleBoltWorkoutOpcodeEnum {}
    }
}
