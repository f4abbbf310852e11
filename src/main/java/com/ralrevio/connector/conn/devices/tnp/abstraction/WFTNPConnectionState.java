/*
 * Holds the three connection-state codes and turns a code into its name for logs.
 */
package com.ralrevio.connector.conn.devices.tnp.abstraction;

/**
 * The connection states a TNP client reports.
 */
public class WFTNPConnectionState {

    public static final int CONNECTED = 0;
    public static final int DISCONNECTED = 1;
    public static final int REFUSED = 2;

    public static String toString(int connectionState) {
        switch (connectionState) {
            case CONNECTED:
                return "CONNECTED";
            case DISCONNECTED:
                return "DISCONNECTED";
            case REFUSED:
                return "REFUSED";
            // Codes outside 0 to 2 print with their number, so 5 gives UNKNOWN_5.
            default:
                return "UNKNOWN_" + connectionState;
        }
    }
}
