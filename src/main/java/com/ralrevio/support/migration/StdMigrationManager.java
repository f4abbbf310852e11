/*
 * Runs app-start migration tasks one at a time, persisting each task's outcome so finished work is
 * not repeated on later launches. initMigration builds the queue from registerTasks, drops tasks
 * whose stored result says they are done, and sorts by priority. checkStartMigration then starts a
 * chain: checkStartNextMigrationTask picks the first runnable task and calls migrate, and the
 * task's callback re-enters it to record the result and pick the next one. The task list and the
 * running and allStarted flags live in one lock object shared by all of these paths. Network
 * reconnection, onAllStarted, onStart and test broadcasts can each restart the chain.
 */
package com.ralrevio.support.migration;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.intents.NetworkIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.common.util.Array;
import com.ralrevio.support.analytics.StdAnalyticsEvent_StdMigrationManager;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;

import java.util.Comparator;
import java.util.Iterator;

/**
 * Manages long running operations such as data migrations that need to run when the App starts
 * <p>
 * Until onAllStarted is called only tasks with negative priority are run; after that tasks of any
 * priority may run
 * <p>
 * Task priority is only honoured at the time of choosing the next task to migrate
 */
public abstract class StdMigrationManager extends StdManager {
    /**
     * TAG is also the Prefs name in getPrefs, so renaming it loses every stored task result and
     * retry count.
     */
    private static final String TAG = "StdMigrationManager";

    /**
     * Each onComplete removes the task from the current queue, persists its result and starts the
     * next eligible task.
     */
    public interface StdMigrationCallback {
        /**
         * @param task
         * @param result If SUCCESS the task will not be retried
         */
        void onComplete(StdMigrationTask task, StdMigrationTaskResult result);
    }

    /**
     * Shared state guarded by synchronizing on the ML instance; every method here that reads or
     * writes these fields holds that lock.
     */
    private static class MustLock {

        /**
         * Pending tasks for the current pass, kept in ascending priority order by initMigration;
         * completed tasks are removed.
         */
        final Array<StdMigrationTask> tasks = new Array<>();

        /**
         * Set when checkStartMigration begins a chain and cleared only when no task can be picked
         * or in onStop, so at most one task runs at a time.
         */
        boolean running;

        /**
         * Set by onAllStarted and cleared by onStop; while false only tasks with negative priority
         * are picked.
         */
        boolean allStarted;
    }

    private final MustLock ML = new MustLock();

    public enum StdMigrationTaskResult {
        /**
         * These codes are persisted under each task key, so existing values must not change; -1 is
         * reserved by getStdMigrationTaskResult as the never-run marker.
         */
        SUCCESS(0), FAILED_RETRY(1), FAILED_GIVE_UP(2), SKIP(3);

        public final static StdMigrationTaskResult[] VALUES = values();

        private final int code;

        StdMigrationTaskResult(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            return toString(this);
        }

        public static String toString(StdMigrationTaskResult result) {
            switch (result) {
                case SUCCESS:
                    return "SUCCESS";
                case FAILED_RETRY:
                    return "FAILED_RETRY";
                case FAILED_GIVE_UP:
                    return "FAILED_GIVE_UP";
                case SKIP:
                    return "SKIP";
            }
            Log.assert_(result);
            return "UNKNOWN_" + result;
        }

        /**
         * Returns null when no constant has the code, which getStdMigrationTaskResult passes on,
         * so initMigration treats that task as never run.
         */
        public static StdMigrationTaskResult fromCode(int code) {
            for (StdMigrationTaskResult result : VALUES) {
                if (result.code == code) {
                    return result;
                }
            }
            return null;
        }

        /**
         * @return true if we should track an analytics event for this task result
         */
        public static boolean shouldTrackEvent(StdMigrationTaskResult result) {
            // SKIP is the only result that produces no analytics event.
            switch (result) {
                case SUCCESS:
                case FAILED_RETRY:
                case FAILED_GIVE_UP:
                    return true;

                case SKIP:
                    return false;
            }
            Log.assert_(result);
            return true;
        }
    }

    /**
     * Connectivity returning lets tasks skipped earlier for lack of network be picked up.
     */
    private final NetworkIntentListener mNetworkIntentListener = new NetworkIntentListener() {
        @Override
        protected void onNetworkConnected(NetworkInfo.State state) {
            Log.v(TAG, "<< NetworkIntentListener onNetworkConnected", state);
            checkStartMigration();
        }
    };

