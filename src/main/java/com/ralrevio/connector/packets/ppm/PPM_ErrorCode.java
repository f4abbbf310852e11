package com.ralrevio.connector.packets.ppm;

/**
 * The error code in a response of the pedal monitor; 0 means no error.
 */
public abstract class PPM_ErrorCode {

    public static final int NONE = 0;

    public static String toString(int errorCode) {
        return errorCode == NONE ? "NONE" : "ERROR_" + errorCode;
    }
}
