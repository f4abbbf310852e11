/*
 * Maps the native bolt app type codes onto a smaller set of platform codes, so the variants of one
 * device family compare as one platform. fromCruxBoltAppType is the only conversion here, and the
 * source-only annotation marks the ints that hold its results.
 */
package com.ralrevio.crux.product_specific.bolt;

import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltAppType_;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The hardware platform of a bolt app type: the app types of one device family share it, as they
 * share a Wahoo app type in CruxWahooAppTypeUtils.
 */
public class CruxBoltAppPlatformType {

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltAppPlatformTypeEnum {
    }

    public static final int ELEMNT = 0;
    public static final int BOLT = 1;
    public static final int ROAM = 2;
    public static final int ACE = 3;
    /**
     * UNKNOWN is 255, which lies outside the 0 to 3 range of the named platforms, so it never
     * equals one of them.
     */
    public static final int UNKNOWN = 255;

    @CruxBoltAppPlatformTypeEnum
    public static int fromCruxBoltAppType(int cruxBoltAppType) {
        switch (cruxBoltAppType) {
            case CruxBoltAppType_.CruxBoltAppType.ELEMNT:
                return ELEMNT;
            case CruxBoltAppType_.CruxBoltAppType.BOLT:
            // BOLT_2 and BOLT_3 fall through to the BOLT case, so every bolt generation reports
            // the same platform.
            case CruxBoltAppType_.CruxBoltAppType.BOLT_2:
            case CruxBoltAppType_.CruxBoltAppType.BOLT_3:
                return BOLT;
            case CruxBoltAppType_.CruxBoltAppType.ROAM:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_1_1:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_2:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_3:
                return ROAM;
            case CruxBoltAppType_.CruxBoltAppType.ACE:
                return ACE;
            // Any app type not listed above maps to UNKNOWN rather than throwing.
            default:
                return UNKNOWN;
        }
    }
}