    /**
     * Holds each task's result code under its key and its FAILED_RETRY count under key + "-retry".
     */
    protected final Prefs mPrefs;

    /**
     * @param manager the list to which the tasks are added
     */
    protected abstract void registerTasks(Array<StdMigrationTask> manager);

    /**
     * Called every time no further task can be run
     *
     * @param remainingCount 0 indicates migration is complete
     */
    protected void onMigrationComplete(int remainingCount) {
    }

    /**
     * Called every time a task is started
     *
     * @param task The task
     */
    protected void onMigrationTaskStarted(StdMigrationTask task) {
        // no op
    }

    /**
     * Null means either nothing stored (the -1 default) or a code matching no constant.
     */
    public StdMigrationTaskResult getStdMigrationTaskResult(String key) {
        int code = mPrefs.getInt(key, -1);

        if (code == -1) {
            return null;
        } else {
            return StdMigrationTaskResult.fromCode(code);
        }
    }

    public boolean isRunning() {
        synchronized (ML) {
            return ML.running;
        }
    }

    /**
     * initMigration runs here, so the subclass's registerTasks is called before the subclass's own
     * field initializers have run.
     */
    public StdMigrationManager(Context context) {
        super(context);

        mPrefs = getPrefs(context);

        initMigration();
    }

    /**
     * Rerun the provided Tasks
     */
    public void rerunMigrationTasks(String... keys) {
        // Removing both entries makes each task look never run, so initMigration registers it
        // again even after SUCCESS or FAILED_GIVE_UP.
        for (String key : keys) {
            Log.v(TAG, "rerunMigrationTasks", key);
            mPrefs.remove(key);
            mPrefs.remove(key + "-retry");
        }
        // If a task is already running, checkStartMigration returns early and the rebuilt queue is
        // used when that task calls back.
        initMigration();
        checkStartMigration();
    }

    @Override
    public void onAllStarted() {
        Log.d(TAG, "onAllStarted");
        super.onAllStarted();

        // Setting the flag under the same lock as the check means the selection that follows
        // already sees allStarted as true.
        synchronized (ML) {
            ML.allStarted = true;
            checkStartMigration();
        }
    }

    // Managers Support

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        Context context = getContext();
        mNetworkIntentListener.start(context);

        mTestReceiver.start(context);

        initMigration();
        checkStartMigration();

        // allStarted is still false here, so only negative priority tasks could have been picked;
        // running still being true means one of them had not called back by the time migrate
        // returned.
        if (isRunning()) { // Someone is starting async task before onAllStarted was called
            Log.assert_("A task with negative priority has started an async task");
        }
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        mNetworkIntentListener.stop();
        mTestReceiver.stop();

