/*
 * Reuses the parent client's behaviour against a different host. A process-wide staging URL, when
 * set, overrides the built-in host for all instances.
 */
package com.ralrevio.support.share;

import android.content.Context;

import com.ralrevio.common.log.Log;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Today's Plan client that talks to the Specialized host.
 */
public class SpecializedClient extends TodaysPlanClient {

    private static final String TAG = "SpecializedClient";

    /**
     * Static and atomic, so a staging URL set from any thread applies to every instance.
     */
    private static final AtomicReference<String> sStagingUrl = new AtomicReference<>();

    public SpecializedClient(Context context) {
        super(context);
    }

    @Override
    public String getHost() {
        String host = sStagingUrl.get();
        // A null or empty staging URL falls back to the built-in host.
        return (host != null && host.length() > 0) ? host : "https://api-sp.todaysplan.com.au";
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.SPECIALIZED;
    }

    public static String getStagingUrl() {
        return sStagingUrl.get();
    }

    public static void setStagingUrl(String url) {
        // Logs only the call, not the URL value.
        Log.v(TAG, "setStagingUrl");
        sStagingUrl.set(url);
    }

}
