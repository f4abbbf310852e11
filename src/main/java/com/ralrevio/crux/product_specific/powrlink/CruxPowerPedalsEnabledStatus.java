/*
 * Int codes for a pedal enabled status. Here ENABLED is 0 and UNKNOWN is 2, unlike the
 * kickr_config enabled codes, where 0 is UNKNOWN.
 */
package com.ralrevio.crux.product_specific.powrlink;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxPowerPedalsEnabledStatus {

    public static final int ENABLED = 0;
    public static final int NOT_ENABLED = 1;
    public static final int UNKNOWN = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxPowerPedalsEnabledStatusEnum {}

}
