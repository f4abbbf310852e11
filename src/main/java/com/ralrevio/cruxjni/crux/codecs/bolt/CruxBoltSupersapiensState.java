/*
 * Int codes for a state: 0 not installed, 1 installed, 2 running and 255 unknown, plus a
 * source-retained marker annotation.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltSupersapiensState {

    public static final int NOT_INSTALLED   = 0;
    public static final int INSTALLED       = 1;
    public static final int RUNNING         = 2;
    public static final int UNKNOWN         = 255;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltSupersapiensStateEnum {}

}
