/*
 * Runs one background worker thread that saves map bitmaps as PNG files and decodes image files
 * into bitmaps, optionally through an LRU cache sized in kilobytes, then posts each result to the
 * main thread through onBitmap or onBitmapSaved. All mutable state lives in the MustLock object,
 * and every access synchronizes on it. start must be called before registerDecode or
 * registerEncode; each of these appends a job and interrupts the worker's five-second sleep so the
 * job runs at once. Callers only peek the lap, route and workout queues; an entry leaves its queue
 * when a PNG with the matching map id is saved, or through the remove methods.
 */
package com.ralrevio.support.view;

import android.graphics.Bitmap;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.img.BitmapHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute.KRouteId;
import com.ralrevio.support.map.StdMapPath;
import com.ralrevio.support.map.StdMapUtils;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for decoding bitmaps from files and saving map bitmaps as PNG files.
 * <p>
 * The work is done in a background thread; results are posted to the main thread through
 * {@link #onBitmap(String, Bitmap)} and {@link #onBitmapSaved(String)}.
 */
public abstract class StdBitmapImageHelper {

    private static final String TAG = "BitmapListViewLoaderThread";

    /**
     * One decode request; equality and hash use only the job id, so two requests with the same id
     * count as the same job whatever path or size they carry.
     */
    private static class DecodeJob {

        private final String mJobId;

        private final String mBitmapPath;

        private final int mWidthPx;

        private final int mHeightPx;

        public DecodeJob(@NonNull String jobId, @NonNull String bitmapPath, int widthPx, int heightPx) {
            mJobId = jobId;
            mBitmapPath = bitmapPath;
            mWidthPx = widthPx;
            mHeightPx = heightPx;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof DecodeJob && mJobId.equals(((DecodeJob) o).mJobId);
        }

        @Override
        public int hashCode() {
            return mJobId.hashCode();
        }
    }

    /**
     * Holds every piece of state shared between caller threads and the worker; these fields are
     * read or written only inside synchronized (ML).
     */
    private static class MustLock {

        /**
         * Maximum heap in kilobytes; one eighth of it becomes the cache budget, e.g. a 256 MB heap
         * gives 262144 KB and a 32768 KB cache.
         */
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024L);

        final int cacheSize = maxMemory / 8;

        MyThread thread;

        int reqWidth;

        int reqHeight;

        boolean stopRequested;

        boolean isMapViewReady;

        /**
         * Lap paths paired with their map id; getNextLap peeks at them, and an entry is dropped
         * once a PNG for that map id is saved.
         */
        List<PairNonNull<StdMapPath, String>> lapQueue = new ArrayList<>();

        Array<DecodeJob> decodeJobs = new Array<>();

        Array<PairNonNull<MapId, Bitmap>> encodeJobs = new Array<>();

        List<WorkoutId> stdWorkouts = new ArrayList<>();

        List<KRouteId> mKRouteIds = new ArrayList<>();

        /**
         * Off by default, so each decode reads the file until setEnableLruCache(true) is called.
         */
        boolean lruCacheEnabled = false;

        /**
         * The budget is counted in KB through sizeOf below, e.g. a 1000x1000 ARGB_8888 bitmap is
         * 4,000,000 bytes and weighs 3906 KB.
         */
        LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Key for a workout session's map; equality needs both the workout id and the session index to
     * match, and the workout queue's contains and remove rely on this.
     */
    public static class WorkoutId {

        StdWorkoutId mStdWorkoutId;

        int mSessionIndex;

        WorkoutId(StdWorkoutId workoutId, int sessionIndex) {
            mStdWorkoutId = workoutId;
            mSessionIndex = sessionIndex;
        }

        public int getSessionIndex() {
            return mSessionIndex;
        }

        public StdWorkoutId getWorkoutId() {
            return mStdWorkoutId;
        }

        @Override
        public String toString() {
            return "" + mStdWorkoutId + ":" + mSessionIndex;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof WorkoutId) {
                if (this == o) return true;

                WorkoutId that = (WorkoutId) o;
                return (mStdWorkoutId.equals(that.getWorkoutId()) && mSessionIndex == that.getSessionIndex());
            } else {
                return false;
            }
        }
    }

    private final MustLock ML = new MustLock();

    /**
     * Posts results to the main thread, so onBitmap and onBitmapSaved run there rather than on the
     * worker.
     */
    private final Handler mHandler = Handler.main(TAG);

    /**
     * Worker loop: each pass handles at most one encode job and then at most one decode job, then
     * sleeps five seconds unless interrupted, and exits as soon as isStopRequested is true.
     */
    private class MyThread extends Thread {

        MyThread() {
            super(TAG);
        }

        @Override
        public void run() {
            Log.v(TAG, "run starting");

            while (!isStopRequested()) {

                boolean encodeResult;

                synchronized (ML) {
                    // The PNG save runs while ML is held, so register and queue calls from other
                    // threads wait until it finishes.
                    if (!ML.encodeJobs.isEmpty()) {
                        final PairNonNull<MapId, Bitmap> encodeJob = ML.encodeJobs.popFirst();
                        if (encodeJob != null) {
                            encodeResult = BitmapHelper.saveToPng(encodeJob.second, encodeJob.first.mapSavePath);
                            // Only a successful save clears the matching workout, lap and route
                            // entries; after a failed save they stay queued, though onBitmapSaved
                            // is still posted.
                            if (encodeResult) {

                                //remove any entries from the workout queue if they match mapId.
                                if (!ML.stdWorkouts.isEmpty()) {
                                    // Each loop breaks right after its remove, so at most one
                                    // entry per queue is dropped and iteration never continues
                                    // over the changed list.
                                    for (WorkoutId workoutId : ML.stdWorkouts) {
                                        String mapId = StdMapUtils.getMapId(workoutId.mStdWorkoutId, workoutId.mSessionIndex);
                                        if (encodeJob.first.mapId.equals(mapId)) {
                                            Log.v(TAG, "run removing workoutId", workoutId);
                                            ML.stdWorkouts.remove(workoutId);
                                            break;
                                        }
                                    }
                                }

                                if (!ML.lapQueue.isEmpty()) {
                                    for (PairNonNull<StdMapPath, String> lapEntry : ML.lapQueue) {
                                        if (encodeJob.first.mapId.equals(lapEntry.second)) {
                                            Log.v(TAG, "run removing lapId", lapEntry);
                                            ML.lapQueue.remove(lapEntry);
                                            break;
                                        }
                                    }
                                }

                                //remove a map entry from the route queue if it matches mapId and the map image was saved
                                if (encodeResult && !ML.mKRouteIds.isEmpty()) {
                                    for (KRouteId kRouteId : ML.mKRouteIds) {
                                        String mapId = StdMapUtils.getMapId(kRouteId);
                                        if (encodeJob.first.mapId.equals(mapId)) {
                                            ML.mKRouteIds.remove(kRouteId);
                                            break;
                                        }
                                    }
                                }
                            }

                            final String mapId = encodeJob.first.mapId;

                            // Notify UI thread that a MapView encode has completed.
                            if (isStopRequested()) {
                                // Once the helper is stopped or this thread has been replaced, the
                                // finished save is not reported and the loop ends.
                                break;
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onBitmapSaved(mapId);
                                    }
                                });
                            }
                        }
                    }
                }

                final DecodeJob decodeJob;

                synchronized (ML) {
                    // popFirst gives null when the queue is empty, and then this pass does no
                    // decoding.
                    decodeJob = ML.decodeJobs.popFirst();
                }

                if (decodeJob != null) {
                    Bitmap bitmap;
                    final int width = decodeJob.mWidthPx;
                    final int height = decodeJob.mHeightPx;

                    final String jobId = decodeJob.mJobId;

                    synchronized (ML) {
                        // With the cache on, a hit for the job id is used without reading the
                        // file; the key is the job id alone, so the requested width and height
                        // play no part in the lookup.
                        if (ML.lruCacheEnabled && ML.bitmapCache.get(jobId) != null) {
                            bitmap = ML.bitmapCache.get(jobId);
                        } else {

                            final String path = decodeJob.mBitmapPath;
                            Log.v(TAG, "run decoding", path);

                            // A failed decode leaves bitmap null; a null bitmap is not cached but
                            // is still passed to onBitmap.
                            bitmap = BitmapHelper.decodeFile(path, width, height);
                            Log.v(TAG, "run decode complete", path);
                            if (ML.lruCacheEnabled && bitmap != null && ML.bitmapCache.get(jobId) == null) {
                                ML.bitmapCache.put(jobId, bitmap);
                            }
                        }
                    }
                    // Notify UI thread that a decode has completed.
                    if (isStopRequested()) {
                        break;
                    } else {

                        final Bitmap b = bitmap;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onBitmap(jobId, b);
                            }
                        });
                    }
                }

                // registerDecode and registerEncode interrupt this sleep so new work starts at
                // once; an interrupt that arrives while the thread is not sleeping stays pending
                // and ends the next sleep immediately.
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    // interrupted
                }
            }

            Log.v(TAG, "run finished");
        }
    }

    /**
     * Called on the main thread with the job id given to registerDecode and the decoded bitmap, or
     * null if decoding failed.
     */
    protected abstract void onBitmap(@NonNull String key, @Nullable Bitmap bitmap);

    /**
     * Called on the main thread after a save attempt for mapId finishes, whether or not the PNG
     * was written.
     */
    protected abstract void onBitmapSaved(@NonNull String mapId);

    /**
     * Start the worker thread.
     * 
     * @param reqWidth
     *            bitmap width
     * @param reqHeight
     *            bitmap height
     */
    public void start(int reqWidth, int reqHeight) {
        Log.v(TAG, "start");

        // A second start while running is refused; stop sets thread back to null, so a later start
        // creates a fresh thread.
        synchronized (ML) {
            if (ML.thread != null) {
                Log.assert_("Already started");
                return;
            }

            ML.reqWidth = reqWidth;
            ML.reqHeight = reqHeight;

            ML.stopRequested = false;

            ML.thread = new MyThread();
            ML.thread.start();
        }
    }

    /**
     * Register a Bitmap to be loaded.
     * 
     * @param jobId
     *            job ID
     * @param path
     *            the bitmap file path
     * @param width
     *            requested decode width in pixels
     * @param height
     *            requested decode height in pixels
     */
    public void registerDecode(String jobId, String path, int width, int height) {
        synchronized (ML) {
            if (ML.thread == null) {
                Log.assert_("Forgot to start");
                return;
            }

            Log.v(TAG, "registerDecode", jobId, path);

            // Because DecodeJob equality uses the job id, this remove drops a queued job with the
            // same id, so the new path and size replace it at the end of the queue.
            DecodeJob decodeJob = new DecodeJob(jobId, path, width, height);
            ML.decodeJobs.remove(decodeJob);
            ML.decodeJobs.add(decodeJob);

            // The interrupt cuts short the worker's five-second sleep so the job starts without
            // waiting.
            if (!ML.thread.isInterrupted()) {
                ML.thread.interrupt();
            }
        }
    }

    /**
     * Queues the bitmap to be saved as saveLocation + mapId + ".png", e.g. "/maps/" and "r12" give
     * "/maps/r12.png"; a job already queued for the same mapId is replaced, and nothing is queued
     * if no thread is running.
     */
    public void registerEncode(@NonNull Bitmap bitmap, @NonNull String saveLocation, @NonNull String mapId) {
        synchronized (ML) {
            if (ML.thread == null) {
                Log.w(TAG, "registerEncode no thread");
                return;
            }

            PairNonNull<MapId, Bitmap> encodeJob = new PairNonNull<>(new MapId(mapId, saveLocation + mapId + ".png"), bitmap);
            // MapId has no equals, so an earlier job for the same mapId is found by its mapId.
            for (int i = ML.encodeJobs.size() - 1; i >= 0; i--) {
                if (ML.encodeJobs.get(i).first.mapId.equals(mapId)) {
                    ML.encodeJobs.remove(i);
                }
            }
            ML.encodeJobs.add(encodeJob);

            if (!ML.thread.isInterrupted()) {
                ML.thread.interrupt();
            }
        }
    }

    /**
     * True after stop, and also when the caller is no longer the registered worker, so an old
     * thread exits even if start has since created a new one and cleared stopRequested.
     */
    private boolean isStopRequested() {
        synchronized (ML) {
            return ML.stopRequested || ML.thread != Thread.currentThread();
        }
    }

    /**
     * Pairs a map id with the PNG file path that registerEncode builds for it.
     */
    private static class MapId {

        String mapId;

        String mapSavePath;

        MapId(String entry, @NonNull String map) {
            mapId = entry;
            mapSavePath = map;
        }
    }

    /**
     * Returns the head without removing it, so repeated calls give the same lap until its map is
     * saved; returns null when the queue is empty.
     */
    @Nullable
    public PairNonNull<StdMapPath, String> getNextLap() {
        synchronized (ML) {
            if (!ML.lapQueue.isEmpty()) {
                return ML.lapQueue.get(0);
            }
            return null;
        }
    }

    /**
     * Peeks like getNextLap: the same route is returned until its map is saved or
     * removeRouteFromQueue drops it.
     */
    public KRouteId getNextKRouteId() {
        synchronized (ML) {
            if (!ML.mKRouteIds.isEmpty()) {
                return ML.mKRouteIds.get(0);
            }
            return null;
        }
    }

    /**
     * Peeks like getNextLap: the same workout is returned until its map is saved or
     * removeWorkoutFromQueue drops it.
     */
    public WorkoutId getNextWorkout() {
        synchronized (ML) {
            if (!ML.stdWorkouts.isEmpty()) {
                return ML.stdWorkouts.get(0);
            }
            return null;
        }
    }

    /**
     * This flag is only stored and returned here; the worker loop does not read it.
     */
    public boolean isMapViewReady() {
        synchronized (ML) {
            return ML.isMapViewReady;
        }
    }

    public void setMapViewReady(boolean mapViewReady) {
        synchronized (ML) {
            ML.isMapViewReady = mapViewReady;
        }
    }

    public void addLapToQueue(StdMapPath stdMapPath, String mapId) {
        synchronized (ML) {
            ML.lapQueue.add(new PairNonNull<>(stdMapPath, mapId));
        }
    }

    public void addRouteToQueue(@NonNull KRouteId routeId) {
        synchronized (ML) {
            ML.mKRouteIds.add(routeId);
        }
    }

    /**
     * Returns false and leaves the queue unchanged when an entry with the same workout id and
     * session index is already queued.
     */
    public boolean addWorkoutToQueue(@NonNull StdWorkoutId stdWorkoutId, int sessionIndex) {
        synchronized (ML) {
            WorkoutId workoutId = new WorkoutId(stdWorkoutId, sessionIndex);
            if (ML.stdWorkouts.contains(workoutId)) {
                return false;
            } else {
                ML.stdWorkouts.add(new WorkoutId(stdWorkoutId, sessionIndex));
                return true;
            }
        }
    }

    /**
     * Removes by WorkoutId equality, so a new instance with equal values matches the queued one.
     */
    public void removeWorkoutFromQueue(@NonNull StdWorkoutId stdWorkoutId, int sessionIndex) {
        synchronized (ML) {
            boolean removed = ML.stdWorkouts.remove(new WorkoutId(stdWorkoutId, sessionIndex));
            Log.v(TAG, "removeWorkoutFromQueue", stdWorkoutId, "existed=" + removed);
        }
    }

    public void removeRouteFromQueue(@NonNull KRouteId routeId) {
        synchronized (ML) {
            boolean removed = ML.mKRouteIds.remove(routeId);
            Log.v(TAG, "removeRouteFromQueue", routeId, "existed=" + removed);
        }
    }

    /**
     * Stop the thread.
     */
    public void stop() {
        Log.v(TAG, "stop");
        synchronized (ML) {
            if (ML.thread == null) {
                Log.assert_("Already stopped");
                return;
            }

            // Setting the flag and clearing thread each make isStopRequested true for the worker;
            // pending decodes are discarded, while encode jobs and the lap, route and workout
            // queues stay as they are.
            ML.stopRequested = true;
            ML.decodeJobs.clear();
            // The interrupt wakes the worker from its sleep so it sees the stop without waiting
            // five seconds.
            ML.thread.interrupt();
            ML.thread = null;
        }
    }

    /**
     * Turning the cache off does not clear it, so stored bitmaps are used again if it is
     * re-enabled.
     */
    public void setEnableLruCache(boolean enableCache) {
        synchronized (ML) {
            ML.lruCacheEnabled = enableCache;
        }
    }

}
