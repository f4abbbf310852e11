/*
 * Records a QR step as either connection success or scan validity. Each is stored under a plain
 * key and under a key split by Onboarding versus BCScan, and validity gets a further key that
 * includes the error type.
 */
package com.ralrevio.support.analytics;

public class StdAnalyticsEvent_QrScan extends StdAnalyticsEvent {

    public StdAnalyticsEvent_QrScan(boolean success, boolean isOnboarding) {
        super("QrScan");
        String type = isOnboarding ? "Onboarding" : "BCScan";
        putProperty("QR-Connection-Success", success);
        putProperty("QR-Connection-" + type + "-Success", success);
    }

    public StdAnalyticsEvent_QrScan(boolean isValid, boolean isOnboarding, String errorType) {
        super("QrScan");
        String type = isOnboarding ? "Onboarding" : "BCScan";
        putProperty("QR-Scan-Valid", isValid);
        putProperty("QR-Scan-" + type + "-Valid", isValid);
        putProperty("QR-Scan-" + type + "-" + errorType + "-Valid", isValid);
    }
}
