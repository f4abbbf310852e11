/*
 * Int codes for an enabled status, 0 to 3 with 0 as UNKNOWN, plus a source-retained annotation to
 * mark the ints that hold them.
 */
package com.ralrevio.crux.product_specific.kickr_config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxKickrConfigEnabledStatus {

    public static final int UNKNOWN = 0;
    public static final int ENABLED = 1;
    public static final int NOT_ENABLED = 2;
    public static final int NOT_SUPPORTED = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxKickrConfigEnabledStatusEnum {}

}
