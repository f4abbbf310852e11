/*
 * Lists the display page type codes as int constants and reaches native helpers that report, for a
 * given type, a debug name, whether a page can be deleted, disabled or edited, and the minimum and
 * maximum field counts for a column count. debug_name decodes the native bytes as UTF-8 and yields
 * an empty string for null or failure. toString returns what debug_name gives.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltDisplayPageType {
    /**
     * Source-retained marker for int parameters meant to hold these codes; it has no run-time
     * effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltDisplayPageTypeEnum {}
    /**
     * NONE is 255, outside the 0 to 42 range of the other codes, so a loop counting up to
     * NEXT_VALUE never reaches it.
     */
    public static final int NONE                         =255;
    public static final int BOLTAPP_WORKOUT              =0;
    public static final int BOLTAPP_LAP                  =1;
    public static final int BOLTAPP_ELEVATION            =2;
    public static final int BOLTAPP_KICKR                =4;
    /**
     * Constants are not declared in numeric order: MAP is 3 but follows KICKR at 4, and no
     * constant is assigned 7. Code that walks 0 below NEXT_VALUE therefore also meets 7.
     */
    public static final int BOLTAPP_MAP                  =3;
    public static final int BOLTAPP_ZOOM                 =5;
    public static final int BOLTAPP_GRAPH                =6;
    public static final int BOLTAPP_SEGMENT              =8;
    public static final int MINI_WORKOUT                 =9;
    public static final int MINI_CADENCE                 =11;
    public static final int MINI_HEARTRATE               =12;
    public static final int MINI_CALORIES                =13;
    public static final int MINI_CUSTOM                  =14;
    public static final int MINI_LAP                     =10;
    public static final int BOLTAPP_PLANNED_WORKOUT      =15;
    public static final int RNNR_WORKOUT                 =16;
    public static final int RNNR_CADENCE                 =17;
    public static final int RNNR_LAP                     =18;
    public static final int RNNR_CLIMB                   =19;
    public static final int RNNR_HEARTRATE               =20;
    public static final int RNNR_POWER                   =21;
    public static final int RNNR_CUSTOM                  =22;
    public static final int RNNR_LAP_LIST                =23;
    public static final int RNNR_TRAINER                 =24;
    public static final int BOLTAPP_PEDAL_MONITOR        =25;
    public static final int RNNR_ACTIVE_INTERVAL         =26;
    public static final int RNNR_RESTING_INTERVAL        =27;
    public static final int RNNR_MULTISPORT              =28;
    public static final int BOLTAPP_MULTISPORT           =29;
    public static final int RNNR_LAP_PACE                =30;
    public static final int RNNR_PLAN_DIAL               =31;
    public static final int RNNR_PLAN_GRAPH              =32;
    public static final int RNNR_WORK_REST               =33;
    public static final int BOLTAPP_TRAIL                =34;
    public static final int BOLTAPP_HEADWIND             =35;
    public static final int RNNR_MAP                     =36;
    public static final int RNNR_WATCHFACE               =37;
    public static final int RNNR_MUSIC                   =38;
    public static final int BOLTAPP_MUSIC                =40;
    public static final int BOLTAPP_CLIMB                =39;
    public static final int BOLTAPP_GOPRO                =41;
    public static final int BOLTAPP_WIND_SPEED           =42;
    /**
     * One past the highest code, 42. It works as an exclusive upper bound for 0 to 42 but not as a
     * count, since 7 is unassigned and NONE lies outside the range.
     */
    public static final int NEXT_VALUE                   =43;

    /**
     * Gives an empty string when the native call returns null or throws; in the second case the
     * stack trace is printed first.
     */
    public static String debug_name (int pageType) {
        try {
            byte[] bytes = debug_name_as_bytes(pageType);
            return bytes != null ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns debug_name's result, which is an empty string when the native side gives no bytes.
     */
    public static String toString(int pageType) {
        String debug = debug_name(pageType);
        return debug != null ? debug : "NULL";
    }

    public static native boolean can_delete (int pageType);
    public static native boolean can_disable (int pageType);
    public static native boolean can_edit (int pageType);
    public static native boolean can_edit_first_field (int pageType);
    public static native byte[] debug_name_as_bytes (int pageType);
    /**
     * nColumn is passed through unchanged, so the limit depends on both the page type and the
     * column count the caller supplies.
     */
    public static native int get_max_fields (int pageType, int nColumn);
    public static native int get_min_fields (int pageType, int nColumn);

}
