/*
 * Hourly JobScheduler job that runs a cloud push of 247 FIT files. onStartJob saves its
 * JobParameters, starts listening for the pusher's sync-finished broadcast and asks
 * StdCloud247FitPusher to sync soon. The listener then calls jobFinished and clears the saved
 * parameters. onScheduled stores the scheduling time, so onStartJob can report to analytics how
 * many minutes the job waited.
 */
package com.ralrevio.support.elemnt;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.analytics.StdAnalyticsEvent_BCJobServiceHelper;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.service.StdJobService;

import java.util.concurrent.TimeUnit;

public class StdCloud247FitPusherJobService extends StdJobService {

    private static final String TAG = "StdCloud247FitPusherJobService";

    /**
     * Job id used by getJobInfo, and also by StdCloud247FitPusher.onStopBackground to cancel the
     * job.
     */
    public static int JOB_ID = 1000;

    private static final String PREF_KEY_TIME_SINCE_SCHEDULE_MINS = "timeSinceScheduleMins";

    /**
     * StdCloud247FitPusherJobService extends {@link android.app.job.JobService} which is only supported on
     * Android 5.0+ (API level 21) and later.
     */
    @Nullable
    @Override
    public JobInfo getJobInfo(@NonNull Context networkChecker) {
        // The context argument, named networkChecker, only serves to build this service's
        // component name.
        ComponentName serviceName = new ComponentName(networkChecker, StdCloud247FitPusherJobService
                .class);

        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, serviceName);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setPersisted(true); // survive power cycle

        builder.setRequiresCharging(false);

        final long FREQUENCY_MINS = 60;

        // 60 minutes is 3,600,000 ms, used both as the period and as the initial backoff.
        long frequencyMs = TimeUnit.MINUTES.toMillis(FREQUENCY_MINS);
        builder.setPeriodic(frequencyMs);

        // Retry with linear backoff, starting at the job period
        builder.setBackoffCriteria(frequencyMs, JobInfo.BACKOFF_POLICY_LINEAR);

        JobInfo jobInfo = null;
        try {
            // An IllegalArgumentException from build() makes this return null rather than a
            // JobInfo.
            jobInfo = builder.build();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.getLocalizedMessage());
            e.printStackTrace();
            return null;
        }

        return jobInfo;
    }

    @Override
    public void onScheduled(Context context) {
        Log.v(TAG, "onScheduled");
        super.onScheduled(context);
        // For example, scheduled at minute 500 and started at minute 530, onStartJob reports 30.
        getPrefs(context).putLong(PREF_KEY_TIME_SINCE_SCHEDULE_MINS, TimeInstant.nowMins());
    }

    @Override
    public int getJobId() {
        return JOB_ID;
    }

    private final LocalIntentListener mStdCloud247FitPusherListener
            = new StdCloud247FitPusher.Listener() {
        @Override
        protected void onCloud247FitPushSyncFinished() {
            Log.v(TAG, "<< StdCloud247FitPusher onCloud247FitPushSyncFinished");

            // Detaches itself before finishing, undoing the start made in onStartJob.
            mStdCloud247FitPusherListener.stop();

            if (mJobParams == null) {
                Log.e(TAG, "onCloud247FitPushSyncFinished no mJobParams");
                return;
            }

            Log.v(TAG, "onCloud247FitPushSyncFinished calling jobFinished()");
            // Passing false reports success, so the job keeps its normal periodic schedule.
            jobFinished(mJobParams, false);
            // Cleared so that a later broadcast without a new onStartJob only logs an error.
            mJobParams = null;
        }
    };

    private JobParameters mJobParams;

    @Override
    public boolean onStartJob(final @NonNull JobParameters jobParams) {
        Log.v(TAG, "onStartJob");

        Prefs prefs = getPrefs(this);
        long scheduledMins = prefs.getLong(PREF_KEY_TIME_SINCE_SCHEDULE_MINS, -1);

        StdAnalyticsEvent_BCJobServiceHelper.sendEvent_OnStartJob(TimeInstant.nowMins()
                - scheduledMins, getJobId());

        // The parameters are saved and the listener started before the sync is requested, so both
        // are in place before the sync can finish.
        mJobParams = jobParams;

        mStdCloud247FitPusherListener.start(this);
        // The delay of 100 is passed on to syncSoonInternal; the job waits for the finished
        // broadcast, not for this call.
        StdCloud247FitPusher.get().syncSoon(TAG + "-onStartJob", 100);

        // Returning true tells JobScheduler the work continues until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(final @NonNull JobParameters jobParams) {
        Log.v(TAG, "onStopJob");
        mStdCloud247FitPusherListener.stop();
        // Returning true asks JobScheduler to reschedule; the sync already requested is not
        // cancelled here.
        return true;
    }

    private static Prefs getPrefs(Context context) {
        return new Prefs(context, "BCCloud247FitPusherJobService");
    }
}
