/*
 * Records a firmware download result for a device model. The same result string is stored under a
 * plain key, a per-model key and a foreground- or background-specific key, so it can be filtered
 * each way.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltType;

public class StdAnalyticsEvent_ElemntFwuDownload extends StdAnalyticsEvent {

    public StdAnalyticsEvent_ElemntFwuDownload(
            final int boltType,
            final String result,
            boolean isForegrounded) {
        super("ElemntFwuDownload");
        String name = CruxBoltType.toString(boltType);
        putProperty("ELEMNT", name);
        putProperty("Result", result);
        putProperty("Result-" + name, result);
        String key = isForegrounded ? "Foreground" : "Background";
        putProperty(key + "-Result", result);
    }
}
