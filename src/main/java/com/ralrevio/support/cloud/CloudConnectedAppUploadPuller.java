/*
 * Keeps the local upload rows for one user's workout summary in step with the cloud, one
 * background pass at a time. Each pass fetches the remote uploads and upserts them by cloud id. It
 * then deletes local rows for that user and summary that were not fetched, and reports whether a
 * retry is due. Completion calls onPull after each uncancelled pass. It then either schedules
 * another start() with a doubling delay capped at one hour, or calls onComplete. cancel and
 * mCancelled share the job of stopping it: queued retries are removed and later callbacks are
 * skipped.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.ralrevio.common.android.AsyncTaskV2;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.support.database.StdDatabaseManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("WeakerAccess")
public abstract class CloudConnectedAppUploadPuller {

    private static final String TAG = "CloudConnectedAppUploadPuller";

    //------------------------------------------------------------------------------------------------
    // CloudConnectedAppUploadPuller
    //------------------------------------------------------------------------------------------------

    @NonNull
    private final Handler mHandler = Handler.main(TAG);
    /**
     * Set by cancel and never cleared; it does not stop a running pass, it only suppresses the
     * callbacks in onComplete.
     */
    private boolean mCancelled;
    /**
     * Doubled before each retry, so the waits are 2000, 4000, 8000 ms and so on. The twelfth retry
     * would reach 4,096,000 ms and is capped at 3,600,000. start() never resets it.
     */
    private long mRetryDurationMs = 1000;

    @NonNull
    private final CloudId mCloudId;
    private final int mSummaryClId;

    private final boolean mRetryIfAnyPending;

    /**
     * Non-null while a pass runs; start uses it to refuse overlapping passes, and onComplete
     * clears it.
     */
    private AsyncTaskV2<Void, Void, Boolean> mTask;

    /**
     * @param cloudId   The User CloudId
     * @param clId      The Summary ID
     * @param retryIfAnyPending if true, continue pulling with exponential backoff until all
     *                          CloudConnectedAppUpload(s) for specified summary are no longer pending
     */
    public CloudConnectedAppUploadPuller(@NonNull CloudId cloudId, int clId, boolean retryIfAnyPending) {
        mCloudId = cloudId;
        mSummaryClId = clId;
        mRetryIfAnyPending = retryIfAnyPending;
    }

    @MainThread
    public void cancel() {
        Log.v(TAG, "cancel");

        // A null token removes every queued callback, including a scheduled retry.
        mHandler.removeCallbacksAndMessages(null);
        mCancelled = true;
    }

    @MainThread
    @NonNull
    public CloudConnectedAppUploadPuller start() {

        // A second start during a running pass starts nothing new and returns the same instance.
        if (mTask != null) {
            Log.e(TAG, "start already running");
            return this;
        }

        mTask = new AsyncTaskV2<Void, Void, Boolean>(TAG, "start") {
            /**
             * Save remote CloudConnectedAppUpload(s) to db.
             * Returns true if mRetryIfAnyPending and any CloudConnectedAppUpload is pending.
             */
            @Override
            public Boolean onBackground(@NonNull Void[] voids) {

                List<CloudConnectedAppUpload> uploadsFromCloud = CloudConnectedAppUpload.fetch(mCloudId, mSummaryClId);

                List<Integer> uploadsFetchedCloudClIds = new ArrayList<>();

                boolean hasPending = false;

                for (CloudConnectedAppUpload upload : uploadsFromCloud) {

                    Log.v(TAG, "onBackground remoteUpload found", upload);

                    int cloudClId = upload.getClIdInt();
                    uploadsFetchedCloudClIds.add(cloudClId);

                    // Upsert keyed by cloud id: an existing row is updated in place, otherwise a
                    // new row is built from the remote data.
                    CloudConnectedAppUploadDao dao = CloudConnectedAppUploadDao.queryCloudId(cloudClId);
                    if (dao == null) {
                        dao = new CloudConnectedAppUploadDao();
                    }

                    boolean changed = dao.updateFrom(upload);
                    Log.v(TAG, "onBackground saving", dao, "changed=" + changed);

                    // Unchanged rows skip the write, so repeating a pull with identical remote
                    // data commits nothing.
                    if (changed) {
                        dao.commit(upload.getUpdateTimeMs(), TAG);
                    }

                    // Read after updateFrom, so it reflects the status just fetched; a single
                    // pending row is enough to set it.
                    hasPending |= (dao.getUploadStatusType() == CloudConnectedAppUploadStatusType.PENDING);
                }

                List<CloudConnectedAppUploadDao> cloudUploadsOnDevice =
                        CloudConnectedAppUploadDao.queryAllForWorkoutSummaryAndUser(mSummaryClId, mCloudId.getUserClIdInt());

                for (CloudConnectedAppUploadDao dao : cloudUploadsOnDevice) {
                    // Local rows whose cloud id was not fetched are deleted, so an empty fetch
                    // clears every local row for this user and summary. The int is boxed for
                    // contains, which scans the list linearly.
                    if (!uploadsFetchedCloudClIds.contains(dao.getClIdInt())) {
                        Log.v(TAG, "onBackground deleting", dao);
                        StdDatabaseManager.db().delete(dao);
                    }
                }

                // No retry when mRetryIfAnyPending is false, however many rows are pending.
                boolean scheduleRetry = mRetryIfAnyPending && hasPending;

                Log.v(TAG, "onBackground retryIfAnyPending=" + mRetryIfAnyPending, "hasPending=" + hasPending, "scheduleRetry=" + scheduleRetry);

                return scheduleRetry;
            }

            @Override
            public void onComplete(Boolean scheduleRetry, boolean isCancelled) {
                // Cleared first, so the retry's call to start() is not rejected by the
                // running-task guard.
                mTask = null;
                if (mCancelled) {
                    Log.v(TAG, "<< AsyncTaskV2 onComplete scheduleRetry=" + scheduleRetry, "cancelled");
                } else {
                    Log.v(TAG, "<< AsyncTaskV2 onComplete scheduleRetry=" + scheduleRetry);

                    // onPull runs after every uncancelled pass, including passes that will retry;
                    // onComplete runs only once no retry is scheduled.
                    onPull();

                    // The null check comes before unboxing the Boolean result.
                    if (scheduleRetry != null && scheduleRetry) {
                        mRetryDurationMs = Math.min(TimeUnit.HOURS.toMillis(1), mRetryDurationMs * 2);

                        Log.v(TAG, ">> Handler postDelayed in onComplete mRetryDurationMs=" + mRetryDurationMs);

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.v(TAG, "<< Handler run in onComplete");
                                // Reruns a full fetch, upsert and delete pass; cancel removes this
                                // runnable if it is still queued.
                                start();
                            }
                        }, mRetryDurationMs);
                    } else {
                        CloudConnectedAppUploadPuller.this.onComplete();
                    }
                }
            }
        };
        mTask.start();
        return this;
    }

    //------------------------------------------------------------------------------------------------

    protected abstract void onPull();

    protected abstract void onComplete();

}
