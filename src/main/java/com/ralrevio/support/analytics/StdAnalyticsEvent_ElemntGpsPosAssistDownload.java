/*
 * Builds one of three analytics events, all named ElemntGpsPosAssistDownload. One is a file
 * validation result keyed by the CruxBoltGpsPosAssistSmType name. Another is a result stored
 * plain, per type and per foreground state. The third is the age of the data at startup, given as
 * a range label.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltGpsPosAssistSmType;

import java.util.concurrent.TimeUnit;

public class StdAnalyticsEvent_ElemntGpsPosAssistDownload extends StdAnalyticsEvent {

    private static final String EVENT_NAME = "ElemntGpsPosAssistDownload";

    public StdAnalyticsEvent_ElemntGpsPosAssistDownload(
            final int smType,
            final String result) {
        super(EVENT_NAME);
        String name = CruxBoltGpsPosAssistSmType.toString(smType);
        putProperty("FileValidationResult_" + name, result);
    }

    public StdAnalyticsEvent_ElemntGpsPosAssistDownload(
            final int smType,
            final String result,
            boolean isForegrounded) {
        super(EVENT_NAME);
        String name = CruxBoltGpsPosAssistSmType.toString(smType);
        putProperty("Result", result);
        putProperty("Result_" + name, result);
        // These keys use underscores, e.g. "Result_Foreground", unlike the hyphenated keys of the
        // other Elemnt events.
        putProperty("Result_" + (isForegrounded ? "Foreground" : "Background"), result);
    }

    public StdAnalyticsEvent_ElemntGpsPosAssistDownload(final double earliestStartTimeH) {
        super(EVENT_NAME);
        String dur = getDurationStr(earliestStartTimeH);
        putProperty("EpoAgeAtStartup", dur);
    }

    /**
     * Compares an age in hours against day counts converted to hours, taking the first range it
     * fits. For example, 20 hours is under 24 and gives "Up to date", and 72 hours gives "1-3
     * Days". 720 hours exceeds 672 but not 2184, giving "1-3 Months", and anything above 8760
     * gives "1+ years".
     */
    private static String getDurationStr(final double earliestStartTimeH) {
        if (earliestStartTimeH < TimeUnit.DAYS.toHours(1)) {
            return "Up to date";
        } else if (earliestStartTimeH <= TimeUnit.DAYS.toHours(3)) {
            return "1-3 Days";
        } else if (earliestStartTimeH <= TimeUnit.DAYS.toHours(7)) {
            return "4-7 Days";
        } else if (earliestStartTimeH <= TimeUnit.DAYS.toHours(28)) {
            return "8-28 Days";
        } else if (earliestStartTimeH <= TimeUnit.DAYS.toHours(91)) {
            return "1-3 Months";
        } else if (earliestStartTimeH <= TimeUnit.DAYS.toHours(365)) {
            return "4-12 Months";
        } else {
            return "1+ years";
        }
    }
}
