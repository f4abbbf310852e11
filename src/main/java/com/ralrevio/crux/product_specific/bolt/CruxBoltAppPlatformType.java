package com.ralrevio.crux.product_specific.bolt;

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
    public static final int UNKNOWN = 255;

    @CruxBoltAppPlatformTypeEnum
    public static int fromCruxBoltAppType(int cruxBoltAppType) {
        switch (cruxBoltAppType) {
            case 0: // ELEMNT
                return ELEMNT;
            case 1: // BOLT
            case 3: // BOLT_2
            case 8: // BOLT_3
                return BOLT;
            case 2: // ROAM
            case 4: // ROAM_1_1
            case 5: // ROAM_2
            case 7: // ROAM_3
                return ROAM;
            case 6: // ACE
                return ACE;
            default:
                return UNKNOWN;
        }
    }
}
