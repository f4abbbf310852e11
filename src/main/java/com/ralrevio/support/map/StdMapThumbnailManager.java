/*
 * Builds map thumbnails for routes and workouts in the background, caches decoded thumbnails and
 * provider icons in memory, and hands them to callers through callbacks or blocking calls.
 * Listeners for cloud id, route table and workout changes queue Job objects into the locked ML
 * state, but only while the manager is enabled. On each poll, checkStartSync starts a single
 * MyTask once jobs exist and the network is up. That task pops jobs one by one, renders each path
 * with a snapshot on the main thread while the worker waits, and writes the result as a PNG file.
 * The public getters later read those files, or bundled share-site icons, through a shared LRU
 * cache.
 */
package com.ralrevio.support.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.android.AsyncTaskV2;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.img.BitmapHelper;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.fit.CruxFitParser;
import com.ralrevio.crux.plan.CruxPlanId;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRoute;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.cloud.CloudDao;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.cloud.StdCloudIdManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.routes.StdRouteTask_BuildRouteFromCloudRouteDao;
import com.ralrevio.support.routes.model.StdRoute;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdSessionWorkout;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Generates and caches map thumbnails for routes and workouts.
 */
public class StdMapThumbnailManager extends StdManager {

    private static final String TAG = "StdMapThumbnailManager";

    /**
     * Lazily filled by opt() from the app's manager registry and kept for the life of the process.
     */
    private static StdMapThumbnailManager sInstance;

    /**
     * Receives a route's thumbnail, or null when no file exists or decoding fails; the id is
     * passed back so one callback can serve several requests.
     */
    public interface GetRouteThumbnailCallback {
        void onComplete(@NonNull KCloudRoute.KRouteId kRouteId, @Nullable Bitmap thumbnail);
    }

    /**
     * Receives a plan provider thumbnail, or null, together with the plan id that was asked for.
     */
    public interface GetPlanThumbnailCallback {
        void onComplete(@NonNull CruxPlanId planId, @Nullable Bitmap thumbnail);
    }

    /**
     * Receives a workout's map thumbnail, or null when none has been generated yet or it can't be
     * decoded.
     */
    public interface GetWorkoutThumbnailCallback {
        void onComplete(@NonNull StdWorkoutId stdWorkoutId, @Nullable Bitmap thumbnail);
    }

    /**
     * Internal adapter that the public provider getters turn into their own callback types.
     */
    private interface GetShareSiteThumbnailCallback {
        void onComplete(@NonNull ShareSiteType shareSiteType, @Nullable Bitmap thumbnail);
    }

    /**
     * Internal result callback for file-based thumbnail loads; the public getters wrap it to add
     * their id.
     */
    private interface GetThumbnailCallback {
        void onComplete(@Nullable Bitmap bitmap);
    }

    /**
     * Background worker that drains ML.jobs until the queue is empty, then clears ML.task so a
     * later poll can start a new one. Only one instance runs at a time, because onPreSync refuses
     * to start another while ML.task is set.
     */
    private class MyTask extends StdManager.StdRunnable<Void> {

        /**
         * Its own log tag so the prefix can be set per job to the thumbnail file name without
         * touching the manager's static TAG.
         */
        final Log.LogTag TAG = new Log.LogTag("BAMapThumbnailManager", "");

        MyTask() {
            super("BAMapThumbnailManager");
        }

