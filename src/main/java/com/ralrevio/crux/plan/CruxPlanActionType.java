/*
 * Defines the int action codes 0 to 44 that plan values are stored and reported under, and maps
 * them to related data. Static helpers pair low/high targets, pick the data type a target is
 * compared against or published as, say whether a code is graphable, convert units and parse
 * schedule strings. Most switches list every defined code explicitly and send anything else to
 * Log.assert_. A new code must therefore be added to each switch, or it will trip that assert.
 * toString uses native code when the library is loaded.
 */
package com.ralrevio.crux.plan;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.common.util.EnumUtils;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.track.CruxDataType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.TimeZone;

public class CruxPlanActionType {
    private static final String TAG = "CruxPlanActionType";

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxPlanActionTypeEnum {}

    public static final int NONE = 0;

    public static final int MSG = 1;

    public static final int ERG = 2;

    public static final int SCHEDULED = 3;

    public static final int PERCENT_FTP_HI = 4;

    public static final int NAME = 5;

    public static final int DESCRIPTION = 6;

    public static final int EXIT = 7;

    public static final int MSG_DURATION_SEC = 8;

    public static final int INTERVAL_NAME = 9;

    public static final int INTERVAL_DESCRIPTION = 10;

    public static final int REPEAT = 11;

    public static final int HR_LO = 12;

    public static final int HR_HI = 13;

    public static final int PWR_LO = 14;

    public static final int PWR_HI = 15;

    public static final int CAD_LO = 16;

    public static final int CAD_HI = 17;

    public static final int INTENSITY = 18;

    public static final int TSCORE = 19;

    public static final int DURATION_SEC = 20;

    public static final int WORKOUT_TYPE_GROUP = 21;

    public static final int SPD_LO = 22;

    public static final int SPD_HI = 23;

    public static final int RPE_LO = 24;

    public static final int RPE_HI = 25;

    public static final int DISTANCE_M = 26;

    public static final int INTERVAL_INDEX = 27;

    public static final int INTERVAL_COUNT = 28;

    public static final int TSS = 29;

    public static final int IF = 30;

    public static final int LEVEL = 31;

    public static final int FTP_TEST_FACTOR = 32;

    public static final int FTP_TEST_ACTION = 33;

    public static final int PERCENT_FTP_LO = 34;

    public static final int FTP_TEST_RESULT = 35;

    public static final int PROGRESS_TYPE = 36;

    public static final int WORK_REST_STATE = 37;

    public static final int PLAN_TYPE = 38;

    public static final int STREAM_DISABLED = 39;

    public static final int STREAM_CREATED = 40;

    public static final int TARGET_4DP_TYPE = 41;

    public static final int PERCENT_4DP_LO = 42;

    public static final int PERCENT_4DP_HI = 43;

    public static final int LOCATION_TYPE = 44;

    /**
     * Built from this class by EnumUtils.getIntDefEnumValues when the class initialises.
     */
    public static final @CruxPlanActionTypeEnum int[] VALUES = EnumUtils.getIntDefEnumValues(CruxPlanActionType.class);

    public static int fromCodeStr(final String str) {
        // A non-numeric string makes Convert.toInt give null, which becomes NONE. Any integer it
        // yields is returned unchecked, so "29" gives TSS, and a number outside 0 to 44 passes
        // through as is.
        Integer codeInt = Convert.toInt(str);
        return (codeInt != null) ? codeInt : NONE;
    }

