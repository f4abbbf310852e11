/*
 * Sums values from Cloud247DaySummaryDao day records: for each day across activity types, then
 * across days, optionally counting only the record dated today.
 */
package com.ralrevio.support.util;

import com.ralrevio.crux._247.Crux247ActivityType;
import com.ralrevio.crux._247.Crux247Utils;
import com.ralrevio.support.cloud.Cloud247DaySummaryDao;

import java.util.List;

public class Cloud247DaySummaryDaoUtils {

    public static double getTotalValue(List<Cloud247DaySummaryDao> days, int dataType, boolean todayOnly, int... activityTypes) {
        double intake = 0;
        for (Cloud247DaySummaryDao day : days) {
            // Today's day code is looked up for each record; with todayOnly, days with any other
            // code add nothing.
            if (todayOnly && day.getDayCode() != Crux247Utils.getDayCodeNow()) {
                continue;
            }
            intake += getValueForDataType(day, dataType, activityTypes);
        }
        return intake;
    }

    public static double getValueForDataType(Cloud247DaySummaryDao day, int dataType, int... activityTypes) {
        // A null or empty activity list means all activity types in Crux247ActivityType.VALUES.
        if (activityTypes == null || activityTypes.length <= 0) {
            activityTypes = Crux247ActivityType.VALUES;
        }

        double intake = 0;
        for (int activityType : activityTypes) {
            float value;

            switch (dataType) {
                case 0: // Fall through
                case 1: // Fall through
                case 2: // Fall through
                case 3:
                    value = day.getValue(activityType, dataType);
                    break;
                case 4:
                    // Type 4 is doubled: values 3 and 5 for two activity types give 6 + 10 = 16.
                    value = day.getValue(activityType, dataType) * 2;
                    break;
                case 5:
                    value = day.getValue(activityType, dataType);
                    break;
                // Any other data type skips every activity type, so the result for it is 0.
                default:
                    continue;
            }
            intake += value;
        }
        return intake;
    }

}