        /**
         * Runs on the worker thread and returns only when popNextJob finds no job, so jobs added
         * while it runs are still handled in the same pass.
         */
        @Override
        protected @Nullable Void onBackground() {
            Log.v(TAG, "<< onBackground");
            final long t0_all = TimePeriod.upTimeMs();

            final Context context = StdMapThumbnailManager.this.getContext();

            // Every generated thumbnail uses the same light standard style at 200 x 200; callers
            // then ask for a decode bounded by their own max size.
            final StdMapTheme theme = StdMapTheme.LIGHT;
            final StdMapStyle style = StdMapStyle.STANDARD;

            final int imageWidth = 200;
            final int imageHeight = 200;

            while (true) {
                TAG.setPrefix1("");
                final long t0_job = TimePeriod.upTimeMs();
                // The pop happens under the ML lock, so listeners can keep adding jobs while a
                // snapshot is in progress.
                final Job job = popNextJob();

                if (job == null) break;

                final @Nullable File thumbnailFile = job.getThumbnailFile();
                // A null file means the thumbnail folder is missing; the job is dropped, not
                // retried.
                if (thumbnailFile == null) {
                    Log.e(TAG, "onBackground no thumbnailFile");
                    continue;
                }

                TAG.setPrefix1(thumbnailFile.getName());

                // The shown jobs leave getUpdateTimeMs at 0, so any existing file with a positive
                // modification time is skipped. Duplicate jobs for the same route or workout are
                // therefore cheap: the second one finds the file the first one wrote.
                if (thumbnailFile.exists() && thumbnailFile.lastModified() > job.getUpdateTimeMs()) {
                    Log.v(TAG, "onBackground up-to-date");
                    continue;
                }

                // Building the path can be slow, since it rebuilds a route or parses a FIT file,
                // and it runs here only after the up-to-date check passes.
                final @Nullable StdMapPath stdMapPath = job.getStdMapPath();
                if (stdMapPath == null) {
                    Log.e(TAG, "onBackground no stdMapPath");
                    continue;
                }

                final ArrayList<StdMapPath> stdMapPaths = new ArrayList<>();
                stdMapPaths.add(stdMapPath);

                final long snapshotStart = TimePeriod.upTimeMs();
                // The snapshot result arrives on the main thread; the latch and atomic reference
                // carry it back to this worker, which blocks until the callback fires.
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                final AtomicReference<Bitmap> atomicThumbnail = new AtomicReference<>(null);

                Log.v(TAG, ">> StdMapboxSnapshotter takeSnapshot in onBackground");
                // The 200 int sizes widen to the float parameters of takeSnapshot.
                StdMapThumbnailManager.this.takeSnapshot(context, imageWidth, imageHeight, theme, style, stdMapPaths, new StdMapSnapshotCallback() {
                    @Override
                    public void onSnapshotReady(@Nullable Bitmap bitmap) {
                        Log.v(TAG, "<< StdMapboxSnapshotter takeSnapshot in onBackground");
                        atomicThumbnail.set(bitmap);
                        countDownLatch.countDown();
                    }
                });

                try {
                    // Waiting has no timeout, so a snapshot callback that never fires leaves the
                    // worker blocked and ML.task set, and no new task will start.
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    // Interruption is turned into an unchecked exception, which ends the loop for
                    // the remaining jobs.
                    throw new RuntimeException(e);
                }

                final Bitmap bitmap = atomicThumbnail.get();
                // A failed snapshot leaves any older file in place, because the delete below only
                // runs after a bitmap exists.
                if (bitmap == null) {
                    Log.e(TAG, "onBackground no thumbnail");
                    continue;
                }

                Log.v(TAG, "onBackground takeSnapshot took", TimePeriod.upTimeElapsed(snapshotStart), "ms");

                final long t0_save = TimePeriod.upTimeMs();
                // The old file is removed before writing so the new PNG replaces it and gets a
                // fresh modification time for the up-to-date check.
                FileHelper.deleteFile(thumbnailFile);
                BitmapHelper.saveToPng(bitmap, thumbnailFile.getPath());
                Log.v(TAG, "onBackground saveToPng took", TimePeriod.upTimeElapsed(t0_save), "ms");

                Log.v(TAG, "onBackground route took", TimePeriod.upTimeElapsed(t0_job), "ms");
            }

            Log.v(TAG, "onBackground took", TimePeriod.upTimeElapsed(t0_all), "ms");
            return null;
        }

        /**
         * Clearing ML.task under the lock is what allows checkStartSync to start the next worker
         * on a later poll.
         */
        @Override
        protected void onComplete(@Nullable Void result) {
            Log.v(TAG, "<< onComplete");
            synchronized (StdMapThumbnailManager.this.ML) {
                StdMapThumbnailManager.this.ML.task = null;
            }
            // Hook for subclasses, called after the task slot has been released.
            StdMapThumbnailManager.this.onSyncComplete();
        }

        /**
         * Returns the oldest queued job, or null when the queue is empty, which ends onBackground.
         */
        @Nullable Job popNextJob() {
            synchronized (StdMapThumbnailManager.this.ML) {
                return StdMapThumbnailManager.this.ML.jobs.popFirst();
            }
        }
    }

    /**
     * All mutable state shared between listener callbacks, the poll thread, MyTask and the
     * getters; every access to its fields is expected to hold this object's monitor.
     */
    protected final MustLock ML = new MustLock();

