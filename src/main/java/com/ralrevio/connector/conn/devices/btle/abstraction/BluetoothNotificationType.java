/*
 * Names the three ways a characteristic can report its changes, and holds the descriptor values
 * written to turn indications on or to turn reporting off.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * How a characteristic reports its changes, and the values written to its Client Characteristic
 * Configuration Descriptor for that.
 */
public class BluetoothNotificationType {

    @IntDef({INDICATION, NOTIFICATION, DISABLED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BluetoothNotificationTypeEnum {}

    public static final int INDICATION = 0;
    public static final int NOTIFICATION = 1;
    public static final int DISABLED = 2;

    /**
     * These are the standard Client Characteristic Configuration values, low byte first. Setting
     * bit 1 enables indications, and all zeros disables both notifications and indications.
     */
    public static final byte[] ENABLE_INDICATION_VALUE = {0x02, 0x00};
    public static final byte[] DISABLE_NOTIFICATION_VALUE = {0x00, 0x00};

    public static String toString(int notificationType) {
        switch (notificationType) {
            case INDICATION:
                return "INDICATION";
            case NOTIFICATION:
                return "NOTIFICATION";
            // Any value other than 0 or 1 prints as DISABLED.
            default:
                return "DISABLED";
        }
    }
}
