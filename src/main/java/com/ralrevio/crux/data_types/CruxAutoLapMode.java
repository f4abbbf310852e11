/*
 * Integer codes for the auto lap modes, with toString naming each one for logs and debug output.
 */
package com.ralrevio.crux.data_types;

/** The auto lap modes of CruxAutoLapCfg, by code. */
public class CruxAutoLapMode {

    public static final int OFF = 0;
    public static final int DISTANCE = 1;
    public static final int DURATION = 2;

    public static String toString(int mode) {
        switch (mode) {
            case OFF:
                return "OFF";
            case DISTANCE:
                return "DISTANCE";
            case DURATION:
                return "DURATION";
            // Any other code comes back as a name rather than failing, so 3 gives UNKNOWN_3.
            default:
                return "UNKNOWN_" + mode;
        }
    }
}