    /**
     * A cloud id change queues work for all routes and workouts of the current user again, since
     * the set of items may differ.
     */
    private final LocalIntentListener mStdCloudIdManagerListener = new StdCloudIdManager.Listener() {
        @Override
        protected void onCloudIdChanged(boolean isCurrent) {
            Log.v(TAG, "<< StdCloudIdManager onCloudIdChanged");
            registerAllJobs("onCloudIdChanged");
        }
    };

    private final LocalIntentListener mCloudDaoListener = new CloudDao.Listener() {
        @Override
        protected void onTableChanged(int action, long id, long otherId, boolean isKEntity, @NonNull String reason) {
            // Only action code 1 queues a thumbnail job; every other table change is ignored here.
            if (action == 1) {
                Log.v(TAG, "<< CloudDao", getStr(action, id, otherId, isKEntity, reason));
                registerRoute(id, isKEntity);
            }
        }
    };

    /**
     * Any change to a workout queues that workout again, unless it is the live one (checked in
     * registerWorkout).
     */
    private final LocalIntentListener mStdPeriodDaoListener = new StdPeriodDao.Listener() {
        @Override
        protected void onWorkoutChanged(@NonNull StdWorkoutId stdWorkoutId, @NonNull String reason) {
            registerWorkout(stdWorkoutId);
        }
    };

    /**
     * Used only by takeSnapshot to move snapshot calls onto the main thread.
     */
    private final @NonNull Handler mMainThreadHandler = Handler.main(TAG);

    /**
     * Groups the fields guarded by one monitor; enabled starts false, so nothing is queued until
     * setEnabled(true).
     */
    protected static class MustLock {
        /**
         * FIFO job queue; duplicates are not filtered when adding.
         */
        final Array<Job> jobs = new Array<>();
        /**
         * Non-null exactly while a MyTask is posted or running.
         */
        MyTask task = null;
        boolean enabled;

