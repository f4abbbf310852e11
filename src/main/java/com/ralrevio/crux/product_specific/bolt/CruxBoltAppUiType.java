/*
 * Sorts app types into three UI generations and names those generations. fromCruxBoltAppType
 * groups the older models as UI_GEN_1, BOLT_2 and ROAM_2 as UI_GEN_2, and the newest three as
 * UI_GEN_3. toString turns a generation code back into its constant name.
 */
package com.ralrevio.crux.product_specific.bolt;

import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltAppType_;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltAppUiType {

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltAppUiTypeEnum {
    }

    public static final int UI_GEN_1 = 0;
    public static final int UI_GEN_2 = 1;
    public static final int UI_GEN_3 = 2;

    @CruxBoltAppUiTypeEnum
    public static int fromCruxBoltAppType(int boltAppType) {
        // UNKNOWN has no case, so it reaches the default branch. It raises an assert and is then
        // treated as UI_GEN_1, the same as the oldest models.
        switch (boltAppType) {
            case CruxBoltAppType_.CruxBoltAppType.ELEMNT:
            case CruxBoltAppType_.CruxBoltAppType.BOLT:
            case CruxBoltAppType_.CruxBoltAppType.ROAM:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_1_1:
                return UI_GEN_1;
            case CruxBoltAppType_.CruxBoltAppType.BOLT_2:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_2:
                return UI_GEN_2;
            case CruxBoltAppType_.CruxBoltAppType.ACE:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_3:
            case CruxBoltAppType_.CruxBoltAppType.BOLT_3:
                return UI_GEN_3;
            default:
                Log.assert_(boltAppType);
                return UI_GEN_1;
        }
    }

    /**
     * An unlisted code gives "UNKNOWN" with no assert.
     */
    public static String toString(@CruxBoltAppUiTypeEnum int boltAppUiType) {
        switch (boltAppUiType) {
            case UI_GEN_1:
                return "UI_GEN_1";
            case UI_GEN_2:
                return "UI_GEN_2";
            case UI_GEN_3:
                return "UI_GEN_3";
            default:
                return "UNKNOWN";
        }
    }
}
