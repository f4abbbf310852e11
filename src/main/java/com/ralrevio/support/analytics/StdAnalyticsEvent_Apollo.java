package com.ralrevio.support.analytics;

/**
 * This event reports whether an Apollo update attempt succeeded or failed
 */
public class StdAnalyticsEvent_Apollo extends StdAnalyticsEvent {

    public StdAnalyticsEvent_Apollo(boolean success, String updatedToVersion) {
        super("ApolloUpdate");

        // Result: pass/fail of the update
        putProperty("Result", (success ? "SUCCESS" : "FAIL"));

        // UpdateVersion: The version name of the update that has succeeded
        if (success && (updatedToVersion != null)) {
            // Set only on success with a non-null version, so failure events carry Result alone.
            putProperty("UpdateVersion", updatedToVersion);
        }
    }

}
