/*
 * Holds the process-wide registry of StdManager instances and drives their lifecycle. init stores
 * the application context, registers each manager under its class and its superclasses, and hooks
 * the system memory callbacks. start runs every manager's start and then its onAllStarted, starts
 * a one-second Poller that calls onPoll and a handler-thread poller that calls onPollBg, and
 * registers the exit, workout-notification and test intent listeners. stop undoes this when the
 * exit intent arrives. All state is static and shared, and start, stop, getManager and exit throw
 * unless init ran first. The background tick also counts idle and foreground-idle seconds: it
 * exits after the idle timeout and broadcasts BACKGROUNDED through Listener once the foreground
 * timeout is reached, and resetIdleTime restarts both counts.
 */
package com.ralrevio.support.managers;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.TaskStatsTracker;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.AllocCounter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogcatFileSaver;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.HandlerThreadPoster;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntChannelCfg;
import com.ralrevio.crux.CruxToJson;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.utility.CruxCrash;
import com.ralrevio.cruxjni.crux.utility.CruxDebugMalloc;
import com.ralrevio.support.analytics.StdAnalyticsEvent_PollerAccuracy;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.cloud.CloudRequest;
import com.ralrevio.support.cloud.StdCloudLogSyncManager;
import com.ralrevio.support.cloud.StdCloudSyncManager;
import com.ralrevio.support.cloud.StdProviderSyncManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.kc.StdKotlinCommonManager;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * All things Std* start here.
 */
@SuppressWarnings("WeakerAccess")
public final class StdApp {

    private static final String TAG = "StdApp";

    /**
     * Null until init; a non-null value doubles as the initialized flag checked by exit,
     * getManager, optManager, start and stop.
     */
    private static Context sContext;

    // Lookup
    @SuppressWarnings("NotNullFieldNotInitialized")
    @NonNull
    private static final Map<Class<? extends StdManager>, StdManager> sManagerLookup = new HashMap<>();

    /**
     * Managers in the order passed to init; every start, poll, trim, report and stop loop walks
     * this order. The lookup map above may hold one manager under several classes, but this list
     * holds each manager once.
     */
    @SuppressWarnings("NotNullFieldNotInitialized")
    @NonNull
    private static final Collection<StdManager> sManagers = new ArrayList<>();

    /**
     * Writes a state snapshot: activities, then a managers object keyed by each manager's TAG,
     * then the crux, allocation, async task and ANT sections. The deep flag reaches only the
     * managers; the other sections are always written deep.
     */
    @SuppressWarnings("NotNullFieldNotInitialized")

    public static final JsonWriter.IJsonWriter JSON = new JsonWriter.IJsonWriter() {
        @Override
        public void toJson(@NonNull JsonWriter jw, boolean deep) throws IOException {
            jw.put("activities", StdActivity.JSON, true);

            jw.beginObject("managers");

            for (StdManager manager : sManagers) {
                jw.put(manager.TAG(), manager, deep);
            }

            jw.endObject();

            jw.put("crux", CruxToJson.JSON, true);
            jw.put("alloc", AllocCounter.JSON, true);
            jw.put("async", TaskStatsTracker.ASYNC, true);
            jw.put("ant", AntChannelCfg.JSON, true);
        }
    };

    /**
     * Idle timeout in seconds, 600 (ten minutes) by default; -1 disables it, see checkIdleTimeout.
     */
    private static final AtomicLong sIdleTimeoutSec = new AtomicLong(10 * 60);

    /**
     * Seconds since the last resetIdleTime, advanced once per background tick.
     */
    private static final AtomicLong sIdleTimeSec = new AtomicLong(0);

    /**
     * Foreground idle timeout, 60 seconds by default; isForegrounded turns false once the counter
     * below reaches it.
     */
    private static final AtomicLong sForegroundIdleTimeoutSec = new AtomicLong(60);

    /**
     * Seconds since the last foreground reset, advanced once per background tick and zeroed only
     * by resetIdleTime(true).
     */
    private static final AtomicLong sForegroundIdleTimeSec = new AtomicLong(0);

    /**
     * 0 normal, 1 low, 2 critical, as set by onTrimMemory.
     */
    private static final AtomicInteger sSystemMemoryLevel = new AtomicInteger(0);

