/*
 * Converts app tokens and two device type enums into CruxWahooAppType values and classifies those
 * values. fromAppToken searches a token for each type's code name in a fixed order, and the two
 * bolt converters fold several device variants into one app type. The other methods answer
 * questions about a type: its log file prefix, whether isCloudApp counts it as cloud, and whether
 * it falls in the isElemnt, isRGT, isSYSTM or isUber group. isElemnt(String) chains fromAppToken
 * into isElemnt(int); every method is static and keeps no state.
 */
package com.ralrevio.crux.sensor;

import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.data_types.CruxWahooAppType;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltAppType_;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltType;

// All ints handled and returned here are CruxWahooAppType values unless named otherwise.
public class CruxWahooAppTypeUtils {

    /**
     * Returns the first type whose code name from get_code_name occurs anywhere in the token,
     * testing in the order written. When a token holds two code names the earlier branch wins, so
     * reordering branches can change results. String.contains is case-sensitive, a null token
     * throws NullPointerException, and a token that matches nothing gives UNKNOWN.
     */
    public static int fromAppToken(String appToken) {
        if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.ELEMNT_BOLT))) {
            return CruxWahooAppType.ELEMNT_BOLT;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.ELEMNT_MINI))) {
            return CruxWahooAppType.ELEMNT_MINI;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.ELEMNT_RIVAL))) {
            return CruxWahooAppType.ELEMNT_RIVAL;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.ELEMNT_ROAM))) {
            return CruxWahooAppType.ELEMNT_ROAM;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.ELEMNT_ACE))) {
            return CruxWahooAppType.ELEMNT_ACE;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.BICA)) ||
                appToken.contains("ELEMNT APP")) {
            // Besides its code name, BICA also matches any token containing "ELEMNT APP".
            return CruxWahooAppType.BICA;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.ELEMNT))) {
            // ELEMNT is tested after the specific ELEMNT_* types and BICA, so a token that also
            // contains one of their code names maps to that type instead.
            return CruxWahooAppType.ELEMNT;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.BACA))) {
            return CruxWahooAppType.BACA;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.UBERDROID))) {
            return CruxWahooAppType.UBERDROID;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.UBER)) ||
                appToken.contains("FITNESS")) {
            // "FITNESS" gives UBER only if no earlier check matched. A token that also contains
            // UBERDROID's code name gives UBERDROID.
            return CruxWahooAppType.UBER;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.RUNFITDROID))) {
            // Each DROID-suffixed type is tested just before its counterpart without the suffix,
            // so a token containing both code names gives the DROID type.
            return CruxWahooAppType.RUNFITDROID;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.RUNFIT))) {
            return CruxWahooAppType.RUNFIT;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType._7MWDROID))) {
            return CruxWahooAppType._7MWDROID;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType._7MW))) {
            return CruxWahooAppType._7MW;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.UTILDROID))) {
            return CruxWahooAppType.UTILDROID;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.TICKR))) {
            return CruxWahooAppType.TICKR;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.SYSTM_IOS))) {
            return CruxWahooAppType.SYSTM_IOS;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.SYSTM_ANDROID))) {
            return CruxWahooAppType.SYSTM_ANDROID;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.SYSTM_MACOS))) {
            return CruxWahooAppType.SYSTM_MACOS;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.SYSTM_WINDOWS))) {
            return CruxWahooAppType.SYSTM_WINDOWS;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.SYSTM_WEB)) ||
                   appToken.contains(CruxWahooAppType.get_nice_name(CruxWahooAppType.SYSTM_WEB))) {
            // SYSTM_WEB matches its nice name from get_nice_name as well as its code name.
            return CruxWahooAppType.SYSTM_WEB;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.RGT_CONTROLLER_IOS))) {
            // The RGT_CONTROLLER_* types are tested before the plain RGT_* types, so a token
            // holding both kinds of code name maps to the controller type.
            return CruxWahooAppType.RGT_CONTROLLER_IOS;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.RGT_CONTROLLER_ANDROID))) {
            return CruxWahooAppType.RGT_CONTROLLER_ANDROID;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.RGT_IOS))) {
            return CruxWahooAppType.RGT_IOS;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.RGT_ANDROID))) {
            return CruxWahooAppType.RGT_ANDROID;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.RGT_WINDOWS))) {
            return CruxWahooAppType.RGT_WINDOWS;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.RGT_MACOS))) {
            return CruxWahooAppType.RGT_MACOS;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.RGT_TVOS))) {
            return CruxWahooAppType.RGT_TVOS;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.WAHOO_APP_IOS))) {
            return CruxWahooAppType.WAHOO_APP_IOS;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.WAHOO_APP_ANDROID))) {
            return CruxWahooAppType.WAHOO_APP_ANDROID;
        } else if (appToken.contains(CruxWahooAppType.get_code_name(CruxWahooAppType.WAHOO_APP_MACOS))) {
            return CruxWahooAppType.WAHOO_APP_MACOS;
        } else {
            // Some types that isCloudApp lists, such as RGT_WEB, have no branch above, so this
            // method never returns them.
            return CruxWahooAppType.UNKNOWN;
        }
    }

    /**
     * Folds the numbered BOLT and ROAM variants into ELEMNT_BOLT and ELEMNT_ROAM; e.g. ROAM_2
     * gives ELEMNT_ROAM. An unlisted value is passed to Log.assert_ and then mapped to UNKNOWN.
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
     * Like fromCruxBoltAppType but also covers MINI and RIVAL. There is no UNKNOWN case, and an
     * unlisted value falls back to ELEMNT rather than UNKNOWN after Log.assert_ with the value.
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
     * The four listed ELEMNT types share one prefix, so their log names start alike. Unlisted
     * types, including ELEMNT_MINI, ELEMNT_RIVAL and every iOS-named type, go to Log.assert_ and
     * get an empty prefix.
     */
    public static String getLogFileNamePrefix(int wahooAppType) {
        switch (wahooAppType) {
            case CruxWahooAppType.ELEMNT:
            case CruxWahooAppType.ELEMNT_BOLT:
            case CruxWahooAppType.ELEMNT_ROAM:
            case CruxWahooAppType.ELEMNT_ACE:
                // Shared by ELEMNT, ELEMNT_BOLT, ELEMNT_ROAM and ELEMNT_ACE.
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
        // UNKNOWN has an explicit false, so only values outside both lists reach Log.assert_,
        // after which they also give false. A type added to CruxWahooAppType needs a case here to
        // avoid the assertion.
        switch (wahooAppType) {
            case CruxWahooAppType.BACA:
            case CruxWahooAppType.BICA:
            case CruxWahooAppType.UBERDROID:
            case CruxWahooAppType.UBER:
            case CruxWahooAppType.SYSTM_IOS:
            case CruxWahooAppType.SYSTM_ANDROID:
            case CruxWahooAppType.SYSTM_WEB:
            case CruxWahooAppType.SYSTM_MACOS:
            case CruxWahooAppType.SYSTM_WINDOWS:
            case CruxWahooAppType.RGT_IOS:
            case CruxWahooAppType.RGT_ANDROID:
            case CruxWahooAppType.RGT_WINDOWS:
            case CruxWahooAppType.RGT_MACOS:
            case CruxWahooAppType.RGT_TVOS:
            case CruxWahooAppType.RGT_CONTROLLER_IOS:
            case CruxWahooAppType.RGT_CONTROLLER_ANDROID:
            case CruxWahooAppType.RGT_WEB:
            case CruxWahooAppType.WAHOO_APP_IOS:
            case CruxWahooAppType.WAHOO_APP_ANDROID:
            case CruxWahooAppType.WAHOO_APP_MACOS:
            case CruxWahooAppType.PLAYRDEMO_IOS:
            case CruxWahooAppType.PLAYRDEMO_ANDROID:
            case CruxWahooAppType.APPLE_WATCH:
            case CruxWahooAppType.APPLE_TV:
            case CruxWahooAppType.WORKOUT_BUILDER:
            case CruxWahooAppType.PLAYRDEMO_WEB:
                return true;
            case CruxWahooAppType.ELEMNT:
            case CruxWahooAppType.ELEMNT_BOLT:
            case CruxWahooAppType.ELEMNT_MINI:
            case CruxWahooAppType.ELEMNT_RIVAL:
            case CruxWahooAppType.ELEMNT_ROAM:
            case CruxWahooAppType.TICKR:
            case CruxWahooAppType.ELEMNT_ACE:
            case CruxWahooAppType.RUNFITDROID:
            case CruxWahooAppType.RUNFIT:
            case CruxWahooAppType._7MWDROID:
            case CruxWahooAppType._7MW:
            case CruxWahooAppType.UTILDROID:
            case CruxWahooAppType.UNKNOWN:
                return false;
            default:
                Log.assert_("isCloudApp unknown wahooAppType", wahooAppType);
                return false;
        }
    }

    /**
     * Inherits fromAppToken's first-match order and null handling; e.g. a token holding only
     * ELEMNT_ROAM's code name gives true, and one matching nothing gives UNKNOWN and so false.
     */
    public static boolean isElemnt(String appToken) {
        int appType = fromAppToken(appToken);
        return isElemnt(appType);
    }

    /**
     * True for the six ELEMNT types; every other value, including UNKNOWN and ints outside
     * CruxWahooAppType, gives false without logging.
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
     * Covers seven RGT types; RGT_WEB, which isCloudApp counts as cloud, is not among them and
     * gives false.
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
     * True for the five SYSTM platform types; other values give false with no logging.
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
     * True only for UBERDROID and UBER, both of which isCloudApp reports as cloud apps.
     */
    public static boolean isUber(int wahooAppType) {
        return wahooAppType == CruxWahooAppType.UBERDROID || wahooAppType == CruxWahooAppType.UBER;
    }

}
