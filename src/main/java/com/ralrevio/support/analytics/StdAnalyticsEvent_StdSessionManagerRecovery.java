/*
 * Builds a "StdSessionManagerRecovery" event whose only property is the caller's reason string.
 */
package com.ralrevio.support.analytics;

public class StdAnalyticsEvent_StdSessionManagerRecovery extends StdAnalyticsEvent {
    public StdAnalyticsEvent_StdSessionManagerRecovery(String reason) {
        super("StdSessionManagerRecovery");
        putProperty("reason",reason);

    }
}
