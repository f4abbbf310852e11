/*
 * Builds one of three live-tracking events: link and email outcomes, an email URL share under a
 * separate event name, or the battery-optimisation exclusion flag when tracking starts.
 */
package com.ralrevio.support.analytics;

public class StdAnalyticsEvent_LiveTrack extends StdAnalyticsEvent {

    public StdAnalyticsEvent_LiveTrack(
            String createLink,
            String sendEmail) {
        super("LiveTrack");
        // Null arguments are skipped, so either outcome can be reported alone.
        if (createLink != null) {
            putProperty("CreateLink", createLink);
        }

        if (sendEmail != null) {
            putProperty("SendEmail", sendEmail);
        }
    }

    public StdAnalyticsEvent_LiveTrack() {
        super("LiveTrackUrlShares");
        putProperty("NotificationType", "Email");
    }

    public StdAnalyticsEvent_LiveTrack(boolean batteryOptimisationExcluded) {
        super("LiveTrack");
        putProperty("LiveTrackStarted-BatteryOptimisationExcluded", batteryOptimisationExcluded);
    }
}
