package com.ralrevio.support.analytics;

import com.ralrevio.common.net.NetRequest;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.support.cloud.CloudEndpointType;

/**
 * This event reports the netresult and request for each cloud endpoint used.
 * We can then enumerate success rate by looking at number of passed and failed request results.
 * We can also look at the total number of requests for each endpoint type as well.
 */
public class StdAnalyticsEvent_CloudRequestCount extends StdAnalyticsEvent {

    public StdAnalyticsEvent_CloudRequestCount(int cloudEndpointType, int netReqMethod, NetResult netResult) {
        // The endpoint type is part of the event name, so each endpoint is tracked as a separate
        // event.
        super("CloudRequests_" + CloudEndpointType.toString(cloudEndpointType));

        // The network request's result
        String netResultType = NetResult.NetResultType.toString(netResult.getResultType());

        // To make filtering much easier, we combine both enums into a single value
        // e.g. <METHOD>_<RESULT>
        final String value = NetRequest.NetRequestMethod.toString(netReqMethod) + "_" + netResultType;

        // netResult must be non-null, since its result type is read unconditionally above.
        putProperty("Result", value);
    }
}
