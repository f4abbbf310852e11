/*
 * Schedules and cancels StdJobService jobs through the system JobScheduler. scheduleJob does
 * nothing when a pending job already has the service's ID, so an existing job is never replaced.
 * Otherwise it asks the service for its JobInfo, schedules it and then calls the service's
 * onScheduled hook. Every failure is logged rather than thrown.
 */
package com.ralrevio.support.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.analytics.StdAnalyticsManager;

public class StdJobServiceUtils {

    private static final String TAG = "StdJobServiceUtils";

    /**
     * Returns null when the system provides no scheduler; each caller then logs and returns.
     */
    private static JobScheduler getJobScheduler(Context context) {
        JobScheduler rv = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (rv == null) {
            Log.e(TAG, "getJobScheduler no jobScheduler");
        }
        return rv;
    }

    public static void scheduleJob(Context context, StdJobService jobService) {
        JobScheduler jobScheduler = getJobScheduler(context);

        if (jobScheduler == null) {
            Log.e(TAG, "scheduleJob no jobScheduler");
            return;
        }

        int jobId = jobService.getJobId();

        // Only the ID is compared, so a pending job with this ID counts as queued even if its
        // JobInfo differs.
        for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == jobId) {
                Log.v(TAG, "scheduleJob jobId=" + jobId, "already queued");
                return;
            }
        }

        JobInfo jobInfo = jobService.getJobInfo(context);
        if (jobInfo != null) {
            try {
                int result = jobScheduler.schedule(jobInfo);
                // Runs after schedule returns, even when the result is RESULT_FAILURE; an
                // exception from schedule skips it.
                jobService.onScheduled(context);
                Log.v(TAG, "scheduleJob jobId=" + jobId, result == JobScheduler.RESULT_SUCCESS ? "SUCCESS" : "FAILURE");
            } catch (Exception e) {
                Log.e(TAG, "scheduleJob Exception", e);
                e.printStackTrace();
                StdAnalyticsManager.trackError(e, "JobScheduler.schedule()");
            }
        } else {
            Log.e(TAG, "scheduleJob jobId=" + jobId, "no jobInfo");
        }
    }

    public static void cancelJob(Context context, int jobId) {
        JobScheduler jobScheduler = getJobScheduler(context);

        if (jobScheduler == null) {
            Log.e(TAG, "cancelJob no jobScheduler");
            return;
        }

        jobScheduler.cancel(jobId);
    }
}
