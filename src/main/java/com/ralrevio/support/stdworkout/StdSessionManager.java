/*
 * Runs the live workout as a state machine whose states are Ready, Active, PausedUser, PausedAuto
 * and Recovering; each state is a fresh object held in stateLock. Public calls such as
 * startWorkout, pauseWorkout and lap become Event values; handleEvent reads the current state
 * under the lock and dispatches to it. Each state's constructor does its own side work: it starts
 * or stops the 20 s auto-save poller, stores or clears the recovery workout number in prefs, and
 * publishes the live state. Sensor data arrives through the registered listeners and is fed both
 * into a running "total" set and, when a workout is live, into the live StdSessionWorkout. State
 * changes and per-workout events go out as local broadcasts that Listener subclasses receive. When
 * the app starts, onAllStarted reads a stored workout number and recovers that workout, either in
 * the foreground or in the background.
 */
package com.ralrevio.support.stdworkout;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.SparseArray;

import com.garmin.fit.Mesg;
import com.garmin.fit.WahooCustomNumMesg;
import com.ralrevio.common.android.BatteryHelper;
import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.CsvLogger;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.util.PowerPartialWakeLock;
import com.ralrevio.crux.crux_fit_sdk.FitManufacturerUtils;
import com.ralrevio.crux.fit.CruxFitWorkoutImporterEditJobs;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDataTypeProviderPeriod;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxPeriodDefn;
import com.ralrevio.crux.track.CruxPeriodType;
import com.ralrevio.crux.track.CruxWorkoutState;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.cruxjni.crux.fit.CruxFitConverter;
import com.ralrevio.support.analytics.StdAnalyticsEvent_StdSessionManagerRecovery;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgProfile;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.database.StdSensorCfgType;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdLogcatFileSaverManager;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.map.StdMapPath;
import com.ralrevio.support.plan.StdPlanInfo;
import com.ralrevio.support.plan.StdPlanManager;
import com.ralrevio.support.routes.StdRouteInfo;
import com.ralrevio.support.routes.StdRouteManager;
import com.ralrevio.support.stdprocessors.StdDeviceInfoProcessor;
import com.ralrevio.support.stdprocessors.StdLocationProcessorGps;
import com.ralrevio.support.stdprocessors.StdManualZeroProcessor;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

/**
 * The {@link StdSessionManager} handles live workout data and wraps a live {@link StdSessionWorkout} object.
 * <p>
 * It listens to sensors and writes their data to its {@link StdSessionWorkout}.
 * <p>
 * It is also responsible for 'recovering' workouts that were started but not ended.
 *
 * @see StdSessionWorkout
 * @see StdPeriodDao
 * @see StdFitFile
 */
public class StdSessionManager extends StdManager implements StdValue.IStdValueProvider {

    /**
     * Events that drive the state machine. Each one carries an integer code, and fromCode maps a
     * code back to its event. The codes don't follow declaration order; for example LAP is 6 while
     * START is 0, so never rely on ordinal() where the code is meant.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static enum Event {
        LAP(6), PAUSE_AUTO(2), PAUSE_USER(3), RESUME_AUTO(4), RESUME_USER(5), START(0), STOP(1),

        START_RECOVERY(7), CANCEL_RECOVERY(8), SESSION(9);

        private final int code;

        public int getCode() {
            return code;
        }

        Event(int code) {
            this.code = code;
        }

        /*
         * Utils
         */

        public boolean isStop() {
            return this == Event.STOP;
        }

        // Caches values() once, because each values() call builds a new array; the static block
        // below and any caller share this one.
        public static final Event[] VALUES = values();

        // The SparseArray lookup gives null for a code that no event uses; for example
        // fromCode(42) returns null, so callers must handle null.
        public static Event fromCode(int code) {
            return CODE_LOOKUP.get(code);
        }

        // Declared before the static block, and Java runs static initializers in text order. That
        // means VALUES and this map both exist when the loop fills the map.
        private static final SparseArray<Event> CODE_LOOKUP = new SparseArray<>();

