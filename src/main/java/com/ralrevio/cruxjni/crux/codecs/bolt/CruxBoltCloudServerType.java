/*
 * Integer codes for the cloud server type, with UNKNOWN set apart at 255; the source-retained
 * IntDef lets lint check ints against these three values.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltCloudServerType {
    public final static int PRODUCTION = 0;
    public final static int STAGING = 1;
    public final static int UNKNOWN = 255;

    @IntDef({PRODUCTION, STAGING, UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltCloudServerTypeEnum {}
}
