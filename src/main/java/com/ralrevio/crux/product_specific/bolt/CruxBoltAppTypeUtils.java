/*
 * Translates device model strings into app-type codes and answers per-type questions about
 * hardware and app features. Each feature check is a switch over the type codes, and the checks
 * differ in how they treat UNKNOWN and unlisted values. Some return false quietly, and some raise
 * an assert before returning false. supportsBuiltInPlans also depends on a marker file at the SD
 * root for the newest three types. useVtmMaps accepts a hardware version but decides on the type
 * alone.
 */
package com.ralrevio.crux.product_specific.bolt;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltAppType_;

public class CruxBoltAppTypeUtils {

    private static final String TAG = "CruxBoltAppTypeUtils";

    /**
     * Model strings are compared exactly by the string switch in fromAndroidModelString, so case
     * and punctuation must match.
     */
    public static final String MODEL_ELEMNT = "ELEMNT";
    public static final String MODEL_BOLT = "ELEMNT-BOLT";
    public static final String MODEL_ROAM = "ELEMNT-ROAM";
    public static final String MODEL_BOLT_2 = "ELEMNT-BOLT2";
    public static final String MODEL_ROAM_1_1 = "ELEMNT-ROAM1.1";
    public static final String MODEL_ROAM_2 = "ELEMNT-ROAM2";
    public static final String MODEL_ACE = "ELEMNT-ACE";
    public static final String MODEL_ROAM_3 = "ELEMNT-ROAM3";
    public static final String MODEL_BOLT_3 = "ELEMNT-BOLT3";

