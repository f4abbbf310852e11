/*
 * Base for job services that supply their own job ID and JobInfo; StdJobServiceUtils reads both,
 * then calls onScheduled.
 */
package com.ralrevio.support.service;

import android.app.job.JobInfo;
import android.app.job.JobService;
import android.content.Context;

public abstract class StdJobService extends JobService {
    public abstract JobInfo getJobInfo(Context context);

    public abstract int getJobId();

    public void onScheduled(Context context) {
    }
}
