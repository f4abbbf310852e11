/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.plugins.antplus.pcc.defines;

/** A battery's status, from its 3-bit code in a common battery page. */
public enum BatteryStatus {
    NEW(1), GOOD(2), OK(3), LOW(4), CRITICAL(5), INVALID(7), UNRECOGNIZED(-1);

    private final int code;

    BatteryStatus(int code) {
        this.code = code;
    }

    public static BatteryStatus a(int code) {
        for (BatteryStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return UNRECOGNIZED;
    }
}