    /**
     * Unlisted types, including UNKNOWN, return false without an assert.
     */
    public static boolean supportsAccel(int appType) {
        // The five types that return true here are the same five accepted by useVtmMaps.
        switch (appType) {
            case CruxBoltAppType_.CruxBoltAppType.BOLT_2:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_2:
            case CruxBoltAppType_.CruxBoltAppType.ACE:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_3:
            case CruxBoltAppType_.CruxBoltAppType.BOLT_3:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only ACE returns true. UNKNOWN and any unlisted value give false without an assert.
     */
    public static boolean supportsAero(int appType) {
        return appType == CruxBoltAppType_.CruxBoltAppType.ACE;
    }

    /**
     * UNKNOWN has no case here, so an unknown model reaches the assert before returning false.
     */
    public static boolean supportsAls(int boltAppType) {
        switch (boltAppType) {

            // Unlike the Nordic checks below, ROAM returns true here; only ELEMNT and BOLT are
            // excluded.
            case CruxBoltAppType_.CruxBoltAppType.ELEMNT:
            case CruxBoltAppType_.CruxBoltAppType.BOLT:
                return false;

            case CruxBoltAppType_.CruxBoltAppType.ROAM:
            case CruxBoltAppType_.CruxBoltAppType.BOLT_2:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_1_1:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_2:
            case CruxBoltAppType_.CruxBoltAppType.ACE:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_3:
            case CruxBoltAppType_.CruxBoltAppType.BOLT_3:
                return true;

            default:
                Log.assert_(boltAppType);
                return false;
        }
    }

    public static boolean supportsNordicAnt(int boltAppType) {
        switch (boltAppType) {
            case CruxBoltAppType_.CruxBoltAppType.UNKNOWN:
            // Unlike supportsAls, UNKNOWN is listed, so an unknown model returns false without an
            // assert.
            case CruxBoltAppType_.CruxBoltAppType.ELEMNT:
            case CruxBoltAppType_.CruxBoltAppType.BOLT:
            // ROAM is false here, though supportsAls gives true for it.
            case CruxBoltAppType_.CruxBoltAppType.ROAM:
                return false;

            case CruxBoltAppType_.CruxBoltAppType.BOLT_2:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_1_1:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_2:
            case CruxBoltAppType_.CruxBoltAppType.ACE:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_3:
            case CruxBoltAppType_.CruxBoltAppType.BOLT_3:
                return true;

            default:
                Log.assert_(boltAppType);
                return false;
        }
    }

    /**
     * Gives the same true and false split as supportsNordicAnt. UNKNOWN is listed here as well, so
     * it returns false quietly, while any other unlisted value asserts.
     */
    public static boolean supportsNordicBtle(int boltAppType) {
        switch (boltAppType) {
            case CruxBoltAppType_.CruxBoltAppType.UNKNOWN:
            case CruxBoltAppType_.CruxBoltAppType.ELEMNT:
            case CruxBoltAppType_.CruxBoltAppType.BOLT:
            case CruxBoltAppType_.CruxBoltAppType.ROAM:
                return false;

            case CruxBoltAppType_.CruxBoltAppType.BOLT_2:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_1_1:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_2:
            case CruxBoltAppType_.CruxBoltAppType.ACE:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_3:
            case CruxBoltAppType_.CruxBoltAppType.BOLT_3:
                return true;

            default:
                Log.assert_(boltAppType);
                return false;
        }
    }

    /**
     * Only ACE, ROAM_3 and BOLT_3 support a hardware reset. Every older type and UNKNOWN returns
     * false quietly, and values outside the switch assert.
     */
    public static boolean supportsNordicHardwareReset(int boltAppType) {
        switch (boltAppType) {
            case CruxBoltAppType_.CruxBoltAppType.UNKNOWN:
            case CruxBoltAppType_.CruxBoltAppType.ELEMNT:
            case CruxBoltAppType_.CruxBoltAppType.BOLT:
            case CruxBoltAppType_.CruxBoltAppType.ROAM:
            case CruxBoltAppType_.CruxBoltAppType.BOLT_2:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_1_1:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_2:
                return false;

            case CruxBoltAppType_.CruxBoltAppType.ACE:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_3:
            case CruxBoltAppType_.CruxBoltAppType.BOLT_3:
                return true;

            default:
                Log.assert_(boltAppType);
                return false;
        }
    }

    public static int fromAndroidModelString(String model) {

        // A null model throws NullPointerException from the string switch. Unrecognised strings
        // are logged and map to UNKNOWN.
        switch (model) {
            // For example, "ELEMNT-BOLT2" gives BOLT_2, while "elemnt-bolt2" fails the
            // case-sensitive match, is logged and gives UNKNOWN.
            case MODEL_ELEMNT:
                return CruxBoltAppType_.CruxBoltAppType.ELEMNT;
            case MODEL_BOLT:
                return CruxBoltAppType_.CruxBoltAppType.BOLT;
            case MODEL_ROAM:
                return CruxBoltAppType_.CruxBoltAppType.ROAM;
            case MODEL_BOLT_2:
                return CruxBoltAppType_.CruxBoltAppType.BOLT_2;
            case MODEL_ROAM_1_1:
                return CruxBoltAppType_.CruxBoltAppType.ROAM_1_1;
            case MODEL_ROAM_2:
                return CruxBoltAppType_.CruxBoltAppType.ROAM_2;
            case MODEL_ACE:
                return CruxBoltAppType_.CruxBoltAppType.ACE;
            case MODEL_ROAM_3:
                return CruxBoltAppType_.CruxBoltAppType.ROAM_3;
            case MODEL_BOLT_3:
            // Both of these model strings map to BOLT_3.
            case "ELEMNT-QUEEN":
                return CruxBoltAppType_.CruxBoltAppType.BOLT_3;
            default:
                Log.e(TAG, "fromAndroidModelString invalid model", model);
                return CruxBoltAppType_.CruxBoltAppType.UNKNOWN;
        }
    }

    /**
     * The name comes from the type enum class itself, so it follows that class's spelling for
     * every code.
     */
    public static String toString(int boltAppType) {
        return CruxBoltAppType_.CruxBoltAppType.toString(boltAppType);
    }

    /**
     * @return true if App supports pre-loaded built-in plans
     */
    public static boolean supportsBuiltInPlans(int appType) {
        // UNKNOWN counts as supporting built-in plans. ACE, ROAM_3 and BOLT_3 support them only
        // when the marker file exists at the SD root. Other values return false.
        switch (appType) {
            case CruxBoltAppType_.CruxBoltAppType.UNKNOWN:
            case CruxBoltAppType_.CruxBoltAppType.ELEMNT:
            case CruxBoltAppType_.CruxBoltAppType.BOLT:
            case CruxBoltAppType_.CruxBoltAppType.ROAM:
            case CruxBoltAppType_.CruxBoltAppType.BOLT_2:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_1_1:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_2:
                return true;

            case CruxBoltAppType_.CruxBoltAppType.ACE:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_3:
            case CruxBoltAppType_.CruxBoltAppType.BOLT_3:
                // FileHelper is asked on every call; the answer is not cached here.
                return FileHelper.isSdRootFileExists("cfg_CruxBoltAppTypeUtils_supportsBuiltInPlans");

            // Values outside the switch return false without an assert, unlike supportsAls.
            default:
                return false;
        }
    }

    /**
     * Accepts the same set of app types as supportsAccel.
     */
    public static boolean useVtmMaps(int appType, int hwVersion) {
        // hwVersion is never read, so two calls that differ only in hardware version always agree.
        return appType == CruxBoltAppType_.CruxBoltAppType.BOLT_2 || appType == CruxBoltAppType_.CruxBoltAppType.ROAM_2 || appType == CruxBoltAppType_.CruxBoltAppType.ACE || appType == CruxBoltAppType_.CruxBoltAppType.ROAM_3 || appType == CruxBoltAppType_.CruxBoltAppType.BOLT_3;
    }
}
