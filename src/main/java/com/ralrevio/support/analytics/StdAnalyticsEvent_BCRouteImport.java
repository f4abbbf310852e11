package com.ralrevio.support.analytics;

/**
 * Reports the result and file type of a route import.
 */
public class StdAnalyticsEvent_BCRouteImport extends StdAnalyticsEvent {
    public StdAnalyticsEvent_BCRouteImport() {
        super("BCRouteImport");
    }

    /**
     * Both constructors use the same event name. Only this one sets Result.
     */
    public StdAnalyticsEvent_BCRouteImport(String result) {
        super("BCRouteImport");
        putProperty("Result", result);
    }

    public void setFileType(String fileType) {
        putProperty("ImportFileExtension", fileType);
    }
}
