/*
 * Records one GFit247 push attempt with its day code, success flag and message as properties.
 */
package com.ralrevio.support.analytics;

public class StdAnalyticsEvent_GFit247Push extends StdAnalyticsEvent {

    public StdAnalyticsEvent_GFit247Push(
            final boolean success,
            int dayCode,
            String message) {
        super("GFit247Push");

        putProperty("dayCode", dayCode);
        putProperty("success", success);
        putProperty("message", message);
    }
}
