/*
 * Holds the integer result codes of a firmware upgrade and maps each one to its constant name for
 * logs and display. The codes run without gaps from 0x00 to 0x15, with 0xFF reserved for UNKNOWN.
 * toString has one case per constant, so a new code needs both a constant and a matching case, or
 * it will be logged as unexpected.
 */
package com.ralrevio.crux.sensor;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Logger2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Uses plain int constants rather than a Java enum, so any int can be passed in. toString is the
 * only place where unlisted values are detected.
 */
public class CruxFirmwareUpgradeResult {

    public static final int SUCCESS = 0x00; // Firmware upgrade completed successfully
    public static final int BUSY = 0x01;
    public static final int DEVICE_CONNECTION_ERROR = 0x02; // Unable to connect to device
    public static final int DEVICE_CRC_ERROR = 0x03;
    public static final int DEVICE_ERROR = 0x04;
    public static final int DEVICE_NO_DFU_MODE = 0x05; // Device not in firmware update mode
    public static final int DEVICE_TIMEOUT = 0x06; // Firmware upgrade timed out
    public static final int DOWNLOAD_CONNECTION_ERROR = 0x07; // Error connecting to download server
    public static final int DOWNLOAD_SERVER_ERROR = 0x08; // An error occurred while downloading file
    public static final int ENCRYPTED_NOT_SUPPORTED = 0x09;
    public static final int FIRMWARE_MISSING_ERROR = 0x0A; // Firmware image missing
    public static final int FIRMWARE_PARSE_ERROR = 0x0B; // Failed to parse firmware image file
    public static final int FIRMWARE_UPGRADE_NOT_SUPPORTED = 0x0C; // Device does not support over the air upgrades
    public static final int INVALID_TARGET_LOCATION_AB = 0x0D; // An invalid target location was specified
    public static final int NOT_READY = 0x0E; // Device not ready for firmware upgrade
    public static final int UNRECOGNIZED_DEVICE = 0x0F; // Unrecognized device
    public static final int UPGRADE_ALREADY_IN_PROGRESS = 0x10; // Upgrade already in progress
    public static final int USER_CANCELLED = 0x11; // User cancelled
    public static final int FILE_ERROR = 0x12; // Error reading firmware image file
    public static final int INSUFFICIENT_BATTERY = 0x13; // Insufficient battery
    public static final int DISCOVERY_FAILED = 0x14;
    /**
     * CONNECTION_FAILED is the last code in the run. The unused values 0x16 to 0xFE all fall to
     * the UNKNOWN_ branch of toString.
     */
    public static final int CONNECTION_FAILED = 0x15;

    // Unknown
    public static final int UNKNOWN = 0xFF;

    /**
     * With source retention the annotation is dropped at compile time. It only marks parameters
     * and returns that should hold one of the codes above.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxFirmwareUpgradeResultEnum {
    }

    /**
     * Each listed code returns its own name. UNKNOWN (0xFF) returns plain "UNKNOWN" and writes no
     * log.
     */
    @NonNull
    public static String toString(final @CruxFirmwareUpgradeResultEnum int result) {
        switch (result) {
            case SUCCESS:
                return "SUCCESS";
            case BUSY:
                return "BUSY";
            case DEVICE_CONNECTION_ERROR:
                return "DEVICE_CONNECTION_ERROR";
            case DEVICE_CRC_ERROR:
                return "DEVICE_CRC_ERROR";
            case DEVICE_ERROR:
                return "DEVICE_ERROR";
            case DEVICE_NO_DFU_MODE:
                return "DEVICE_NO_DFU_MODE";
            case DEVICE_TIMEOUT:
                return "DEVICE_TIMEOUT";
            case DOWNLOAD_CONNECTION_ERROR:
                return "DOWNLOAD_CONNECTION_ERROR";
            case DOWNLOAD_SERVER_ERROR:
                return "DOWNLOAD_SERVER_ERROR";
            case ENCRYPTED_NOT_SUPPORTED:
                return "ENCRYPTED_NOT_SUPPORTED";
            case FIRMWARE_MISSING_ERROR:
                return "FIRMWARE_MISSING_ERROR";
            case FIRMWARE_PARSE_ERROR:
                return "FIRMWARE_PARSE_ERROR";
            case FIRMWARE_UPGRADE_NOT_SUPPORTED:
                return "FIRMWARE_UPGRADE_NOT_SUPPORTED";
            case INVALID_TARGET_LOCATION_AB:
                return "INVALID_TARGET_LOCATION_AB";
            case NOT_READY:
                return "NOT_READY";
            case UNRECOGNIZED_DEVICE:
                return "UNRECOGNIZED_DEVICE";
            case UPGRADE_ALREADY_IN_PROGRESS:
                return "UPGRADE_ALREADY_IN_PROGRESS";
            case USER_CANCELLED:
                return "USER_CANCELLED";
            case FILE_ERROR:
                return "FILE_ERROR";
            case INSUFFICIENT_BATTERY:
                return "INSUFFICIENT_BATTERY";
            case DISCOVERY_FAILED:
                return "DISCOVERY_FAILED";
            case CONNECTION_FAILED:
                return "CONNECTION_FAILED";
            case UNKNOWN:
                return "UNKNOWN";
        }
        // Only values that match no case reach this point. They are reported through Logger2 and
        // returned with their decimal value, so 0x16 gives "UNKNOWN_22" and -1 gives "UNKNOWN_-1".
        Logger2.logUnexpected(result);
        return "UNKNOWN_" + result;
    }
}