    /**
     * Intent hooks for manual testing: simulate memory trims, force crashes, dump async task stats
     * to a CSV, restart the logcat saver, or write the JSON state out.
     */
    @SuppressWarnings("NotNullFieldNotInitialized")
    @NonNull
    private static final GlobalIntentListener sTestReceiver = new GlobalIntentListener() {

        private final static String PREFIX = "com.ralrevio.support.managers.StdApp.";

        private final static String ON_MODERATE_MEMORY = PREFIX + "ON_MODERATE_MEMORY";
        private final static String ON_LOW_MEMORY = PREFIX + "ON_LOW_MEMORY";
        private final static String ON_CRITICAL_MEMORY = PREFIX + "ON_CRITICAL_MEMORY";

        private final static String CRASH_ME = PREFIX + "CRASH_ME";
        private final static String CRASH_CRUX = PREFIX + "CRASH_CRUX";
        private final static String CRASH_OOM = PREFIX + "CRASH_OOM";

        private final static String ASYNC_TASK_STATS = PREFIX + "ASYNC_TASK_STATS";
        private final static String ROTATE_LOG = PREFIX + "ROTATE_LOG";

        private final static String GET_STATE = PREFIX + "GET_STATE";

        @Override
        protected void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(ON_MODERATE_MEMORY);
            filter.addAction(ON_LOW_MEMORY);
            filter.addAction(ON_CRITICAL_MEMORY);

            filter.addAction(CRASH_ME);
            filter.addAction(CRASH_CRUX);
            filter.addAction(CRASH_OOM);

            filter.addAction(ASYNC_TASK_STATS);
            filter.addAction(ROTATE_LOG);

            filter.addAction(GET_STATE);
        }

