/*
 * Runs the parent's sync with a separate client and type code 7, so the host, credentials,
 * converted file names and plan ids are distinct from the parent provider's.
 */
package com.ralrevio.support.plan.provider;

import android.content.Context;

import com.ralrevio.support.share.TodaysPlanWorldTourClient;

public class StdPlanProviderTodaysPlanWorldTour extends StdPlanProviderTodaysPlan {

    /**
     * Only TAG() returns this value; the parent's logs and temp folder still use the parent's own
     * TAG.
     */
    private final static String TAG = "StdPlanProviderTodaysPlanWorldTour";

    public StdPlanProviderTodaysPlanWorldTour(Context context) {
        super(context, 7, new TodaysPlanWorldTourClient(context));
    }

    @Override
    public String toString() {
        return "StdPlanProviderTodaysPlanWorldTour []";
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