    public static CruxDataType getTargetComparisonCruxDataType(@CruxPlanActionTypeEnum int actionType) {
        // Gives the measured data type a target is checked against. Percent-of-FTP, percent-4dp
        // and absolute power all compare with POWER_03S. Codes that are not targets give null.
        switch (actionType) {
            case PERCENT_FTP_LO:
            case PERCENT_FTP_HI:
            case PWR_LO:
            case PWR_HI:
            case PERCENT_4DP_HI:
            case PERCENT_4DP_LO:
                return CruxDataType.POWER_03S;
            case RPE_LO:
            case RPE_HI:
                return CruxDataType.RELATIVE_EFFORT;
            case HR_LO:
            case HR_HI:
                return CruxDataType.HEARTRATE;
            case CAD_LO:
            case CAD_HI:
                return CruxDataType.CADENCE;
            case SPD_LO:
            case SPD_HI:
                return CruxDataType.SPEED;
            case NONE:
            case MSG:
            case ERG:
            case SCHEDULED:
            case NAME:
            case DESCRIPTION:
            case EXIT:
            case MSG_DURATION_SEC:
            case INTERVAL_NAME:
            case INTERVAL_DESCRIPTION:
            case REPEAT:
            case INTENSITY:
            case TSCORE:
            case DURATION_SEC:
            case WORKOUT_TYPE_GROUP:
            case DISTANCE_M:
            case INTERVAL_INDEX:
            case INTERVAL_COUNT:
            case TSS:
            case IF:
            case LEVEL:
            case FTP_TEST_FACTOR:
            case FTP_TEST_ACTION:
            case FTP_TEST_RESULT:
            case PROGRESS_TYPE:
            case WORK_REST_STATE:
            case PLAN_TYPE:
            case STREAM_DISABLED:
            case STREAM_CREATED:
            case TARGET_4DP_TYPE:
            case LOCATION_TYPE:
                return null;
            default:
                Log.assert_(actionType);
                return null;
        }
    }

    public static int[] getLoHi(@CruxPlanActionTypeEnum int actionType) {
        // Returns the {lo, hi} pair for either end of a range, so HR_HI and HR_LO both give
        // {HR_LO, HR_HI}; codes that are not ranges give null.
        switch (actionType) {
            case PERCENT_FTP_HI:
            case PERCENT_FTP_LO:
                return new int[]{PERCENT_FTP_LO, PERCENT_FTP_HI};
            case PWR_LO:
            case PWR_HI:
                return new int[]{PWR_LO, PWR_HI};
            case RPE_LO:
            case RPE_HI:
                return new int[]{RPE_LO, RPE_HI};
            case HR_LO:
            case HR_HI:
                return new int[]{HR_LO, HR_HI};
            case CAD_LO:
            case CAD_HI:
                return new int[]{CAD_LO, CAD_HI};
            case SPD_LO:
            case SPD_HI:
                return new int[]{SPD_LO, SPD_HI};
            case PERCENT_4DP_LO:
            case PERCENT_4DP_HI:
                return new int[]{PERCENT_4DP_LO, PERCENT_4DP_HI};
            case NONE:
            case MSG:
            case ERG:
            case SCHEDULED:
            case NAME:
            case DESCRIPTION:
            case EXIT:
            case MSG_DURATION_SEC:
            case INTERVAL_NAME:
            case INTERVAL_DESCRIPTION:
            case REPEAT:
            case INTENSITY:
            case TSCORE:
            case DURATION_SEC:
            case WORKOUT_TYPE_GROUP:
            case DISTANCE_M:
            case INTERVAL_INDEX:
            case INTERVAL_COUNT:
            case TSS:
            case IF:
            case LEVEL:
            case FTP_TEST_FACTOR:
            case FTP_TEST_ACTION:
            case FTP_TEST_RESULT:
            case PROGRESS_TYPE:
            case WORK_REST_STATE:
            case PLAN_TYPE:
            case STREAM_DISABLED:
            case STREAM_CREATED:
            case TARGET_4DP_TYPE:
            case LOCATION_TYPE:
                return null;
            default:
                Log.assert_(actionType);
                return null;
        }
    }

    public static TimeInstant getScheduledStartTimeAsLocalMidnight(String scheduledStartTimeStr) {
        // Parses an eight-digit year-month-day string in the device's default time zone, giving
        // local midnight of that day. A null parse result is logged as a warning.
        final TimeInstant scheduledStartTimeMidnight = TimeInstant.fromString("yyyyMMdd", scheduledStartTimeStr,
                TimeZone.getDefault());
        if (scheduledStartTimeMidnight == null) {
            Log.w(TAG, "getScheduledStartTime invalid SCHEDULED", scheduledStartTimeStr);
            return null;
        }
        return scheduledStartTimeMidnight;
    }

