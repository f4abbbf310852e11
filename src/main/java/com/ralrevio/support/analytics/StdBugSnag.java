/*
 * Starts the Bugsnag crash reporter and its performance monitoring at most once per instance.
 * Configuration is loaded from the application and set from the debug flag and the current cloud
 * user. Metadata stored through the static addMetadata before start is copied into the
 * configuration under "Environment". trackError forwards only the throwable to Bugsnag, and stop
 * only clears the started flag.
 */
package com.ralrevio.support.analytics;

import android.app.Application;

import androidx.annotation.NonNull;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Configuration;
import com.bugsnag.android.performance.BugsnagPerformance;
import com.bugsnag.android.performance.PerformanceConfiguration;
import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.database.StdCfgUser;

import java.util.ArrayList;
import java.util.List;

/**
 * BugSnag implementation of StdCrashReporter.
 */
public class StdBugSnag implements StdCrashReporter {

    private static final String TAG = StdBugSnag.class.getSimpleName();

    /**
     * Static and shared by every instance, and not synchronized. It is read only in start, so
     * entries added after start never reach the configuration.
     */
    private static final List<PairNonNull<String, Object>> sMetaDatas = new ArrayList<>();

    private boolean mStarted;

    @Override
    public void start(@NonNull Application app) {
        if (mStarted) {
            return;
        }

        final long startMs = TimePeriod.upTimeMs();

        // Set before any Bugsnag call, so if those calls fail the instance still counts as started
        // and a second start will not retry.
        mStarted = true;

        final Configuration configuration = Configuration.load(app);

        for (PairNonNull<String, Object> metaData : sMetaDatas) {
            configuration.addMetadata("Environment", metaData.first, metaData.second);
        }

        if (AppEnv.isDebug(app)) {
            configuration.setReleaseStage("development");
        } else {
            configuration.setReleaseStage("production");
        }

        // With no current cloud id, neither the user nor the "CloudEnvironment" metadata is set.
        final CloudId cloudId = CloudId.getCurrent();
        if (cloudId != null) {
            final long userClId = cloudId.getUserClId();

            final boolean isStaging = cloudId.getCloudServerType() == KCloudServerType.STAGING;

            configuration.addMetadata("Environment", "CloudEnvironment", isStaging ? "staging" : "production");

            // The user link points at an admin page for the user id; the host depends on whether
            // the cloud server type is staging.
            final String url = isStaging ?
                    "https://admin-staging.example/users/" + userClId :
                    "https://admin.example/users/" + userClId;

            // trim drops the joining space when one name part is empty, so "Ann" plus an empty
            // last name becomes "Ann".
            final String name = StdCfgUser.getFirstName() + " " + StdCfgUser.getLastName();

            configuration.setUser("" + userClId, url, name.trim());
        }

        // An exception from either start call is logged and swallowed, so the app keeps running
        // without reporting. If Bugsnag.start throws, performance monitoring is not started
        // either.
        try {
            Bugsnag.start(app, configuration);

            BugsnagPerformance.start(PerformanceConfiguration.load(app));
            BugsnagPerformance.reportApplicationClassLoaded();
        } catch (Exception e) {
            Log.e(TAG, "start");
            e.printStackTrace();
        }

        Log.took(TAG, "start", startMs);
    }

    @Override
    public void stop() {
        if (!mStarted) {
            return;
        }
        // No Bugsnag call is made here, so a later start would call Bugsnag.start again.
        mStarted = false;
    }

    @Override
    public void trackError(@NonNull Throwable t, @NonNull String msg) {
        // The msg argument is not passed on; only the throwable is reported.
        Bugsnag.notify(t);
    }

    /**
     * Entries take effect only if added before start. Repeated keys are all kept in the list, and
     * each is applied in order.
     */
    public static void addMetadata(@NonNull String key, @NonNull Object value) {
        sMetaDatas.add(new PairNonNull<>(key, value));
    }
}
