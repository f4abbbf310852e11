/*
 * Counts the cloud requests made for one endpoint type. At track time it turns that count and the
 * app uptime into a bucketed requests-per-hour property, and it also reports an error when the
 * rate exceeds 100.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.support.cloud.CloudEndpointType;
import com.ralrevio.support.cloud.CloudId;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * How many CloudRequests had we performed per hour
 */
public class StdAnalyticsEvent_CloudRequestRate extends StdAnalyticsEvent {

    /**
     * Buckets for getBucketedNum: 0.5 gives "0", 3.2 gives "2-5" and 1200 gives "1000+".
     */
    private static final long REQ_PER_HR_BOUNDARIES[] = {0, 1, 2, 5, 10, 25, 50, 100, 250, 500, 1000};

    private final AtomicInteger mRequestCount = new AtomicInteger();
    private final AtomicLong mSecondsSinceAppStart = new AtomicLong(0);

    private final int mCloudEndpointType;

    public StdAnalyticsEvent_CloudRequestRate(int cloudEndpointType) {
        super("CloudRequests-" + CloudEndpointType.toString(cloudEndpointType));
        mCloudEndpointType = cloudEndpointType;
    }

    /**
     * Until this is called the uptime stays 0, so onPreTrack returns false.
     */
    public void setSecondsSinceAppStart(long uptimeSecs) {
        mSecondsSinceAppStart.set(uptimeSecs);
    }

    public void increment() {
        mRequestCount.incrementAndGet();
    }

    @Override
    public boolean onPreTrack() {

        final double secondsSinceAppStart = mSecondsSinceAppStart.get();
        if (secondsSinceAppStart < 1800) {
            // Too early (less than 30 minutes) for a meaningful rate
            return false;
        } else {

            // Uptime is a double, so the division is not truncated: 150 requests over 5400 s gives
            // 100.0 per hour, which is not above 100 and buckets as "100-250".
            final double requestsPerHr = mRequestCount.get() / (secondsSinceAppStart / 3600.0);
            if (requestsPerHr > 100) {
                String msg = "CloudEndpointType=" + CloudEndpointType.toString(mCloudEndpointType) + "\n";
                msg += "RequestsPerHr=" + requestsPerHr + "\n";
                StdAnalyticsManager.trackError("RequestsPerHrTooHigh", msg + "CloudId=" + CloudId.getCurrent() + "\n");
            }

            final String requestsPerHrStr = getBucketedNum(requestsPerHr, REQ_PER_HR_BOUNDARIES);
            putProperty("requestsPerHr", requestsPerHrStr);

            return true;
        }

    }

}
