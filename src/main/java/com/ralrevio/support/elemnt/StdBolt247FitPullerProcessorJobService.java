/*
 * Runs the hourly background pull of 247 FIT files through Android's JobScheduler, using the
 * StdBolt247FitPullerProcessor held by the background sensor. getJobInfo describes the periodic
 * job, and onScheduled records when it was scheduled. onStartJob reports to analytics how long the
 * job waited since then, and then starts the processor's sync. Completion is asynchronous: the
 * listener field waits for the processor's file-sync-complete broadcast and then calls jobFinished
 * with the JobParameters saved in mJobParams, so those parameters must be stored before the sync
 * starts. onStopJob only detaches the listener.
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
import com.ralrevio.cruxjni.crux_bxca.Crux247FileSyncSm;
import com.ralrevio.support.analytics.StdAnalyticsEvent_BCJobServiceHelper;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.service.StdJobService;
import com.ralrevio.support.stdprocessors.StdBolt247FitPullerProcessor;
import com.ralrevio.support.stdsensors.StdSensorBgRival;
import com.ralrevio.support.stdsensors.StdSensorManager;

import java.util.concurrent.TimeUnit;

public class StdBolt247FitPullerProcessorJobService extends StdJobService {

    private static final String TAG = "StdBolt247FitPullerProcessorJobService";

    /**
     * Job id passed to JobInfo.Builder and returned by getJobId; JobScheduler treats jobs with the
     * same id as one job, so it differs from the pusher job's 1000.
     */
    public static final int JOB_ID = 1001;

    /**
     * Key under which onScheduled stores the scheduling time in minutes; onStartJob reads it back
     * with -1 as the default.
     */
    private static final String PREF_KEY_TIME_SINCE_SCHEDULE_MINS = "timeSinceScheduleMins";

    /**
     * StdBolt247FitPullerProcessorJobService extends {@link android.app.job.JobService} which is only supported on
     * Android 5.0+ (API level 21) and later.
     */
    @Nullable
    @Override
    public JobInfo getJobInfo(@NonNull Context networkChecker) {
        // The context parameter, named networkChecker, is only used to build the component that
        // names this service.
        ComponentName serviceName = new ComponentName(networkChecker, StdBolt247FitPullerProcessorJobService.class);

        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, serviceName);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setPersisted(true); // survive power cycle

        builder.setRequiresCharging(false);

        // 60 minutes becomes 3,600,000 ms, used both as the period and as the initial backoff.
        final long FREQUENCY_MINS = 60;

        long frequencyMs = TimeUnit.MINUTES.toMillis(FREQUENCY_MINS);
        builder.setPeriodic(frequencyMs);

        // Retry with linear backoff, starting at the job period
        builder.setBackoffCriteria(frequencyMs, JobInfo.BACKOFF_POLICY_LINEAR);

        JobInfo jobInfo = null;
        // build() throws IllegalArgumentException for an invalid combination of settings, and the
        // caller then gets null instead of a JobInfo.
        try {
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
        // Stored after super.onScheduled so onStartJob can compute the wait; for example,
        // scheduled at minute 1000 and started at minute 1060 reports 60.
        getPrefs(context).putLong(PREF_KEY_TIME_SINCE_SCHEDULE_MINS, TimeInstant.nowMins());
    }

    @Override
    public int getJobId() {
        return JOB_ID;
    }

    private final LocalIntentListener mStdBolt247FitPullerProcessorListener
            = new StdBolt247FitPullerProcessor.Listener() {
        @Override
        protected void on247FileSyncComplete(@NonNull String reason,
                                             int result) { // CRUX_BXCA Crux247FileSyncSmResult
            Log.v(TAG, "<< StdBolt247FitPullerProcessor on247FileSyncComplete", reason,
                    Crux247FileSyncSm.Crux247FileSyncSmResult.toString(result));

            // Stops listening before finishing, undoing the start made in onStartJob.
            mStdBolt247FitPullerProcessorListener.stop();

            if (mJobParams == null) {
                Log.e(TAG, "on247FileSyncComplete no mJobParams");
                return;
            }

            Log.v(TAG, "on247FileSyncComplete calling jobFinished()");
            // Passing false reports a normal completion; the periodic schedule runs the next sync.
            jobFinished(mJobParams, false);
            // Clearing the saved parameters means a later completion without a new onStartJob only
            // logs an error instead of calling jobFinished again.
            mJobParams = null;
        }
    };

    /**
     * Parameters of the running job, set only once a sync is actually started and cleared after
     * jobFinished; null means no job is waiting for a completion broadcast.
     */
    private JobParameters mJobParams;

    @SuppressWarnings("UnusedReturnValue")
    @Override
    public boolean onStartJob(final @NonNull JobParameters jobParams) {
        Log.v(TAG, "onStartJob");

        Prefs prefs = getPrefs(this);
        long scheduledMins = prefs.getLong(PREF_KEY_TIME_SINCE_SCHEDULE_MINS, -1);

        StdAnalyticsEvent_BCJobServiceHelper.sendEvent_OnStartJob(TimeInstant.nowMins()
                - scheduledMins, getJobId());

        StdSensorManager s = StdSensorManager.get();

        StdSensorBgRival stdSensorBgRival = s.getStdSensorBgRival();
        // Without the background sensor or its puller processor there is nothing to sync, so the
        // job is finished at once with a reschedule requested, and false is returned.
        if (stdSensorBgRival == null) {
            Log.v(TAG, "onStartSync no stdSensorBgRival, finishing job");
            jobFinished(jobParams, true);
            return false;
        }

        StdBolt247FitPullerProcessor processor247FitPuller = stdSensorBgRival.getProcessor
                (StdBolt247FitPullerProcessor
                        .class);
        if (processor247FitPuller == null) {
            Log.e(TAG, "onStartSync no processor247FitPuller, finishing job");
            jobFinished(jobParams, true);
            return false;
        }

        // The parameters are saved and the listener started before startSync, so both are in place
        // however quickly the completion broadcast arrives.
        mJobParams = jobParams;
        Log.v(TAG, "onStartSync");
        mStdBolt247FitPullerProcessorListener.start(this);
        processor247FitPuller.startSync(TAG);
        // Returning true tells JobScheduler the work continues after this method returns; it ends
        // when the listener calls jobFinished.
        return true;
    }

    @SuppressWarnings("UnusedReturnValue")
    @Override
    public boolean onStopJob(final @NonNull JobParameters jobParams) {
        Log.v(TAG, "onStopJob");
        mStdBolt247FitPullerProcessorListener.stop();
        // Returning true asks JobScheduler to reschedule the interrupted job; the processor's sync
        // is not cancelled here, only the listener is detached.
        return true;
    }

    private static Prefs getPrefs(Context context) {
        // Each call opens a Prefs over the same store name, so onScheduled and onStartJob share
        // the stored time.
        return new Prefs(context, "BCProcessor247FitPullerJobService");
    }
}