    public static boolean isGraphable(@CruxPlanActionTypeEnum int actionType) {
        // True for ERG, LEVEL and each low/high target code; every other defined code is false.
        switch (actionType) {
            case ERG:
            case PERCENT_FTP_HI:
            case PWR_LO:
            case PWR_HI:
            case RPE_LO:
            case RPE_HI:
            case HR_LO:
            case HR_HI:
            case CAD_LO:
            case CAD_HI:
            case SPD_LO:
            case SPD_HI:
            case LEVEL:
            case PERCENT_FTP_LO:
            case PERCENT_4DP_LO:
            case PERCENT_4DP_HI:
                return true;
            case NONE:
            case MSG:
            case SCHEDULED:
            case NAME:
            case DESCRIPTION:
            case EXIT:
            case MSG_DURATION_SEC:
            case INTERVAL_NAME:
            case INTERVAL_DESCRIPTION:
            case REPEAT:
            case INTENSITY:
            case TSCORE:
            case DURATION_SEC:
            case WORKOUT_TYPE_GROUP:
            case DISTANCE_M:
            case INTERVAL_INDEX:
            case INTERVAL_COUNT:
            case TSS:
            case IF:
            case FTP_TEST_FACTOR:
            case FTP_TEST_ACTION:
            case FTP_TEST_RESULT:
            case PROGRESS_TYPE:
            case WORK_REST_STATE:
            case PLAN_TYPE:
            case STREAM_DISABLED:
            case STREAM_CREATED:
            case TARGET_4DP_TYPE:
            case LOCATION_TYPE:
                return false;
            default:
                Log.assert_(actionType);
                return false;
        }
    }

    public static double toSiUnits(@CruxPlanActionTypeEnum int actionType, double rtrValue) {
        switch (actionType) {
            case HR_LO:
            case HR_HI:
            case CAD_LO:
            case CAD_HI:
                // Heart rate and cadence are divided by 60, so 120 becomes 2.0, a per-minute rate
                // expressed per second. All other codes are returned unchanged.
                return rtrValue / 60.0;
            case NONE:
            case MSG:
            case ERG:
            case SCHEDULED:
            case PERCENT_FTP_HI:
            case NAME:
            case DESCRIPTION:
            case EXIT:
            case MSG_DURATION_SEC:
            case INTERVAL_NAME:
            case INTERVAL_DESCRIPTION:
            case REPEAT:
            case PWR_LO:
            case PWR_HI:
            case INTENSITY:
            case TSCORE:
            case DURATION_SEC:
            case WORKOUT_TYPE_GROUP:
            case SPD_LO:
            case SPD_HI:
            case RPE_LO:
            case RPE_HI:
            case DISTANCE_M:
            case INTERVAL_INDEX:
            case INTERVAL_COUNT:
            case TSS:
            case IF:
            case LEVEL:
            case FTP_TEST_FACTOR:
            case FTP_TEST_ACTION:
            case PERCENT_FTP_LO:
            case FTP_TEST_RESULT:
            case PROGRESS_TYPE:
            case WORK_REST_STATE:
            case PLAN_TYPE:
            case STREAM_DISABLED:
            case STREAM_CREATED:
            case TARGET_4DP_TYPE:
            case PERCENT_4DP_HI:
            case PERCENT_4DP_LO:
            case LOCATION_TYPE:
                return rtrValue;
            default:
                Log.assert_(actionType);
                return rtrValue;
        }
    }

