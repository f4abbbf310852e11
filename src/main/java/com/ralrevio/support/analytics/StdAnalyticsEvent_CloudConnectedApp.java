package com.ralrevio.support.analytics;

/**
 * This event reports various actions performed by Connected Apps.
 */
public class StdAnalyticsEvent_CloudConnectedApp extends StdAnalyticsEvent {

    public StdAnalyticsEvent_CloudConnectedApp(String app, String action) {
        super("CloudConnectedApp");

        putProperty("CloudConnectedApp", app);
        putProperty("Action", action);
        // The per-app key allows filtering actions by app without combining two properties.
        putProperty(app + "-Action", action);
    }

}
