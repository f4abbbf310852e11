package com.ralrevio.crux.sensor;

import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.data_types.CruxWahooAppType;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltAppType_;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltType;

// All ints handled and returned here are CruxWahooAppType values unless named otherwise.
public class CruxWahooAppTypeUtils {

    /**
     * Checks run top to bottom, and the first code name found anywhere in appToken wins. The order
     * therefore decides tokens that contain several names. A token matching nothing gives 14. A
     * null appToken throws NullPointerException.
     */
    public static int fromAppToken(String appToken) {
        if (appToken.contains(CruxWahooAppType.get_code_name(1))) {
            return 1;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(2))) {
            return 2;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(3))) {
            return 3;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(4))) {
            return 4;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(35))) {
            return 35;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(6)) ||
                appToken.contains("ELEMNT APP")) {
            // Besides its code name, 6 also matches any token containing "ELEMNT APP".
            return 6;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(0))) {
            return 0;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(5))) {
            return 5;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(7))) {
            return 7;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(8)) ||
                appToken.contains("FITNESS")) {
            // "FITNESS" gives 8 only if no earlier check matched. A token that also contains code
            // name 7 gives 7.
            return 8;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(9))) {
            return 9;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(10))) {
            return 10;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(11))) {
            return 11;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(12))) {
            return 12;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(13))) {
            return 13;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(16))) {
            return 16;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(17))) {
            return 17;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(18))) {
            return 18;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(20))) {
            return 20;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(21))) {
            return 21;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(19)) ||
                   appToken.contains(CruxWahooAppType.get_nice_name(19))) {
            // Also reached when only the nice name is present, not the code name.
            return 19;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(27))) {
            return 27;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(28))) {
            return 28;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(22))) {
            return 22;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(23))) {
            return 23;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(24))) {
            return 24;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(25))) {
            return 25;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(26))) {
            return 26;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(30))) {
            return 30;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(31))) {
            return 31;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(32))) {
            return 32;
        } else {
            return 14;
        }
    }

    /**
     * Several values collapse: 1, 3 and 8 give 1, and 2, 4, 5 and 7 give 4. 255 gives 14. Unknown
     * values also give 14, after an assert.
     */
    public static int fromCruxBoltAppType(int boltAppType) {
        switch (boltAppType) {
            case CruxBoltAppType_.CruxBoltAppType.UNKNOWN:
                return CruxWahooAppType.UNKNOWN;
            case CruxBoltAppType_.CruxBoltAppType.ELEMNT:
                return CruxWahooAppType.ELEMNT;
            case CruxBoltAppType_.CruxBoltAppType.BOLT:
            case CruxBoltAppType_.CruxBoltAppType.BOLT_2:
            case CruxBoltAppType_.CruxBoltAppType.BOLT_3:
                return CruxWahooAppType.ELEMNT_BOLT;
            case CruxBoltAppType_.CruxBoltAppType.ROAM:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_1_1:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_2:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_3:
                return CruxWahooAppType.ELEMNT_ROAM;
            case CruxBoltAppType_.CruxBoltAppType.ACE:
                return CruxWahooAppType.ELEMNT_ACE;
            default:
                Log.assert_("fromCruxBoltAppType unknown boltAppType", boltAppType);
                return CruxWahooAppType.UNKNOWN;
        }
    }

    /**
     * Unknown values assert and return 0, not 14 as in fromCruxBoltAppType.
     */
    public static int fromCruxBoltType(int boltType) {
        switch (boltType) {
            case CruxBoltType.ELEMNT:
                return CruxWahooAppType.ELEMNT;
            case CruxBoltType.BOLT:
            case CruxBoltType.BOLT_2:
            case CruxBoltType.BOLT_3:
                return CruxWahooAppType.ELEMNT_BOLT;
            case CruxBoltType.MINI:
                return CruxWahooAppType.ELEMNT_MINI;
            case CruxBoltType.RIVAL:
                return CruxWahooAppType.ELEMNT_RIVAL;
            case CruxBoltType.ROAM:
            case CruxBoltType.ROAM_1_1:
            case CruxBoltType.ROAM_2:
            case CruxBoltType.ROAM_3:
                return CruxWahooAppType.ELEMNT_ROAM;
            case CruxBoltType.ACE:
                return CruxWahooAppType.ELEMNT_ACE;
            default:
                Log.assert_(boltType);
                return CruxWahooAppType.ELEMNT;
        }
    }

    /**
     * 0, 1, 4 and 35 share one prefix. Unlisted types assert and return the empty string, so
     * callers get "" rather than null.
     */
    public static String getLogFileNamePrefix(int wahooAppType) {
        switch (wahooAppType) {
            case CruxWahooAppType.ELEMNT:
            case CruxWahooAppType.ELEMNT_BOLT:
            case CruxWahooAppType.ELEMNT_ROAM:
            case CruxWahooAppType.ELEMNT_ACE:
                return "BoltApp";
            case CruxWahooAppType.UBERDROID:
                return "RalreVio";
            case CruxWahooAppType.RUNFITDROID:
                return "RunFit";
            case CruxWahooAppType.UTILDROID:
                return "WahooUtility";
            case CruxWahooAppType.WAHOO_APP_ANDROID:
                return "WahooApp";
            case CruxWahooAppType.TICKR:
                return "Tickr";
            case CruxWahooAppType.SYSTM_ANDROID:
                return "SYSTM";
            case CruxWahooAppType.BACA:
                return "BACA";
            default:
                Log.assert_("getLogFileNamePrefix unknown wahooAppType", wahooAppType);
                return "";
        }
    }


    /**
     * @return true if this wahooAppType represents a cloud app.
     */
    public static boolean isCloudApp(int wahooAppType) {
        // Types are listed on both sides. A value in neither list, such as 15, asserts and returns
        // false.
        switch (wahooAppType) {
            case 5:
            case 6:
            case 7:
            case 8:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 36:
            case 37:
            case 38:
            case 39:
                return true;
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 16:
            case 35:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return false;
            default:
                Log.assert_("isCloudApp unknown wahooAppType", wahooAppType);
                return false;
        }
    }

    /**
     * Uses the same first-match rules as fromAppToken. An unmatched token gives 14 and so returns
     * false.
     */
    public static boolean isElemnt(String appToken) {
        int appType = fromAppToken(appToken);
        return isElemnt(appType);
    }

    /**
     * True for 0 to 4 and for 35.
     */
    public static boolean isElemnt(int wahooAppType) {
        switch (wahooAppType) {
            case CruxWahooAppType.ELEMNT:
            case CruxWahooAppType.ELEMNT_BOLT:
            case CruxWahooAppType.ELEMNT_MINI:
            case CruxWahooAppType.ELEMNT_RIVAL:
            case CruxWahooAppType.ELEMNT_ROAM:
            case CruxWahooAppType.ELEMNT_ACE:
                return true;
            default:
                return false;
        }
    }

    /**
     * True for 22 to 28, all of which isCloudApp also reports as cloud apps.
     */
    public static boolean isRGT(int wahooAppType) {
        switch (wahooAppType) {
            case CruxWahooAppType.RGT_IOS:
            case CruxWahooAppType.RGT_ANDROID:
            case CruxWahooAppType.RGT_WINDOWS:
            case CruxWahooAppType.RGT_MACOS:
            case CruxWahooAppType.RGT_TVOS:
            case CruxWahooAppType.RGT_CONTROLLER_IOS:
            case CruxWahooAppType.RGT_CONTROLLER_ANDROID:
                return true;
            default:
                return false;
        }
    }

    /**
     * True for 17 to 21, all of which isCloudApp also reports as cloud apps.
     */
    public static boolean isSYSTM(int wahooAppType) {
        switch (wahooAppType) {
            case CruxWahooAppType.SYSTM_IOS:
            case CruxWahooAppType.SYSTM_ANDROID:
            case CruxWahooAppType.SYSTM_WEB:
            case CruxWahooAppType.SYSTM_MACOS:
            case CruxWahooAppType.SYSTM_WINDOWS:
                return true;
            default:
                return false;
        }
    }

    /**
     * True only for 7 and 8, both of which isCloudApp reports as cloud apps.
     */
    public static boolean isUber(int wahooAppType) {
        return wahooAppType == CruxWahooAppType.UBERDROID || wahooAppType == CruxWahooAppType.UBER;
    }

}