    public static CruxDataType getTargetCruxDataType(@CruxPlanActionTypeEnum int actionType) {
        // Maps a target code to the data type it is published as. Power, percent-FTP and
        // percent-4dp share the same power lo/hi types. Speed has no mapping here, unlike in
        // getTargetComparisonCruxDataType. NONE and unknown codes return null without asserting.
        switch (actionType) {
            case PERCENT_FTP_LO:
                return CruxDataType.PLAN_TARGET_POWER_LO;

            case PERCENT_FTP_HI:
            case PWR_HI:
                return CruxDataType.PLAN_TARGET_POWER_HI;

            case PERCENT_4DP_LO:
                return CruxDataType.PLAN_TARGET_POWER_LO;

            case PERCENT_4DP_HI:
                return CruxDataType.PLAN_TARGET_POWER_HI;

            case PWR_LO:
                return CruxDataType.PLAN_TARGET_POWER_LO;

            case RPE_LO:
                return CruxDataType.PLAN_TARGET_RPE_LOW;

            case RPE_HI:
                return CruxDataType.PLAN_TARGET_RPE_HIGH;

            case HR_LO:
                return CruxDataType.PLAN_TARGET_HEARTRATE_LO;

            case HR_HI:
                return CruxDataType.PLAN_TARGET_HEARTRATE_HI;

            case CAD_LO:
                return CruxDataType.PLAN_TARGET_CADENCE_LO;

            case CAD_HI:
                return CruxDataType.PLAN_TARGET_CADENCE_HI;

            case MSG:
            case ERG:
            case SCHEDULED:
            case NAME:
            case DESCRIPTION:
            case EXIT:
            case MSG_DURATION_SEC:
            case INTERVAL_NAME:
            case INTERVAL_DESCRIPTION:
            case REPEAT:
            case INTENSITY:
            case TSCORE:
            case DURATION_SEC:
            case WORKOUT_TYPE_GROUP:
            case SPD_LO:
            case SPD_HI:
            case DISTANCE_M:
            case INTERVAL_INDEX:
            case INTERVAL_COUNT:
            case TSS:
            case IF:
            case LEVEL:
            case FTP_TEST_FACTOR:
            case FTP_TEST_ACTION:
            case FTP_TEST_RESULT:
            case PROGRESS_TYPE:
            case WORK_REST_STATE:
            case PLAN_TYPE:
            case STREAM_DISABLED:
            case STREAM_CREATED:
            case TARGET_4DP_TYPE:
            case LOCATION_TYPE:
                return null;

            case NONE:
            default:
                return null;
        }
    }

    public static String toString(@CruxPlanActionTypeEnum int actionType) {
        // Without the native library, the code's decimal number is returned, for example "29".
        if (!CruxObject.checkLoadCrux()) return actionType + "";
        return to_string(actionType);
    }

    /**
     * @param high the hi part of hi-lo range
     */
    public static @CruxPlanActionTypeEnum
    int getActionTypeForPrimaryActionType(@CruxPlanActionTypeEnum int primaryActionType, boolean high) {
        // Percent and absolute power targets collapse onto PWR_LO or PWR_HI, so PERCENT_FTP_LO
        // with high set gives PWR_HI. Cadence and heart rate keep their own family.
        switch (primaryActionType) {
            case PERCENT_FTP_HI:
            case PERCENT_FTP_LO:
            case PERCENT_4DP_HI:
            case PERCENT_4DP_LO:
            case PWR_LO:
            case PWR_HI:
                return high ? PWR_HI : PWR_LO;

            case CAD_LO:
            case CAD_HI:
                return high ? CAD_HI : CAD_LO;

            case HR_LO:
            case HR_HI:
                return high ? HR_HI : HR_LO;

            case NONE:
            case MSG:
            case ERG:
            case SCHEDULED:
            case NAME:
            case DESCRIPTION:
            case EXIT:
            case MSG_DURATION_SEC:
            case INTERVAL_NAME:
            case INTERVAL_DESCRIPTION:
            case REPEAT:
            case INTENSITY:
            case TSCORE:
            case DURATION_SEC:
            case WORKOUT_TYPE_GROUP:
            case SPD_LO:
            case SPD_HI:
            case RPE_LO:
            case RPE_HI:
            case DISTANCE_M:
            case INTERVAL_INDEX:
            case INTERVAL_COUNT:
            case TSS:
            case IF:
            case LEVEL:
            case FTP_TEST_FACTOR:
            case FTP_TEST_ACTION:
            case FTP_TEST_RESULT:
            case PROGRESS_TYPE:
            case WORK_REST_STATE:
            case PLAN_TYPE:
            case STREAM_DISABLED:
            case STREAM_CREATED:
            case TARGET_4DP_TYPE:
            case LOCATION_TYPE:
            default:  // other types are returned unchanged
                return primaryActionType;
        }
    }

    public static boolean isNone(@CruxPlanActionTypeEnum int actionType) {
        return actionType == NONE;
    }

    private static native String to_string(@CruxPlanActionTypeEnum int actionType);
}
