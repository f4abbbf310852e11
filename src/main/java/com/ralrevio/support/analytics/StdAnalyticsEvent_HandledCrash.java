/*
 * Records a caught crash as an analytics event carrying only its message.
 */
package com.ralrevio.support.analytics;

public class StdAnalyticsEvent_HandledCrash extends StdAnalyticsEvent {

    public StdAnalyticsEvent_HandledCrash(String message) {
        super("HandledCrash");
        putProperty("Message", message);
    }
}
