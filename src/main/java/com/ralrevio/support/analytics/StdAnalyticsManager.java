/*
 * Collects analytics and crash data for the app and forwards it to the injected crash and event
 * reporters. The constructor hooks the Log crash and event callbacks and the default
 * uncaught-exception handler, and onStart starts the reporters, the listeners, crash-file
 * registration and the ANR watchdog. Crashes are written as report and state files into the
 * log-upload crash folder, and on a later start each file there is registered for upload. During a
 * workout, events are also collected in a list held under lock and written with the workout to a
 * JSON file after STOP. The static entry points reach the instance through opt() and do nothing
 * when no manager is available.
 */
package com.ralrevio.support.analytics;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.anrwatchdog.ANRWatchDog;
import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.android.TaskStatsTracker;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogCounter;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.crux.data_types.CruxAppProfileType;
import com.ralrevio.cruxjni.crux.codecs.clm.CruxClmTypeList;
import com.ralrevio.kotlin_common.adapter.KAnalyticsAdapter;
import com.ralrevio.support.cloud.CloudFwuResult;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.StdCloudIdManager;
import com.ralrevio.support.cloud.StdCloudLogSyncManagerApp;
import com.ralrevio.support.database.StdCfgApp;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdFwuManager;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdWorkoutId;
import com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Most public entry points are static so any code can report without holding a reference, but each
 * one goes through opt() and needs a started manager registered with StdApp.
 */
public class StdAnalyticsManager extends StdManager {

    private static final String TAG = "StdAnalyticsManager";

    /**
     * Debug-only count of active tasks per tag, kept up by registerTask and deregisterTask and
     * printed in the "= Tasks =" section of every system info report.
     */
    private final static ConcurrentHashMap<String, Integer> sTasks = new ConcurrentHashMap<>();

    /**
     * Cached by opt() once StdApp returns a manager; it stays null until then.
     */
    @Nullable
    private static StdAnalyticsManager sInstance;

    /**
     * Holds the state that is shared between threads; both fields are read and written only inside
     * synchronized (lock).
     */
    private static class MustLock {
        /**
         * Non-null only from a recorded session START until the delayed save after STOP clears it,
         * and trackEvent appends to it only while it is set.
         */
        @Nullable
        List<StdAnalyticsEvent> workoutEvents = null;

        /**
         * The running watchdog, or null when ANR monitoring is stopped; startAnrMonitoring uses
         * the null check to refuse a second start.
         */
        @Nullable
        ANRWatchDog anrWatchDog = null;
    }

    @NonNull
    private final MustLock lock = new MustLock();

    /**
     * Written by the config listener and by onAllStarted, and read on session START to decide
     * whether workout events are collected.
     */
    private boolean mWorkoutLogEnabled = false;

    /** Observes StdCfgManager */
    private final StdCfgManager.Listener mStdCfgManagerListener = new StdCfgManager.Listener() {
        @Override
        protected void onCfgChanged(@Nullable String cfgId, int userClIdInt, @NonNull StdCfgType stdCfgType, @NonNull String jsonStr) {
            // Only ENABLED_CLM_TYPES changes matter here; any other config type is ignored.
            switch (stdCfgType) {
                case ENABLED_CLM_TYPES:
                    final CruxClmTypeList enabledClmTypes = StdCfgApp.getEnabledClmTypes(null);
                    // Recomputes the flag from the full enabled list as StdCfgApp now reports it,
                    // rather than from the jsonStr passed in.
                    mWorkoutLogEnabled = enabledClmTypes.containsClmType(76);
                    Log.v(TAG, "onCfgChanged workoutLogEnabled=", mWorkoutLogEnabled);
                    break;
            }
        }
    };

    // ------------------------------------------------------------------------------------------
    // Observe StdCloudIdManager
    // ------------------------------------------------------------------------------------------

    private final StdCloudIdManager.Listener mCloudListener = new StdCloudIdManager.Listener() {
        @Override
        protected void onCloudIdChanged(boolean isLoggedIn) {
            // A login change is passed straight to the event reporter, so it can update whatever
            // user identity it attaches to events.
            mEventReporter.onCloudIdChanged();
        }
    };

    // ------------------------------------------------------------------------------------------

    protected final Prefs mPrefs;

    @NonNull
    private final Application mApplication;

    @NonNull
    private final StdCrashReporter mCrashReporter;

    @NonNull
    private final StdEventReporter mEventReporter;

