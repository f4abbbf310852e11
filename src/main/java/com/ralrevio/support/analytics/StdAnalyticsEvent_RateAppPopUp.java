/*
 * Builds a "RateAppPopUp" event that carries the caller's selection string unchanged.
 */
package com.ralrevio.support.analytics;

public class StdAnalyticsEvent_RateAppPopUp extends StdAnalyticsEvent {

    public StdAnalyticsEvent_RateAppPopUp(String selection) {
        super("RateAppPopUp");
        putProperty("selection", selection);
    }
}
