/*
 * Holds int constants for battery status, along with a source-retention annotation that marks int
 * values meant to be one of them.
 */
package com.ralrevio.connector.capabilities.bolt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BBatteryStatus {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BBatteryStatusEnum {
    }

    public static final int UNKNOWN = 0;

    public static final int CHARGING = 1;

    public static final int DISCHARGING = 2;

}
