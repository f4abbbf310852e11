/*
 * Records an update's success flag three ways: per version, per device model, and per model and
 * version. For example, one key is the model name, "-Ver:", the version and "-Success".
 */
package com.ralrevio.support.analytics;

import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltType;

public class StdAnalyticsEvent_NordicUpdate extends StdAnalyticsEvent {

    public StdAnalyticsEvent_NordicUpdate(
            final int boltType,
            String version,
            final boolean ok) {
        super("NordicUpdate");
        String name = CruxBoltType.toString(boltType);
        putProperty("Ver:" + version + "-Success", ok);
        putProperty(name + "-Success", ok);
        putProperty(name + "-Ver:" + version + "-Success", ok);
    }
}