        /**
         * Size is measured in bytes via getByteCount, so the cache holds up to 4 MiB of decoded
         * pixels; for example about forty 200 x 200 ARGB_8888 bitmaps at 160,000 bytes each.
         */
        LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) { // 4Mb
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * Instances are expected to come from StdApp's manager registry; opt() returns the registered
     * one.
     */
    protected StdMapThumbnailManager(@NonNull Context context) {
        super(context);
    }

    /**
     * @param planId CruxPlanId
     * @param maxWidth int
     * @param maxHeight int
     * @param callback GetPlanThumbnailCallback
     */
    public void getPlanProviderThumbnail(@NonNull final CruxPlanId planId,
                                         int maxWidth,
                                         int maxHeight,
                                         @NonNull final GetPlanThumbnailCallback callback) {

        // A plan whose provider maps to a share site uses that site's bundled icon, and the max
        // size is then not used; other plans use the fitness-app thumbnail file.
        final ShareSiteType shareSiteType = ShareSiteType.fromPlanProvider(planId.getProviderType());
        if (shareSiteType != null) {

            getShareSiteThumbnail(shareSiteType, new GetShareSiteThumbnailCallback() {
                @Override
                public void onComplete(@NonNull ShareSiteType shareSiteType, @Nullable Bitmap thumbnail) {
                    callback.onComplete(planId, thumbnail);
                }
            });

        } else {

            getThumbnail(StdFileManager.get().getFitnessAppThumbnailFile(planId.getFitAppClId()), maxWidth, maxHeight, new GetThumbnailCallback() {
                @Override
                public void onComplete(@Nullable Bitmap bitmap) {
                    callback.onComplete(planId, bitmap);
                }
            });
        }
    }

    /**
     * @param kRouteId KRouteId
     * @param maxWidth int
     * @param maxHeight int
     * @param callback GetRouteThumbnailCallback
     */
    public void getRouteProviderThumbnail(@NonNull final KCloudRoute.KRouteId kRouteId,
                                          int maxWidth,
                                          int maxHeight,
                                          @NonNull final GetRouteThumbnailCallback callback) {

        // Same choice as for plans: a share-site icon when the route provider maps to one,
        // otherwise the fitness-app thumbnail file for the route's fitness app id.
        ShareSiteType shareSiteType = ShareSiteType.fromRouteProvider(kRouteId.getProviderType().getCode());
        if (shareSiteType != null) {

            getShareSiteThumbnail(shareSiteType, new GetShareSiteThumbnailCallback() {
                @Override
                public void onComplete(@NonNull ShareSiteType shareSiteType, @Nullable Bitmap thumbnail) {
                    callback.onComplete(kRouteId, thumbnail);
                }
            });

        } else {

            getThumbnail(StdFileManager.get().getFitnessAppThumbnailFile(kRouteId.getFitAppClId()), maxWidth, maxHeight, new GetThumbnailCallback() {
                @Override
                public void onComplete(@Nullable Bitmap bitmap) {
                    callback.onComplete(kRouteId, bitmap);
                }
            });

        }
    }

    /**
     * Blocking version of the provider lookup; it may decode a file or resource, so it must not
     * run on the main thread.
     */
    @Nullable @WorkerThread
    public Bitmap getRouteProviderThumbnail(@NonNull KCloudRoute.KRouteId kRouteId, final int maxWidth, final int maxHeight) {

        ShareSiteType shareSiteType = ShareSiteType.fromRouteProvider(kRouteId.getProviderType().getCode());
        if (shareSiteType != null) {

            return getShareSiteThumbnail(shareSiteType);

        } else {

            return getThumbnail(StdFileManager.get().getFitnessAppThumbnailFile(kRouteId.getFitAppClId()), maxWidth, maxHeight);

        }
    }

    /**
     * @param kRouteId KRouteId
     * @param maxWidth int
     * @param maxHeight int
     * @param callback GetRouteThumbnailCallback
     */
    public void getRouteThumbnail(@NonNull final KCloudRoute.KRouteId kRouteId,
                                  int maxWidth,
                                  int maxHeight,
                                  @NonNull final GetRouteThumbnailCallback callback) {

        // Reads only the file generated by MyTask; returns null through the callback until a job
        // has written it.
        getThumbnail(getRouteThumbnailFile(kRouteId), maxWidth, maxHeight, new GetThumbnailCallback() {
            @Override
            public void onComplete(@Nullable Bitmap bitmap) {
                callback.onComplete(kRouteId, bitmap);
            }
        });
    }

    /**
     * Returns array of bitmaps @WorkerThread
     *  [0] routeThumbnail
     *  [1] providerThumbnail
     */
    @NonNull @WorkerThread
    public Bitmap[] getRouteThumbnails(@NonNull KCloudRoute.KRouteId kRouteId,
                                       int maxRouteWidth,
                                       int maxRouteHeight,
                                       int maxProviderWidth,
                                       int maxProviderHeight) {

        // Both lookups run one after the other on the calling thread; either entry may be null
        // even though the array itself is never null.
        return new Bitmap[]{
                getThumbnail(getRouteThumbnailFile(kRouteId), maxRouteWidth, maxRouteHeight),
                getRouteProviderThumbnail(kRouteId, maxProviderWidth, maxProviderHeight)
        };
    }

    /**
     * @param workoutId StdWorkoutId
     * @param maxWidth int
     * @param maxHeight int
     * @param callback GetWorkoutThumbnailCallback
     */
    public void getWorkoutThumbnail(@NonNull final StdWorkoutId workoutId,
                                    int maxWidth,
                                    int maxHeight,
                                    @NonNull final GetWorkoutThumbnailCallback callback) {

        // Same as the route getter, but the file name comes from the workout's cloud token.
        getThumbnail(getWorkoutThumbnailFile(workoutId), maxWidth, maxHeight, new GetThumbnailCallback() {
            @Override
            public void onComplete(@Nullable Bitmap bitmap) {
                callback.onComplete(workoutId, bitmap);
            }
        });
    }

    //**********************************************************************************************
    // StdManager Implementation
    //**********************************************************************************************

    @Override
    public void onAllStarted() {
        // Queues all jobs once every manager has started; when the manager is still disabled,
        // nothing is queued.
        super.onAllStarted();
        registerAllJobs("onAllStarted");
    }

    @Override
    public void onPoll(long pollMs) {
        // Polling is the only shown trigger that starts the worker; listeners and registerAllJobs
        // only queue jobs.
        super.onPoll(pollMs);
        checkStartSync();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Listeners are attached on start and detached on stop, so no jobs are queued while the
     * manager is stopped.
     */
    @Override
    protected void onStart() {
        final Context context = getContext();
        mStdCloudIdManagerListener.start(context);
        mCloudDaoListener.start(context);
        mStdPeriodDaoListener.start(context);
    }

    @Override
    protected void onStop() {
        mStdCloudIdManagerListener.stop();
        mCloudDaoListener.stop();
        mStdPeriodDaoListener.stop();
    }

    //**********************************************************************************************
    // Internals
    //**********************************************************************************************

    protected void checkStartSync() {
        // The check and the assignment of ML.task happen under one lock, so two polls can't both
        // start a task.
        synchronized (ML) {
            if (!onPreSync()) {
                return;
            }

            ML.task = new MyTask();
            post(ML.task);
        }
    }

    /**
     * Read under the lock because listener threads call it via registerRoute and registerWorkout.
     */
    protected boolean isEnabled() {
        synchronized (ML) {
            return ML.enabled;
        }
    }

    protected void setEnabled(boolean b) {
        synchronized (ML) {
            // Setting the same value again does nothing, so repeated enables don't queue all jobs
            // a second time.
            if (ML.enabled == b) {
                return;
            }
            Log.v(TAG, "setEnabled", b);
            ML.enabled = b;
            // Enabling re-queues everything, because updates that arrived while disabled were
            // dropped.
            if (b) {
                registerAllJobs("setEnabled");
            }
        }
    }

    /**
     * Empty hook that subclasses can override to react when a worker pass ends.
     */
    protected void onSyncComplete() {
    }

    /**
     * Must be called with ML held. It returns true only when jobs are queued, no task is active,
     * the manager is enabled and the network is available.
     */
    protected boolean onPreSync() {
        if (ML.jobs.isEmpty()) {
            return false;
        }
        if (ML.task != null) {
            return false;
        }
        if (!ML.enabled) {
            return false;
        }
        // The network is required because the map snapshot is made only when this returns true.
        if (!NetworkChecker.isNetworkAvailable(getContext())) {
            return false;
        }
        return true;
    }

    /**
     * Both queries are asynchronous; jobs are added in their callbacks, so they may appear in the
     * queue after this method returns.
     */
    protected void registerAllJobs(@NonNull String reason) {
        Log.v(TAG, "registerAllJobs [" + reason + "] ");
        if (!isEnabled()) {
            Log.v(TAG, "registerAllJobs disabled");
            return;
        }

        Log.v(TAG, ">> KRouteUtils queryForBtleSync in registerAllJobs");
        // Adds one RouteJob for each route returned for the current user.
        KRouteUtils.queryForBtleSync(CloudId.getCurrentUserClId(), 0, new KRouteUtils.KCloudRoutesCallback() {
            @Override
            public void onPreComplete(@NonNull List<KCloudRoute> localKRoutes) {
                Log.v(TAG, "<< KRouteUtils onPreComplete in registerAllJobs", localKRoutes.size());

                synchronized (ML) {
                    for (KCloudRoute localKRoute : localKRoutes) {
                        ML.jobs.add(new RouteJob(localKRoute));
                    }
                }
            }
        });

        Log.v(TAG, ">> StdPeriodDao queryForBtleSync in registerAllJobs");
        // Adds one WorkoutJob for each returned workout except the one being recorded now.
        StdPeriodDao.queryWorkoutsForList(CloudId.getCurrent(), new StdPeriodDao.StdPeriodDaosCallback() {
            @Override
            public void onPreComplete(@NonNull List<StdPeriodDao> days) {
                Log.v(TAG, "<< StdPeriodDao onPreComplete in registerAllJobs", days.size());

                // The live workout is read once per result list; a workout that ends later is
                // queued again through the workout-changed listener.
                final StdSessionWorkout liveWorkout = StdSessionManager.get().getLiveWorkout();
                final StdWorkoutId liveWorkoutId = liveWorkout != null ? liveWorkout.getStdWorkoutId() : null;

                synchronized (ML) {
                    for (StdPeriodDao day : days) {
                        // equals with a null live id is false for every workout, so all workouts
                        // are queued when nothing is live.
                        if (!day.getStdWorkoutId().equals(liveWorkoutId)) {
                            ML.jobs.add(new WorkoutJob(day));
                        } else {
                            Log.v(TAG, "registerAllJobs skip live", liveWorkoutId);
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs the icon lookup off the caller's thread and delivers the result through AsyncTaskV2's
     * completion.
     */
    private void getShareSiteThumbnail(final @NonNull ShareSiteType shareSiteType,
                                       final @NonNull GetShareSiteThumbnailCallback callback) {

        new AsyncTaskV2<Void, Void, Bitmap>("StdMapThumbnailManager", "getShareSiteThumbnail") {
            @Override
            public @Nullable Bitmap onBackground(@NonNull Void[] voids) {
                return getShareSiteThumbnail(shareSiteType);
            }

            @Override
            public void onComplete(@Nullable Bitmap bitmap, boolean isE) {
                callback.onComplete(shareSiteType, bitmap);
            }
        }.start();
    }

    private @Nullable Bitmap getShareSiteThumbnail(final @NonNull ShareSiteType shareSiteType) {
        // The key is prefixed so share-site entries can't collide with file-name keys in the same
        // cache.
        final String key = "shareSiteType_" + shareSiteType.getCode();

        synchronized (ML) {
            // Cache lookup and resource decode both run under ML, so concurrent requests for the
            // same icon decode it once.
            final Bitmap cacheBitmap = ML.bitmapCache.get(key);
            if (cacheBitmap != null) {
                Log.v(TAG, "getShareSiteThumbnail", shareSiteType, "(from cache)");
                return cacheBitmap;
            }

            // The icon is decoded at its full resource size; no bounds are applied.
            final Bitmap decodedBitmap = BitmapHelper.decodeResource(getContext(), shareSiteType.getIconId());
            if (decodedBitmap == null) {
                Log.e(TAG, "getShareSiteThumbnail decodeResource FAILED", shareSiteType);
                return null;
            }

            Log.v(TAG, "getShareSiteThumbnail", key, "(from file)");
            // Only successful decodes are cached, so a failing resource is tried again on the next
            // call.
            ML.bitmapCache.put(key, decodedBitmap);

            return decodedBitmap;
        }
    }

    /**
     * Async wrapper that moves the blocking file decode onto a background task.
     */
    private void getThumbnail(final @Nullable File thumbnailFile,
                              final int maxWidth,
                              final int maxHeight,
                              final @NonNull GetThumbnailCallback callback) {

        new AsyncTaskV2<Void, Void, Bitmap>("StdMapThumbnailManager", "getThumbnail") {
            @Override
            public @Nullable Bitmap onBackground(@NonNull Void[] voids) {
                return getThumbnail(thumbnailFile, maxWidth, maxHeight);
            }

            @Override
            public void onComplete(@Nullable Bitmap bitmap, boolean isE) {
                callback.onComplete(bitmap);
            }
        }.start();
    }

    /**
     * Blocking load: null for a missing folder or file, otherwise the cached or newly decoded
     * bitmap.
     */
    private @Nullable Bitmap getThumbnail(final @Nullable File thumbnailFile,
                                          final int maxWidth,
                                          final int maxHeight) {

        if (thumbnailFile == null) return null;

        // isFile is false both for a missing path and for a directory, so either returns null
        // without touching the cache.
        if (!thumbnailFile.isFile()) return null;

        // The cache key is the file name alone, so a bitmap first decoded with one max size is
        // returned to later callers asking for another size.
        final String key = thumbnailFile.getName();

        synchronized (ML) {
            final Bitmap cacheBitmap = ML.bitmapCache.get(key);
            if (cacheBitmap != null) {
                Log.v(TAG, "getThumbnail", key, "(from cache)");
                return cacheBitmap;
            }

            // Decoding runs while holding ML, so MyTask's popNextJob and the other getters wait
            // for it to finish.
            final Bitmap decodedBitmap = BitmapHelper.decodeFile(thumbnailFile.getPath(), maxWidth, maxHeight);
            if (decodedBitmap == null) {
                Log.e(TAG, "getThumbnail decodeFile FAILED", key);
                return null;
            }

            Log.v(TAG, "getThumbnail", key, "(from file)");
            ML.bitmapCache.put(thumbnailFile.getName(), decodedBitmap);

            return decodedBitmap;
        }
    }

    /**
     * Looks up the route by database id and queues a single RouteJob when it is found.
     */
    private void registerRoute(long dbId, boolean isKEntity) {
        if (!isEnabled()) {
            Log.v(TAG, "registerRoute no wifi networks dbId=" + dbId);
            return;
        }

        // The route table listener is expected to report only K entities; a false flag is logged
        // as an assertion but the lookup still runs.
        if (!isKEntity) Log.assert_("registerRoute unexpected isKEntity=false");

        Log.v(TAG, ">> KRouteUtils queryDbId in registerRoute dbId=" + dbId);
        KRouteUtils.queryDbId(dbId, new KRouteUtils.KCloudRouteCallback() {
            @Override
            public void onComplete(@Nullable KCloudRoute route) {
                // Logs at verbose level when found and error level when not, based on the boolean
                // argument.
                Log.ve(TAG, route != null, "<< KRouteUtils onComplete in registerRoute dbId=" + dbId, route);

                if (route != null) {
                    synchronized (ML) {
                        ML.jobs.add(new RouteJob(route));
                    }
                }
            }
        });
    }

    /**
     * Queues one WorkoutJob for a changed workout unless the manager is disabled or it is the live
     * workout.
     */
    private void registerWorkout(@NonNull StdWorkoutId stdWorkoutId) {
        if (!isEnabled()) {
            Log.v(TAG, "registerWorkout no wifi networks", stdWorkoutId);
            return;
        }

        final StdSessionWorkout liveWorkout = StdSessionManager.get().getLiveWorkout();
        final StdWorkoutId liveWorkoutId = liveWorkout != null ? liveWorkout.getStdWorkoutId() : null;

        // The live workout is skipped, which keeps the worker from building a map for a recording
        // still in progress.
        if (stdWorkoutId.equals(liveWorkoutId)) {
            Log.v(TAG, "registerWorkout skip live", liveWorkoutId);
            return;
        }

        Log.v(TAG, ">> StdPeriodDao queryWorkout in registerWorkout", stdWorkoutId);
        // Jobs are added only when the workout still exists in the database.
        StdPeriodDao.queryWorkout(stdWorkoutId, new StdPeriodDao.StdPeriodDaoCallback() {
            @Override
            public void onPreComplete(@Nullable StdPeriodDao day) {
                Log.ve(TAG, day != null, "<< StdPeriodDao onComplete in registerWorkout", stdWorkoutId);

                if (day != null) {
                    synchronized (ML) {
                        ML.jobs.add(new WorkoutJob(day));
                    }
                }
            }
        });
    }

    /**
     * Takes float sizes to match the snapshotter; called from MyTask's worker thread.
     */
    private void takeSnapshot(
            final @NonNull Context context,
            final float imageWidth,
            final float imageHeight,
            final @NonNull StdMapTheme theme,
            final @NonNull StdMapStyle style,
            final @NonNull List<StdMapPath> stdMapPaths,
            final @NonNull StdMapSnapshotCallback callback) {

        // The snapshot runs on the main thread while the worker waits on its latch; if the waiting
        // thread were the main thread itself, this runnable could never run.
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                StdMapboxSnapshotter.Companion.takeSnapshot(context, imageWidth, imageHeight, theme, style, stdMapPaths, callback);
            }
        });
    }

    /**
     * Job for a cloud route: the path comes from rebuilding the route, and the file name comes
     * from the route id.
     */
    private static class RouteJob extends Job {
        final @NonNull KCloudRoute kRoute;

        RouteJob(@NonNull KCloudRoute kRoute) {
            this.kRoute = kRoute;
        }

        @Override
        @Nullable StdMapPath getStdMapPath() {

            final long t0_build = TimePeriod.upTimeMs();
            // Rebuilds the full route synchronously on the worker thread; a null route skips the
            // job.
            final StdRoute route = StdRouteTask_BuildRouteFromCloudRouteDao.build(kRoute, false, null).getRoute();
            if (route == null) {
                Log.e(TAG, "getStdMapPath buildRouteFromCloudRouteDao FAILED");
                return null;
            }
            Log.v(TAG, "getStdMapPath buildRouteFromCloudRouteDao() took", TimePeriod.upTimeElapsed(t0_build), "ms");

            final long t0_convert = TimePeriod.upTimeMs();
            // The route's crux data is converted to the map path the snapshot draws; a null result
            // skips the job.
            final StdMapPath stdMapPath = StdMapUtils.convertCruxRouteToStdMapPathSync(route.getCruxRoute());
            if (stdMapPath == null) {
                Log.e(TAG, "getStdMapPath convertCruxRouteToStdMapPathSync FAILED");
                return null;
            }
            Log.v(TAG, "getStdMapPath convertCruxRouteToStdMapPathSync() took", TimePeriod.upTimeElapsed(t0_convert), "ms");

            return stdMapPath;
        }

        @Override
        @Nullable File getThumbnailFile() {
            return getRouteThumbnailFile(kRoute.getRouteId());
        }
    }

    /**
     * Job for a recorded workout: the path comes from the location records in its FIT file.
     */
    private static class WorkoutJob extends Job {
        final @NonNull StdPeriodDao dao;

        WorkoutJob(@NonNull StdPeriodDao dao) {
            this.dao = dao;
        }

        @Override
        StdMapPath getStdMapPath() {
            // Workouts without a FIT file have no locations to draw and are skipped.
            final StdFitFile stdFitFile = dao.getStdFitFile();
            if (stdFitFile == null) {
                Log.e(TAG, "getStdMapPath no stdFitFile");
                return null;
            }

            final String stdFitFilePath = stdFitFile.getFile().getPath();
            final StdMapPath.Builder builder = new StdMapPath.Builder();

            // Every location record the parser reports, GPS or not, is added to the builder in the
            // order the file yields it.
            CruxFitParser fitParser = new CruxFitParser(stdFitFilePath) {
                @Override
                protected void onLocation(long workoutEpochTimeMs, boolean isGpsLocation, double latDegs, double longDegs) {
                    builder.add(workoutEpochTimeMs, isGpsLocation, latDegs, longDegs);
                }
            };
            // Parsing is synchronous, so the builder is complete when build is called.
            fitParser.parseSync();

            return builder.build();
        }

        @Override
        @Nullable File getThumbnailFile() {
            return getWorkoutThumbnailFile(dao.getStdWorkoutId());
        }
    }

    /**
     * One unit of work for MyTask: a source for the path to draw and the PNG file to write.
     */
    private abstract static class Job {

        abstract @Nullable StdMapPath getStdMapPath();

        abstract @Nullable File getThumbnailFile();

        /**
         * A thumbnail file modified after this time is considered up-to-date.
         */
        public long getUpdateTimeMs() {
            // Base value 0 means any existing file with a later modification time counts as
            // current; a job that must refresh older files overrides this.
            return 0;
        }
    }

    /**
     * Route thumbnails live at <thumbnail folder>/route_<token>.png, with spaces removed from the
     * token; null when the folder is unavailable.
     */
    private static @Nullable File getRouteThumbnailFile(@NonNull KCloudRoute.KRouteId kRouteId) {
        final File sdCardDir = StdFileManager.get().getThumbnailFolder();
        if (sdCardDir == null) {
            Log.e(TAG, "getThumbnailFile no folder");
            return null;
        }

        // The token combines provider type code, provider id and fitness app id, so the same route
        // from different providers gets different files.
        final String tokenValue = CruxBoltRoute.generate_token(kRouteId.getProviderType().getCode(), kRouteId.getProviderId(), kRouteId.getFitAppClIdInt());
        final String thumbnailFileSuffix = tokenValue.replaceAll(" ", "");

        final String sdCardPath = sdCardDir.getPath() + "/route_" + thumbnailFileSuffix + ".png";
        return new File(sdCardPath);
    }

    /**
     * Workout thumbnails live at <thumbnail folder>/workout_<cloud token>.png, with spaces
     * removed; null when the folder is unavailable.
     */
    private static @Nullable File getWorkoutThumbnailFile(@NonNull StdWorkoutId stdWorkoutId) {
        final File sdCardDir = StdFileManager.get().getThumbnailFolder();
        if (sdCardDir == null) {
            Log.e(TAG, "getThumbnailFile no folder");
            return null;
        }

        final String cloudWorkoutToken = stdWorkoutId.getCloudWorkoutToken();
        final String thumbnailFileSuffix = cloudWorkoutToken.replaceAll(" ", "");

        final String sdCardPath = sdCardDir.getPath() + "/workout_" + thumbnailFileSuffix + ".png";
        return new File(sdCardPath);
    }

    /**
     * Synchronized on the class so concurrent first calls share one lookup; after that the cached
     * instance is returned.
     */
    public static synchronized @NonNull StdMapThumbnailManager opt() {
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdMapThumbnailManager.class);
        }
        return sInstance;
    }

}
