/*
 * Wraps a JSON network request aimed at a cloud endpoint and adds bookkeeping after each
 * synchronous run. The response is logged as a count event, and a per-endpoint-type rate counter
 * in a shared static map is bumped. A 401 status flags an auth error on the cloud id manager. The
 * static trackRequestsPerMinEvent later stamps the counters with the seconds since app start,
 * tracks them and empties the map. Request headers come from CloudId using the access token given
 * at construction.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;

import com.ralrevio.common.net.NetRequestJson;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.support.analytics.StdAnalyticsEvent_CloudRequestCount;
import com.ralrevio.support.analytics.StdAnalyticsEvent_CloudRequestRate;
import com.ralrevio.support.analytics.StdAnalyticsManager;

import java.util.Hashtable;
import java.util.Map;

/**
 * A NetRequestJson for Cloud only.
 */
public final class CloudRequest extends NetRequestJson {

    /**
     * Shared by every instance and thread and keyed by endpoint type; entries build up until
     * trackRequestsPerMinEvent tracks and clears them.
     */
    private static final Map<Integer, StdAnalyticsEvent_CloudRequestRate> sCloudRequestsPerMinEvents = new Hashtable<>();

    private final CloudUrl mUrl;
    private final String mAccessToken;

    public CloudRequest(CloudUrl url, int method, String accessToken, String body) {
        super(method, url.getUrlStr(), body);
        mUrl = url;
        mAccessToken = accessToken;
    }

    @NonNull
    @Override
    public NetResult executeSync() {
        // The request runs first so the count event below can carry the response.
        NetResult rsp = super.executeSync();

        int cloudEndpointType = mUrl.getCloudEndpointType();

        StdAnalyticsEvent_CloudRequestCount requestCountEvent = new StdAnalyticsEvent_CloudRequestCount(
                cloudEndpointType, getMethod(), rsp);
        StdAnalyticsManager.trackEvent(requestCountEvent);

        // Lookup, insert and increment run under one lock, the same one the flush uses, so two
        // threads cannot create two counters for one type or lose a count during a flush.
        synchronized (sCloudRequestsPerMinEvents) {
            StdAnalyticsEvent_CloudRequestRate thisRequestCountEvent = sCloudRequestsPerMinEvents.get(cloudEndpointType);
            if (thisRequestCountEvent == null) {
                thisRequestCountEvent = new StdAnalyticsEvent_CloudRequestRate(cloudEndpointType);
                sCloudRequestsPerMinEvents.put(cloudEndpointType, thisRequestCountEvent);
            }
            thisRequestCountEvent.increment();
        }

        StdCloudIdManager idManager = StdCloudIdManager.opt();
        // A response without an HTTP code reads as -1 and never matches; when opt returns null no
        // flag is set.
        if ((idManager != null) && (rsp.getHttpRspCode(-1) == 401)) {
            // The access token was rejected, flag the auth error
            idManager.setCloudAuthError(true);
        }

        return rsp;
    }

    @Override
    protected Map<String, String> getRequestProperties() {
        // The stored token is handed over each time headers are requested, so every execution uses
        // the token this request was built with.
        return CloudId.getRequestProperties(mAccessToken);
    }

    /**
     * Example: three requests of type 4 and one of type 45 since the last call give two rate
     * events, both stamped with the given seconds and tracked. The empty map then starts the next
     * window at zero.
     */
    public static void trackRequestsPerMinEvent(long secondsSinceAppStart) {
        synchronized (sCloudRequestsPerMinEvents) {
            for (StdAnalyticsEvent_CloudRequestRate thisRequestCountEvent : sCloudRequestsPerMinEvents.values()) {
                thisRequestCountEvent.setSecondsSinceAppStart(secondsSinceAppStart);
                StdAnalyticsManager.trackEvent(thisRequestCountEvent);
            }
            // Clearing under the lock means the next request of each type creates a fresh counter
            // rather than reusing an event that has already been tracked.
            sCloudRequestsPerMinEvents.clear();
        }
    }
}
