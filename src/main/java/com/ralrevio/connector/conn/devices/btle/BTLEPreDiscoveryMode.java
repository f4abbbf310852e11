/*
 * Integer pre-discovery mode constants, plus a source-only annotation for marking int values that
 * hold one of them.
 */
package com.ralrevio.connector.conn.devices.btle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BTLEPreDiscoveryMode {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BTLEPreDiscoveryModeEnum {
    }

    public static final int NONE = 0;
    public static final int SOFT_IF_NO_DEVICE_TYPE = 1;
    public static final int HARD = 2;
}
