/*
 * Sends analytics events to Firebase Analytics once start has obtained the FirebaseAnalytics
 * instance. Until then, or when isEnabled turns a debug build away, mFirebaseAnalytics stays null;
 * every public method then returns early, and trackEvent only logs a warning. trackEvent cleans
 * the event name with fixKey and copies the properties into a Bundle through getBundle, which also
 * cleans keys and truncates values. onCloudIdChanged ties the Firebase user id and a
 * cloud_environment user property to the current cloud identity.
 */
package com.ralrevio.support.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.log.Log;
import com.ralrevio.kotlin_common.adapter.KAnalyticsAdapter;
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.database.StdFileManager;

import java.util.Map;

public class StdFirebase implements StdEventReporter {
    private static final String TAG = "StdFirebase";

    // Maximum key and value lengths; longer ones are truncated
    private static final int MAX_EVENT_PARAMETER_LENGTH = 40;
    private static final int MAX_EVENT_VALUE_LENGTH = 100;

    /**
     * Null until a successful start; the null check in each method is what makes calls before
     * start harmless.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    private boolean mStarted;

    public void onCloudIdChanged() {
        if (mFirebaseAnalytics == null) {
            return;
        }

        CloudId cloudId = CloudId.getCurrent();
        if (cloudId != null) {
            long userClId = cloudId.getUserClId();
            mFirebaseAnalytics.setUserId(String.valueOf(userClId));

            KCloudServerType cloudServerType = cloudId.getCloudServerType();

            // Only STAGING is reported as "staging"; every other server type reports "production".
            switch (cloudServerType) {
                case STAGING:
                    mFirebaseAnalytics.setUserProperty("cloud_environment", "staging");
                    break;
                default:
                    mFirebaseAnalytics.setUserProperty("cloud_environment", "production");
                    break;
            }
        } else {
            // With no cloud id the user id is cleared, but cloud_environment keeps its last value.
            mFirebaseAnalytics.setUserId(null);
        }

    }

    public void setDefaultEventParameters(Bundle parameters) {
        if (mFirebaseAnalytics == null) {
            return;
        }
        mFirebaseAnalytics.setDefaultEventParameters(parameters);
    }

    public void setUserProperty(String property, String value) {
        if (mFirebaseAnalytics == null) {
            return;
        }
        mFirebaseAnalytics.setUserProperty(property, value);
    }

    public void start(Application application) {
        if (!isEnabled(application)) {
            return;
        }

        // A second start is ignored, so the instance is fetched and the cloud id applied once per
        // started period.
        if (mStarted) {
            return;
        }
        mStarted = true;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);

        onCloudIdChanged();
    }

    /**
     * Clears only the flag; mFirebaseAnalytics is kept, so events are still accepted after stop,
     * and a later start fetches the instance again.
     */
    public void stop() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
    }

    public void trackEvent(KAnalyticsAdapter.KAnalyticsEvent analyticsEvent) {
        if (mFirebaseAnalytics == null) {
            Log.w(TAG, "trackEvent analytics disabled", analyticsEvent);
        } else {
            String eventName = fixKey(analyticsEvent.getName());
            Bundle eventParams = getBundle(analyticsEvent.getProperties());

            Log.v(TAG, "trackEvent", eventName, eventParams);
            mFirebaseAnalytics.logEvent(eventName, eventParams);
        }
    }

    /**
     * Turns dashes and equals signs into underscores and drops square brackets, then cuts the
     * result to 40 characters; for example "a-b[c]=d" becomes "a_bc_d".
     */
    private static String fixKey(String key) {
        String fixed = key.replace("-", "_");
        fixed = fixed.replace("[", "");
        fixed = fixed.replace("]", "");
        fixed = fixed.replace("=", "_");

        if (fixed.length() > MAX_EVENT_PARAMETER_LENGTH) {
            Log.d(TAG, "fixKey string is too long! (", fixed, ", ", fixed.length(), ")");
            return fixed.substring(0, MAX_EVENT_PARAMETER_LENGTH);
        } else {
            return fixed;
        }
    }

    private static String fixValue(String value) {
        if (value.length() > MAX_EVENT_VALUE_LENGTH) {
            return value.substring(0, MAX_EVENT_VALUE_LENGTH);
        } else {
            return value;
        }
    }

    private static Bundle getBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();

        // Entries with a null name or a null value are skipped rather than stored.
        for (String name : map.keySet()) {
            String value = map.get(name);

            if (name != null && value != null) {
                bundle.putString(fixKey(name), fixValue(value));
            }
        }

        return bundle;
    }

    private static boolean isEnabled(Context context) {
        // Release builds always report; debug builds report only when the named sd cfg file
        // exists.
        if (!AppEnv.isDebug(context)) {
            return true;
        } else if (StdFileManager.isSdCfgFileExists("cfg_StdAnalyticsManager_FirebaseReportingEnabledForDebug")) {
            Log.w(TAG, "isEnabled enabled for debug (sd cfg file)");
            return true;
        } else {
            Log.w(TAG, "isEnabled disabled for debug");
            return false;
        }
    }
}