    /**
     * Hooks into Log and the default uncaught-exception handler at construction, before onStart,
     * so crashes and tracked errors from early startup are already routed here.
     */
    public StdAnalyticsManager(@NonNull Application application,
                               @NonNull StdCrashReporter crashReporter,
                               @NonNull StdEventReporter eventReporter) {
        super(application);

        this.mPrefs = new Prefs(application, TAG);
        this.mApplication = application;
        this.mCrashReporter = crashReporter;
        this.mEventReporter = eventReporter;

        // Track all log.handleCrash, log.trackError and log.trackEvent

        Log.setHandledCrashListener(new Log.LogHandledCrashListener() {
            // Crashes handled through Log go through the same trackError path as explicit errors,
            // so each one gets a full system info report attached.
            @Override
            public void onHandledCrash(Throwable throwable) {
                Log.e(TAG, "<< Log onHandledCrash", throwable);
                trackError(throwable, null);
            }
        });

        Log.setTrackEventListener(new Log.TrackEventListener() {
            @Override
            public void onTrackError(@NonNull String errStr, @Nullable String description) {
                Log.v(TAG, "<< Log onTrackError", errStr, description);
                trackError(errStr, description);
            }

            // Copies each logged property pair onto a new StdAnalyticsEvent, so Log-based events
            // take the same path as events built in code, including workout event collection.
            @Override
            public void onTrackEvent(@NonNull String event, @NonNull List<PairNonNull<String, String>> properties) {
                Log.v(TAG, "<< Log onTrackEvent", event, properties);
                final StdAnalyticsEvent e = StdAnalyticsEvent.create(event);

                for (PairNonNull<String, String> pair : properties) {
                    e.putProperty(pair.first, pair.second);
                }
                trackEvent(e);
            }
        });

        // Track all uncaughtException

        // Notifies onUncaughtException, then passes the crash on to the previous handler
        final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Runs in place of the handler that was installed before, on the crashing thread, and
        // always hands the crash on after writing the crash files.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // Ensure ANR detector doesn't interfere with normal crash reporting
                stopAnrMonitoring();

                // The crash files are written before the old handler runs because that handler may
                // end the process.
                onUncaughtException(thread, throwable);

                if (oldHandler != null) {
                    oldHandler.uncaughtException(thread, throwable);
                } else {
                    // With no earlier handler to pass to, the process is ended here so the crashed
                    // app does not keep running.
                    System.exit(2); //kill off the crashed app
                }
            }
        });
    }

    /**
     * Called once every manager has started, so StdCfgApp can be read here and the flag matches
     * the config even if no change event arrives.
     */
    @Override
    public void onAllStarted() {
        super.onAllStarted();

        // Runs on every full start: it stores the current time and reports how long it has been
        // since the previous start.
        trackEventTimeSinceLastStart();

        final CruxClmTypeList clmTypes = StdCfgApp.getEnabledClmTypes(null);
        mWorkoutLogEnabled = clmTypes.containsClmType(76);
        Log.v(TAG, "onAllStarted mWorkoutLogEnabled=", mWorkoutLogEnabled);
    }

    @Override
    public void toJson(@NonNull JsonWriter writer, boolean verbose) throws IOException {
        super.toJson(writer, verbose);
        // Locks so the list is not written while trackEvent is appending to it from another
        // thread; the array is left out entirely when no workout is being recorded.
        synchronized (lock) {
            if (lock.workoutEvents != null) {
                writer.putArrayOfObjects("workoutEvents", lock.workoutEvents, verbose);
            }
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @NonNull
    protected Prefs getPrefs() {
        return mPrefs;
    }

    /**
     * The reporters start before the listeners and before crash registration, so any events those
     * trigger have a started reporter to go to.
     */
    @Override
    protected void onStart() {
        Context context = getContext();

        mCrashReporter.start(mApplication);
        mEventReporter.start(mApplication);
        mTestReceiver.start(context);

        mCloudListener.start(context);
        mStdSessionManagerListener.start(context);
        mWorkoutTransferStateManagerListener.start(context);
        mFwuListener.start(context);
        mStdCfgManagerListener.start(context);

        // Registers crash files left by an earlier run; this run's own crashes are written only
        // when they happen and are picked up on a later start.
        registerAllCrashesForLogUpload();

        startAnrMonitoring();
    }

    /**
     * The watchdog stops first so an ANR check cannot fire while the reporters it reports to are
     * shutting down.
     */
    @Override
    protected void onStop() {
        stopAnrMonitoring();

        mCrashReporter.stop();
        mEventReporter.stop();
        mTestReceiver.stop();

        mCloudListener.stop();
        mStdSessionManagerListener.stop();
        mWorkoutTransferStateManagerListener.stop();
        mFwuListener.stop();
        mStdCfgManagerListener.stop();
    }

    // ---------------------------------------------------------------------------
    // Crash report and crash state files
    // ---------------------------------------------------------------------------

    protected void onUncaughtException(Thread thread, Throwable throwable) {
        // Writes a text crash report and a JSON state file into the log-upload crash folder, each
        // with a time-stamped name, so registerAllCrashesForLogUpload can find them on the next
        // start.
        Log.v(TAG, "onUncaughtException", throwable);

        final File crashFolder = StdFileManager.get().getLogUploadCrashFolder();
        // Without a crash folder nothing is written and the crash is only logged.
        if (crashFolder == null) {
            Log.e(TAG, "onUncaughtException no crashFolder");
            return;
        }

        final File crashReportFile = new File(crashFolder, StdFileManager.getTimeStampedFilename("crash_report.txt"));
        final File crashStateFile = new File(crashFolder, StdFileManager.getTimeStampedFilename("crash_state.json"));

        // With an OutOfMemoryError, building the dump of every thread's stack and the app-wide
        // JSON state could fail again, so only the exception and system info are written.
        final boolean outOfMemoryException = (throwable instanceof OutOfMemoryError);

        // On OutOfMemoryError, skip the memory-heavy parts of the report

        final StringBuilder sb = new StringBuilder();
        // The order of sections in the file follows the calls: exception first, then system info,
        // then the stacks of all threads.
        getExceptionReport(sb, throwable);
        getFullSystemInfoReport(sb);

        if (!outOfMemoryException) {
            getFullStacktraceReport(sb);
        }

        FileHelper.writeString(crashReportFile, sb.toString());

        if (!outOfMemoryException) {
            writeStdAppJsonToFile(crashStateFile, null);
        }
    }

    // ---------------------------------------------------------------------------
    // Override to define custom behaviour
    // ---------------------------------------------------------------------------

    protected void trackEventWorkouts(@NonNull StdPeriodDao workoutHelper) {
        // The workout's total duration is added to the hourly duration totals under type 0 and
        // subtype "workout" before the per-workout event is tracked.
        final long durationMs = workoutHelper.getTotalDurationMs();
        trackDuration(0, "workout", durationMs);

        trackEvent(new StdAnalyticsEvent_Workouts(workoutHelper));
    }

    // ---------------------------------------------------------------------------
    // Observe StdSessionManager
    // ---------------------------------------------------------------------------

    private final StdSessionManager.Listener mStdSessionManagerListener = new StdSessionManager.Listener() {

        // START opens the workout event list and STOP saves it along with the workout; START and
        // STOP are the only events handled here.
        @Override
        protected void onSessionEvent(@NonNull final StdWorkoutId stdWorkoutId,
                                      @NonNull StdSessionManager.Event event,
                                      @Nullable String msg) {
            Log.v(TAG, "<< StdSessionManager onSessionEvent", stdWorkoutId, event);

            switch (event) {
                case START: {
                    // Events are collected only for the alpha-plus app profile or when the workout
                    // log config flag is set; otherwise the list stays null and trackEvent does
                    // not collect.
                    if (!CruxAppProfileType.isAlphaPlus(StdCfgApp.getAppProfile(null)) &&
                            !mWorkoutLogEnabled) {
                        return;
                    }
                    synchronized (lock) {
                        // A fresh list replaces any earlier one, so events from an earlier session
                        // that was never saved are dropped.
                        lock.workoutEvents = new ArrayList<>();
                    }
                    break;
                }
                case STOP: {
                    // The workout is looked up asynchronously; the save below is scheduled from
                    // the callback, so the file is written even when the lookup returns null.
                    StdPeriodDao.queryWorkout(stdWorkoutId, new StdPeriodDao.StdPeriodDaoCallback() {
                        @Override
                        public void onComplete(@Nullable StdPeriodDao workoutHelper) {
                            // Get WorkoutHelper to track stuff
                            if (workoutHelper != null) {
                                trackEventWorkouts(workoutHelper);
                            }

                            // Save registered events to a file and register it for upload
                            final int DELAY_MS = 2000;
                            // The 2 s delay lets events tracked around the end of the workout
                            // still reach the list before it is written out and cleared.
                            postDelayed(new StdRunnable<Void>(TAG + "-SaveWorkoutEventReports") {

                                @Override
                                protected Void onBackground() {
                                    // Files are named "WO." plus the workout number, and that base
                                    // name is also the report name given to the log upload.
                                    final File asdTmpFolder = StdFileManager.get().getTmpFolder(TAG);

                                    final String baseFilename = "WO." + stdWorkoutId.getWorkoutNum();
                                    final File jsonFile = new File(asdTmpFolder, baseFilename + ".json");

                                    // workoutHelper may be null here, in which case only the
                                    // app-wide JSON state is written.
                                    writeStdAppJsonToFile(jsonFile, workoutHelper);

                                    // Clearing the list after writing ends collection, so
                                    // trackEvent stops appending until the next START.
                                    synchronized (lock) {
                                        lock.workoutEvents = null;
                                    }
                                    final StdCloudLogSyncManagerApp logSyncManager = StdCloudLogSyncManagerApp.get();
                                    logSyncManager.registerLogUpload(jsonFile, baseFilename);
                                    return null;
                                }

                            }, DELAY_MS);
                        }
                    });
                    break;
                }
            }
        }
    };

    // ---------------------------------------------------------------------------
    // Observe StdWorkoutTransferStateManager
    // ---------------------------------------------------------------------------

    private final StdWorkoutTransferStateManager.Listener mWorkoutTransferStateManagerListener = new StdWorkoutTransferStateManager.Listener() {

        // Tracks a workout's summary again once a transfer part completes in full, so workouts
        // that arrive by transfer are counted as well.
        @Override
        protected void onTransferPartComplete(@NonNull StdWorkoutId stdWorkoutId,
                                              boolean isOnFull,
                                              @NonNull String srcAddr, int workoutPart) {
            // Part 2 and partial transfers are skipped, so only a full transfer of any other part
            // leads to a workout lookup.
            if (workoutPart == 2) return;
            if (!isOnFull) return;

            StdPeriodDao.queryWorkout(stdWorkoutId, new StdPeriodDao.StdPeriodDaoCallback() {
                @Override
                public void onComplete(@Nullable StdPeriodDao workoutHelper) {
                    // Get WorkoutHelper to track stuff
                    if (workoutHelper != null) {
                        trackEventWorkouts(workoutHelper);
                    }
                }
            });
        }
    };

    // ---------------------------------------------------------------------------
    // Observe mFwuManager
    // ---------------------------------------------------------------------------

    private final StdFwuManager.Listener mFwuListener = new StdFwuManager.Listener() {
        // A failure is tracked as an event with the error code and no version, and a cloud result
        // is sent only when the sensor id is a CruxBoltSensorId or an Integer; other id types are
        // tracked locally only.
        @Override
        protected void onFwuFailed(int fwuId, @NonNull ProductType productType, int errCode, int fwuPart, @NonNull Object sensorId, @NonNull String sensorName) {
            Context context = getContext();
            trackEvent(new StdAnalyticsEvent_FwuResults(context, productType, errCode, null));
            if (sensorId instanceof CruxBoltSensorId) {
                CloudFwuResult.send(context, sensorName, (CruxBoltSensorId) sensorId, errCode, null);
            } else if (sensorId instanceof Integer) {
                CloudFwuResult.send(context, (int) sensorId, errCode, null);
            }
        }

        // Success uses the same event type with error code 0 and the new version.
        @Override
        protected void onFwuSuccess(int fwuId, @NonNull ProductType productType, @NonNull String version, int fwuPart, @NonNull Object sensorId, @NonNull String sensorName) {
            Context context = getContext();
            trackEvent(new StdAnalyticsEvent_FwuResults(context, productType, 0, version));
            // For the right-side pedal product with fwuPart above 1, a second success event is
            // also tracked for the left-side product with the same version.
            if (fwuPart > 1 && productType == ProductType.WAHOO_POWER_PEDALS_RIGHT) {
                trackEvent(new StdAnalyticsEvent_FwuResults(context, ProductType.WAHOO_POWER_PEDALS_LEFT, 0, version));
            }
            if (sensorId instanceof CruxBoltSensorId) {
                CloudFwuResult.send(context, sensorName, (CruxBoltSensorId) sensorId, 0, null);
            } else if (sensorId instanceof Integer) {
                CloudFwuResult.send(context, (int) sensorId, 0, null);
            }
        }
    };

    // ---------------------------------------------------------------------------
    // Register crashes for log upload
    // ---------------------------------------------------------------------------

    private void registerAllCrashesForLogUpload() {
        Log.v(TAG, "registerAllCrashesForLogUpload");

        // Returns early when the folder is missing, which is the normal case before the first
        // crash has been written.
        final File crashFolder = StdFileManager.get().getLogUploadCrashFolder();
        if (crashFolder == null || !crashFolder.exists()) {
            Log.e(TAG, "registerAllCrashesForLogUpload no crashFolder");
            return;
        }

        // Walking the folder and registering uploads runs through post, away from the onStart
        // call.
        post(new StdRunnable<Void>("registerAllCrashesForLogUpload") {
            @Override
            protected Void onBackground() {
                FileHelper.listFilesRecursive(crashFolder, new FileHelper.ListFilesRecursiveListener() {
                    @Override
                    public void onFile(@NonNull File crashFile) {
                        if (!crashFile.exists()) {
                            Log.e(TAG, "registerAllCrashesForLogUpload no file", crashFile);
                            return;
                        }

                        Log.v(TAG, "registerAllCrashesForLogUpload registering", crashFile);
                        // Names containing "report" in any case are registered as CRASH_REPORT and
                        // any other file as CRASH_STATE, so the crash_report.txt and
                        // crash_state.json files from onUncaughtException are told apart by name.
                        final String reportType = crashFile.getName().toLowerCase().contains("report") ? "CRASH_REPORT" : "CRASH_STATE";
                        final StdCloudLogSyncManagerApp logSyncManager = StdCloudLogSyncManagerApp.get();
                        logSyncManager.registerLogUpload(crashFile, reportType);
                    }

                    @Override
                    public void onDir(@NonNull File crashFile) {
                        // do nothing
                    }
                });
                return null;
            }
        });
    }

    // ---------------------------------------------------------------------------
    // ANR Monitoring
    // ---------------------------------------------------------------------------

    private void startAnrMonitoring() {
        // Takes the lock so starting and stopping cannot race; calling start twice logs an error
        // and keeps the first watchdog.
        synchronized (lock) {
            if (lock.anrWatchDog != null) {
                Log.e(TAG, "startAnrMonitoring already started");
                return;
            }

            final boolean crashOnAnr = isCrashOnAnr();
            // A crash-on-ANR setup reacts sooner, with a 10 s timeout, while report-only uses 20
            // s.
            final int anrTimeoutMs = crashOnAnr ? 10 * 1000 : 20 * 1000;

            Log.v(TAG, "startAnrMonitoring crashOnAnr=" + crashOnAnr, "anrTimeoutMs=" + anrTimeoutMs);

            lock.anrWatchDog = new ANRWatchDog(anrTimeoutMs);
            // On a detected ANR the interceptor collects every thread's stack and reports it as a
            // tracked error before deciding whether to crash.
            lock.anrWatchDog.setANRInterceptor(new ANRWatchDog.ANRInterceptor() {
                @Override
                public long intercept(long durationMs) {
                    Log.w(TAG, "<< ANRWatchDog intercept duration=", durationMs);

                    final StringBuilder sb = new StringBuilder();
                    // The stacks are taken while the ANR is still in progress, which is what makes
                    // the report useful.
                    getFullStacktraceReport(sb);

                    // Track ANR Detected AFTER the fact in order to get the stack traces
                    trackError("ANR Detected", sb.toString());

                    // With crashOnAnr, the interceptor removes itself and defers by 2 s; with no
                    // interceptor left, the next detection is handled by the watchdog's own ANR
                    // handling instead of being caught here.
                    if (crashOnAnr) {
                        synchronized (lock) {
                            if (lock.anrWatchDog != null) lock.anrWatchDog.setANRInterceptor(null);
                        }
                        return 2000;
                    } else {
                        // Without crashOnAnr only the first ANR is reported: monitoring stops and
                        // a Long.MAX_VALUE delay keeps the watchdog from acting again.
                        stopAnrMonitoring();
                        return Long.MAX_VALUE;
                    }
                }
            });
            lock.anrWatchDog.start();
        }
    }

    /**
     * Safe to call from any thread and more than once, because it only acts while a watchdog is
     * set.
     */
    private void stopAnrMonitoring() {
        synchronized (lock) {
            if (lock.anrWatchDog != null) {
                Log.v(TAG, "stopAnrMonitoring");
                lock.anrWatchDog.setANRInterceptor(null);
                // The interceptor is cleared before the interrupt so a check already in progress
                // on the watchdog thread does not report again.
                lock.anrWatchDog.interrupt();
                lock.anrWatchDog = null;
            }
        }
    }

    // ---------------------------------------------------------------------------

    private void trackEventTimeSinceLastStart() {
        // The new stamp is saved before any check, so the next start measures from this one even
        // when no event is sent now.
        final long nowMs = TimeInstant.nowMs();

        final long prevStampMs = mPrefs.getLong("lastOnAllStarted", 0);
        mPrefs.putLong("lastOnAllStarted", nowMs);

        // No earlier stamp, as on the first run, means there is nothing to measure yet.
        if (prevStampMs <= 0) {
            return;
        }

        final long durationMs = nowMs - prevStampMs;
        // A negative gap, as after the clock is set back, is skipped rather than reported.
        if (durationMs < 0) {
            return;
        }

        final long D0_MS = 0;
        final long M1_MS = TimeUnit.MINUTES.toMillis(1);
        final long M30_MS = TimeUnit.MINUTES.toMillis(30);
        final long H1_MS = TimeUnit.HOURS.toMillis(1);
        final long H12_MS = TimeUnit.HOURS.toMillis(12);
        final long D1_MS = TimeUnit.DAYS.toMillis(1);
        final long D3_MS = TimeUnit.DAYS.toMillis(3);
        final long D7_MS = TimeUnit.DAYS.toMillis(7);
        final long D14_MS = TimeUnit.DAYS.toMillis(14);
        final long D30_MS = TimeUnit.DAYS.toMillis(30);

        // The boundaries from 0 up to 30 days are passed to StdAnalyticsEvent.getDurationStr,
        // which turns the measured gap into the reported Duration value.
        trackEvent(StdAnalyticsEvent.create("TimeSinceLastStart", "Duration",
                StdAnalyticsEvent.getDurationStr(durationMs, new long[]{D0_MS, M1_MS, M30_MS, H1_MS,
                        H12_MS, D1_MS, D3_MS, D7_MS, D14_MS, D30_MS})));
    }

    // ---------------------------------------------------------------------------
    // registerTask's just keeps track of active tasks for debugging
    // ---------------------------------------------------------------------------

    public static void deregisterTask(@NonNull String tag) {
        // Atomic: a count above 1 goes down by one, a last one is removed.
        sTasks.computeIfPresent(tag, (key, i) -> (i > 1) ? i - 1 : null);
    }

    /**
     * Appends the user, uptime, manager, task, async task, poller and CruxObject allocation
     * sections to sb; it is used by crash reports, trackError and the CRASH_REPORT test action.
     */
    public static void getFullSystemInfoReport(@NonNull StringBuilder sb) {
        long systemUpTimeMs = TimePeriod.upTimeMs();
        // App uptime comes from a seconds count, so it is shown only to whole-second precision,
        // e.g. 90 s is shown as 90000 ms.
        long appUpTimeMs = StdApp.getSecondsSinceStart() * 1000L;

        sb.append("\n== SYSTEM INFO REPORT ==\n");

        sb.append("\n= User =\n");
        // With no cloud id the method returns null and StringBuilder appends the text "null".
        sb.append("UserId: ").append(getCloudUserIdStr()).append("\n");

        sb.append("\n= General =\n");
        sb.append("SysTime: ").append(TimeInstant.now()).append("\n");
        sb.append("SysUpTime: ").append(TimePeriod.formatMs(systemUpTimeMs)).append("\n");
        sb.append("AppUpTime: ").append(TimePeriod.formatMs(appUpTimeMs)).append("\n");

        sb.append("\n= Managers =\n");
        StdApp.getSystemInfoReport(sb);

        sb.append("\n= Tasks =\n");

        // The map is concurrent, so tasks can register or deregister while this loop reads it
        // without an exception being thrown.
        for (Map.Entry<String, Integer> e : sTasks.entrySet()) {
            sb.append(e.getKey()).append(':').append(e.getValue()).append("\n");
        }

        sb.append("\n= AsyncTaskStats =\n");
        TaskStatsTracker.ASYNC.dumpStats(sb);

        sb.append("\n= Pollers =\n");
        Poller.dumpStats(sb);

        sb.append("\n= Allocations =\n");
        sb.append("Object,Current,Max,Total").append("\n");

        final LogCounter cruxObjectCounter = CruxObject.getAllocCounter();
        sb.append("CruxObject").append(",")
                .append(cruxObjectCounter.getCurrent()).append(",")
                .append(cruxObjectCounter.getMax()).append(",")
                .append(cruxObjectCounter.getTotal()).append("\n\n");
    }

    /**
     * Synchronized so the cache is filled once; while StdApp has no manager to return, the lookup
     * is simply tried again on the next call.
     */
    @Nullable
    public static synchronized StdAnalyticsManager opt() {
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdAnalyticsManager.class);
        }
        return sInstance;
    }

    /**
     * Writes the app-wide JSON state to a temporary file named after reportName and registers it
     * for upload under that name, in the background and only when both managers are available.
     */
    public static void registerLogUploadJsonState(@NonNull final String reportName) {
        Log.v(TAG, "registerLogUploadJsonState", reportName);
        final StdAnalyticsManager sam = opt();
        if (sam == null) {
            return;
        }
        sam.post(new StdRunnable<Object>(TAG + "-registerLogUploadJsonState") {
            @Override
            protected Object onBackground() {
                StdCloudLogSyncManagerApp logSyncManagerApp = StdCloudLogSyncManagerApp.opt();
                if (logSyncManagerApp == null) {
                    return null;
                }
                // A null temp file means the file system could not provide one, so nothing is
                // written or registered.
                File tmpFile = StdFileManager.get().getTmpFile(TAG, reportName + ".json");
                if (tmpFile == null) {
                    Log.e(TAG, "registerLogUploadJsonState FS error");
                    return null;
                }
                writeStdAppJsonToFile(tmpFile, null);
                logSyncManagerApp.registerLogUpload(tmpFile, reportName);
                return null;
            }
        });
    }

    /**
     * merge starts a tag at 1 and adds 1 for each further call, e.g. two calls for "x" give 2;
     * deregisterTask then takes it to 1 and a second call removes the entry.
     */
    public static void registerTask(@NonNull String tag) {
        sTasks.merge(tag, 1, Integer::sum);
    }

    /**
     * Wraps the text in a new Throwable so the string form reaches the crash reporter with a stack
     * trace from where it was called.
     */
    public static void trackError(@NonNull String errStr, @Nullable String description) {
        trackError(new Throwable(errStr), description);
    }

    /**
     * Does nothing when the manager is not available; otherwise sends the throwable with a
     * description of any given text plus a full system info report.
     */
    public static void trackError(@NonNull Throwable throwable, @Nullable String description) {
        final StdAnalyticsManager sam = opt();
        if (sam == null) {
            return;
        }

        Log.e(TAG, "trackError", throwable);

        final StringBuilder sb = new StringBuilder();
        if (description != null) {
            sb.append("\n== DESCRIPTION ==\n");
            sb.append(description);
            sb.append("\n\n");
        }
        // System info is always appended, so the crash reporter receives a non-null description
        // even when none was passed in.
        getFullSystemInfoReport(sb);
        description = sb.toString();

        sam.mCrashReporter.trackError(throwable, description);
    }

    /**
     * Reports through the event reporter and, for StdAnalyticsEvent instances marked for it, also
     * adds the event to the workout list while one is being recorded.
     */
    public static void trackEvent(@NonNull final KAnalyticsAdapter.KAnalyticsEvent event) {
        final StdAnalyticsManager sam = opt();
        if (sam == null) {
            return;
        }

        // onPreTrack decides only whether the reporter gets the event; the workout list check
        // below runs whatever it returns.
        if (event.onPreTrack()) {
            sam.mEventReporter.trackEvent(event);
        }

        if (event instanceof StdAnalyticsEvent) {
            StdAnalyticsEvent stdAnalyticsEvent = (StdAnalyticsEvent) event;
            if (stdAnalyticsEvent.includeInWorkoutEvents()) {
                synchronized (sam.lock) {
                    if (sam.lock.workoutEvents != null) {
                        sam.lock.workoutEvents.add(stdAnalyticsEvent);
                    }
                }
            }
        }
    }

    /**
     * Adds durationMs to a stored total per type and subtype and tracks one event for each full
     * hour over the total, so short durations build up across calls and app runs.
     */
    public static void trackDuration(int type, @NonNull String subType, final long durationMs) {
        final StdAnalyticsManager sam = opt();
        if (sam == null) {
            return;
        }

        // The event name comes from the integer quotient, e.g. type 0 gives
        // "StdAnalyticsManagerDurations:0" and type 25 gives ":1".
        final int t = type / 20;
        final String eventType = "StdAnalyticsManagerDurations:" + t;

        final String typeStr = StdAnalyticsDurationType.toString(type);
        final String eventParam = typeStr + ":" + subType;

        // Ensure duration tracked in ms is summed up until it's > 1h then posted as a single event

        final long ONE_HOUR_MS = TimeUnit.HOURS.toMillis(1);
        final String prefKey = "trackDuration-" + eventParam;
        // The stored total is keyed by "trackDuration-" plus the type string and subtype, so each
        // pair adds up on its own.
        long durationMsInPrefs = sam.mPrefs.getLong(prefKey, 0);

        durationMsInPrefs += durationMs;

        // Worked example: 1,800,000 stored plus a 7,200,000 ms workout gives 9,000,000; two events
        // are sent and 1,800,000 remains. The check is strict, so exactly one hour stays stored
        // with no event sent.
        while (durationMsInPrefs > ONE_HOUR_MS) {
            final StdAnalyticsEvent event = StdAnalyticsEvent.create(eventType);
            event.putProperty(typeStr, subType);
            trackEvent(event);
            durationMsInPrefs -= ONE_HOUR_MS;
        }

        Log.v(TAG, "trackDuration", eventParam, "is at", durationMsInPrefs + "ms");
        // The remainder is saved after the loop, so the sent hours are not counted again on the
        // next call.
        sam.mPrefs.putLong(prefKey, durationMsInPrefs);
    }

    /**
     * Returns the current cloud user id as text, or null when no cloud id is set.
     */
    @Nullable
    private static String getCloudUserIdStr() {
        CloudId cloudId = CloudId.getCurrent();
        if (cloudId == null)
            return null;
        return String.valueOf(cloudId.getUserClIdInt());
    }

    /**
     * Writes the throwable's text and stack, then its direct cause; causes deeper than the first
     * level are not included.
     */
    private static void getExceptionReport(@NonNull StringBuilder sb, Throwable throwable) {
        if (throwable == null) return;

        sb.append("\n== EXCEPTION REPORT ==").append("\n\n");
        StackTraceElement[] exceptionStacktrace = throwable.getStackTrace();
        sb.append(throwable).append("\n");
        sb.append("\n= Exception Stacktrace =\n");
        for (StackTraceElement element : exceptionStacktrace) {
            sb.append(element).append("\n");
        }

        Throwable cause = throwable.getCause();
        if (cause != null) {
            sb.append("\n= Exception Cause =\n");
            sb.append(cause).append("\n");
            for (StackTraceElement causeElement : cause.getStackTrace()) {
                sb.append(causeElement).append("\n");
            }
        }
        sb.append("\n\n");
    }

    /**
     * Dumps the state, name, id, priority and stack of every live thread, with BLOCKED threads
     * listed first, since those are the likeliest sign of a deadlock or an ANR.
     */
    private static void getFullStacktraceReport(@NonNull StringBuilder sb) {
        Log.v(TAG, "getFullStacktraceReport");
        sb.append("\n== STACKTRACE REPORT ==").append("\n\n");

        final Map<Thread, StackTraceElement[]> stackTraceMap = Thread.getAllStackTraces();

        final StringBuilder blockedSb = new StringBuilder();
        final StringBuilder notBlockedSb = new StringBuilder();

        for (final Thread t : stackTraceMap.keySet()) {
            if (t.getState() == Thread.State.BLOCKED) {
                blockedSb.append("[").append(t.getState()).append(" | ").append(t.getName())
                        .append(" | Id:").append(t.getId()).append(" | Priority:")
                        .append(t.getPriority()).append("]").append("\n");

                for (final StackTraceElement ste : t.getStackTrace()) {
                    blockedSb.append(">> ").append(ste).append("\n");
                }
                blockedSb.append("\n");

            } else {
                notBlockedSb.append("[").append(t.getState()).append(" | ").append(t.getName())
                        .append(" | Id:").append(t.getId()).append(" | Priority:")
                        .append(t.getPriority()).append("]").append("\n");

                for (final StackTraceElement ste : t.getStackTrace()) {
                    notBlockedSb.append(">> ").append(ste).append("\n");
                }
                notBlockedSb.append("\n");
            }
        }

        // The two separate builders are what put the blocked threads ahead of the others, whatever
        // order the map gives.
        sb.append(blockedSb).append(notBlockedSb);
        sb.append("\n\n");
    }

    /**
     * Writes an optional "workout" object followed by the app-wide JSON state into jsonFile; a
     * null file or a writer that cannot be created writes nothing.
     */
    private static void writeStdAppJsonToFile(@Nullable File jsonFile, @Nullable final StdPeriodDao workoutHelper) {
        if (jsonFile == null) return;

        final JsonWriter jw = JsonWriter.create(jsonFile);
        if (jw == null) return;

        try {
            // The workout is written verbose, while the app state below is not.
            if (workoutHelper != null) {
                jw.beginObject("workout");
                workoutHelper.toJson(jw, true);
                jw.endObject();
            }

            final boolean VERBOSE = false;
            StdApp.JSON.toJson(jw, VERBOSE);

        } catch (IOException e) {
            Log.e(TAG, "writeStdAppJsonToFile IOException", e);
            e.printStackTrace();
        }
        // The writer is closed after an IOException too, so the partial file is flushed and not
        // left open.
        jw.close();
    }

    /**
     * Hook for subclasses: returning true gives a 10 s ANR timeout and hands later detections to
     * the watchdog's own handling, while false gives 20 s and reports only the first ANR.
     */
    protected boolean isCrashOnAnr() {
        return false;
    }

    /**
     * Test hooks fired by broadcast, e.g. from adb, to send sample events, errors and durations,
     * write a report or cause an ANR; it is registered in onStart and unregistered in onStop.
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        private static final String PREFIX = "com.ralrevio.support.analytics.StdAnalyticsManager.";

        static final String TRACK_EVENT_0 = PREFIX + "TRACK_EVENT_0";

        static final String TRACK_EVENT_1 = PREFIX + "TRACK_EVENT_1";

        static final String TRACK_EVENT_2 = PREFIX + "TRACK_EVENT_2";

        static final String CRASH_REPORT = PREFIX + "CRASH_REPORT";

        static final String FORCE_ANR = PREFIX + "FORCE_ANR";

        static final String FORCE_ANR_INF_LOOP = PREFIX + "FORCE_ANR_INF_LOOP";

        static final String TRACK_ERROR = PREFIX + "TRACK_ERROR";

        static final String TRACK_DURATION = PREFIX + "TRACK_DURATION";

        // Each action that succeeds returns; a break on missing extras, or an action with no case
        // here, falls through to the error log at the end.
        protected void onReceive(@NonNull String action, @NonNull Intent intent) {
            Log.w(TAG, "<< GlobalIntentListener onReceive", action);

            switch (action) {

                // ---------------------------------------------------------------------------
                // adb shell am broadcast -a com.ralrevio.support.analytics.StdAnalyticsManager.TRACK_EVENT_0 --es eventName Hello
                // ---------------------------------------------------------------------------

                case TRACK_EVENT_0: {
                    String eventName = intent.getStringExtra("eventName");
                    // A missing eventName ends the action with the FAILED log and no event.
                    if (eventName == null) break;

                    StdAnalyticsEvent event = StdAnalyticsEvent.create(eventName);
                    trackEvent(event);
                    return;
                }

                // ---------------------------------------------------------------------------
                // adb shell am broadcast -a com.ralrevio.support.analytics.StdAnalyticsManager.TRACK_EVENT_1 --es eventName Hello --es key1 Truck --es val1 Quack
                // ---------------------------------------------------------------------------

                case TRACK_EVENT_1: {
                    String eventName = intent.getStringExtra("eventName");
                    String key1 = intent.getStringExtra("key1");
                    String val1 = intent.getStringExtra("val1");
                    // All three extras must be present; any one missing means nothing is tracked.
                    if (eventName == null || key1 == null || val1 == null) break;

                    StdAnalyticsEvent event = StdAnalyticsEvent.create(eventName, key1, val1);
                    trackEvent(event);
                    return;
                }

                // ---------------------------------------------------------------------------
                // adb shell am broadcast -a com.ralrevio.support.analytics.StdAnalyticsManager.TRACK_EVENT_2 --es eventName Hello --es key1 UV --es val1 High --es key2 Fridge --es val2 Magnet
                // ---------------------------------------------------------------------------

                case TRACK_EVENT_2: {
                    String eventName = intent.getStringExtra("eventName");
                    String key1 = intent.getStringExtra("key1");
                    String val1 = intent.getStringExtra("val1");
                    String key2 = intent.getStringExtra("key2");
                    String val2 = intent.getStringExtra("val2");
                    // All five extras must be present; the second pair is added to the event after
                    // it is created with the first.
                    if (eventName == null || key1 == null || val1 == null || key2 == null || val2 == null) break;

                    StdAnalyticsEvent event = StdAnalyticsEvent.create(eventName, key1, val1);
                    event.putProperty(key2, val2);
                    trackEvent(event);
                    return;
                }

                // ---------------------------------------------------------------------------
                // adb shell am broadcast -a com.ralrevio.support.analytics.StdAnalyticsManager.CRASH_REPORT
                // ---------------------------------------------------------------------------

                case CRASH_REPORT: {
                    // Builds the same system info and stack dump as a crash report, but writes it
                    // to an adb dump file and does not register it for upload.
                    final File adbDumpFile = StdFileManager.get().getAdbDumpFile("StdAnalyticsManager.CRASH_REPORT.txt");

                    final StringBuilder sb = new StringBuilder();
                    getFullSystemInfoReport(sb);
                    getFullStacktraceReport(sb);

                    FileHelper.writeString(adbDumpFile, sb.toString());
                    return;
                }

                // ---------------------------------------------------------------------------
                // adb shell am broadcast -a com.ralrevio.support.analytics.StdAnalyticsManager.TRACK_ERROR
                // ---------------------------------------------------------------------------

                case TRACK_ERROR: {
                    // Goes through the normal trackError path, so a system info report is attached
                    // just as for a real error.
                    trackError(new Throwable("ABD ERROR TEST"), null);
                    return;
                }

                // ---------------------------------------------------------------------------
                // adb shell am broadcast -a com.ralrevio.support.analytics.StdAnalyticsManager.FORCE_ANR --ei sleepTimeSec 30
                // ---------------------------------------------------------------------------

                case FORCE_ANR: {
                    // Blocks this thread by sleeping so the ANR watchdog fires

                    final int sleepTimeSec = intent.getIntExtra("sleepTimeSec", 30);
                    Log.v(TAG, "onReceive sleeping for", sleepTimeSec, "secs");
                    // The seconds are widened to long before multiplying, so large values do not
                    // overflow int, e.g. 3,000,000 s gives 3,000,000,000 ms.
                    final long sleepTimeMs = sleepTimeSec * 1000L;
                    try {
                        Thread.sleep(sleepTimeMs);
                    } catch (InterruptedException ignored) {
                    }
                    return;
                }

                // ---------------------------------------------------------------------------
                // adb shell am broadcast -a com.ralrevio.support.analytics.StdAnalyticsManager.FORCE_ANR_INF_LOOP --ei sleepTimeSec 320
                // ---------------------------------------------------------------------------

                case FORCE_ANR_INF_LOOP: {
                    // Similar to FORCE_ANR but blocks this thread with a busy loop instead of sleeping

                    final int sleepTimeSec = intent.getIntExtra("sleepTimeSec", 30);
                    // Busy-waits until the elapsed uptime passes the requested time; with the
                    // default 30 s it loops until just over 30,000 ms have gone by.
                    final long sleepTimeMs = sleepTimeSec * 1000L;
                    final long startMs = TimePeriod.upTimeMs();
                    long iter = 0;
                    do {
                        iter++;
                        // Logs the elapsed time every ten million iterations to show progress
                        // while the loop is running.
                        if (iter % 10000000 == 0) {
                            Log.v(TAG, "onReceive FORCE_ANR_INF_LOOP", TimePeriod.upTimeElapsedMs(startMs), "ms");
                        }
                    } while (TimePeriod.upTimeElapsedMs(startMs) <= sleepTimeMs);
                    return;
                }

                // Defaults are type 0, subType "app" and 10 minutes, so a bare broadcast adds
                // 600,000 ms to that total; it takes six calls to pass one hour, and only the
                // seventh sends an event.
                case TRACK_DURATION: {
                    final int type = intent.getIntExtra("type", 0);
                    String subType = intent.getStringExtra("subType");
                    if (subType == null) {
                        subType = "app";
                    }
                    // The extra is read as an int, so the longest duration it can pass is
                    // Integer.MAX_VALUE ms.
                    final int durationMs = intent.getIntExtra("durationMs", (int) TimeUnit.MINUTES.toMillis(10));
                    trackDuration(type, subType, durationMs);
                    return;
                }
            }
			
			// Reached only by a break on missing extras, or by an action with no case here.
			Log.e(TAG, "onReceive", action, "FAILED");
        }

        // The filter is limited to the action names defined above, so the receiver is not called
        // for any other broadcast.
        protected void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(TRACK_EVENT_0);
            filter.addAction(TRACK_EVENT_1);
            filter.addAction(TRACK_EVENT_2);
            filter.addAction(CRASH_REPORT);
            filter.addAction(FORCE_ANR);
            filter.addAction(FORCE_ANR_INF_LOOP);
            filter.addAction(TRACK_ERROR);
            filter.addAction(TRACK_DURATION);
        }
    };
}