        @Override
        protected void onReceive(@NonNull String action, @NonNull Intent intent) {
            Log.w(TAG, "<< TestReceiver onReceive", action);

            switch (action) {
                case ON_MODERATE_MEMORY:
                    // 5, 10 and 15 are the platform running moderate, low and critical trim
                    // levels, which onTrimMemory maps to memory levels 0, 1 and 2.
                    onTrimMemory(5);
                    break;
                case ON_LOW_MEMORY:
                    onTrimMemory(10);
                    break;
                case ON_CRITICAL_MEMORY:
                    onTrimMemory(15);
                    break;

                case CRASH_ME:
                    // Thrown on the receiving thread; no break is needed because the throw leaves
                    // the method.
                    throw new AssertionError("adb initiated test crash");
                case CRASH_CRUX:
                    CruxCrash.crash();
                    break;
                case CRASH_OOM:
                    throw new OutOfMemoryError("adb initiated test crash OOM");

                case ASYNC_TASK_STATS:
                    StringBuilder sb = new StringBuilder();
                    TaskStatsTracker.ASYNC.dumpStats(sb);
                    // The stats are written only when the file manager returns a file; otherwise
                    // the dump is dropped.
                    File file = StdFileManager.get().getExternalFile("AsyncTaskStats.csv");
                    if (file != null)
                        FileHelper.writeStringAsync(file, sb.toString(), null);
                    break;

                case ROTATE_LOG:
                    LogcatFileSaver.restart(null);
                    break;

                case GET_STATE:
                    StdFileManager.get().writeJsonToAdb("StdApp.STATE.json", StdApp.JSON, true);
                    break;

                default:
                    Log.e(TAG, "onReceive", action, "FAILED");
                    break;
            }
        }
    };

    /**
     * Background poller, started with a 1000 ms period in start; each tick runs every manager's
     * onPollBg, the two idle checks and a periodic heap log.
     */
    @SuppressWarnings("NotNullFieldNotInitialized")
    @NonNull
    private static final HandlerThreadPoster sHandlerThreadPoster = new HandlerThreadPoster(TAG) {
        @Override
        protected void onPoll(long nowMs) {
            // Example: nowMs 33000 gives 33, and 33 % 30 == 3 triggers the heap log below, as do
            // 63, 93 and so on.
            long secondsSinceStart = nowMs / 1000;

            long start = TimePeriod.upTimeMs();

            for (StdManager manager : sManagers) {
                long poll = TimePeriod.upTimeMs();
                manager.onPollBg(secondsSinceStart);
                Log.lag(TAG, "onPollBg-" + manager.TAG(), poll);
            }

            Log.lag(TAG, "onPollBg-all", start);

            // Runs on every tick, so the idle counter advances about once per second.
            checkIdleTimeout();

            // getAndIncrement compares the value before incrementing, so the broadcast fires on
            // exactly one tick. After a reset to 0 with a timeout of 60, the 61st tick sees 60 and
            // notifies; later ticks see 61 and up and stay silent until resetIdleTime(true) zeroes
            // the counter.
            if (sForegroundIdleTimeSec.getAndIncrement() == sForegroundIdleTimeoutSec.get()) {
                Listener.notifyBackgrounded(getContext());
            }

            if ((secondsSinceStart % 30) == 3) {
                CruxDebugMalloc.log_heap();
            }
        }
    };

    /**
     * Forwards lap, resume and pause requests from the workout notification to the session
     * manager.
     */
    @NonNull
    private static final StdAppWorkoutNotificationListener sStdAppWorkoutNotificationListener = new StdAppWorkoutNotificationListener() {
        @Override
        public void onLapWorkout() {
            Log.d(TAG, "<< StdAppExitListener onLapWorkout");
            StdSessionManager.get().lap();
        }

        @Override
        public void onResumeWorkout() {
            Log.d(TAG, "<< StdAppExitListener onResumeWorkout");
            StdSessionManager.get().resumeWorkout();
        }

        @Override
        public void onPauseWorkout() {
            Log.d(TAG, "<< StdAppExitListener onPauseWorkout");
            StdSessionManager.get().pauseWorkout();
        }
    };

    /**
     * One-second poller whose poll count is the seconds-since-start value passed to each manager's
     * onPoll and returned by getSecondsSinceStart.
     */
    @SuppressWarnings("NotNullFieldNotInitialized")
    @NonNull
    private static final Poller sPoller = new Poller(1000, TAG) {

        // Collects poll timing through onPoll and is reported when the poller stops.
        @NonNull
        private final StdAnalyticsEvent_PollerAccuracy mPollerAccuracyEvent = new StdAnalyticsEvent_PollerAccuracy(TAG);

        // Synchronized like the base stop. The event is tracked before the base stop runs, on each
        // call.
        @Override
        public synchronized boolean stop() {
            StdAnalyticsManager.trackEvent(mPollerAccuracyEvent);
            return super.stop();
        }

        @Override
        protected void onPoll() {
            long secondsSinceStart = sPoller.getPollCountSec();

            long start = TimePeriod.upTimeMs();

            for (StdManager manager : sManagers) {
                long poll = TimePeriod.upTimeMs();
                manager.onPoll(secondsSinceStart);
                Log.lag(TAG, "onPoll-" + manager.TAG(), poll);
            }

            Log.lag(TAG, "onPoll-all", start);
            mPollerAccuracyEvent.onPoll();
        }
    };

    /**
     * @see #getValueProvider()
     */
    @SuppressWarnings("NotNullFieldNotInitialized")
    @NonNull
    private static StdValue.IStdValueProvider sStdValueProvider = new StdValue.IStdValueProvider() {
        // The default provider marks every definition as not sourced; init replaces it only when
        // given a non-null provider.
        @NonNull
        @Override
        public StdValue getValue(@NonNull CruxDefn defn) {
            return StdValue.NotSourced(defn);
        }
    };

    /**
     * Stops the whole app when the exit broadcast arrives; it is registered in start and
     * unregistered in stop.
     */
    @SuppressWarnings("NotNullFieldNotInitialized")
    @NonNull
    private static final StdAppExitListener sStdAppExitListener = new StdAppExitListener() {
        @Override
        protected void onExit() {
            Log.d(TAG, "<< StdAppExitListener onExit");
            StdApp.stop();
        }
    };

    /**
     * Let the application exit.
     * <p>
     * Sends the exit intent, on which the managers are stopped.
     */
    public static void exit() {
        // Only sends the broadcast; the managers are stopped later, in the exit listener's onExit.
        if (sContext == null) throw new IllegalStateException("Forgot to call init()");

        Log.d(TAG, "exit");
        StdAppExitListener.sendExitIntent(sContext);
    }

    @NonNull
    public static Context getContext() {
        return sContext;
    }

    /**
     * Looks up the manager registered for the specific class.
     *
     * @throws IllegalStateException if {@link #init(Application, StdValue.IStdValueProvider, StdManager...)} was not called
     * @throws AssertionError if no such manager was registered
     * @see #optManager(Class)
     */
    @NonNull
    public static <T extends StdManager> T getManager(@NonNull Class<T> clazz) {
        // Before init the lookup is empty, so this fails with its own message instead of reporting
        // a missing manager.
        if (sContext == null) {
            String clazzSimple = clazz.getSimpleName();
            Log.e(TAG, "getManager forgot to call StdApp.init()", clazzSimple);
            // Sleeps one second before throwing; an interrupt only ends the sleep early, and the
            // exception still follows.
            try {
                //noinspection BusyWait
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            throw new IllegalStateException("Forgot to call StdApp.init() " + clazzSimple);
        }

        // Any class that init registered a manager under works here, including its intermediate
        // superclasses.
        StdManager manager = sManagerLookup.get(clazz);

        if (manager != null) {
            // The cast cannot fail, since each key is the manager's own class or one of its
            // superclasses.
            return clazz.cast(manager);
        } else {
            String clazzSimple = clazz.getSimpleName();
            Log.e(TAG, "getManager forgot to add StdManager " + clazzSimple);
            try {
                //noinspection BusyWait
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            throw new AssertionError("Forgot to add StdManager " + clazzSimple);
        }
    }

    public static long getSecondsSinceStart() {
        return sPoller.getPollCountSec();
    }

    public static int getStdSystemMemoryLevel() {
        return sSystemMemoryLevel.get();
    }

    /**
     * Each manager appends its own section, in registration order.
     */
    public static void getSystemInfoReport(@NonNull StringBuilder sb) {

        final Collection<StdManager> managers = sManagers;
        for (StdManager manager : managers) {
            manager.getSystemInfoReport(sb);
        }

    }

    @NonNull
    public static StdValue getValue(@NonNull CruxDefn defn) {
        // A provider that returns null is replaced with NotSourced, so callers never get null.
        StdValue value = sStdValueProvider.getValue(defn);
        if (value != null) {
            return value;
        } else {
            return StdValue.NotSourced(defn);
        }
    }

    @NonNull
    public static StdValue.IStdValueProvider getValueProvider() {
        return sStdValueProvider;
    }

    /**
     * Does nothing if already initialized.
     *
     * @param context The application context
     */
    public static void init(@NonNull Application context, @Nullable StdValue.IStdValueProvider valueProvider, @NonNull StdManager... managers) {
        long start = TimePeriod.upTimeMs();
        Log.d(TAG, "init");

        // sContext doubles as the initialized flag, so a second init keeps the first context,
        // provider and managers and ignores the new arguments.
        if (sContext != null) {
            Log.w(TAG, "Already started");
            return;
        }
        sContext = context;

        if (valueProvider != null) {
            sStdValueProvider = valueProvider;
        }

        // Null entries in the varargs are skipped.
        for (StdManager manager : managers) {
            if (manager != null) {
                sManagers.add(manager);
                // Register the manager under its own class and each superclass up to the std base classes
                Class clazz = manager.getClass();
                // Walks from the concrete class upward until it reaches one of the shared base
                // classes, which are never used as keys. Example: a manager of class C that
                // extends B, which extends StdManagerBackground, is registered under C and B.
                // Because every manager is a StdManager, the walk always ends.
                while (!(clazz.equals(StdManager.class)
                        || clazz.equals(StdManagerBackground.class)
                        || clazz.equals(StdManagerWithService.class)
                        || clazz.equals(StdCloudSyncManager.class)
                        || clazz.equals(StdCloudLogSyncManager.class)
                        || clazz.equals(StdProviderSyncManager.class)
                )) {
                    // A class that is already present means two managers share it, either the same
                    // class passed twice or a common intermediate superclass, and init fails with
                    // AssertionError. Earlier managers stay registered, and this one is already in
                    // sManagers.
                    if (sManagerLookup.put(clazz, manager) != null) {
                        final String clazzSimple = clazz.getSimpleName();
                        throw new AssertionError("StdManager registered multiple times " + clazzSimple);
                    }

                    Log.d(TAG, "init register manager", clazz.getSimpleName());
                    clazz = clazz.getSuperclass();
                }
            }
        }

        // Only onTrimMemory acts; configuration changes and onLowMemory are just logged.
        ComponentCallbacks2 componentCallbacks2 = new ComponentCallbacks2() {

            @Override
            public void onConfigurationChanged(@NonNull Configuration newConfig) {
                Log.d(TAG, "<< ComponentCallbacks onConfigurationChanged", newConfig);
            }

            @Override
            public void onLowMemory() {
                Log.d(TAG, "<< ComponentCallbacks onLowMemory");
            }

            @Override
            public void onTrimMemory(int level) {
                StdApp.onTrimMemory(level);
            }
        };

        context.registerComponentCallbacks(componentCallbacks2);

        Log.took(TAG, "init", start);
    }

    /**
     * True until the foreground idle time reaches the foreground idle timeout.
     */
    public static boolean isForegrounded() {
        return (sForegroundIdleTimeSec.get() < sForegroundIdleTimeoutSec.get());
    }

    /**
     * @see #getManager(Class)
     */
    @Nullable
    public static <T extends StdManager> T optManager(@NonNull Class<T> clazz) {
        // Unlike getManager, returns null both before init and for classes that were never
        // registered.
        if (sContext == null) return null;

        StdManager manager = sManagerLookup.get(clazz);
        if (manager == null) return null;

        return clazz.cast(manager);
    }

    /**
     * Runs the runnable on the handler thread of the background poller that drives onPollBg.
     */
    public static void post(@NonNull Runnable runnable) {
        sHandlerThreadPoster.post(runnable);
    }

    /**
     * Always restarts the idle-timeout count. With foregroundReset it also zeroes the foreground
     * counter and, if the app counted as backgrounded before, broadcasts FOREGROUNDED with the
     * backgrounded seconds; for example, a counter at 75 with a timeout of 60 sends 75.
     */
    public static void resetIdleTime(boolean foregroundReset) {
        sIdleTimeSec.set(0);

        if (foregroundReset) {
            // Read before the counter is zeroed on the next line, because afterward the app would
            // always count as foregrounded.
            final boolean wasForeground = isForegrounded();
            final long durationBackgroundedSec = sForegroundIdleTimeSec.getAndSet(0);
            if (!wasForeground) {
                Log.d(TAG, "resetIdleTime foregrounded after", durationBackgroundedSec);
                Listener.notifyForegrounded(getContext(), (int) durationBackgroundedSec);
            }
        }
    }

    /**
     * @param idleTimeoutSec Or -1 to disable.
     */
    public static void setIdleTimeoutSec(int idleTimeoutSec) {
        // Takes effect on the next background tick; a value at or below the current idle count
        // exits on that tick.
        sIdleTimeoutSec.set(idleTimeoutSec);
    }

    /**
     * Starts the managers, pollers and listeners. Does nothing if already started.
     *
     * @param reason NonNull - the reason for starting
     * @throws IllegalStateException if {@link #init(Application, StdValue.IStdValueProvider, StdManager...)} was not called
     */
    public static void start(@NonNull String reason) {
        long start = TimePeriod.upTimeMs();

        if (sContext == null) {
            throw new IllegalStateException("Forgot to call init()");
        }

        // The running poller is the started flag, shared with stop, so repeated start calls do
        // nothing.
        if (sPoller.isPolling()) {
            Log.d(TAG, "start", reason, "already started");
            return;
        }

        final Collection<StdManager> managers = sManagers;
        Log.d(TAG, "start", reason, managers.size(), "managers");

        // The Kotlin common manager starts before all the others. It can only be found if init
        // registered it, so it is also in the list, and the loop below calls its start again.
        StdManager stdKotlinCommonManager = optManager(StdKotlinCommonManager.class);
        if (stdKotlinCommonManager != null) {
            stdKotlinCommonManager.start();
        }

        long startAll = TimePeriod.upTimeMs();

        // Two passes: every manager starts before any onAllStarted runs, so in onAllStarted a
        // manager can use others that have already started.
        for (StdManager manager : managers) {
            long begin = TimePeriod.upTimeMs();
            manager.start();
            Log.lag(TAG, "onStart-" + manager.TAG(), begin);
        }

        Log.lag(TAG, "onStart-all", startAll);

        long startedAll = TimePeriod.upTimeMs();

        for (StdManager manager : managers) {
            long begin = TimePeriod.upTimeMs();
            manager.onAllStarted();
            Log.lag(TAG, "onAllStarted-" + manager.TAG(), begin);
        }

        Log.lag(TAG, "onAllStarted-all", startedAll);

        sPoller.start();

        // This first reset zeroes counters left from a previous run before the background poller
        // begins ticking.
        resetIdleTime(true);

        final HandlerThreadPoster poster = sHandlerThreadPoster;
        poster.start();
        // With a 1000 ms period, each tick runs the onPoll of the handler poster above.
        poster.startPolling(1000);

        sStdAppExitListener.start(sContext);
        sStdAppWorkoutNotificationListener.start(sContext);

        sTestReceiver.start(sContext);

        logAvailableMemory(sContext);

        // Reset again so ticks the background poller made while the listeners were being
        // registered do not count as idle time.
        resetIdleTime(true);

        Log.took(TAG, "start", start);
    }

    /**
     * Starts a single manager directly.
     *
     * @param manager The instance.
     */
    public static void startForUnitTest(@SuppressWarnings("TypeMayBeWeakened") @Nullable StdManager manager) {
        if (manager != null) {
            manager.start();
        }
    }

    /**
     * Called when an {@link StdAppExitListener#sendExitIntent(Context)} is received.
     * Does nothing if already stopped.
     */
    static void stop() {
        long start = TimePeriod.upTimeMs();

        if (sContext == null) throw new IllegalStateException("Forgot to call init()");

        // Mirrors start: a stopped poller means there is nothing to stop, so repeated exit
        // broadcasts do nothing.
        if (!sPoller.isPolling()) {
            Log.d(TAG, "stop already stopped");
            return;
        }

        final Collection<StdManager> managers = sManagers;
        Log.d(TAG, "stop", managers.size(), "managers");

        // Reports the cloud request rate against the seconds this run has counted.
        CloudRequest.trackRequestsPerMinEvent(getSecondsSinceStart());

        // The pollers stop before the managers, the reverse of start, where the managers start
        // before polling begins.
        sPoller.stop();
        sHandlerThreadPoster.stop();

        for (StdManager manager : managers) {
            manager.stop();
        }

        sStdAppExitListener.stop();
        sStdAppWorkoutNotificationListener.stop();
        sTestReceiver.stop();

        // Leaves both idle counters at zero for the next start; if the app counted as
        // backgrounded, this also broadcasts FOREGROUNDED.
        resetIdleTime(true);

        Log.took(TAG, "stop", start);
    }

    /**
     * Called once per background tick, and the count is read before it is incremented. With the
     * default 600, ticks that see 0 to 599 continue, and the 601st tick sees 600 and calls exit.
     * From 30 on, every 30th second is logged verbosely.
     */
    private static void checkIdleTimeout() {
        final long idleTimeoutSec = sIdleTimeoutSec.get();

        if (idleTimeoutSec == -1)
            return;

        final long idleTimeSec = sIdleTimeSec.getAndIncrement();

        if (idleTimeSec >= idleTimeoutSec) {
            Log.w(TAG, "checkIdleTimeout idle timeout reached", idleTimeSec);
            StdApp.exit();
        } else if (idleTimeSec >= 30 && idleTimeSec % 30 == 0) {
            Log.v(TAG, "checkIdleTimeout idle time", idleTimeSec, "of", idleTimeoutSec);
        }
    }

    private static void logAvailableMemory(@NonNull Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();

        if (activityManager == null) return;

        activityManager.getMemoryInfo(info);

        // Bytes are divided by 1,000,000, so the values are logged in decimal megabytes; for
        // example, 2,500,000,000 bytes logs 2500.
        Log.d(TAG, "logAvailableMemory availMem", info.availMem / (1000 * 1000));
        Log.d(TAG, "logAvailableMemory totalMem", info.totalMem / (1000 * 1000));
    }

    /**
     * Maps the trim level to the std memory level (0 normal, 1 low, 2 critical) and passes the
     * level on to the managers unless it is one that is ignored.
     */
    private static void onTrimMemory(int level) {
        boolean trimManagers;
        int stdMemoryLevel;
        // The UI-hidden and background levels only update the memory level. Every other level,
        // including unknown ones, reaches each manager's onLowMemory with the raw level. Only
        // running-low (1) and running-critical (2) raise the memory level; every other level
        // resets it to 0.
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                trimManagers = false;
                stdMemoryLevel = 0;
                break;
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                trimManagers = false;
                stdMemoryLevel = 0;
                break;
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                trimManagers = true;
                stdMemoryLevel = 0;
                break;
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                trimManagers = true;
                stdMemoryLevel = 0;
                break;

            // These numbers are the platform running-level values, so the test intents and the
            // system share these branches.
            case 5: // TRIM_MEMORY_RUNNING_MODERATE
                trimManagers = true;
                stdMemoryLevel = 0;
                break;
            case 10: // TRIM_MEMORY_RUNNING_LOW
                trimManagers = true;
                stdMemoryLevel = 1;
                break;
            case 15: // TRIM_MEMORY_RUNNING_CRITICAL
                trimManagers = true;
                stdMemoryLevel = 2;
                break;

            default:
                // An unknown level is reported through the assert log but is still treated as a
                // trim with the normal memory level.
                Log.assert_("onTrimMemory unknown", ToString.trimMemoryLevel(level));
                trimManagers = true;
                stdMemoryLevel = 0;
                break;
        }

        // Set before the managers are notified, so onLowMemory handlers that read
        // getStdSystemMemoryLevel see the new level.
        sSystemMemoryLevel.set(stdMemoryLevel);

        if (trimManagers) {
            Log.w(TAG, "<< ComponentCallbacks onTrimMemory", ToString.trimMemoryLevel(level));

            final Collection<StdManager> managers = sManagers;
            for (StdManager manager : managers) {
                manager.onLowMemory(level);
            }

        } else {
            Log.v(TAG, "<< ComponentCallbacks onTrimMemory ignoring", ToString.trimMemoryLevel(level));
        }
    }

    /**
     * Subclasses override onBackgrounded or onForegrounded to receive the local broadcasts sent
     * from the background tick and from resetIdleTime.
     */
    public static class Listener extends LocalIntentListener {

        private final static String PREFIX = "com.ralrevio.support.managers.StdApp.";

        private final static String FOREGROUNDED = PREFIX + "FOREGROUNDED";
        private final static String BACKGROUNDED = PREFIX + "BACKGROUNDED";

        @Override
        protected final void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(FOREGROUNDED);
            filter.addAction(BACKGROUNDED);
        }

        @Override
        protected final void onReceive(@NonNull String action, @NonNull Intent intent) {
            switch (action) {
                case BACKGROUNDED:
                    onBackgrounded();
                    break;
                case FOREGROUNDED:
                    // -1 marks a missing extra, and such an intent is dropped; resetIdleTime sends
                    // this only when the app counted as backgrounded, so the value is at least the
                    // foreground timeout.
                    int durationBackgroundedSec = intent.getIntExtra("durationBackgroundedSec", -1);
                    if (durationBackgroundedSec == -1) return;
                    onForegrounded(durationBackgroundedSec);
                    break;

            }
        }

        protected void onBackgrounded() {
        }

        protected void onForegrounded(int durationBackgroundedSec) {
        }

        public static void notifyBackgrounded(@NonNull Context context) {
            sendLocalBroadcast(context, new Intent(BACKGROUNDED));
        }

        /**
         * Private, so FOREGROUNDED is only sent through resetIdleTime, which supplies the
         * duration.
         */
        private static void notifyForegrounded(@NonNull Context context, int durationBackgroundedSec) {
            Intent intent = new Intent(FOREGROUNDED);
            intent.putExtra("durationBackgroundedSec", durationBackgroundedSec);
            sendLocalBroadcast(context, intent);
        }

    }

}
