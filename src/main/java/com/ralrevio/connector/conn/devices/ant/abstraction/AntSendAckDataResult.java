/*
 * Integer result codes for an acknowledged ANT send, with a helper that turns a code into its name
 * for logs.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

/**
 * The results of sending acknowledged data on an ANT channel.
 */
public class AntSendAckDataResult {

    public static final int SUCCESS = 0;
    public static final int FAILED = 1;
    public static final int IN_PROGRESS = 2;
    public static final int CANCELLED = 3;

    /**
     * Any value outside 0 to 3 gives UNKNOWN_ and the number, e.g. 5 gives UNKNOWN_5, so
     * unexpected codes still show up readably.
     */
    public static String toString(int result) {
        switch (result) {
            case SUCCESS:
                return "SUCCESS";
            case FAILED:
                return "FAILED";
            case IN_PROGRESS:
                return "IN_PROGRESS";
            case CANCELLED:
                return "CANCELLED";
            default:
                return "UNKNOWN_" + result;
        }
    }
}
