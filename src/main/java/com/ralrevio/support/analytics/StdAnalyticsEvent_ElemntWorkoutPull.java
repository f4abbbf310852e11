/*
 * Records a workout pull result with the model name and the plain result. ELEMNT-Result holds a
 * combined value: the model name, a hyphen, then the result.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltType;

public class StdAnalyticsEvent_ElemntWorkoutPull extends StdAnalyticsEvent {

    public StdAnalyticsEvent_ElemntWorkoutPull(
            final int boltType,
            final String result) {
        super("ElemntWorkoutPull");
        String name = CruxBoltType.toString(boltType);
        putProperty("ELEMNT", name);
        putProperty("Result", result);
        putProperty("ELEMNT-Result", name + "-" + result);
    }
}
