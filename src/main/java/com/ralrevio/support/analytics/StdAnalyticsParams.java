/*
 * Holds shared property key names for analytics events, grouped by subject in nested classes of
 * constants with no state. Some values match literals that individual events write directly, such
 * as "DeviceType", "WorkoutType", "TotalDuration" and "ActiveDuration" in the workouts event.
 * Editing a value here does not change those literals.
 */
package com.ralrevio.support.analytics;

public class StdAnalyticsParams {

    /**
     * Throwing here makes even reflective instantiation fail, so the outer class serves only as a
     * namespace.
     */
    private StdAnalyticsParams() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * The nested classes keep their implicit public constructors; they serve only as containers
     * for constants.
     */
    public static class UserParams {
        public static final String USER_LANGUAGE = "UserLanguage";
        public static final String USER_GENDER = "UserGender";
        public static final String USER_PROFILE = "UserProfile";
    }

    public static class AppParams {
        public static final String APP_TYPE = "AppType";
        public static final String APP_VERSION = "AppVersion";
    }

    public static class DeviceParams {
        public static final String DEVICE_TYPE = "DeviceType";
        public static final String DEVICE_GEN = "DeviceGen";
        public static final String HW_VERSION = "HardwareVersion";
    }

    public static class TimeParams {
        public static final String ACTIVE_DURATION = "ActiveDuration";
        public static final String TOTAL_DURATION = "TotalDuration";
        public static final String DURATION = "Duration";
    }

    public static class WorkoutParams {
        public static final String WORKOUT_TYPE = "WorkoutType";
    }

    public static class EngagementParams {
        public static final String ENGAGEMENT_TYPE = "EngagementType";
        public static final String ENGAGEMENT_ORIGIN = "EngagementOrigin";
        public static final String ENGAGEMENT_ACTION = "EngagementAction";
    }

    public static class StatusParams {
        public static final String STATUS = "Status";
        public static final String MESSAGE = "Message";
        public static final String RESULT = "Result";
    }
}
