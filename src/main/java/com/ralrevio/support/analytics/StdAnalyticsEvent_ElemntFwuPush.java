/*
 * Records a firmware push result like the download event, with the model under ELEMNT. A fourth
 * key combines state and model, e.g. "Background-Result-" followed by the model name.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltType;

public class StdAnalyticsEvent_ElemntFwuPush extends StdAnalyticsEvent {

    public StdAnalyticsEvent_ElemntFwuPush(
            final int boltType,
            final String result,
            boolean isForegrounded) {
        super("ElemntFwuPush");
        String name = CruxBoltType.toString(boltType);
        putProperty("ELEMNT", name);
        putProperty("Result", result);
        putProperty("Result-" + name, result);
        String key = isForegrounded ? "Foreground" : "Background";
        putProperty(key + "-Result", result);
        putProperty(key + "-Result-" + name, result);
    }
}
