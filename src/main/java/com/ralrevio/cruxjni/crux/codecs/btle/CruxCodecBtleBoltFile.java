/*
 * Groups the integer constants of the file-transfer protocol into nested holder classes. Each
 * holder is paired with an @IntDef annotation, so lint can check that an int argument comes from
 * the right set. Because retention is SOURCE, the annotations are gone after compilation and any
 * int is still accepted at runtime. Two of the holders also offer toString for logging.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxCodecBtleBoltFile {
    /**
     * Values run without gaps from 0x00 to 0x0E. They are a separate numbering from
     * CruxCodecBtleBoltFilePacketType: GET_FILE_INFOS_REQ is 0x01 here but 0x04 there, and
     * FILE_DATA_RSP is 0x0C here but 0x09 there. An int from one set must therefore not be checked
     * against the other.
     */
    public static class CruxCodecBtleBoltFileOpcode {
        // Opcode
        public static final int UNKNOWN_OP_CODE = 0x00;
        public static final int GET_FILE_INFOS_REQ = 0x01;
        public static final int GET_FILE_INFOS_REQ_LAST = 0x02;
        public static final int GET_FILE_INFOS_RSP = 0x03;
        public static final int FILE_INFOS = 0x04;
        public static final int FILE_INFOS_LAST = 0x05;
        public static final int START_FILE_TRANSFER_REQ = 0x06;
        public static final int START_FILE_TRANSFER_REQ_LAST = 0x07;
        public static final int START_FILE_TRANSFER_RSP = 0x08;
        public static final int STOP_FILE_TRANSFER = 0x09;
        public static final int FILE_DATA = 0x0A;
        public static final int FILE_DATA_LAST = 0x0B;
        public static final int FILE_DATA_RSP = 0x0C;
        public static final int MTU_VALIDATION_REQ = 0x0D;
        public static final int MTU_VALIDATION_RSP = 0x0E;

        /**
         * This is a lint-only constraint; with SOURCE retention nothing of it reaches the class
         * file, so reflection and runtime checks cannot see it.
         */
        @IntDef({
                UNKNOWN_OP_CODE,
                GET_FILE_INFOS_REQ,
                GET_FILE_INFOS_REQ_LAST,
                GET_FILE_INFOS_RSP,
                FILE_INFOS,
                FILE_INFOS_LAST,
                START_FILE_TRANSFER_REQ,
                START_FILE_TRANSFER_REQ_LAST,
                START_FILE_TRANSFER_RSP,
                STOP_FILE_TRANSFER,
                FILE_DATA,
                FILE_DATA_LAST,
                FILE_DATA_RSP,
                MTU_VALIDATION_REQ,
                MTU_VALIDATION_RSP,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleBoltFileOpcodeEnum {}
    }

    public static class CruxCodecBtleBoltFileStopTransferResult {
        public static final int COMPLETE = 0x00;
        public static final int CANCELLED = 0x01;
        public static final int FILE_READ_ERROR = 0x02;

        /**
         * Maps a code to its constant name. A value outside 0x00–0x02, such as 3, falls through
         * the switch and gives "UNKNOWN_3" instead of throwing.
         */
        public static String toString(@CruxCodecBtleBoltFileStopTransferResult.CruxCodecBtleBoltFileStopTransferResultEnum int value) {
            switch (value) {
                case COMPLETE:
                    return "COMPLETE";
                case CANCELLED:
                    return "CANCELLED";
                case FILE_READ_ERROR:
                    return "FILE_READ_ERROR";
            }
            // Reached only when no case matched; the string is built by concatenation, so a
            // negative input reads, for example, "UNKNOWN_-1".
            return "UNKNOWN_" + value;
        }

        @IntDef({
                COMPLETE,
                CANCELLED,
                FILE_READ_ERROR,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleBoltFileStopTransferResultEnum {}
    }

    /**
     * Start-transfer outcome codes, consecutive from 0x00 (SUCCESS) to 0x08; unlike the
     * stop-result and operation holders, this one has no toString.
     */
    public static class CruxCodecBtleBoltFileStartTransferResult {
        public static final int SUCCESS = 0x00;
        public static final int FILE_NOT_FOUND = 0x01;
        public static final int BUSY = 0x02;
        public static final int INVALID_OFFSET = 0x03;
        public static final int FILE_ACCESS_ERROR = 0x04;
        public static final int OFFSET_AT_END = 0x05;
        public static final int INVALID_FILE_REQ = 0x06;
        public static final int COMPRESSION_FAILED = 0x07;
        public static final int UNSPECIFIED_ERROR = 0x08;

        /**
         * Every constant of the holder is listed here, so lint flags any other literal passed
         * where this annotation is applied.
         */
        @IntDef({
                SUCCESS,
                FILE_NOT_FOUND,
                BUSY,
                INVALID_OFFSET,
                FILE_ACCESS_ERROR,
                OFFSET_AT_END,
                INVALID_FILE_REQ,
                COMPRESSION_FAILED,
                UNSPECIFIED_ERROR,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleBoltFileStartTransferResultEnum {}
    }

    /**
     * Packet kinds numbered 0x00 to 0x0A. These numbers overlap the opcode values with other
     * meanings: for example, 0x01 is START_TRANSFER_RSP here but GET_FILE_INFOS_REQ as an opcode.
     */
    public static class CruxCodecBtleBoltFilePacketType {
        public static final int START_TRANSFER_REQ = 0x00;
        public static final int START_TRANSFER_RSP = 0x01;
        public static final int STOP_TRANSFER_REQ = 0x02;
        public static final int STOP_TRANSFER_RSP = 0x03;
        public static final int GET_FILE_INFOS_REQ = 0x04;
        public static final int GET_FILE_INFOS_RSP = 0x05;
        public static final int FILE_INFOS_EVENT = 0x06;
        public static final int FILE_INFOS_PROGRESS_EVENT = 0x07;
        public static final int FILE_DATA_EVENT = 0x08;
        public static final int FILE_DATA_RSP = 0x09;
        public static final int TRANSFER_RESULT = 0x0A;

        @IntDef({
                START_TRANSFER_REQ,
                START_TRANSFER_RSP,
                STOP_TRANSFER_REQ,
                STOP_TRANSFER_RSP,
                GET_FILE_INFOS_REQ,
                GET_FILE_INFOS_RSP,
                FILE_INFOS_EVENT,
                FILE_INFOS_PROGRESS_EVENT,
                FILE_DATA_EVENT,
                FILE_DATA_RSP,
                TRANSFER_RESULT,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleBoltFilePacketTypeEnum {}
    }

    public static class CruxCodecBtleBoltFileOperation {
        public static final int NONE = 0x00;
        public static final int PULL = 0x01;
        public static final int PUSH = 0x02;
        public static final int DELETE = 0x03;

        /**
         * Same fallback as the stop-result toString: 0x00–0x03 map to names, and anything else,
         * such as 7, gives "UNKNOWN_7".
         */
        public static String toString(@CruxCodecBtleBoltFileOperationEnum int value) {
            switch (value) {
                case NONE:
                    return "NONE";
                case PULL:
                    return "PULL";
                case PUSH:
                    return "PUSH";
                case DELETE:
                    return "DELETE";
            }
            return "UNKNOWN_" + value;
        }

        @IntDef({
                NONE,
                PULL,
                PUSH,
                DELETE,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleBoltFileOperationEnum {}
    }
}
