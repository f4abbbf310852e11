/*
 * Int codes for a required status, 0 to 2 with 0 as UNKNOWN, and a source-retained annotation for
 * the ints that hold them.
 */
package com.ralrevio.crux.product_specific.kickr_config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxKickrConfigRequiredStatus {

    public static final int UNKNOWN = 0;
    public static final int REQUIRED = 1;
    public static final int NOT_REQUIRED = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxKickrConfigRequiredStatusEnum {}

}
