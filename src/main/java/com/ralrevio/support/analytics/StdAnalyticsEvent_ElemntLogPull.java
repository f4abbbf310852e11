/*
 * Records a device log pull result, with the model name under ELEMNT and the result under plain,
 * per-model, per-state and per-state-and-model keys.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltType;

public class StdAnalyticsEvent_ElemntLogPull extends StdAnalyticsEvent {

    public StdAnalyticsEvent_ElemntLogPull(
            final int boltType,
            final String result,
            boolean isForegrounded) {
        super("ElemntLogPull");
        String name = CruxBoltType.toString(boltType);
        putProperty("ELEMNT", name);
        putProperty("Result", result);
        putProperty("Result-" + name, result);
        String key = isForegrounded ? "Foreground" : "Background";
        putProperty(key + "-Result", result);
        putProperty(key + "-Result-" + name, result);
    }
}