        static {
            for (Event wsEvent : VALUES) {
                // A code that is already a key means two events share it. Throwing during class
                // initialization makes any use of Event fail, instead of the lookup silently
                // returning the wrong event.
                if (CODE_LOOKUP.indexOfKey(wsEvent.code) >= 0)
                    throw new AssertionError("Non unique code " + wsEvent.code);
                CODE_LOOKUP.put(wsEvent.code, wsEvent);
            }
        }

    }

    /**
     * Receiver for the manager's local broadcasts. The static notify* methods build one intent per
     * action, populateFilter registers all eight actions, and onReceive unpacks the extras and
     * calls the matching protected hook. Subclasses override only the hooks they need. Every
     * notify method except notifyRecoveryStarted is private to the manager.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static class Listener extends LocalIntentListener {

        // The prefix keeps these action strings apart from other local broadcasts. Each constant
        // must appear in notify*, in populateFilter and in onReceive, or that broadcast is never
        // delivered.
        private static final String PREFIX = "StdSessionManager.";
        private static final String AUTO_RESUME_SUPPRESSED = PREFIX + "AUTO_RESUME_SUPPRESSED";
        private static final String IMMINENT = PREFIX + "IMMINENT";
        private static final String RECOVERY_COMPLETE = PREFIX + "RECOVERY_COMPLETE";
        private static final String RECOVERY_PROGRESS = PREFIX + "RECOVERY_PROGRESS";
        private static final String RECOVERY_STARTED = PREFIX + "RECOVERY_STARTED";
        private static final String SESSION_EVENT = PREFIX + "SESSION_EVENT";
        private static final String START_SUPPRESSED_LOW_BATTERY = PREFIX + "START_SUPPRESSED_LOW_BATTERY";
        private static final String WORKOUT_STATE_CHANGED = PREFIX + "WORKOUT_STATE_CHANGED";

        /*
         * Notify
         */

        private static void notifyAutoResumeSuppressed(Context context, int workoutId) {
            // The workout number is packed with createIntegerIntent, and onReceive reads it back
            // as element 0 of extractIntegers. The packing and unpacking must stay paired.
            sendLocalBroadcast(context, createIntegerIntent(AUTO_RESUME_SUPPRESSED, workoutId));
        }

        private static void notifyImminent(Context context, boolean imminent) {
            Intent intent = new Intent(IMMINENT);
            intent.putExtra("imminent", imminent);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyRecoveryComplete(Context context) {
            sendLocalBroadcast(context, new Intent(RECOVERY_COMPLETE));
        }

        private static void notifyRecoveryProgress(Context context, int progress) {
            sendLocalBroadcast(context, createIntegerIntent(RECOVERY_PROGRESS, progress));
        }

        public static void notifyRecoveryStarted(Context context) {
            sendLocalBroadcast(context, new Intent(RECOVERY_STARTED));
        }

        private static void notifySessionEvent(Context context, StdWorkoutId stdWorkoutId, Event event,
                String intentTag) {
            Intent intent = new Intent(SESSION_EVENT);
            // The id is written under the key "stdWorkoutId", which StdWorkoutId.fromIntent reads
            // back in onReceive; both sides must use the same key.
            stdWorkoutId.populateIntent(intent, "stdWorkoutId");
            intent.putExtra("event", event);
            // An intent tag that is null or empty is left out, so receivers get null for both
            // cases. For example, lap() turns null into "", and that "" still reaches
            // onSessionEvent as null.
            if (!TextUtils.isEmpty(intentTag)) {
                intent.putExtra("intentTag", intentTag);
            }
            sendLocalBroadcast(context, intent);
        }

        private static void notifyStartSuppressedLowBattery(Context context) {
            sendLocalBroadcast(context, new Intent(START_SUPPRESSED_LOW_BATTERY));
        }

        // Carries the CruxWorkoutState ints of the old and new states, plus the numeric event type
        // that the caller of setState chose for this transition.
        private static void notifyWorkoutStateChanged(Context context, int prevWorkoutState, int workoutState,
                int workoutStateEventType) {
            Intent intent = new Intent(WORKOUT_STATE_CHANGED);
            intent.putExtra("prevWorkoutState", prevWorkoutState);
            intent.putExtra("workoutState", workoutState);
            intent.putExtra("workoutStateEventType", workoutStateEventType);
            sendLocalBroadcast(context, intent);
        }

        /**
         * Called when the set of imminent clients changes between empty and non-empty.
         */
        protected void onImminent(boolean imminent) {
        }

        /**
         * A foreground recovery of an unfinished workout has started.
         */
        protected void onRecoveryStarted() {
        }

        /**
         * Requires {@link #onRecoveryStarted()} has been called
         */
        protected void onRecoveryProgress(int progress) {
        }

        /**
         * The foreground recovery has finished or was cancelled.
         */
        protected void onRecoveryComplete() {
        }

        /**
         * An auto-resume was ignored because the workout was paused by the user.
         */
        protected void onAutoResumeSuppressed(int workoutId) {
        }

        /**
         * The live StdSessionWorkout has received an event.
         */
        protected void onSessionEvent(StdWorkoutId stdWorkoutId, Event event, String intentTag) {
        }

        protected void onStartSuppressedLowBattery() {
        }

        /**
         * The StdSessionManager State has changed.
         */
        protected void onWorkoutStateChanged(int prevWorkoutState, int workoutState, int workoutStateEventType) {
        }

        /*
         * LocalIntentListener
         */

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(SESSION_EVENT);
            filter.addAction(AUTO_RESUME_SUPPRESSED);
            filter.addAction(RECOVERY_STARTED);
            filter.addAction(RECOVERY_PROGRESS);
            filter.addAction(RECOVERY_COMPLETE);
            filter.addAction(IMMINENT);
            filter.addAction(START_SUPPRESSED_LOW_BATTERY);
            filter.addAction(WORKOUT_STATE_CHANGED);
        }

        // Dispatches on the action string. Actions this class did not register can't arrive here
        // because of the filter, so the switch needs no default.
        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
                case IMMINENT:
                    onImminent(intent.getBooleanExtra("imminent", false));
                    break;
                case RECOVERY_STARTED:
                    onRecoveryStarted();
                    break;
                case RECOVERY_PROGRESS:
                    // Reads back the single integer that notifyRecoveryProgress packed; the same
                    // holds for AUTO_RESUME_SUPPRESSED below.
                    onRecoveryProgress(extractIntegers(intent)[0]);
                    break;
                case RECOVERY_COMPLETE:
                    onRecoveryComplete();
                    break;
                case AUTO_RESUME_SUPPRESSED:
                    onAutoResumeSuppressed(extractIntegers(intent)[0]);
                    break;
                case SESSION_EVENT:
                    StdWorkoutId stdWorkoutId = StdWorkoutId.fromIntent(intent, "stdWorkoutId");
                    Event event = (Event) intent.getSerializableExtra("event");
                    // A broadcast with a missing or unreadable id or event is logged and dropped,
                    // so onSessionEvent is never called with null for either one.
                    if (stdWorkoutId == null || event == null) {
                        Log.e(TAG, "onReceive", action, "invalid args");
                        break;
                    }
                    onSessionEvent(stdWorkoutId, event, intent.getStringExtra("intentTag"));
                    break;
                case START_SUPPRESSED_LOW_BATTERY:
                    onStartSuppressedLowBattery();
                    break;
                case WORKOUT_STATE_CHANGED:
                    // A missing extra arrives as -1, which tells receivers it was absent.
                    onWorkoutStateChanged(intent.getIntExtra("prevWorkoutState", -1),
                            intent.getIntExtra("workoutState", -1), intent.getIntExtra("workoutStateEventType", -1));
                    break;
            }
        }

    }

    /**
     * Holds all mutable state-machine data; every read or write of these fields synchronizes on
     * the single stateLock instance. The initial Ready state is built with clearRecovery false, so
     * creating the manager never removes a stored recovery workout number that onAllStarted still
     * has to act on.
     */
    private class MustLock {
        State state = new State_1_Ready(false);
        /**
         * -1 means the battery level is unknown: checkBatteryOk then allows starts, and onPoll
         * reads the level again on its next call.
         */
        float localBatteryPercent = -1;
    }

    /**
     * Base class for states. stateTimeSec counts manager polls since this state object was built.
     * Every transition builds a new State, so the count starts again from 0 after each setState;
     * the auto-pause delay depends on this.
     */
    private abstract class State {
        int stateTimeSec = 0;

        void onPoll() {
            stateTimeSec++;
        }

        int getStateTimeSec() {
            return stateTimeSec;
        }

        @Override
        public abstract String toString();

        /*
         * States
         */

        boolean isActive() {
            return false;
        }

        boolean isPaused() {
            return false;
        }

        /**
         * Both the active and the paused states count as live. setState uses this value to turn
         * the time lock and the wake lock on or off.
         */
        final boolean isLive() {
            return isActive() || isPaused();
        }

        boolean isRecovering() {
            return false;
        }

        public abstract int getCruxWorkoutState();

        /**
         * Only Recovering overrides this; every other state reports -1, meaning no recovery is
         * running.
         */
        int getRecoveryProgress() {
            return -1;
        }

        abstract StdSessionWorkout getLiveWorkout();

        abstract Object handleEvent(Event event, Object... args);

        /**
         * Shared stop path for the active and both paused states. Plan info is written only while
         * a plan is live, but route info is written whenever a route manager exists. Both are
         * written before liveEndWorkout and setState, while this state still returns the workout
         * from getLiveWorkout. A full stop clears the recovery number, broadcasts STOP and marks
         * the workout not live. A partial stop keeps the number, so the next onAllStarted recovers
         * the workout.
         */
        void handleEvent_StopWorkout(StdSessionWorkout workout, boolean full) {
            {
                StdPlanManager planManager = StdPlanManager.opt();
                if (planManager != null && planManager.isLive()) {
                    planManager.writeStdPlanInfoToFit("StopWorkout");
                }
            }

            {
                StdRouteManager routeManager = StdRouteManager.opt();
                if (routeManager != null) {
                    routeManager.writeStdRouteInfoToFit("StopWorkout");
                }
            }

            workout.liveEndWorkout(getContext(), full);

            // Event type 5 is sent for both full and partial stops; full only decides whether
            // Ready clears the recovery key.
            setState(new State_1_Ready(full), 5);

            if (full) {
                Listener.notifySessionEvent(getContext(), workout.getStdWorkoutId(), Event.STOP, null);

                StdWorkoutLiveStateManager.get().setStdWorkoutNotLive(StdDeviceIdManager.get().getAppToken());

                StdCfgManager.get().hydrateCfgFromKProfiles("handleEvent_StopWorkout");
            }

            // Rotated with an empty name after the stop, ending the per-workout log file that
            // START opened with "WO." plus the workout number.
            StdLogcatFileSaverManager.get().rotateLogFile("");
        }
    }

    /**
     * Idle state. It accepts START and START_RECOVERY, drops auto pause and auto resume without
     * logging, and logs every other event as unexpected.
     */
    private class State_1_Ready extends State {

        /**
         * Stopping the poller here means no auto-save runs while idle. Only a full stop, a cancel
         * or a failed recovery passes true and forgets the stored workout number.
         */
        State_1_Ready(boolean clearRecovery) {
            mAutoSavePoller.stop();

            if (clearRecovery) {
                mPrefs.remove(RECOVERY_WORKOUT_NUM_KEY);
            }
        }

        @Override
        public int getCruxWorkoutState() {
            // Reports IMMINENT instead of READY while at least one client is registered through
            // registerImminent.
            if (isImminent())
                return CruxWorkoutState.IMMINENT;
            else
                return CruxWorkoutState.READY;
        }

        @Override
        public String toString() {
            return "Ready";
        }

        @Override
        Object handleEvent(Event event, Object... args) {
            switch (event) {
                case START:
                    // With false, the low-battery broadcast goes out at once. Returning null makes
                    // startWorkout return null, and the state does not change.
                    if (!checkBatteryOk(false)) {
                        Log.e(TAG, "handleEvent", event, "battery too low");
                        return null;
                    }

                    // A recovery number can still be stored here, for example while low battery
                    // blocked the recovery. The start goes ahead anyway, and State_2_Active's
                    // constructor overwrites the key with the new workout's number.
                    if (mPrefs.contains(RECOVERY_WORKOUT_NUM_KEY)) {
                        Log.assert_("unexpected START while a recovery is waiting");
                    }

                    // args[0] is always a boxed long from one of the startWorkout overloads. 0
                    // means "now": startWorkout() passes 0L, so the start time becomes
                    // TimeInstant.nowMs().
                    long timeMs = (long) args[0];

                    TimeInstant.lockTimeMs(true);

                    if (timeMs == 0)
                        timeMs = TimeInstant.nowMs();

                    StdFileManager man = StdFileManager.get();

                    // Both folders are required even when FIT deltas are off. If either is
                    // missing, START returns null and nothing else changes, apart from the time
                    // lock taken just above.
                    File fitFolder = man.getFitFolder();
                    File fitDeltasFolder = man.getFitDeltasFolder();
                    if (fitFolder == null || fitDeltasFolder == null) {
                        Log.e(TAG, "handleEvent", event, "FS error");
                        return null;
                    }

                    // With delta generation turned off, the workout is given a null deltas folder
                    // instead of the real one.
                    if (!sIsFitDeltasEnabled) {
                        fitDeltasFolder = null;
                    }

                    StdSessionWorkout.Parent parent = StdCfgManager.get().getStdSessionWorkoutParent();

                    // The workout type comes from the selected profile unless args[1] holds a
                    // non-null Integer. startWorkout() and startWorkout(long) pass null, so the
                    // profile type wins for them.
                    int cruxWorkoutType = StdCfgProfile.getWorkoutType(null, null);
                    if (args.length > 1) {
                        Integer giWorkoutType = (Integer) args[1];
                        if (giWorkoutType != null) {
                            cruxWorkoutType = giWorkoutType;
                        }
                    }

                    String profileName = StdCfgProfile.getProfileName(null,
                            StdCfgProfile.getSelectedProfileId(null));

                    CloudId cloudId = CloudId.getCurrent();
                    StdDeviceIdManager didman = StdDeviceIdManager.get();
                    String appToken = didman.getAppToken();
                    int wahooAppType = didman.getWahooAppType();

                    StdSessionWorkout workout = new StdSessionWorkout(parent, cloudId, appToken, null, timeMs,
                            cruxWorkoutType, profileName, fitFolder, fitDeltasFolder, null, true, wahooAppType);

                    // Opens a per-workout log file named "WO." plus the new workout number; it is
                    // rotated away again when the workout stops.
                    StdLogcatFileSaverManager.get().rotateLogFile("WO." + workout.getStdWorkoutId().getWorkoutNum());

                    // Records every sensor that is already connected, using the workout start
                    // time, so sensors paired before START appear in the file.
                    addStdFitSensors(timeMs, workout);

                    // The state changes before the broadcast, so Listener code that handles START
                    // already sees the Active state and the live workout.
                    setState(new State_2_Active(workout), 0);

                    Listener.notifySessionEvent(getContext(), workout.getStdWorkoutId(), event, null);

                    StdWorkoutId stdWorkoutId = workout.getStdWorkoutId();

                    boolean wasImminent;
                    // Resetting the battery level to -1 makes the next onPoll read it again and
                    // log BATTERY_LOCAL into the new workout. Imminent clients are cleared under
                    // the lock, and imminent=false goes out only if there were clients.
                    synchronized (stateLock) {
                        stateLock.localBatteryPercent = -1;
                        wasImminent = isImminent();
                        mImminentClients.clear();
                    }
                    if (wasImminent) {
                        Listener.notifyImminent(getContext(), false);
                    }

                    {
                        // Unlike the stop path, plan info is written at start whenever a plan
                        // manager exists, without checking isLive.
                        StdPlanManager planManager = StdPlanManager.opt();
                        if (planManager != null) {
                            planManager.writeStdPlanInfoToFit("StartWorkout");
                        }
                    }

                    {
                        StdRouteManager routeManager = StdRouteManager.opt();
                        if (routeManager != null) {
                            routeManager.writeStdRouteInfoToFit("StartWorkout");
                        }
                    }

                    // A GPS NMEA loss seen before the start is stored in mTimeSecNmeaLost and
                    // written into the workout only for outdoor types. The field is cleared in
                    // every case, so an old loss never reaches a later workout.
                    if (mTimeSecNmeaLost != 0 && CruxWorkoutType_.is_outdoor(cruxWorkoutType)) {
                        writeWahooCustomNumMesgNmeaLost(mTimeSecNmeaLost);
                    }
                    mTimeSecNmeaLost = 0;

                    return stdWorkoutId;

                // args[0] is the workout number that checkStartWorkoutRecovery read from prefs.
                // That method has already removed the key, so if recovery stops here the workout
                // is not retried.
                case START_RECOVERY:
                    Integer workoutNum = (Integer) args[0];

                    File folder = StdFileManager.get().getFitFolder();
                    if (folder == null) {
                        Log.e(TAG, "handleEvent", event, "FS error");
                        break;
                    }

                    // Finds the first FIT file that matches this app token and workout number. If
                    // there is none, recovery is dropped and the state stays Ready.
                    StdFitFile stdFitFile = StdFitFile.queryFirst(folder, StdDeviceIdManager.get().getAppToken(),
                            workoutNum);
                    if (stdFitFile == null) {
                        Log.e(TAG, "handleEvent", event, "FIT not found woId=" + workoutNum);
                        break;
                    }

                    final File fitFile = stdFitFile.getFile();

                    // The age is measured from the FIT file's last-modified time. The maximum age
                    // defaults to 6 hours, and the test receiver can change it through prefs.
                    long weNowMs = TimeInstant.nowMs();
                    long weLastWriteMs = fitFile.lastModified();
                    long weTimeSinceLastWriteMs = weNowMs - weLastWriteMs;

                    long maxForegroundRecoveryAgeMs = mPrefs.getLong("maxForegroundRecoveryAgeMs",
                            TimeUnit.HOURS.toMillis(6));

                    Log.d(TAG, "handleEvent" + event + " " + workoutNum + "nowMs=" + weNowMs,
                            "lastWriteMs=" + weLastWriteMs, "msSinceLastWrite=" + weTimeSinceLastWriteMs,
                            "maxForegroundRecoveryAgeMs=" + maxForegroundRecoveryAgeMs,
                            "sForegroundRecoveryEnabled=" + sForegroundRecoveryEnabled);

                    // Background recovery is chosen when foreground recovery is off, when the
                    // file's time lies in the future, or when the file is too old. For example,
                    // with the 6 h default, a file last written 7 h ago is recovered in the
                    // background and the manager stays Ready.
                    if (!sForegroundRecoveryEnabled || weTimeSinceLastWriteMs < 0
                            || weTimeSinceLastWriteMs > maxForegroundRecoveryAgeMs) {
                        Log.d(TAG, "handleEvent", event, "starting background recovery");

                        // The decode task writes into the folder of the file being recovered.
                        folder = fitFile.getParentFile();

                        final StdSessionWorkout.Parent fparent = StdCfgManager.get().getStdSessionWorkoutParent();
                        final CloudId fcloudId = CloudId.getCurrent();

                        // Background decode: a recovered workout that is still live is ended and
                        // kept. The period record for the old workout number is then deleted, and
                        // so is the source FIT file. The manager's state is never touched.
                        new StdFitSessionWorkoutDecodeTask(TAG, fparent, fcloudId, fitFile, folder) {
                            @Override
                            protected void onImportProgress(int percent) {
                                if (percent % 10 == 0) {
                                    Log.v(TAG, "<< StdFitSessionWorkoutDecodeTask onImportProgress", percent);
                                }
                            }

                            @Override
                            protected void onImportComplete(StdSessionWorkout recoveredWorkout) {
                                if (recoveredWorkout == null) {
                                    Log.e(TAG, "onImportComplete", fitFile, "FAILED");
                                } else {
                                    StdSessionWorkoutState state = recoveredWorkout.getState();

                                    Log.d(TAG, "onImportComplete", fitFile, "OK", state);

                                    if (state.isLive()) {
                                        Log.d(TAG, "onImportComplete workout was LIVE, stopping and saving");
                                        recoveredWorkout.liveEndWorkout(getContext(), true); // Full stop (keep it)
                                    }

                                    StdPeriodDao stdPeriodDao = StdPeriodDao.queryWorkout(stdFitFile.getAppToken(),
                                            stdFitFile.getWorkoutNum());
                                    if (stdPeriodDao != null) {
                                        Log.d(TAG, "onImportComplete background recovery deleting", stdPeriodDao);
                                        stdPeriodDao.delete(true, null);
                                    } else {
                                        Log.e(TAG, "onImportComplete background recovery StdPeriodDao not found for",
                                                stdFitFile);
                                    }

                                    boolean deleted = fitFile.delete();
                                    Log.de(TAG, deleted, "onImportComplete background recovery delete", fitFile,
                                            ToString.obj(deleted));
                                }
                            }
                        }.execute();

                        StdAnalyticsEvent_StdSessionManagerRecovery analyticsEvent = new StdAnalyticsEvent_StdSessionManagerRecovery(
                                "background");
                        StdAnalyticsManager.trackEvent(analyticsEvent);

                    } else {
                        Log.d(TAG, "handleEvent", event, "starting foreground recovery");

                        // Foreground recovery: the State_4_Recovering constructor starts the
                        // decode, and the UI follows it through the RECOVERY_* broadcasts.
                        setState(new State_4_Recovering(stdFitFile, folder), 8);

                        Listener.notifyRecoveryStarted(getContext());

                        StdAnalyticsEvent_StdSessionManagerRecovery analyticsEvent = new StdAnalyticsEvent_StdSessionManagerRecovery(
                                "foreground");
                        StdAnalyticsManager.trackEvent(analyticsEvent);
                    }

                    break;

                // Auto pause and auto resume are dropped here without the error log of the default
                // case, since no workout is running.
                case RESUME_AUTO:
                case PAUSE_AUTO:
                    break;

                default:
                    Log.e(TAG, "Unexpected event", event, "in state READY");
            }

            return null;
        }

        @Override
        StdSessionWorkout getLiveWorkout() {
            return null;
        }

    }

    /**
     * Running state. It accepts pauses, laps, sessions and STOP, and holds back auto pauses that
     * arrive too soon after entering the state.
     */
    private class State_2_Active extends State {

        final StdSessionWorkout workout;
        /**
         * Set when PAUSE_AUTO arrives before AUTO_PAUSE_MUTE_TIME_SEC polls have passed in this
         * state. onPoll replays the pause once enough polls have passed, and RESUME_AUTO cancels
         * it.
         */
        boolean autoPausePending = false;

        @Override
        StdSessionWorkout getLiveWorkout() {
            return workout;
        }

        /**
         * Restarting the auto-save poller begins 20 s commits. Storing the workout number in prefs
         * means the workout can be recovered on the next start if it is never stopped with
         * full=true.
         */
        State_2_Active(StdSessionWorkout workout) {
            this.workout = workout;
            mAutoSavePoller.restart();
            mPrefs.putInt(RECOVERY_WORKOUT_NUM_KEY, workout.getStdWorkoutId().getWorkoutNum());

            StdWorkoutLiveStateManager.get().setStdWorkoutLiveState(workout.getStdWorkoutId(),
                    StdWorkoutLiveStateManager.StdWorkoutLiveState.LIVE_ACTIVE,
                    StdWorkoutLiveStateManager.StdWorkoutLiveSource.LOCAL);
        }

        @Override
        public int getCruxWorkoutState() {
            return CruxWorkoutState.ACTIVE;
        }

        @Override
        public String toString() {
            return "Active";
        }

        @Override
        Object handleEvent(Event event, Object... args) {
            switch (event) {
                case PAUSE_AUTO: {
                    // Example: the workout resumes, and PAUSE_AUTO arrives when stateTimeSec is 3.
                    // The pause is deferred. If no RESUME_AUTO comes in between, onPoll replays it
                    // when stateTimeSec reaches 5.
                    if (getStateTimeSec() >= AUTO_PAUSE_MUTE_TIME_SEC) {
                        workout.livePause(false);
                        setState(new State_3b_PausedAuto(workout), 2);
                        Listener.notifySessionEvent(getContext(), workout.getStdWorkoutId(), event, null);
                    } else {
                        Log.d(TAG, "handleEvent PAUSE_AUTO too soon since resume,");
                        autoPausePending = true;
                    }
                }
                break;

                // A user pause always takes effect at once, with no delay, and also supersedes a
                // pending auto pause, because the new state object drops the flag.
                case PAUSE_USER:
                    workout.livePause(true);
                    setState(new State_3a_PausedUser(workout), 1);
                    Listener.notifySessionEvent(getContext(), workout.getStdWorkoutId(), event, null);
                    break;

                case RESUME_AUTO:
                    autoPausePending = false;
                    break;

                // args[0] is never null here, because lap() replaces null with "".
                case LAP: {
                    workout.liveLap();

                    String intentTag = (String) args[0];
                    Listener.notifySessionEvent(getContext(), workout.getStdWorkoutId(), event, intentTag);
                }
                break;

                // session() passes null as the tag and the workout type as args[1].
                case SESSION: {
                    String intentTag = (String) args[0];
                    Integer cruxWorkoutType = (Integer) args[1];

                    workout.liveSession(cruxWorkoutType);
                    Listener.notifySessionEvent(getContext(), workout.getStdWorkoutId(), event, intentTag);
                }
                break;

                // args[0] is the Boolean given to stopWorkout: true ends the workout, false keeps
                // it for recovery.
                case STOP: {
                    Boolean full = (Boolean) args[0];
                    handleEvent_StopWorkout(workout, full);
                }
                break;

                default:
                    Log.e(TAG, "Unexpected event", event, "in state Active");
            }

            return null;
        }

        @Override
        void onPoll() {
            super.onPoll();

            // Replays the deferred auto pause. handleEvent(PAUSE_AUTO) checks stateTimeSec again
            // and then switches to PausedAuto.
            if (autoPausePending) {
                if (getStateTimeSec() >= AUTO_PAUSE_MUTE_TIME_SEC) {
                    handleEvent(Event.PAUSE_AUTO);
                }
            }
        }

        @Override
        boolean isActive() {
            return true;
        }
    }

    /**
     * Paused by the user. Only RESUME_USER resumes. RESUME_AUTO is refused and reported through
     * onAutoResumeSuppressed, so movement sensing can't end a manual pause.
     */
    private class State_3a_PausedUser extends State {

        final StdSessionWorkout workout;

        @Override
        StdSessionWorkout getLiveWorkout() {
            return workout;
        }

        /**
         * Auto-save stops while paused. The recovery number is written again so that a recovered
         * workout still points at this workout.
         */
        State_3a_PausedUser(StdSessionWorkout workout) {
            this.workout = workout;
            mAutoSavePoller.stop();

            mPrefs.putInt(RECOVERY_WORKOUT_NUM_KEY, workout.getStdWorkoutId().getWorkoutNum());

            StdWorkoutLiveStateManager.get().setStdWorkoutLiveState(workout.getStdWorkoutId(),
                    StdWorkoutLiveStateManager.StdWorkoutLiveState.LIVE_PAUSED,
                    StdWorkoutLiveStateManager.StdWorkoutLiveSource.LOCAL);
        }

        @Override
        public int getCruxWorkoutState() {
            return CruxWorkoutState.PAUSED_USER;
        }

        @Override
        public String toString() {
            return "PausedUser";
        }

        @Override
        boolean isPaused() {
            return true;
        }

        @Override
        Object handleEvent(Event event, Object... args) {
            Context context = getContext();

            switch (event) {
                case RESUME_USER:
                    workout.liveResume(true);
                    setState(new State_2_Active(workout), 3);
                    Listener.notifySessionEvent(context, workout.getStdWorkoutId(), event, null);
                    break;

                // The event is reported to listeners with the workout number but does not change
                // the state.
                case RESUME_AUTO:
                    Log.w(TAG, "handleEvent auto-resume not allowed when user-paused");
                    Listener.notifyAutoResumeSuppressed(context, workout.getStdWorkoutId().getWorkoutNum());
                    break;

                case STOP: {
                    Boolean full = (Boolean) args[0];
                    handleEvent_StopWorkout(workout, full);
                }
                break;

                default:
                    Log.e(TAG, "Unexpected event", event, "in state PausedUser");

            }

            return null;
        }

    }

    /**
     * Paused by auto detection. A resume of either kind returns to Active, and a user pause turns
     * it into PausedUser.
     */
    private class State_3b_PausedAuto extends State {

        final StdSessionWorkout workout;

        @Override
        StdSessionWorkout getLiveWorkout() {
            return workout;
        }

        State_3b_PausedAuto(StdSessionWorkout workout) {
            this.workout = workout;
            mAutoSavePoller.stop();

            mPrefs.putInt(RECOVERY_WORKOUT_NUM_KEY, workout.getStdWorkoutId().getWorkoutNum());

            StdWorkoutLiveStateManager.get().setStdWorkoutLiveState(workout.getStdWorkoutId(),
                    StdWorkoutLiveStateManager.StdWorkoutLiveState.LIVE_PAUSED,
                    StdWorkoutLiveStateManager.StdWorkoutLiveSource.LOCAL);
        }

        @Override
        public int getCruxWorkoutState() {
            return CruxWorkoutState.PAUSED_AUTO;
        }

        @Override
        public String toString() {
            return "PausedAuto";
        }

        @Override
        boolean isPaused() {
            return true;
        }

        @Override
        Object handleEvent(Event event, Object... args) {
            Context context = getContext();

            switch (event) {
                case RESUME_USER:
                case RESUME_AUTO:
                    // The resume flag and the event type say who resumed: type 3 for the user, 4
                    // for auto.
                    boolean isUser = event == Event.RESUME_USER;
                    workout.liveResume(isUser);
                    setState(new State_2_Active(workout), isUser ? 3 : 4);
                    Listener.notifySessionEvent(context, workout.getStdWorkoutId(), event, null);
                    break;

                // After this upgrade to PausedUser, a later RESUME_AUTO is suppressed.
                case PAUSE_USER:
                    workout.livePause(true);
                    setState(new State_3a_PausedUser(workout), 1);
                    Listener.notifySessionEvent(context, workout.getStdWorkoutId(), event, null);
                    break;

                case STOP: {
                    Boolean full = (Boolean) args[0];
                    handleEvent_StopWorkout(workout, full);
                }
                break;

                default:
                    Log.e(TAG, "Unexpected event", event, "in state PausedAuto");
            }

            return null;
        }

    }

    /**
     * Foreground recovery state. It reports no live workout, ignores every event except
     * CANCEL_RECOVERY, and takes its next state from the decode result.
     */
    private class State_4_Recovering extends State {

        /**
         * Updated by the decode progress callback and read through getRecoveryProgress. It starts
         * at 0 so callers see progress as soon as recovery starts.
         */
        int progressPercent = 0;
        boolean cancelled = false;

        /**
         * Starting the decode in the constructor means setState(new State_4_Recovering(...))
         * starts the work itself; no separate start call is needed.
         */
        State_4_Recovering(final StdFitFile stdFitFile, File folder) {
            final File fitFile = stdFitFile.getFile();

            StdLogcatFileSaverManager.get().rotateLogFile("WO." + stdFitFile.getStdWorkoutId().getWorkoutNum());

            StdSessionWorkout.Parent recoveryParent = StdCfgManager.get().getStdSessionWorkoutParent();
            CloudId recoveryCloudId = CloudId.getCurrent();

            new StdFitSessionWorkoutDecodeTask(TAG, recoveryParent, recoveryCloudId, fitFile, folder) {
                @Override
                protected void onImportProgress(int percent) {
                    if (percent % 10 == 0) {
                        Log.d(TAG, "onImportProgress", percent);
                    }
                    // Every callback stores and broadcasts the percentage, but only multiples of
                    // 10 are logged.
                    progressPercent = percent;
                    Listener.notifyRecoveryProgress(getContext(), percent);
                }

                @Override
                protected void onImportComplete(StdSessionWorkout recoveredWorkout) {
                    Context c = getContext();

                    if (recoveredWorkout != null) {
                        Log.d(TAG, "<< StdFitSessionWorkoutDecodeTask onImportComplete recovery", recoveredWorkout,
                                "cancelled=" + cancelled);
                        StdSessionWorkoutState state = recoveredWorkout.getState();
                        Log.d(TAG, "onImportComplete recovered workout state", state);

                        // On cancel, handleEvent has already set Ready, so the callback leaves the
                        // state alone. It only ends a still-live recovered workout, so the data is
                        // kept instead of being left open.
                        if (cancelled) {
                            if (state.isLive()) {
                                Log.d(TAG, "onImportComplete foreground recovery cancelled, end the live workout");
                                recoveredWorkout.liveEndWorkout(c, true); // Full stop (keep it)
                            } else {
                                Log.d(TAG, "onImportComplete foreground recovery cancelled, workout already ended");
                            }
                        } else {
                            // Each live result becomes a paused state with event type 10.
                            // setTimeNowProvider(null) is called first for each paused case.
                            switch (state) {
                                case ACTIVE:
                                    Log.d(TAG, "onImportComplete ACTIVE simulating pause at",
                                            recoveredWorkout.getTimeMs());
                                    recoveredWorkout.livePause(false);
                                    recoveredWorkout.setTimeNowProvider(null);
                                    setState(new State_3b_PausedAuto(recoveredWorkout), 10);
                                    // resumeWorkout sends RESUME_USER to the PausedAuto state set
                                    // just above, which moves it to Active with event type 3. A
                                    // recovered active workout therefore goes through a pause and
                                    // comes back active.
                                    resumeWorkout();
                                    break;
                                // Paused recoveries keep their pause kind, so a user pause still
                                // blocks auto resume after recovery.
                                case PAUSED_USER:
                                    recoveredWorkout.setTimeNowProvider(null);
                                    setState(new State_3a_PausedUser(recoveredWorkout), 10);
                                    break;
                                case PAUSED_AUTO:
                                    recoveredWorkout.setTimeNowProvider(null);
                                    setState(new State_3b_PausedAuto(recoveredWorkout), 10);
                                    break;
                                // A complete workout has nothing to continue, so the state goes to
                                // Ready(true) and the recovery number is cleared.
                                case COMPLETE:
                                    Log.e(TAG, "onImportComplete foreground recovered a complete workout unexpected");
                                    setState(new State_1_Ready(true), 10);
                                    break;
                            }
                        }
                    } else {
                        Log.e(TAG, "<< StdFitSessionWorkoutDecodeTask onImportComplete recovery FAILED cancelled="
                                + cancelled);
                        // A failed decode that was not cancelled returns to Ready with the key
                        // cleared. After a cancel, the state is already Ready.
                        if (!cancelled) {
                            setState(new State_1_Ready(true), 5);
                        }
                    }

                    // Runs after every outcome: success, failure or cancel. The period record and
                    // source FIT of the old workout number are deleted, then RECOVERY_COMPLETE is
                    // broadcast.
                    StdPeriodDao stdPeriodDao = StdPeriodDao.queryWorkout(stdFitFile.getAppToken(),
                            stdFitFile.getWorkoutNum());
                    if (stdPeriodDao != null) {
                        Log.d(TAG, "onImportComplete foreground recovery deleting", stdPeriodDao);
                        stdPeriodDao.delete(true, TAG());
                    } else {
                        Log.e(TAG, "onImportComplete foreground recovery StdPeriodDao not found for", stdFitFile);
                    }

                    boolean deleted = fitFile.delete();
                    Log.de(TAG, deleted, "onImportComplete foreground recovery delete", fitFile, ToString.obj(deleted));

                    Listener.notifyRecoveryComplete(c);
                }
            }.execute();
        }

        @Override
        public int getCruxWorkoutState() {
            return CruxWorkoutState.RECOVERING;
        }

        @Override
        public String toString() {
            return "Recovering";
        }

        @Override
        StdSessionWorkout getLiveWorkout() {
            return null;
        }

        @Override
        boolean isRecovering() {
            return true;
        }

        @Override
        int getRecoveryProgress() {
            return progressPercent;
        }

        @Override
        Object handleEvent(Event event, Object... args) {
            switch (event) {
                // Cancel sets Ready(true) with event type 9 at once, while the decode keeps
                // running; its completion callback reads cancelled to decide what to do.
                case CANCEL_RECOVERY:
                    Log.d(TAG, "handleEvent", event);
                    cancelled = true;
                    setState(new State_1_Ready(true), 9);
                    Listener.notifyRecoveryComplete(getContext());
                    break;

                default:
                    Log.e(TAG, "handleEvent", event, "ignored while recovering");
                    break;
            }
            return null;
        }

    }

    /*
     * State Lookup
     */

    private final StdSessionManager.MustLock stateLock;

    /**
     * Swaps the state under the lock, then does the rest outside it: logging, the broadcast with
     * old and new CruxWorkoutState, and the time and wake locks. Setting a state whose isLive is
     * true holds the wake lock and time lock; setting a non-live state releases them.
     */
    private void setState(State newState, int workoutStateEventType) {
        State prevState;
        synchronized (stateLock) {
            prevState = stateLock.state;
            stateLock.state = newState;
        }

        // TAG is static and shared, so every log line after a transition carries the new state's
        // name, for example "StdSessionManager [Active]".
        TAG = "StdSessionManager [" + newState + "]";

        Log.d(TAG, "setState from", prevState, "to", newState);

        Listener.notifyWorkoutStateChanged(getContext(), prevState.getCruxWorkoutState(), newState.getCruxWorkoutState(),
                workoutStateEventType);

        boolean active = newState.isLive();
        TimeInstant.lockTimeMs(active);
        mWakeLock.acquire(getContext(), active);
    }

    /**
     * Reads the state under the lock but dispatches outside it, so a state's handleEvent may call
     * setState without holding the lock. Only START in Ready returns a value, the StdWorkoutId,
     * which startWorkout casts.
     */
    private Object handleEvent(Event event, Object... args) {
        State state;
        synchronized (stateLock) {
            state = stateLock.state;
        }
        return state.handleEvent(event, args);
    }

    /*
     * Statics
     */

    private static boolean sIsFitDeltasEnabled = true;
    /**
     * False unless enableForegroundRecovery is called; it also decides whether onStop ends the
     * workout fully.
     */
    private static boolean sForegroundRecoveryEnabled;
    /**
     * A value of 0 or less disables the low-battery check in checkBatteryOk.
     */
    private static float sLowBatteryPercent = -1; // if <= 0 no limit

    /**
     * Default is true.
     */
    public static void enableFitDeltaGeneration(boolean enabled) {
        Log.d(TAG, "enableFitDeltaGeneration", enabled);
        sIsFitDeltasEnabled = enabled;
    }

    /**
     * Foreground recovery will immediately recover a recent unfinished workout and allows it to be cancelled.
     * <p>
     * Default is false.
     */
    @SuppressWarnings("SameParameterValue")
    public static void enableForegroundRecovery(boolean enabled) {
        Log.v(TAG, "enableForegroundRecovery", enabled);
        sForegroundRecoveryEnabled = enabled;
    }

    private static StdSessionManager sInstance = null;

    /**
     * Resolved lazily from StdApp on first use and cached; synchronized so two threads can't race
     * on the first lookup.
     */
    public static synchronized StdSessionManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdSessionManager.class);
        }

        return sInstance;
    }

    /**
     * Reuses a manager registered with StdApp if there is one; otherwise builds one directly from
     * the given context.
     */
    public static synchronized void initForUnitTest(Context context) {
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdSessionManager.class);

            if (sInstance == null) {
                sInstance = new StdSessionManager(context);
            }
        }
    }

    private final Prefs mPrefs;
    private final PowerPartialWakeLock mWakeLock;

    /**
     * Pref that holds the number of the workout to recover. The active and paused state
     * constructors write it. Ready(true) and checkStartWorkoutRecovery remove it.
     */
    private static final String RECOVERY_WORKOUT_NUM_KEY = "workoutId";

    /**
     * Measured in State poll counts through getStateTimeSec, not in wall-clock time.
     */
    private static final int AUTO_PAUSE_MUTE_TIME_SEC = 5;

    /**
     * Copy-on-write, so registerImminent and deregisterImminent can run on any thread without
     * stateLock. Because it is a set, registering the same client twice counts once: register "a"
     * twice, deregister it once, and isImminent is false.
     */
    private final CopyOnWriteArraySet<Object> mImminentClients = new CopyOnWriteArraySet<>();

    /**
     * Not final: setState rewrites it on each transition to include the state name.
     */
    private static String TAG = "StdSessionManager";

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * stateLock is created last. Its initial Ready state stops mAutoSavePoller, which the field
     * initializers have already built before this body runs.
     */
    public StdSessionManager(Context context) {
        super(context);
        this.mPrefs = new Prefs(context, "StdSessionManager");
        this.mWakeLock = new PowerPartialWakeLock("StdSessionManager");
        this.stateLock = new StdSessionManager.MustLock();
    }

    @Override
    protected void getSystemInfoReport(StringBuilder sb) {
        sb.append("\n= StdSessionManager =\n");
        sb.append("CruxWorkoutState: ").append(CruxWorkoutState.toString(getCruxWorkoutState())).append("\n");
        sb.append("WorkoutStarts: ").append(mWorkoutStarts).append("\n");
        sb.append("WorkoutRecoveries: ").append(mWorkoutRecoveries).append("\n");
    }

    /**
     * Starts the broadcast listeners. The sensor data listener is added later, in onAllStarted,
     * and removed first in onStop.
     */
    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");

        Context context = getContext();

        mStdSensorListener.start(context);
        mStdManualZeroProcessorListener.start(context);
        mStdDeviceInfoProcessorListener.start(context);
        mStdLocationProcessorGpsListener.start(context);
        mStdCfgManagerListener.start(context);
        mTestReceiver.start(context);
    }

    @Override
    public void onAllStarted() {
        Log.d(TAG, "onAllStarted");

        super.onAllStarted();

        // The battery level is read before the recovery check, so low battery can block recovery.
        // Passing true makes a low-battery broadcast wait 1 s on the main thread.
        synchronized (stateLock) {
            stateLock.localBatteryPercent = BatteryHelper.getBatteryPercent(getContext());

            checkStartWorkoutRecovery(true);
        }

        StdSensorManager.get().addStdSensorManagerDataListener(mStdSensorManagerDataListener);
    }

    /**
     * Detaches all listeners before stopping the workout, so no sensor data arrives during the
     * stop.
     */
    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");

        StdSensorManager.get().removeStdSensorManagerDataListener(mStdSensorManagerDataListener);

        mStdSensorListener.stop();
        mStdManualZeroProcessorListener.stop();
        mStdDeviceInfoProcessorListener.stop();
        mStdLocationProcessorGpsListener.stop();
        mStdCfgManagerListener.stop();
        mTestReceiver.stop();

        // With foreground recovery on, the stop is partial: the recovery number stays, and the
        // next onAllStarted resumes the workout. Without it, the workout is ended fully.
        if (sForegroundRecoveryEnabled) {
            stopWorkout(false);
        } else {
            stopWorkout(true);
        }
    }

    /**
     * Runs the per-poll work under stateLock. First the state's poll counter, which can replay a
     * deferred auto pause, then the live workout's poll and live location. At pollCount 0, every
     * modulo test below matches, so the first poll does all of them.
     */
    @Override
    public void onPoll(long pollCount) {
        super.onPoll(pollCount);

        synchronized (stateLock) {
            stateLock.state.onPoll();

            StdSessionWorkout workout = getLiveWorkout();

            if (workout != null) {
                long nowMs = TimeInstant.nowMs();

                workout.onPoll(nowMs);

                StdWorkoutLiveStateManager stateMan = StdWorkoutLiveStateManager.get();

                GeoLocation lastLocation = workout.getLastLocation();
                if (lastLocation != null) {
                    stateMan.setLiveLocation(workout.getStdWorkoutId(), lastLocation);
                }

                // Every 10 polls, the active or paused state is published again, in case the state
                // constructors' first publication was missed.
                if (pollCount % 10 == 0) {
                    boolean active = workout.isActive();
                    StdWorkoutLiveStateManager.StdWorkoutLiveState state = active ?
                            StdWorkoutLiveStateManager.StdWorkoutLiveState.LIVE_ACTIVE :
                            StdWorkoutLiveStateManager.StdWorkoutLiveState.LIVE_PAUSED;
                    stateMan.setStdWorkoutLiveState(workout.getStdWorkoutId(), state,
                            StdWorkoutLiveStateManager.StdWorkoutLiveSource.LOCAL);
                }

                // Every 600 polls, connected sensors are recorded again, so sensors that connected
                // without a connection callback still show up.
                if (pollCount % 600 == 0) {
                    addStdFitSensors(nowMs, workout);
                }
            }

            // The battery is read every 60 polls, or at once while the level is unknown (below 0).
            // For example, after START resets it to -1, the very next poll reads it.
            if (stateLock.localBatteryPercent < 0 || pollCount % 60 == 0) {
                float batteryLevel = BatteryHelper.getBatteryPercent(getContext());

                // Readings of 0 or less are ignored, and the stored value keeps its old value, or
                // -1.
                if (batteryLevel > 0) {
                    // Only a change is logged as BATTERY_LOCAL instant data with sensor id 0. With
                    // no live workout, the data goes only to the totals.
                    if (stateLock.localBatteryPercent == -1 || stateLock.localBatteryPercent != batteryLevel) {
                        Log.d(TAG, "onPoll localBatteryPercent=" + batteryLevel);
                        addInstantData(0, CruxDataType.BATTERY_LOCAL, TimeInstant.nowMs(), batteryLevel);
                        stateLock.localBatteryPercent = batteryLevel;

                        // A recovery that low battery blocked keeps its key, so each change in
                        // battery level tries it again. The false flag makes the low-battery
                        // broadcast go out at once.
                        checkStartWorkoutRecovery(false);
                    }
                }
            }
        }
    }

    @Override
    public void toJson(JsonWriter writer, boolean verbose) throws IOException {
        super.toJson(writer, verbose);
        writer.put("workout", getLiveWorkout(), verbose);
    }

    /*
     * Live workout public API
     */

    public void addDeltaData(int sensorId, CruxDataType cruxDataType, long timeMs, long startTimeMs, long endTimeMs,
            double data) {
        // Totals are updated even with no live workout; the workout gets the data only while live.
        mTotalAvgMinMaxSet.addDelta(cruxDataType, startTimeMs, endTimeMs, data);

        StdSessionWorkout workout = getLiveWorkout();
        if (workout != null) {
            workout.addDelta(sensorId, cruxDataType, timeMs, startTimeMs, endTimeMs, data);
        }
    }

    public void addInstantData(int sensorId, CruxDataType cruxDataType, long timeMs, double data) {
        mTotalAvgMinMaxSet.addInstant(cruxDataType, timeMs, data);

        StdSessionWorkout workout = getLiveWorkout();
        if (workout != null) {
            workout.addInstant(sensorId, cruxDataType, timeMs, data);
        }
    }

    public void addMesg(Mesg mesg) {
        Log.v(TAG, "addMesg", mesg);
        StdSessionWorkout workout = getLiveWorkout();
        if (workout != null) {
            workout.addMesg(TimeInstant.nowMs(), mesg);
        }
    }

    /**
     * Sensor messages are stamped with the current time, not the message's own time.
     */
    public void addMesg(StdFitUtils.StdFitMesg stdFitMesg) {
        Log.v(TAG, "addMesg", stdFitMesg);

        StdSessionWorkout workout = getLiveWorkout();
        if (workout != null) {
            Mesg mesg = stdFitMesg.getMesg();
            if (mesg != null) {
                workout.addMesg(TimeInstant.nowMs(), mesg);
            } else {
                Log.e(TAG, "addMesg getMesg FAILED", stdFitMesg);
            }
        }
    }

    /**
     * Auto-pause happens immediately unless the workout resumed less than 5 seconds ago, in which case it is
     * deferred until then.
     */
    public void autoPauseWorkout() {
        // Whether this pauses at once or waits depends on the current state; only Active acts on
        // PAUSE_AUTO.
        Log.d(TAG, "autoPauseWorkout");
        handleEvent(Event.PAUSE_AUTO);
    }

    /**
     * Auto-resume is ignored when the workout was paused by the user.
     *
     * @see Listener#onAutoResumeSuppressed(int)
     */
    public void autoResumeWorkout() {
        Log.d(TAG, "autoResumeWorkout");
        handleEvent(Event.RESUME_AUTO);
    }

    public void cancelRecovery() {
        Log.d(TAG, "cancelRecovery");
        handleEvent(Event.CANCEL_RECOVERY);
    }

    /**
     * Marks all periods of the workout as deleted and deletes its FIT files.
     */
    public void deleteWorkoutAsync(final String appToken, final int workoutNum,
                                   @SuppressWarnings("SameParameterValue") final String intentTag) {
        // Combines app token and workout number, for example "tok:7", only for the logs below.
        final String logTag = appToken + ":" + workoutNum;

        Log.d(TAG, ">> StdPeriodDao query in deleteWorkoutAsync", logTag);
        // Everything happens in onPreComplete. Periods not yet deleted are marked deleted with the
        // caller's intent tag, then every FIT file that matches token and number is deleted from
        // the FIT folder.
        StdPeriodDao.queryWorkouts(appToken, workoutNum, new StdPeriodDao.StdPeriodDaosCallback() {
            @Override
            public void onPreComplete(List<StdPeriodDao> stdPeriodDaos) {
                Log.d(TAG, "<< StdPeriodDao onPreComplete in deleteWorkoutAsync", stdPeriodDaos.size());

                for (StdPeriodDao stdPeriodDao : stdPeriodDaos) {
                    if (!stdPeriodDao.isDeleted()) {
                        stdPeriodDao.delete(true, intentTag);

                        Log.d(TAG, "deleteWorkoutAsync deleting", stdPeriodDao);
                    } else {
                        Log.d(TAG, "deleteWorkoutAsync already deleted", stdPeriodDao);
                    }
                }

                File folder = StdFileManager.get().getFitFolder();
                if (folder != null) {
                    List<StdFitFile> stdFitFiles = StdFitFile.query(folder, appToken, workoutNum);

                    if (!stdFitFiles.isEmpty()) {
                        for (StdFitFile stdFitFile : stdFitFiles) {
                            boolean deleted = stdFitFile.getFile().delete();
                            Log.de(TAG, deleted, "deleteWorkoutAsync deleting", stdFitFile, ToString.ok(deleted));
                        }
                    } else {
                        Log.d(TAG, "deleteWorkoutAsync no stdFitFiles", logTag);
                    }

                } else {
                    Log.e(TAG, "deleteWorkoutAsync no fitFolder", logTag);
                }
            }
        });
    }

    /**
     * Removes the {@param client}; an imminent broadcast is sent when the imminent state changes.
     */
    public void deregisterImminent(final String client) {
        Log.d(TAG, "deregisterImminent", client);

        // Compares imminence before and after removal, so a broadcast goes out only when the last
        // client leaves.
        boolean wasImminent = isImminent();

        mImminentClients.remove(client);

        boolean isImminent = isImminent();

        if (wasImminent != isImminent) {
            Listener.notifyImminent(getContext(), isImminent);
        }
    }

    /**
     * Live workout public API
     */
    public StdMapPath getBufferedLocations(GeoLocation lastLocation) {
        StdSessionWorkout workout = getLiveWorkout();
        return workout != null ? workout.getBufferedLocations(lastLocation) : null;
    }

    /**
     * Live workout public API
     */
    public int getCruxWorkoutState() {
        synchronized (stateLock) {
            return stateLock.state.getCruxWorkoutState();
        }
    }

    /**
     * Live workout public API
     */
    public GeoLocation getLastLocation() {
        StdSessionWorkout workout = getLiveWorkout();
        if (workout == null)
            return null;

        return workout.getLastLocation();
    }

    /**
     * Live workout public API
     */
    public StdSessionWorkout getLiveWorkout() {
        synchronized (stateLock) {
            return stateLock.state.getLiveWorkout();
        }
    }

    /**
     * Live workout public API
     */
    public int getRecoveryProgress() {
        synchronized (stateLock) {
            return stateLock.state.getRecoveryProgress();
        }
    }

    /**
     * Live workout public API
     */
    public StdMapPath getStdMapPath() {
        StdSessionWorkout workout = getLiveWorkout();
        if (workout == null) {
            return null;
        } else {
            return workout.getStdMapPath();
        }
    }

    /**
     * Live workout public API
     */
    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        // Workout state and workout type are answered directly, even with no workout. Every other
        // data type goes through getPeriod.
        final CruxDataType cruxDataType = cruxDefn.getCruxDataType();

        switch (cruxDataType) {

            case WORKOUT_STATE:
                int cruxWorkoutState = getCruxWorkoutState();
                return StdValue.Known(cruxDefn, TimeInstant.nowMs(), cruxWorkoutState);

            case WORKOUT_TYPE:
                int workoutType = StdCfgProfile.getWorkoutType(null, null);
                return StdValue.Known(cruxDefn, TimeInstant.nowMs(), workoutType);

            default:
                break;
        }

        // No period gives NoWorkout, and a period with no value gives NotSourced, so callers can
        // tell "no workout" from "no data". TOTAL always has a provider, so it never gives
        // NoWorkout.
        StdValue.IStdValueProvider period = getPeriod(cruxDefn);

        if (period != null) {
            StdValue value = period.getValue(cruxDefn);
            return value != null ? value : StdValue.NotSourced(cruxDefn);
        } else {
            return StdValue.NoWorkout(cruxDefn);
        }
    }

    /**
     * Live workout public API
     */
    public StdValueHistory getValueHistory(StdValueHistoryDefn historyDefn) {
        StdSessionWorkout workout = getLiveWorkout();
        if (workout == null)
            return null;

        return workout.getValueHistory(historyDefn);
    }

    /**
     * Live workout public API
     *
     * @return Boolean: TRUE if an active workout, FALSE if a resting workout (paused), NULL if no active workout.
     */
    public Boolean getWorkoutState() {
        StdSessionWorkout workout = getLiveWorkout();
        if (workout != null) {
            return workout.isActive();
        } else {
            return null;
        }
    }

    /**
     * Import the FIT file at {@param fitFileToImport} into the FIT folder as a new workout.
     *
     * @param fitFileToImport   the FIT file to import
     * @param keepOriginalFit   if true the imported FIT file is moved over the FIT file written by the import
     * @param duplicates        number of extra copies of this workout to create on import
     * @param importFitCallback optional callback invoked when the import is finalised
     * @return false if there is no FIT folder
     */
    public boolean importFit(final File fitFileToImport, final boolean keepOriginalFit, final int duplicates,
                             final StdSessionManagerImportFitCallback importFitCallback) {
        // Returns false only when there is no FIT folder. A failure later in the import is not
        // reported through the return value.
        File fitFolder = StdFileManager.get().getFitFolder();

        if (fitFolder == null) {
            Log.e(TAG, "importFit no fitFolder");
            return false;
        }

        final String appToken = StdDeviceIdManager.get().getAppToken();
        // Takes a fresh workout number for this app token before the import starts, so the
        // imported workout never reuses an existing number.
        final int workoutNum = StdPeriodDao.getAndIncrementNextWorkoutNum(appToken);
        final StdWorkoutId stdWorkoutId = new StdWorkoutId(appToken, workoutNum);

        final File fitFolder_ = fitFolder;

        StdFitWorkoutImporter importer = new StdFitWorkoutImporter(fitFileToImport, fitFolder, stdWorkoutId);
        // Called on the importer before executeAsync.
        importer.setPostProcessing();

        Log.v(TAG, ">> StdFitWorkoutImporter executeAsync in importFit");
        importer.executeAsync(new StdFitWorkoutImporter.StdFitWorkoutImporterCallback() {
            @Override
            public void onComplete(boolean ok) {
                // IGNORE
            }

            // Finalising runs in onPreComplete; onComplete is left empty on purpose.
            @Override
            public void onPreComplete(boolean ok) {
                Log.ve(TAG, ok, "<< StdFitWorkoutImporter onComplete in importFit", ToString.ok(ok));
                finaliseFitImport(stdWorkoutId, keepOriginalFit, fitFolder_, fitFileToImport, duplicates,
                        importFitCallback);
            }
        });

        return true;
    }

    public boolean isImminent() {
        return !mImminentClients.isEmpty();
    }

    public boolean isLive() {
        return getLiveWorkout() != null;
    }

    public boolean isLiveActive() {
        synchronized (stateLock) {
            return stateLock.state.isActive();
        }
    }

    /**
     * Adds the {@param client}; the first client causes an imminent=true broadcast and the Ready state reports the
     * imminent workout state until a workout starts.
     */
    public void registerImminent(final String client) {
        Log.d(TAG, "registerImminent", client);

        // Checks imminence before adding, so only the first client sends imminent=true, and only
        // Ready reports it as IMMINENT.
        boolean wasImminent = isImminent();

        mImminentClients.add(client);

        if (!wasImminent) {
            Listener.notifyImminent(getContext(), true);
        }
    }

    /**
     * True if there is a workout recovery running.
     *
     * @see Listener#onRecoveryStarted()
     * @see Listener#onRecoveryProgress(int)
     * @see Listener#onRecoveryComplete()
     * @see #getRecoveryProgress()
     */
    public boolean isRecovering() {
        synchronized (stateLock) {
            return stateLock.state.isRecovering();
        }
    }

    /**
     * Send a 'LAP' event to the current session manager.
     * <p/>
     * Note the {@param intentTag} associated with this event will be sent back in {@link Listener#onSessionEvent}.
     */
    public void lap(String intentTag) {
        Log.d(TAG, "lap", intentTag);
        // null becomes "" so LAP always has a String in args[0]. notifySessionEvent then drops the
        // empty tag again.
        intentTag = intentTag == null ? "" : intentTag;
        handleEvent(Event.LAP, intentTag);
    }

    /**
     * @see #lap(String)
     */
    public void lap() {
        lap(null);
    }

    public void pauseWorkout() {
        Log.d(TAG, "pauseWorkout");
        handleEvent(Event.PAUSE_USER);
    }

    public void resumeWorkout() {
        Log.d(TAG, "resumeWorkout");
        handleEvent(Event.RESUME_USER);
    }

    /**
     * Send a 'SESSION' event to the current session manager, starting a new session of {@param cruxWorkoutType}.
     */
    public void session(int cruxWorkoutType) {
        Log.d(TAG, "session", CruxWorkoutType_.CruxWorkoutType.toString(cruxWorkoutType));
        // args[0] is the intent tag, always null here, and args[1] is the boxed workout type for
        // the SESSION case.
        handleEvent(Event.SESSION, null, cruxWorkoutType);
    }

    public StdWorkoutId startWorkout(Integer cruxWorkoutType) {
        Log.d(TAG, "startWorkout");
        // The count goes up before dispatch, so starts that were refused or ignored, such as low
        // battery or a workout already running, are counted in the system report too.
        mWorkoutStarts++;
        return (StdWorkoutId) handleEvent(Event.START, 0L, cruxWorkoutType);
    }

    /**
     * Will start the workout with the current time
     *
     * @return the {@link StdWorkoutId} of the live workout, or null if it was not started.
     */
    public StdWorkoutId startWorkout() {
        Log.d(TAG, "startWorkout");
        mWorkoutStarts++;
        return (StdWorkoutId) handleEvent(Event.START, 0L, null);
    }

    /**
     * Will start the workout at {@param startTimeMs}
     *
     * @return the {@link StdWorkoutId} of the live workout, or null if it was not started.
     */
    public StdWorkoutId startWorkout(long startTimeMs) {
        // Any startTimeMs of 0 is replaced by the current time in Ready's START handling.
        Log.d(TAG, "startWorkout", startTimeMs);
        mWorkoutStarts++;
        return (StdWorkoutId) handleEvent(Event.START, startTimeMs, null);
    }

    public void stopWorkout() {
        stopWorkout(true);
    }

    public void stopWorkout(boolean endWorkout) {
        Log.d(TAG, "stopWorkout full=" + endWorkout);
        // Only the active and paused states handle STOP; in Ready or Recovering it is logged and
        // ignored.
        handleEvent(Event.STOP, endWorkout);
    }

    /**
     * This stops the live workout and deletes it.
     */
    public void stopWorkoutAndDiscard() {
        // The workout is taken before stopping, because after the full stop getLiveWorkout returns
        // null and the workout number could no longer be read.
        StdSessionWorkout workout = getLiveWorkout();

        if (workout == null) {
            Log.e(TAG, "stopWorkoutAndDiscard no workout");
            return;
        }

        // A full stop clears the recovery key, so the deleted workout is never recovered.
        stopWorkout();

        String appToken = StdDeviceIdManager.get().getAppToken();
        int workoutNum = workout.getStdWorkoutId().getWorkoutNum();
        Log.d(TAG, "stopWorkoutAndDiscard", appToken, workoutNum);
        deleteWorkoutAsync(appToken, workoutNum, TAG);
    }

    @Override
    public String toString() {
        return "StdSessionManager []";
    }

    /**
     * Live workout public API
     */
    public void writeStdPlanInfo(StdPlanInfo stdPlanInfo) {
        StdSessionWorkout workout = getLiveWorkout();
        if (workout != null) {
            workout.writeStdPlanInfo(stdPlanInfo);
        }
    }

    /**
     * Live workout public API
     */
    public void writeStdRouteInfo(StdRouteInfo stdRouteInfo) {
        StdSessionWorkout workout = getLiveWorkout();
        if (workout != null) {
            workout.writeStdRouteInfo(stdRouteInfo);
        }
    }

    /**
     * Forwards sensor manager data into addDeltaData, addInstantData and addMesg, so both the
     * totals and the live workout get it.
     */
    private final StdSensorManager.StdSensorManagerDataListener mStdSensorManagerDataListener =
            new StdSensorManager.StdSensorManagerDataListener() {

                @Override
                public void onDeltaData(int connParamId, CruxDataType cruxDataType, long dataTimeMs, long startTimeMs,
                                        long endTimeMs, double data) {
                    addDeltaData(connParamId, cruxDataType, dataTimeMs, startTimeMs, endTimeMs, data);
                }

                @Override
                public void onInstantData(int connParamId, CruxDataType cruxDataType, long dataTimeMs, double data) {
                    addInstantData(connParamId, cruxDataType, dataTimeMs, data);
                }

                @Override
                public void onStdFitMesg(StdFitUtils.StdFitMesg stdFitMesg) {
                    addMesg(stdFitMesg);
                }

                @Override
                public String toString() {
                    return TAG;
                }
            };

    /**
     * Every 20 s while Active, moves the workout end time to now and commits in the background.
     * Only State_2_Active restarts it; every other state stops it, so a poll with no live workout
     * is logged as unexpected.
     */
    private final Poller mAutoSavePoller = new Poller(20 * 1000, "StdSessionManager-AutoSave") {

        @Override
        protected void onPoll() {
            StdSessionWorkout workout = getLiveWorkout();
            if (workout != null) {
                workout.setEndTimeMs(TimeInstant.nowMs());
                workout.commitLastAsync("20s poll");
            } else {
                Log.e(TAG, "onPoll unexpected poll while dead");
            }
        }
    };

    public static interface StdSessionManagerImportFitCallback {
        void onComplete();
    }

    private final StdSensor.Listener mStdSensorListener = new StdSensor.Listener() {

        @Override
        protected void onConnectionStateChanged(int connParamId, HardwareConnectorEnums.SensorConnectionState state) {
            Log.d(TAG, "<< StdSensor onConnectionStateChanged", connParamId, state);

            // Only connection events are recorded. A disconnect adds nothing, and addStdFitSensor
            // does nothing when no workout is live.
            if (state.isConnected()) {
                addStdFitSensor(connParamId, true, false);
            }
        }

    };

    /**
     * A completed device-info change records the sensor again, so the workout gets its updated
     * details.
     */
    private final StdDeviceInfoProcessor.Listener mStdDeviceInfoProcessorListener =
            new StdDeviceInfoProcessor.Listener() {

                @Override
                protected void onDeviceInfoChangeComplete(int sensorId, Set<DeviceInfo.Type> deviceInfoChangeComplete) {
                    Log.d(TAG, "<< StdDeviceInfoProcessor onDeviceInfoChangeComplete", sensorId,
                            deviceInfoChangeComplete);

                    addStdFitSensor(sensorId, true, false);
                }

            };

    /**
     * After a manual zero, the sensor is recorded again with the new calibration values.
     */
    private final StdManualZeroProcessor.Listener mStdManualZeroProcessorListener =
            new StdManualZeroProcessor.Listener() {

                @Override
                protected void onManualZeroComplete(final int connParamId, int crankOffsetHz, int torqueOffsetNm,
                                                    int torqueSlopeNmHz) {
                    Log.d(TAG, "<< StdManualZeroProcessor onManualZeroComplete", connParamId, crankOffsetHz,
                            torqueOffsetNm, torqueSlopeNmHz);
                    addStdFitSensor(connParamId, true, false);
                }
            };

    private final StdCfgManager.Listener mStdCfgManagerListener = new StdCfgManager.Listener() {

        private final Handler mHandler = Handler.main(TAG);

        @Override
        protected void onCfgChanged(String uiName, int index, StdCfgType stdCfgType, String value) {
            // A workout-type change during a live workout updates both the workout type and the
            // current session type from the profile. The value argument is not used.
            switch (stdCfgType) {
                case WORKOUT_TYPE:
                    StdSessionWorkout workout = getLiveWorkout();
                    if (workout != null) {
                        int cruxWorkoutType = StdCfgProfile.getWorkoutType(null, null);
                        workout.setCruxWorkoutTypeForWorkout(cruxWorkoutType);
                        workout.setCruxWorkoutTypeForSession(cruxWorkoutType);
                    }
                    break;
            }
        }

        @Override
        protected void onSensorCfgChanged(
                String uiName, final int connParamId, StdSensorCfgType stdSensorCfgType, String value) {
            switch (stdSensorCfgType) {
                case CTF_OFFSET_HZ:
                case CTF_SLOPE_NM_HZ:
                    // Debounce: each offset or slope change drops any pending call and schedules a
                    // new one 1 s later. A burst of changes records the sensor once, for the
                    // connParamId of the last change in the burst.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addStdFitSensor(connParamId, false, true);
                        }
                    }, 1000);
                    break;
            }
        }
    };

    /**
     * Records one sensor in the live workout at the current time. It does nothing with no workout,
     * and logs an error when the sensor manager does not know the id.
     */
    private void addStdFitSensor(int connParamId, boolean isConnected, boolean isOffsetChanged) {
        StdSessionWorkout workout = getLiveWorkout();

        if (workout == null) {
            Log.v(TAG, "addStdFitSensor no workout");
            return;
        }

        StdSensor stdSensor = StdSensorManager.get().getSensor(connParamId);
        if (stdSensor == null) {
            Log.e(TAG, "addStdFitSensor StdSensor not found", connParamId);
            return;
        }

        Log.d(TAG, "addStdFitSensor", stdSensor);

        workout.addStdFitSensor(TimeInstant.nowMs(), stdSensor, isConnected, isOffsetChanged);
    }

    /**
     * Static, and takes the workout as an argument, so START can call it before the new state is
     * set. Only connected sensors are recorded.
     */
    private static void addStdFitSensors(long startTimeMs, StdSessionWorkout workout) {
        for (StdSensor stdSensor : StdSensorManager.get().getSensors()) {
            if (stdSensor.isConnected()) {
                String manufacturer = stdSensor.getDeviceInfo(DeviceInfo.Type.MANUFACTURER_NAME);
                // isOffsetChanged is true only when the manufacturer name is known and
                // FitManufacturerUtils maps it to 6.
                boolean isOffsetChanged = manufacturer != null && FitManufacturerUtils.fromString(manufacturer) == 6;
                workout.addStdFitSensor(startTimeMs, stdSensor, true, isOffsetChanged);
            }
        }
    }

    /**
     * Sets the minimum battery percentage below which starts and recoveries are refused; 0 or less
     * removes the limit.
     */
    public static void setLowBatteryPercent(float percent) {
        Log.v(TAG, "setLowBatteryPercent", percent);
        sLowBatteryPercent = percent;
    }

    private boolean checkBatteryOk(boolean fromListener) {
        // Checks in order: no limit, then unknown level, then at or above the limit. For example,
        // with a limit of 15, a level of 20 passes, -1 passes, and 10 fails and sends
        // START_SUPPRESSED_LOW_BATTERY.
        if (sLowBatteryPercent <= 0) {
            return true; // no limit set
        }

        float localBatteryPercent;
        synchronized (stateLock) {
            localBatteryPercent = stateLock.localBatteryPercent;
        }

        if (localBatteryPercent == -1) {
            return true; // battery unknown, do not prevent start
        }

        if (localBatteryPercent >= sLowBatteryPercent) {
            return true; // battery percent OK
        }

        // Battery LOW
        if (fromListener) {
            // When called during startup, the broadcast is sent 1 s later on the main thread
            // instead of at once.
            Handler.main(TAG).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Listener.notifyStartSuppressedLowBattery(getContext());
                }
            }, 1000);
        } else {
            Listener.notifyStartSuppressedLowBattery(getContext());
        }

        return false;
    }

    private void checkStartWorkoutRecovery(boolean fromListener) {
        // Never recovers over a live workout. Recovering returns null from getLiveWorkout, but by
        // then the key is already removed, so the check below stops.
        if (getLiveWorkout() != null) {
            return;
        }

        // A missing key reads as -1, and any number of 0 or less means there is nothing to
        // recover.
        int workoutNum = mPrefs.getInt(RECOVERY_WORKOUT_NUM_KEY, -1);
        if (workoutNum <= 0) {
            return; // nothing to recover
        }

        // Low battery keeps the key and returns, so the recovery is tried again when onPoll sees
        // the battery level change.
        if (!checkBatteryOk(fromListener)) {
            Log.e(TAG, "checkStartWorkoutRecovery battery too low");
            StdAnalyticsManager.trackEvent(new StdAnalyticsEvent_StdSessionManagerRecovery("battery_too_low"));
            return;
        }

        Log.w(TAG, "checkStartWorkoutRecovery recovery needed for workout", workoutNum);
        mWorkoutRecoveries++;
        // commit() writes synchronously, so the key is gone from storage before recovery begins. A
        // crash during recovery does not start it again on the next launch.
        mPrefs.getPrefs().edit().remove(RECOVERY_WORKOUT_NUM_KEY).commit();
        handleEvent(Event.START_RECOVERY, workoutNum);
    }

    /**
     * Appends a custom numeric FIT message that carries the lost-NMEA time in seconds, stamped
     * with the current time. With no live workout, it logs and writes nothing.
     */
    private void writeWahooCustomNumMesgNmeaLost(long timeSec) {
        Log.v(TAG, "writeWahooCustomNumMesgNmeaLost timeSec=" + timeSec);

        StdSessionWorkout workout = getLiveWorkout();
        if (workout == null) {
            Log.e(TAG, "writeWahooCustomNumMesgNmeaLost no workout");
            return;
        }

        WahooCustomNumMesg mesg = new WahooCustomNumMesg();
        mesg.setType(2);
        mesg.setSubType(20);
        mesg.setValue(timeSec);
        workout.addMesg(TimeInstant.nowMs(), mesg);
    }

    private int mWorkoutStarts = 0;

    private int mWorkoutRecoveries = 0;

    /**
     * Seconds time of an NMEA loss seen while no workout was live; 0 means none is pending. START
     * writes and clears it.
     */
    private long mTimeSecNmeaLost = 0;

    private final StdLocationProcessorGps.Listener mStdLocationProcessorGpsListener = new StdLocationProcessorGps
            .Listener() {

        @Override
        protected void onNmeaLost(int connParamId) {
            Log.v(TAG, "<< StdLocationProcessorGps onNmeaLost", connParamId);

            // Before a workout exists, only the latest loss time is kept, because each loss
            // overwrites the field.
            StdSessionWorkout stdSessionWorkout = getLiveWorkout();
            if (stdSessionWorkout == null) {
                Log.v(TAG, "onNmeaLost saving pre-workout NMEA lost event for later");
                mTimeSecNmeaLost = TimeInstant.nowSec();
                return;
            }

            int cruxWorkoutType = stdSessionWorkout.getCruxWorkoutType();

            // Only outdoor workout types get the message; indoor workouts ignore the loss.
            if (CruxWorkoutType_.is_outdoor(cruxWorkoutType)) {
                writeWahooCustomNumMesgNmeaLost(TimeInstant.nowSec());
            } else {
                Log.v(TAG, "onNmeaLost indoor workout, ignore");
            }
        }
    };

    /**
     * Receives global broadcasts whose actions start with the full package prefix, and uses them
     * to drive the manager from outside the app: starting, pausing, importing, editing and dumping
     * workouts.
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        static final String PREFIX = "com.ralrevio.support.stdworkout.StdSessionManager.";
        static final String START = PREFIX + "START";
        static final String STOP = PREFIX + "STOP";
        static final String PAUSE = PREFIX + "PAUSE";
        static final String RESUME = PREFIX + "RESUME";
        static final String SESSION = PREFIX + "SESSION";
        static final String LAP = PREFIX + "LAP";
        static final String SET_MAX_RECOVERY_AGE_MS = PREFIX + "SET_MAX_RECOVERY_AGE_MS";
        static final String IMPORT_FIT_ANDROID = PREFIX + "IMPORT_FIT_ANDROID";
        static final String IMPORT_FIT_CRUX = PREFIX + "IMPORT_FIT_CRUX";
        static final String EDIT_FIT = PREFIX + "EDIT_FIT";
        static final String FLUSH = PREFIX + "FLUSH";
        static final String DUMP = PREFIX + "DUMP";
        static final String GET_STATE = PREFIX + "GET_STATE";
        static final String SET_NOTE = PREFIX + "SET_NOTE";
        static final String EXPORT_ACTIVITY_JSON_TO_ADB_FOLDER = PREFIX + "EXPORT_ACTIVITY_JSON_TO_ADB_FOLDER";

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(START);
            filter.addAction(STOP);
            filter.addAction(PAUSE);
            filter.addAction(RESUME);
            filter.addAction(SESSION);
            filter.addAction(LAP);
            filter.addAction(SET_MAX_RECOVERY_AGE_MS);
            filter.addAction(IMPORT_FIT_ANDROID);
            filter.addAction(IMPORT_FIT_CRUX);
            filter.addAction(EDIT_FIT);
            filter.addAction(FLUSH);
            filter.addAction(DUMP);
            filter.addAction(GET_STATE);
            filter.addAction(SET_NOTE);
            filter.addAction(EXPORT_ACTIVITY_JSON_TO_ADB_FOLDER);
        }

        @Override
        protected void onReceive(String action, Intent intent) {
            Log.w(TAG, "onReceive", action);
            switch (action) {
                case START:
                    startWorkout();
                    break;

                case RESUME:
                    resumeWorkout();
                    break;

                case PAUSE:
                    pauseWorkout();
                    break;

                case STOP:
                    stopWorkout();
                    break;

                case SESSION:
                    // The names BIKE, RUN and SWIM map to the codes 0, 1 and 26. Any other text
                    // must parse as an integer code, otherwise the request is ignored without a
                    // log.
                    String arg = intent.getStringExtra("cruxWorkoutType");
                    if (arg != null) {
                        switch (arg) {
                            case "BIKE":
                                session(0);
                                break;
                            case "RUN":
                                session(1);
                                break;
                            case "SWIM":
                                session(26);
                                break;
                            default: {
                                Integer cruxWorkoutType = Convert.toInt(arg);
                                if (cruxWorkoutType != null) {
                                    session(cruxWorkoutType);
                                }
                            }
                            break;
                        }
                    }
                    break;

                case LAP:
                    lap();
                    break;

                case SET_MAX_RECOVERY_AGE_MS: {
                    // A missing or negative value (-1 by default) is ignored. A stored value is
                    // the age limit that START_RECOVERY uses on the next recovery.
                    long maxForegroundRecoveryAgeMs = intent.getLongExtra("maxForegroundRecoveryAgeMs", -1);
                    Log.d(TAG, "onReceive setting maxForegroundRecoveryAgeMs", maxForegroundRecoveryAgeMs);
                    if (maxForegroundRecoveryAgeMs >= 0) {
                        mPrefs.putLong("maxForegroundRecoveryAgeMs", maxForegroundRecoveryAgeMs);
                    }
                }
                break;

                case SET_NOTE:
                    // Without a body extra, a fixed sample text is used; the title can stay null.
                    StdSessionWorkout workout = getLiveWorkout();
                    if (workout != null) {
                        String title = intent.getStringExtra("title");
                        String body = intent.getStringExtra("body");

                        if (body == null) {
                            body = "This is a sample note";
                        }

                        workout.setNote(title, body);
                    } else {
                        Log.e(TAG, "onReceive action FAILED", action);
                    }
                    break;

                case FLUSH:
                    StdSessionWorkout liveWorkout = getLiveWorkout();
                    if (liveWorkout == null) {
                        break;
                    }

                    liveWorkout.flushAll();
                    break;

                case DUMP:
                    StdSessionWorkout stdSessionWorkout = getLiveWorkout();
                    if (stdSessionWorkout == null) {
                        Log.e(TAG, "onReceive no workout");
                        break;
                    }

                    // Overwrites one CSV with a row for each data type and average type pair,
                    // first for the whole workout as "WO", then for each lap as "LAP0", "LAP1" and
                    // so on.
                    CsvLogger.Builder builder = new CsvLogger.Builder(new File("/sdcard/StdSessionManagerDump.csv"),
                            false);
                    builder.addColumn("period");
                    builder.addColumn("dataType");
                    builder.addColumn("avgType");
                    builder.addColumn("value");

                    CsvLogger csvLogger = null;
                    try {
                        csvLogger = builder.build();
                        addToCsv(stdSessionWorkout, "WO", csvLogger);

                        Array<StdSessionLap> laps = stdSessionWorkout.getLaps();
                        int n = laps.size();
                        for (int i = 0; i < n; i++) {
                            StdSessionLap lap = laps.get(i);
                            addToCsv(lap, "LAP" + i, csvLogger);
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "onReceive IOException", e);
                        e.printStackTrace();
                    } finally {
                        if (csvLogger != null) {
                            csvLogger.close();
                        }
                    }
                    break;

                case GET_STATE:
                    // Writes this manager's JSON, through toJson with verbose on and including the
                    // live workout, to an ADB dump file.
                    StdFileManager.get().writeJsonToAdb("StdSessionManager.STATE.json", StdSessionManager.this, true);
                    break;

                case EDIT_FIT: {
                    String workoutIdSummaryToken = intent.getStringExtra("workoutId");
                    String workoutName = intent.getStringExtra("workoutName");
                    int workoutType = intent.getIntExtra("workoutType", -1);

                    if (workoutIdSummaryToken == null) {
                        Log.e(TAG, "onReceive no workoutId");
                        Log.e(TAG, "onReceive action FAILED", action);
                        break;
                    }

                    // The workoutId extra is a cloud summary token, not a plain number; a token
                    // that can't be parsed aborts the edit.
                    StdWorkoutId stdWorkoutId = StdWorkoutId.fromCloudSummaryToken(workoutIdSummaryToken);
                    if (stdWorkoutId == null) {
                        Log.e(TAG, "onReceive invalid workoutId", workoutIdSummaryToken);
                        Log.e(TAG, "onReceive action FAILED", action);
                        break;
                    }

                    StdWorkoutEditTask editTask = new StdWorkoutEditTask(stdWorkoutId, true);
                    CruxFitWorkoutImporterEditJobs jobs = editTask.getEditJobs();

                    // Only the edits that were actually given are registered: a non-empty name and
                    // a type of 0 or more.
                    if (workoutName != null && !TextUtils.isEmpty(workoutName)) {
                        jobs.registerEdit_WorkoutName(workoutName);
                    }

                    if (workoutType >= 0) {
                        jobs.registerEdit_WorkoutType(workoutType);
                    }

                    Log.v(TAG, ">> StdWorkoutEditTask executeAsync in onReceive");
                    editTask.executeAsync(new StdWorkoutEditTask.StdWorkoutEditTaskCallback() {
                        @Override
                        public void onComplete(boolean ok) {
                            Log.ve(TAG, ok, "<< StdWorkoutEditTask onComplete in onReceive", ToString.ok(ok));
                        }
                    });
                }
                break;

                case IMPORT_FIT_CRUX:
                case IMPORT_FIT_ANDROID: {
                    String path = intent.getStringExtra("path");
                    if (path == null) {
                        Log.e(TAG, "onReceive invalid path arg");
                        Log.e(TAG, "onReceive action FAILED", action);
                        break;
                    }

                    // keepOriginalFit is an int extra where any value above 0 means true.
                    boolean keepOriginalFit = intent.getIntExtra("keepOriginalFit", 0) > 0;

                    // duplicates defaults to 0, which means no extra copies.
                    int duplicates = intent.getIntExtra("duplicates", 0);

                    File fitFolder = StdFileManager.get().getFitFolder();
                    if (fitFolder == null) {
                        Log.e(TAG, "onReceive FS error");
                        Log.e(TAG, "onReceive action FAILED", action);
                        break;
                    }

                    // The path is tried as given first, then relative to the FIT folder. For
                    // example, "a.fit" resolves to the FIT folder's a.fit when no such file exists
                    // at the given path.
                    File fitFileToImport = new File(path);
                    if (!fitFileToImport.isFile()) {
                        fitFileToImport = new File(fitFolder, path);
                        if (!fitFileToImport.isFile()) {
                            Log.e(TAG, "onReceive file not found", path);
                            Log.e(TAG, "onReceive action FAILED", action);
                            break;
                        }
                    }

                    final File finalFitFileToImport = fitFileToImport;

                    Log.v(TAG, "onReceive fitFileToImport=" + finalFitFileToImport);

                    // The ANDROID action decodes in Java through the session decode task and then
                    // finalises here. The CRUX action goes through importFit and its own workout
                    // number.
                    if (action.equals(IMPORT_FIT_ANDROID)) {
                        StdSessionWorkout.Parent parent = StdCfgManager.get().getStdSessionWorkoutParent();
                        CloudId cloudId = CloudId.getCurrent();

                        Log.v(TAG, ">> StdFitSessionWorkoutDecodeTask execute in onReceive", finalFitFileToImport);
                        new StdFitSessionWorkoutDecodeTask(TAG, parent, cloudId, finalFitFileToImport, fitFolder) {
                            @Override
                            protected void onImportProgress(int percent) {
                                if (percent % 10 == 0) {
                                    Log.v(TAG, "<< StdFitSessionWorkoutDecodeTask onImportProgress in onReceive",
                                            percent);
                                }
                            }

                            @Override
                            protected void onImportComplete(StdSessionWorkout recoveredWorkout) {
                                Log.v(TAG, "<< StdFitSessionWorkoutDecodeTask onImportComplete in onReceive",
                                        finalFitFileToImport, recoveredWorkout);

                                if (recoveredWorkout == null) {
                                    Log.e(TAG, "onReceive no workout");
                                    return;
                                }

                                boolean workoutLive = recoveredWorkout.getState().isLive();

                                Log.v(TAG, "onReceive after import workoutLive=" + workoutLive);

                                // A decoded workout that is still live is ended and kept before
                                // finalising, so the import never leaves a live workout behind.
                                if (workoutLive) {
                                    recoveredWorkout.liveEndWorkout(getContext(), true); // Full stop (keep it)
                                }

                                StdWorkoutId stdWorkoutId = recoveredWorkout.getStdWorkoutId();

                                finaliseFitImport(stdWorkoutId, keepOriginalFit, fitFolder, finalFitFileToImport,
                                        duplicates, null);
                            }
                        }.execute();
                    } else {
                        importFit(finalFitFileToImport, keepOriginalFit, duplicates, null);
                    }
                }
                break;

                case EXPORT_ACTIVITY_JSON_TO_ADB_FOLDER: {
                    String fitPath = intent.getStringExtra("fitPath");
                    String outFilename = intent.getStringExtra("outFilename");

                    if (fitPath == null || outFilename == null) {
                        Log.e(TAG, "onReceive action FAILED", action);
                        break;
                    }
                    // Converts the FIT at fitPath to JSON written to the ADB dump file. A missing
                    // extra or a missing dump file aborts the action.
                    CruxFitConverter converter = CruxFitConverter.createWrapper(fitPath);
                    File outFile = StdFileManager.get().getAdbDumpFile(outFilename);
                    if (outFile == null) {
                        Log.e(TAG, "onReceive action FAILED", action);
                        break;
                    }
                    converter.writeJson(outFile.getPath());
                }
                break;

                default:
                    Log.e(TAG, "onReceive action FAILED", action);
                    break;
            }
        }

        // Writes one line per StdDataTypeAvgTypePair. The value cell is left unset when the period
        // has no value, so that row shows an empty value.
        void addToCsv(CruxDataTypeProviderPeriod period, String title, CsvLogger csvLogger) {
            for (StdDataTypeAvgTypePair dataTypeAvgType : StdDataTypeAvgTypePair.VALUES) {
                Double value = period.getValue(dataTypeAvgType.cdt, dataTypeAvgType.cat);
                csvLogger.setCell("period", title);
                csvLogger.setCell("dataType", dataTypeAvgType.cdt);
                csvLogger.setCell("avgType", dataTypeAvgType.cat);
                if (value != null) {
                    csvLogger.setCell("value", value);
                }
                csvLogger.newLine();
            }
        }
    };

    /**
     * Returns the provider with the smallest known value for cruxDefn. Providers with null or
     * unknown values are skipped, and on a tie the first provider found is kept. For example,
     * values 5, unknown and 3 pick the third provider; with no known value, the result is null.
     */
    private static StdValue.IStdValueProvider lowest(CruxDefn cruxDefn,
                                                     Array<StdValue.IStdValueProvider> providers) {
        Double lowValue = null;
        StdValue.IStdValueProvider lowProvider = null;

        for (StdValue.IStdValueProvider provider : providers) {
            StdValue stdValue = provider.getValue(cruxDefn);
            if (stdValue != null) {
                StdValue.Known known = stdValue.asKnown(true);
                if (known != null) {
                    if (lowValue == null || known.getValue() < lowValue) {
                        lowValue = stdValue.getValue();
                        lowProvider = provider;
                    }
                }
            }
        }

        return lowProvider;
    }

    /**
     * Mirror of lowest: picks the provider with the largest known value, keeps the first on a tie,
     * and returns null when none has a known value.
     */
    private static StdValue.IStdValueProvider highest(CruxDefn cruxDefn,
                                                      Array<StdValue.IStdValueProvider> providers) {
        Double highValue = null;
        StdValue.IStdValueProvider highProvider = null;

        for (StdValue.IStdValueProvider provider : providers) {
            StdValue stdValue = provider.getValue(cruxDefn);
            if (stdValue != null) {
                StdValue.Known known = stdValue.asKnown(true);
                if (known != null) {
                    if (highValue == null || known.getValue() > highValue) {
                        highValue = stdValue.getValue();
                        highProvider = provider;
                    }
                }
            }
        }

        return highProvider;
    }

    /**
     * Negative indexes count from the end. For example, idx -1 with size 4 gives 3, the last
     * element, and idx 2 stays 2.
     */
    private static int getIndex(int idx, int size) {
        if (idx >= 0) {
            return idx;
        }

        return size + idx;
    }

    /**
     * Period-independent totals fed by every data update, even with no workout. Zeros count in the
     * power and cadence averages, and the active duration is the device up time, not workout time.
     */
    private final StdDataAvgMinMaxSet mTotalAvgMinMaxSet = new StdDataAvgMinMaxSet(new StdDataAvgMinMaxSet.Parent() {

        @Override
        public boolean isIncludeZerosInAvgPower() {
            return true;
        }

        @Override
        public boolean isIncludeZerosInAvgCadence() {
            return true;
        }

    }, "total") {

        @Override
        protected long getActiveDurationMs() {
            return TimePeriod.upTimeMs();
        }

    };

    /**
     * Maps a CruxDefn's period type to a value provider: TOTAL is the totals set, and WORKOUT is
     * the live workout or null. SESSION and LAP pick one element of the workout's sessions or laps
     * by index code.
     */
    private StdValue.IStdValueProvider getPeriod(CruxDefn cruxDefn) {
        CruxPeriodDefn stdPeriodDefn = cruxDefn.getStdPeriodDefn();
        CruxPeriodType stdPeriodType = stdPeriodDefn.getStdPeriodType();

        StdSessionWorkout workout = getLiveWorkout();

        switch (stdPeriodType) {
            case TOTAL:
                return mTotalAvgMinMaxSet;
            case WORKOUT:
                return workout;

            case SESSION:
            case LAP: {
                if (workout == null) {
                    return null;
                }

                Array<StdValue.IStdValueProvider> iStdPeriodValueProviders = new Array<>();

                if (stdPeriodType == CruxPeriodType.SESSION) {
                    iStdPeriodValueProviders.addAll(workout.getSessions());
                } else {
                    iStdPeriodValueProviders.addAll(workout.getLaps());
                }

                // Two reserved codes at the top of the int range ask for the lowest or highest
                // value over completed periods; any other code is a direct index that may be
                // negative.
                int index = stdPeriodDefn.getIndexCode();

                // popLast removes the current, still-running period first. For example, with laps
                // L0, L1 and L2, the lowest is chosen from L0 and L1 only.
                if (index == Integer.MAX_VALUE) {
                    iStdPeriodValueProviders.popLast(); // Skip the current

                    return lowest(cruxDefn, iStdPeriodValueProviders);
                } else if (index == Integer.MAX_VALUE - 1) {
                    iStdPeriodValueProviders.popLast(); // Skip the current

                    return highest(cruxDefn, iStdPeriodValueProviders);
                } else {
                    // For example, with laps L0, L1 and L2, code 0 gives L0 and code -1 gives L2,
                    // the current lap.
                    return iStdPeriodValueProviders.get(getIndex(index, iStdPeriodValueProviders.size()));
                }
            }

            // These period types are not served by the session manager and give null, which
            // getValue reports as NoWorkout.
            case DAY:
            case LENGTH:
                Log.e(TAG, "getPeriod unexpected periodType", stdPeriodType);
                return null;

            default:
                Log.assert_(stdPeriodType);
                return null;
        }
    }

    /**
     * Runs after an import. It marks the workout as transferred, optionally replaces the written
     * FIT with the source file, and creates the requested duplicates. The callback runs at the end
     * of whichever path is taken.
     */
    private void finaliseFitImport(final StdWorkoutId stdWorkoutId, boolean keepOriginalFit, File fitFolder,
                                   File fitFileToImport, int duplicates, final StdSessionManagerImportFitCallback
                                           importFitCallback) {
        StdWorkoutTransferStateManager manager = StdWorkoutTransferStateManager.get();
        manager.setTransferStateComplete(stdWorkoutId, 3);

        // The FIT written by the import is deleted and the source file is moved in its place, so
        // the source file no longer exists at its old path afterwards.
        if (keepOriginalFit) {
            StdFitFile stdFitFile = StdFitFile.queryFirst(fitFolder, stdWorkoutId);

            if (stdFitFile != null) {
                File outFile = stdFitFile.getFile();
                FileHelper.deleteFile(outFile);

                boolean success = FileHelper.move(fitFileToImport, outFile).success();
                Log.ve(TAG, success, "finaliseFitImport keepOriginalFit", ToString.ok(success), fitFileToImport,
                        outFile);
            } else {
                Log.e(TAG, "finaliseFitImport no stdFitFile", stdWorkoutId);
            }
        }

        // Duplicates are built in onPreComplete from the committed workout record and its
        // sessions; the workout counters are refreshed in onComplete.
        if (duplicates > 0) {
            final File fitFolder_ = fitFolder;
            StdPeriodDao.queryWorkout(stdWorkoutId, new StdPeriodDao.StdPeriodDaoCallback() {

                @Override
                public void onPreComplete(StdPeriodDao original) {
                    if (original == null) {
                        Log.e(TAG, "onPreComplete no workout found");
                        return;
                    }

                    List<StdPeriodDao> originalSessions = StdPeriodDao.querySessions(stdWorkoutId);
                    StdFitFile stdFitFile = StdFitFile.queryFirst(fitFolder_, stdWorkoutId);
                    String loggerTag = StdSessionManager.this.TAG() + "Duplicate";

                    if (stdFitFile == null) {
                        return;
                    }

                    File outFile = stdFitFile.getFile();
                    String originalFilename = outFile.getName();
                    // The prefix is the file name up to the second-to-last dash. For example,
                    // "abc-12-0.fit" gives firstSegment "abc-12" and prefix "abc", so the first
                    // duplicate of workout 12 is "abc-13-0.fit".
                    int firstDash = originalFilename.lastIndexOf("-");
                    String firstSegment = originalFilename.substring(0, firstDash);
                    int secondDash = firstSegment.lastIndexOf("-");
                    String prefix = originalFilename.substring(0, secondDash);

                    int workoutNum = stdWorkoutId.getWorkoutNum();

                    // Copy i gets the number workoutNum + i: the period record and every session
                    // are cloned under it, it is marked transferred, and it gets a FIT copy.
                    for (int i = 1; i <= duplicates; ++i) {
                        int newWorkoutNum = workoutNum + i;
                        original.clone(null, null, newWorkoutNum).commit(loggerTag);
                        for (StdPeriodDao session : originalSessions) {
                            session.clone(null, null, newWorkoutNum).commit(loggerTag);
                        }
                        StdWorkoutId newStdWorkoutId = new StdWorkoutId(stdWorkoutId.getAppToken(), newWorkoutNum);
                        manager.setTransferStateComplete(newStdWorkoutId, 3);

                        String newFitName = prefix + "-" + newWorkoutNum + "-0.fit";

                        boolean success = FileHelper.copy(outFile, new File(fitFolder_.getPath() + "/" + newFitName))
                                .success();
                        Log.de(TAG, success, "onPreComplete duplicate finished", newStdWorkoutId);
                    }
                }

                @Override
                public void onComplete(StdPeriodDao original) {
                    // The cached workout numbers and count are built again from the database, so
                    // later code sees the new duplicates.
                    StdPeriodDao.checkInitLastNonDeletedWorkoutNum(true);
                    StdPeriodDao.checkInitNextWorkoutNum(StdDeviceIdManager.get().getAppToken(), true);
                    StdPeriodDao.checkInitWorkoutCount(true);

                    if (importFitCallback != null) {
                        importFitCallback.onComplete();
                    }
                }

            });
        } else if (importFitCallback != null) {
            importFitCallback.onComplete();
        }
    }

}
