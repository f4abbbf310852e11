/*
 * Records a GPS position-assist outcome for a device model, either as a result string or as a
 * success flag. Each form stores its value under four keys: plain, per model, per foreground or
 * background state, and per state and model.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltType;

public class StdAnalyticsEvent_ElemntGpsPosAssist extends StdAnalyticsEvent {

    private static final String EVENT_NAME = "ElemntGpsPosAssist";

    public StdAnalyticsEvent_ElemntGpsPosAssist(
            final int boltType,
            final String result,
            boolean isForegrounded) {
        super(EVENT_NAME);
        String name = CruxBoltType.toString(boltType);
        putProperty("Result", result);
        putProperty("Result-" + name, result);
        String key = isForegrounded ? "Foreground" : "Background";
        putProperty(key + "-Result", result);
        putProperty(key + "-Result-" + name, result);
    }

    /**
     * Stores booleans under Success keys instead of Result keys, and also records the model name
     * under ELEMNT.
     */
    public StdAnalyticsEvent_ElemntGpsPosAssist(
            final int boltType,
            boolean success,
            boolean isForegrounded) {
        super(EVENT_NAME);
        String name = CruxBoltType.toString(boltType);
        putProperty("ELEMNT", name);
        putProperty("Success", success);
        putProperty("Success-" + name, success);
        String key = isForegrounded ? "Foreground" : "Background";
        putProperty(key + "-Success", success);
        putProperty(key + "-Success-" + name, success);
    }
}
