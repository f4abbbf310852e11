/*
 * Lists the integer result codes of firmware-update operations and turns a code into readable text
 * by asking the native library for UTF-8 bytes and decoding them. toString calls get_debug_string,
 * which calls the native get_debug_string_as_bytes, so the text is held only on the native side.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.fwu;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxFirmwareUpdateResultType {

    /**
     * SOURCE retention drops this marker at compile time. It documents which int parameters take
     * these codes but checks nothing at run time, so any int is accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxFirmwareUpdateResultTypeEnum {}

    /**
     * Each int is passed unchanged to the native debug-string lookup, so the number, not the name,
     * selects the text; keep existing numbers fixed.
     */
    public static final int SUCCESS = 0;
    public static final int BUSY = 1;
    public static final int DEVICE_CONNECTION_ERROR = 2;
    public static final int DEVICE_CRC_ERROR = 3;
    public static final int DEVICE_ERROR = 4;
    public static final int DEVICE_NO_DFU_MODE = 5;
    public static final int DEVICE_TIMEOUT = 6;
    public static final int DOWNLOAD_CONNECTION_ERROR = 7;
    public static final int DOWNLOAD_SERVER_ERROR = 8;
    public static final int ENCRYPTED_NOT_SUPPORTED = 9;
    public static final int FIRMWARE_MISSING_ERROR = 10;
    public static final int FIRMWARE_PARSE_ERROR = 11;
    public static final int FIRMWARE_UPGRADE_NOT_SUPPORTED = 12;
    public static final int INVALID_TARGET_LOCATION_AB = 13;
    public static final int NOT_READY = 14;
    public static final int UNRECOGNIZED_DEVICE = 15;
    public static final int UPGRADE_ALREADY_IN_PROGRESS = 16;
    public static final int USER_CANCELLED = 17;
    public static final int FILE_ERROR = 18;
    public static final int INSUFFICIENT_BATTERY = 19;
    public static final int DISCOVERY_FAILED = 20;
    public static final int CONNECTION_FAILED = 21;

    public static final int CANCEL_IN_DOWNLOADING = 22;
    public static final int CANCEL_IN_TRANSFERRING = 23;
    public static final int CANCEL_IN_RESTARTING = 24;
    public static final int CANCEL_IN_WAIT_DFU_CHARS = 25;
    public static final int CANCEL_IN_WAIT_CMD_RSP = 26;
    public static final int DISCONNECT_IN_DOWNLOADING = 27;
    public static final int DISCONNECT_IN_TRANSFERRING = 28;
    public static final int DISCONNECT_IN_WAIT_CMD_RSP = 29;
    public static final int CMD_TIMEOUT_GOTO_DFU_MODE_RSP = 30;
    public static final int CMD_TIMEOUT_INIT_DFU_PARAMS_RSP = 31;
    public static final int CMD_TIMEOUT_RECEIVE_FW_IMAGE_RSP = 32;
    public static final int CMD_TIMEOUT_VALIDATE_FW_RSP = 33;
    public static final int CMD_TIMEOUT_REPORT_RECEIVED_SIZE_RSP = 34;
    public static final int CMD_TIMEOUT_START_DFU_RSP = 35;
    public static final int CMD_TIMEOUT_INVALID = 36;

    public static final int CMD_FAILED_GOTO_DFU_MODE_RSP = 37;
    public static final int CMD_FAILED_START_DFU_RSP = 38;
    public static final int CMD_FAILED_START_DFU_RSP_IN_TRANSFERRING = 39;
    public static final int CMD_FAILED_RECEIVE_FW_IMAGE_RSP_IN_TRANSFERRING = 40;
    public static final int CMD_FAILED_RECEIVE_FW_IMAGE_RSP = 41;
    public static final int CMD_FAILED_INIT_DFU_PARAMS_RSP = 42;
    public static final int CMD_FAILED_VALIDATE_FW_RSP = 43;
    public static final int CMD_FAILED_VALIDATE_FW_RSP_CRC = 44;
    /**
     * Holds 54 while sitting among 37 to 44, and 45 to 53 follow below, so file order does not
     * track value; check a new number against every constant, not just its neighbours.
     */
    public static final int CMD_FAILED_REPORT_RECEIVED_IMAGE_SIZE = 54;

    public static final int STATE_TIMEOUT_IN_RESTARTING = 45;
    public static final int STATE_TIMEOUT_IN_WAIT_DFU_CHARS = 46;
    public static final int MAX_DFU_MISSES_REACHED = 47;
    public static final int DOWNLOAD_START_FAILED = 48;
    public static final int DOWNLOAD_FAILED = 49;
    public static final int NONE = 50;

    public static final int FW_FILE_ERROR = 51;
    public static final int FWU_TYPE_NOT_YET_KNOWN = 52;
    public static final int FWU_TYPE_NOT_YET_SUPPORTED = 53;

    /**
     * 255 stands apart from the 0 to 54 run, so new codes can take 55 to 254 without clashing.
     */
    public static final int UNKNOWN = 255;

    /**
     * Substitutes the literal "NULL" only for a null result from get_debug_string; an empty string
     * is returned as is.
     */
    public static String toString(@CruxFirmwareUpdateResultTypeEnum int result) {
        final String debugStr = get_debug_string(result);
        return (debugStr != null) ? debugStr : "NULL";
    }

    public static native byte[] get_debug_string_as_bytes(@CruxFirmwareUpdateResultTypeEnum int result);
    /**
     * A null byte array gives "", and malformed UTF-8 is replaced rather than thrown. Any
     * Exception from the native call or from decoding is printed and also gives "".
     */
    public static String get_debug_string(@CruxFirmwareUpdateResultTypeEnum int result) {
        try {
            final byte[] bytes = get_debug_string_as_bytes(result);
            return (bytes != null) ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
