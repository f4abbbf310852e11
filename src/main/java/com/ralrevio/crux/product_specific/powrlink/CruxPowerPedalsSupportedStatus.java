/*
 * Int codes for a pedal supported status: SUPPORTED is 0, NOT_SUPPORTED is 1 and UNKNOWN is 2,
 * with a source-retained marker annotation.
 */
package com.ralrevio.crux.product_specific.powrlink;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxPowerPedalsSupportedStatus {

    public static final int SUPPORTED = 0;
    public static final int NOT_SUPPORTED = 1;
    public static final int UNKNOWN = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxPowerPedalsSupportedStatusEnum {}

}
