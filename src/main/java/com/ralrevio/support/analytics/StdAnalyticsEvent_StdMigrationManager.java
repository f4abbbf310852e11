/*
 * Builds a "StdMigrationManager" event from a migration task key and its result, stored separately
 * and combined.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.support.migration.StdMigrationManager;

public class StdAnalyticsEvent_StdMigrationManager extends StdAnalyticsEvent {

    public StdAnalyticsEvent_StdMigrationManager(String key, StdMigrationManager.StdMigrationTaskResult result) {
        super("StdMigrationManager");
        String resultString = StdMigrationManager.StdMigrationTaskResult.toString(result);
        putProperty("key", key);
        putProperty("result", resultString);
        // Joins the key and the result object with a hyphen, so one property tells apart each key
        // and result pair.
        putProperty("key-result", key+"-"+result);
    }
}