        // Clearing running and the queue lets the next onStart rebuild and begin a fresh chain.
        synchronized (ML) {
            ML.allStarted = false;
            ML.running = false;
            ML.tasks.clear();
        }
    }

    // Algorithm

    /**
     * Checks if it's possible to start a task
     */
    private void checkStartMigration() {
        // Calls from network events, onAllStarted or onStart while a task is in flight are
        // ignored; that task's callback continues the chain instead.
        synchronized (ML) {
            if (ML.running) {
                Log.d(TAG, "checkStartMigration already running");
                return;
            }
            ML.running = true;

            checkStartNextMigrationTask(null, null);
        }
    }

    /**
     * Called with nulls to begin a chain, or from a task's callback with its result to record it
     * before choosing the next task.
     */
    private void checkStartNextMigrationTask(StdMigrationTask completedTask,
                                             StdMigrationTaskResult result) {
        Log.d(TAG, "checkStartNextMigrationTask", completedTask, result);

        synchronized (ML) {
            if (completedTask != null) {
                // Removed whatever the result, so a FAILED_RETRY or SKIP task does not run again
                // this pass; it only returns when initMigration rebuilds the queue.
                ML.tasks.remove(completedTask);

                final String key = completedTask.getKey();
                mPrefs.putInt(key, result.getCode());
                // Each FAILED_RETRY adds one, e.g. a stored count of 1 becomes 2; initMigration
                // compares this count with getMaxRetryCount.
                if (result == StdMigrationTaskResult.FAILED_RETRY) {
                    String retryKey = getRetryCountKey(completedTask);
                    int retryCount = mPrefs.getInt(retryKey, 0);
                    mPrefs.putInt(retryKey, retryCount + 1);
                }

                // The broadcast is sent while still holding ML.
                Listener.notifyMigrationTaskComplete(getContext(), key);
            }

            Context context = getContext();
            final boolean networkAvailable = NetworkChecker.isNetworkAvailable(context);

            final StdMigrationTask migrationTask;
            StdMigrationTask taskFound = null;

            // The list is sorted ascending, so the first match has the lowest priority number.
            // Before onAllStarted, with priorities -2 (needs network, offline), -1 and 5, -2 is
            // skipped for network, -1 is chosen and 5 is never reached.
            for (StdMigrationTask task : ML.tasks) {

                if (!ML.allStarted && task.getPriority() >= 0) {
                    Log.d(TAG, "checkStartNextMigrationTask skipping (priority)", task);
                    continue;
                }

                if (task.requiresNetwork() && !networkAvailable) {
                    Log.d(TAG, "checkStartNextMigrationTask skipping (network)", task);
                    continue;
                }

                taskFound = task; //Found a task that can be run
                break;
            }

            migrationTask = taskFound;

            if (migrationTask != null) {
                Log.d(TAG, ">> StdMigrationTask migrate in checkStartNextMigrationTask", migrationTask);
                // migrate is called while holding ML; a task that calls back on the same thread
                // re-enters this method through the reentrant lock, and the chain can finish
                // before migrate returns.
                migrationTask.migrate(context, new StdMigrationManager.StdMigrationCallback() {

                    @Override
                    public void onComplete(StdMigrationTask completedTask, StdMigrationTaskResult result) {
                        Log.d(TAG, "<< StdMigrationTask migrate onComplete in checkStartNextMigrationTask",
                                completedTask);

                        // Runs before the analytics event, so the next task is already chosen, and
                        // may have finished if it ran synchronously, when this result is tracked.
                        checkStartNextMigrationTask(completedTask, result);

                        if (StdMigrationTaskResult.shouldTrackEvent(result)) {
                            StdAnalyticsEvent_StdMigrationManager analyticsEvent =
                                    new StdAnalyticsEvent_StdMigrationManager(completedTask.getKey(), result);
                            StdAnalyticsManager.trackEvent(analyticsEvent);

                        }
                    }
                });

                // Runs after migrate returns, so for a task that completes synchronously this hook
                // fires after its completion and any tasks that followed.
                onMigrationTaskStarted(migrationTask);
            } else {
                // The count includes tasks skipped for priority or network; a nonzero value means
                // they wait for onAllStarted, connectivity or a later pass.
                final int count = ML.tasks.size();
                Log.d(TAG, "checkStartNextMigrationTask no task can be run", count, "tasks remaining");
                ML.running = false;
                onMigrationComplete(count);
            }
        }
    }

    private void initMigration() {
        synchronized (ML) {
            ML.tasks.clear();
            registerTasks(ML.tasks);

            Iterator<StdMigrationTask> iter = ML.tasks.iterator();
            while (iter.hasNext()) {
                final StdMigrationTask task = iter.next();
                final String key = task.getKey();

                final StdMigrationTaskResult result = getStdMigrationTaskResult(key);

                if (result == null) {
                    Log.d(TAG, "initMigration", key, "registered");

                } else {
                    switch (result) {
                        case SUCCESS:
                        case FAILED_GIVE_UP:
                            Log.d(TAG, "initMigration", key, "removed, result=" + result);
                            iter.remove();
                            break;

                        case FAILED_RETRY:
                            final int maxRetry = task.getMaxRetryCount();
                            String retryKey = getRetryCountKey(task);
                            final int retryCount = mPrefs.getInt(retryKey, 0);
                            // With maxRetry 2, stored counts 0 to 2 keep the task, so it runs up
                            // to three times in all; at 3, or whenever maxRetry is 0, it is
                            // dropped and rewritten as FAILED_GIVE_UP so later passes remove it
                            // directly.
                            if ((maxRetry != 0) && (retryCount <= maxRetry)) {
                                Log.d(TAG, "initMigration", key, "registered, result=" + result);
                            } else {
                                Log.w(TAG, "initMigration", key, "removed, result=" + result,
                                        "no more retries");
                                iter.remove();

                                mPrefs.putInt(key, StdMigrationTaskResult.FAILED_GIVE_UP.getCode());
                            }
                            break;

                        // SKIP tasks stay registered and run again each time the queue is rebuilt.
                        case SKIP:
                            Log.d(TAG, "initMigration", key, "registered, result=" + result);
                            break;
                    }
                }
            }

            // Ascending priority, so lower numbers run first; tasks with equal priority are all
            // kept.
            ML.tasks.sortKeepDups(new Comparator<StdMigrationTask>() {
                @Override
                public int compare(StdMigrationTask a, StdMigrationTask b) {
                    return a.getPriority() - b.getPriority();
                }
            });
        }
    }

    /**
     * Looks the manager up through StdApp once and caches it; synchronized on the class so
     * concurrent first calls do not race.
     */
    public synchronized static StdMigrationManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdMigrationManager.class);
        }

        return sInstance;
    }

    private static StdMigrationManager sInstance;

    private static Prefs getPrefs(Context context) {
        return new Prefs(context, TAG);
    }

    /**
     * rerunMigrationTasks builds the same key inline as key + "-retry", so the two must stay in
     * step.
     */
    private static String getRetryCountKey(StdMigrationTask task) {
        return task.getKey() + "-retry";
    }

    /**
     * Started in onStart and stopped in onStop, so these actions are only handled while the
     * manager is started.
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        private static final String PREFIX = "com.ralrevio.support.migration.StdMigrationManager.";

        private static final String MIGRATE_ALL = PREFIX + "MIGRATE_ALL";

        private static final String CLEAR_PARSE_USER_ID = PREFIX + "CLEAR_PARSE_USER_ID";

        private static final String RERUN = PREFIX + "RERUN";

        @Override
        protected void onReceive(String action, Intent intent) {
            Log.w(TAG, "onReceive", action);

            switch (action) {
                case MIGRATE_ALL: {
                    if (isRunning()) {
                        Log.e(TAG, "onReceive cannot MIGRATE_ALL, busy");
                    } else {
                        // Clears every stored result and retry count, so all registered tasks look
                        // never run; refused while a task is running.
                        mPrefs.clearAll();
                        initMigration();
                        checkStartMigration();
                    }
                    break;
                }

                case RERUN: {
                    // RERUN needs a "key" extra naming one task; without it nothing is rerun.
                    final String key = intent.getStringExtra("key");
                    if (key == null) {
                        Log.e(TAG, "onReceive invalid key");
                        return;
                    }
                    rerunMigrationTasks(key);
                    break;
                }
            }
        }

        @Override
        protected void populateFilter(IntentFilter f) {
            f.addAction(MIGRATE_ALL);
            f.addAction(CLEAR_PARSE_USER_ID);
            f.addAction(RERUN);
        }
    };

    /**
     * Receives a local broadcast per completed task; onReceive and populateFilter are final, so
     * subclasses only override onMigrationTaskComplete.
     */
    public static abstract class Listener extends LocalIntentListener {

        private static final String PREFIX = "StdMigrationManager.";

        private static final String MIGRATION_TASK_COMPLETE = PREFIX + "MIGRATION_TASK_COMPLETE";

        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {

                case MIGRATION_TASK_COMPLETE: {
                    final String taskKey = intent.getStringExtra("migrationTaskKey");
                    if (taskKey == null) {
                        Log.e(TAG, "onReceive no migrationTaskKey");
                        return;
                    }
                    onMigrationTaskComplete(taskKey);
                    break;
                }
            }
        }

        @Override
        protected final void populateFilter(IntentFilter f) {
            f.addAction(MIGRATION_TASK_COMPLETE);
        }

        /**
         * Called every time a task completes
         *
         * @param key The migration key
         */
        protected void onMigrationTaskComplete(String key) {
        }

        /**
         * Sent from checkStartNextMigrationTask for each completed task, whatever its result, with
         * the task key as the migrationTaskKey extra.
         */
        private static synchronized void notifyMigrationTaskComplete(Context context, String key) {
            Intent intent = new Intent(MIGRATION_TASK_COMPLETE);
            intent.putExtra("migrationTaskKey", key);
            sendLocalBroadcast(context, intent);
        }
    }

}
