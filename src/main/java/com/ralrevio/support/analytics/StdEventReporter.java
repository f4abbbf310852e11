package com.ralrevio.support.analytics;

import android.app.Application;

import com.ralrevio.kotlin_common.adapter.KAnalyticsAdapter;

/**
 * Contract for analytics backends: start, forward events, refresh identity when the cloud id
 * changes, and stop.
 */
public interface StdEventReporter {

    void onCloudIdChanged();

    void start(Application application);

    void stop();

    void trackEvent(KAnalyticsAdapter.KAnalyticsEvent analyticsEvent);
}
