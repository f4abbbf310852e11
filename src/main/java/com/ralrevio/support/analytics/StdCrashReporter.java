package com.ralrevio.support.analytics;

import android.app.Application;

import com.ralrevio.common.log.Log;

/**
 * Contract for crash reporting: start it with the Application, report throwables through
 * trackError, then stop it. STUB meets the contract by only logging each error under TAG and
 * ignoring start and stop.
 */
public interface StdCrashReporter {

    String TAG = "StdCrashReporter";

    /**
     * Stubbed version of StdCrashReporter
     */
    StdCrashReporter STUB = new StdCrashReporter() {

        @Override
        public void trackError(Throwable t, String background) {
            Log.e(TAG, "trackError (stubbed)", t);
        }

        @Override
        public void start(Application application) {
        }

        @Override
        public void stop() {
        }
    };

    void trackError(Throwable t, String background);

    void start(Application application);

    void stop();
}
