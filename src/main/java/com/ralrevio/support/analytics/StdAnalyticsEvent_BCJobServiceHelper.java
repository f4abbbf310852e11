/*
 * Sends one "BCJobServiceHelper" event per job start, recording the delay bucketed by the
 * inherited minutes helper.
 */
package com.ralrevio.support.analytics;

/**
 * This event is used to report when scheduled jobs start
 *
 * @see "BCJobServiceHelper"
 */
public class StdAnalyticsEvent_BCJobServiceHelper extends StdAnalyticsEvent {

    public StdAnalyticsEvent_BCJobServiceHelper() {
        super("BCJobServiceHelper");
    }

    public static void sendEvent_OnStartJob(long delayMs, int jobId) {

        StdAnalyticsEvent_BCJobServiceHelper analyticsEvent = new StdAnalyticsEvent_BCJobServiceHelper();

        String delayMinsStr = getDurationMinsStr(delayMs);
        // The job id is part of the key, so job 7 reports under "OnStartJob-7" and each id stays a
        // separate property.
        analyticsEvent.putProperty("OnStartJob-" + jobId, delayMinsStr);

        StdAnalyticsManager.trackEvent(analyticsEvent);
    }

}
