/*
 * Builds a "Workouts" summary event from a stored workout period. It records the device kind
 * decoded from the workout id's app token, the workout type, and the total and active durations,
 * each reduced to a coarse bucket.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.crux.sensor.CruxWahooAppTypeUtils;
import com.ralrevio.cruxjni.crux.data_types.CruxWahooAppType;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.support.stdworkout.StdPeriodDao;

public class StdAnalyticsEvent_Workouts extends StdAnalyticsEvent {

    public StdAnalyticsEvent_Workouts(StdPeriodDao period) {
        super("Workouts");
        putProperty("DeviceType", CruxWahooAppType.get_code_name(CruxWahooAppTypeUtils.fromAppToken(period.getStdWorkoutId().getAppToken())));
        putProperty("WorkoutType", CruxWorkoutType_.CruxWorkoutType.toString(period.getCruxWorkoutType()));
        putProperty("TotalDuration", getDurationBucketString(period.getTotalDurationMs()));
        putProperty("ActiveDuration", getDurationBucketString(period.getActiveDurationMs()));

    }

    /**
     * Converts milliseconds to fractional minutes and returns the first bucket whose upper bound
     * is above that value. Upper bounds are exclusive: 1,799,999 ms is about 29.99 minutes and
     * gives "15-30 mins", while 1,800,000 ms gives "30 mins-1 hour". Negative durations give "< 1
     * minute".
     */
    private String getDurationBucketString(long durationMs) {
        final double x = durationMs / 1000.0 / 60.0;
        if (x < 1.0) {
            return "< 1 minute";
        }
        if (x < 5.0) {
            return "1-5 mins";
        }
        if (x < 15.0) {
            return "5-15 mins";
        }
        if (x < 30.0) {
            return "15-30 mins";
        }
        if (x < 60.0) {
            return "30 mins-1 hour";
        }
        if (x < 120.0) {
            return "1-2 hours";
        }
        if (x < 180.0) {
            return "2-3 hours";
        }
        if (x < 240.0) {
            return "3-4 hours";
        }
        return "4+ hours";
    }
}
