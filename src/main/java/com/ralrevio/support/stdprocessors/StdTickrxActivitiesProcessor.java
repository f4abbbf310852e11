/*
 * Connects a TickrxActivities capability to the shared StdWorkoutTransferStateManager. While the
 * sensor is connected, the processor is registered as a transfer provider, and it starts a full
 * transfer as soon as it connects. Before asking the capability to transfer, it must become the
 * manager's active provider. If that fails, it marks the transfer pending under the ML lock and
 * calls startTransfer again when the manager reports that the active provider was deregistered.
 * Capability callbacks, attached in onStart and removed in onStop, do four things: they release
 * the active role on state 0, import each transferred FIT file into a workout, record the last
 * sync time after a full success, and send local broadcasts that Listener subclasses receive.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.tickrx.TickrxActivities;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorTickrxEvent_;
import com.ralrevio.cruxjni.crux.sensor.processors.tickrx.CruxSensorTickrxActivity;
import com.ralrevio.support.analytics.StdAnalyticsEvent;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdFitWorkoutImporter;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;
import com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager;

import java.io.File;
import java.util.List;

public class StdTickrxActivitiesProcessor extends StdProcessor implements StdWorkoutTransferStateManager.StdWorkoutTransferStateProvider {

    private static final String sTAG = "StdTickrxActivitiesProcessor";

    /**
     * isSensorPaired gates both startTransferAll and startTransferSpecific; neither touches the
     * manager when it is false.
     */
    public interface Parent extends StdProcessor.Parent {

        boolean isSensorPaired();

        String getSensorName();
    }

    protected Parent getParent() {
        return (Parent) super.getParent();
    }

    private final TickrxActivities mCap;

    public StdTickrxActivitiesProcessor(Parent parent, TickrxActivities cap) {
        super(parent, sTAG);

        mCap = cap;
        // The manager listener starts at construction, so a pending flag can be acted on even
        // before the first CONNECTED state.
        mStdWorkoutTransferStateManagerListener.start(getContext());
        mPrefs = new Prefs(getContext(), sTAG);
    }

    // ////////////////////////////////////////////////////////////////////
    // Methods
    // ////////////////////////////////////////////////////////////////////

    public List<TickrxActivities.ActivitySummary> getSummaries() {
        return mCap.getSummaries();
    }

    public boolean isTransferred(TickrxActivities.ActivitySummary activitySummary) {
        return mCap.isTransferAllowed(activitySummary, false);
    }

    /**
     * Returns true only when the sensor is paired, this becomes the active provider and the
     * capability returns 0. When the manager is busy, the later retry goes through startTransfer,
     * which transfers all activities, not just this one.
     */
    public boolean startTransferSpecific(TickrxActivities.ActivitySummary activitySummary) {
        if (!getParent().isSensorPaired()) {
            Log.e(TAG, "startTransferSpecific not paired");
            return false;
        }
        // The pending flag is written under the same lock that onActiveProviderDeregistered reads
        // it with, so a retry can't see a half-updated state.
        synchronized (ML) {
            boolean registered = StdWorkoutTransferStateManager.get().registerActiveProvider(this);
            // A successful registration clears the flag, so a later deregistration does not start
            // another transfer.
            ML.transferPending = !registered;
            if (!registered) {
                Log.v(TAG, "startTransferSpecific busy, mark pending");
                return false;
            }
        }
        Log.v(TAG, "startTransferSpecific", activitySummary);
        return mCap.startTransferSpecific(activitySummary) == 0;
    }

    // ////////////////////////////////////////////////////////////////////
    // StdWorkoutTransferStateProvider Interface
    // ////////////////////////////////////////////////////////////////////

    @Override
    public boolean isTransferInProgress(boolean autoRetry) {
        return mCap.isTransferInProgress();
    }

    @Override
    public int getTransferProgress(StdWorkoutId stdWorkoutId) {
        return mCap.getTransferAllProgress();
    }

    @Override
    public boolean startTransfer() {
        Log.v(TAG, "startTransfer");
        // Also used by the pending-transfer retry; the cause string only appears in logs.
        return startTransferAll("startTransfer");
    }

    @Override
    public void retryTransfer(StdWorkoutId stdWorkoutId) {
        // Only logs; no transfer is started.
        Log.w(TAG, "retryTransfer not supported", stdWorkoutId);
    }

    @Override
    public int getTransferProviderType() {
        return 1;
    }

    // ////////////////////////////////////////////////////////////////////
    // Public Methods
    // ////////////////////////////////////////////////////////////////////

    public boolean isTransferInProgress() {
        return mCap.isTransferInProgress();
    }

    /**
     * @return the last time a successful manual or background or TRANSFER_ALL has been completed.
     */
    public long getLastSyncTime() {
        // Returns -1 when no sync has been recorded yet.
        return mPrefs.getLong(PREF_LAST_SYNC_TIME_MS, -1);
    }

    /**
     * Record the time of the last successful manual or background or TRANSFER_ALL.
     */
    public boolean setLastSyncTime() {
        // Called from onTransferSuccess after its broadcast; returns the result of putLong.
        return mPrefs.putLong(PREF_LAST_SYNC_TIME_MS, TimeInstant.nowMs());
    }

    // ////////////////////////////////////////////////////////////////////
    // Protected Methods
    // ////////////////////////////////////////////////////////////////////

    @Override
    public void onConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState genericSensorConnectionState) {
        super.onConnectionStateChanged(genericSensorConnectionState);

        final StdWorkoutTransferStateManager manager = StdWorkoutTransferStateManager.get();

        switch (genericSensorConnectionState) {
            case CONNECTED:
                // On each CONNECTED the processor registers as a provider and restarts the manager
                // listener. It then starts a full transfer, which may only mark itself pending if
                // another provider is active.
                manager.registerProvider(this);

                mStdWorkoutTransferStateManagerListener.start(getContext());

                // As soon as we connect we start a TRANSFER_ALL
                startTransferAll("onConnectionStateChanged-CONNECTED");
                break;
            case DISCONNECTED:
            case CONNECTING:
            case DISCONNECTING:
                // Every not-connected state unregisters and stops the manager listener, so a
                // deregistration that happens while disconnected triggers no retry.
                manager.unregisterProvider(this);
                mStdWorkoutTransferStateManagerListener.stop();
                break;
            default:
                break;
        }
    }

    /**
     * Returns false when not paired or when another provider is active; in the busy case
     * transferPending is left true. Otherwise returns whether the capability's startTransferAll
     * returned 0.
     */
    public boolean startTransferAll(String cause) {
        if (!getParent().isSensorPaired()) {
            Log.e(TAG, "startTransferAll not paired [" + cause + "]");
            return false;
        }
        synchronized (ML) {
            boolean registered = StdWorkoutTransferStateManager.get().registerActiveProvider(this);
            ML.transferPending = !registered;
            if (!registered) {
                Log.v(TAG, "startTransferAll busy, mark pending [" + cause + "]");
                return false;
            }
        }
        Log.v(TAG, "startTransferAll [" + cause + "]");
        return mCap.startTransferAll() == 0;
    }

    // ////////////////////////////////////////////////////////////////////////
    // Intents
    // ////////////////////////////////////////////////////////////////////////

    public static class Listener extends LocalIntentListener {

        /**
         * The four actions below share this prefix, and they are the only actions populateFilter
         * adds.
         */
        private static final String PREFIX = "StdTickrxActivitiesProcessor.";
        private static final String TRANSFER_STARTED = PREFIX + "TRANSFER_STARTED";
        private static final String ACTIVITY_IMPORTED = PREFIX + "ACTIVITY_IMPORTED";
        private static final String TRANSFER_FAILED = PREFIX + "TRANSFER_FAILED";
        private static final String TRANSFER_SUCCESS = PREFIX + "TRANSFER_SUCCESS";

        @Override
        protected void onReceive(String action, Intent data) {
            // A broadcast without the extra reports sensor id 0.
            final int sensorId = data.getIntExtra("sensorId", 0);
            // Actions outside the four known ones are ignored.
            switch (action) {
                case TRANSFER_STARTED:
                    onTransferStarted(sensorId);
                    break;
                case ACTIVITY_IMPORTED:
                    onActivityImported(sensorId);
                    break;
                case TRANSFER_FAILED:
                    onTransferFailed(sensorId);
                    break;
                case TRANSFER_SUCCESS:
                    onTransferSuccess(sensorId);
                    break;
                default:
                    break;
            }
        }

        /**
         * The four handlers are empty defaults; subclasses override the ones they need.
         */
        protected void onTransferStarted(int sensorId) {
            // Do nothing
        }

        protected void onActivityImported(int sensorId) {
            // Do nothing
        }

        protected void onTransferFailed(int sensorId) {
            // Do nothing
        }

        protected void onTransferSuccess(int sensorId) {
            // Do nothing
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(TRANSFER_STARTED);
            filter.addAction(TRANSFER_FAILED);
            filter.addAction(TRANSFER_SUCCESS);
            filter.addAction(ACTIVITY_IMPORTED);
        }

        /**
         * The senders are private and called only from this class's capability and import
         * callbacks; each stores the sensorId extra that onReceive reads back.
         */
        private static void notifyTransferStarted(Context context, int sensorId) {
            Intent data = new Intent(TRANSFER_STARTED);
            data.putExtra("sensorId", sensorId);
            sendLocalBroadcast(context, data);
        }

        private static void notifyActivityImported(Context context, int sensorId) {
            Intent data = new Intent(ACTIVITY_IMPORTED);
            data.putExtra("sensorId", sensorId);
            sendLocalBroadcast(context, data);
        }

        private static void notifyTransferFailed(Context context, int sensorId) {
            Intent data = new Intent(TRANSFER_FAILED);
            data.putExtra("sensorId", sensorId);
            sendLocalBroadcast(context, data);
        }

        private static void notifyTransferSuccess(Context context, int sensorId) {
            Intent data = new Intent(TRANSFER_SUCCESS);
            data.putExtra("sensorId", sensorId);
            sendLocalBroadcast(context, data);
        }

    }

    // ////////////////////////////////////////////////////////////////////
    // Private Fields
    // ////////////////////////////////////////////////////////////////////

    private static final String PREF_LAST_SYNC_TIME_MS = "lastSyncTimeMs";

    private final Prefs mPrefs;

    /**
     * Holds state that is only read or written while synchronized on ML.
     */
    private static class MustLock {
        boolean transferPending;
    }

    private final MustLock ML = new MustLock();

    /**
     * Attached in onStart and removed in onStop, so capability events are handled only between
     * those calls.
     */
    private final TickrxActivities.Listener mTickrxActivitiesListener = new TickrxActivities.Listener() {

        @Override
        public void onTransferStarted() {
            Log.v(TAG, "<< TickrxActivities onTransferStarted");
            Listener.notifyTransferStarted(getContext(), getSensorId());
        }

        @Override
        public void onTransferStateChange(int newState) {
            // The state name is used only for the log line.
            String str = CruxSensorTickrxEvent_.CruxSensorProcessorTickrxActivitiesSmState.toString(newState);
            Log.v(TAG, "<< TickrxActivities onTransferStateChange", str);

            switch (newState) {
                case 0: {
                    // State 0 gives up the active role taken by registerActiveProvider in the two
                    // start methods; any other state leaves it in place.
                    StdWorkoutTransferStateManager.get().deregisterActiveProvider(StdTickrxActivitiesProcessor.this);
                }
                break;
            }
        }

        @Override
        public void onActivityTransferSuccess(long activityId) {
            synchronized (ML) {
                String tickrFitPath = CruxSensorTickrxActivity.get_fit_path(activityId);
                Log.v(TAG, "<< TickrxActivities onActivityTransferSuccess", tickrFitPath);
                // An empty path is logged and skipped, so that activity gets no import and no
                // ACTIVITY_IMPORTED broadcast.
                if (tickrFitPath.isEmpty()) {
                    Log.e(TAG, "onActivityTransferSuccess no tickrFitPath");
                    return;
                }

                // The boolean result is ignored; a missing file or temp folder is only logged
                // inside startImport.
                startImport(tickrFitPath);
            }
        }

        @Override
        public void onTransferSuccess() {
            Log.v(TAG, "<< TickrxActivities onTransferSuccess");

            synchronized (ML) {
                Listener.notifyTransferSuccess(getContext(), getSensorId());
            }
            // Recorded after the broadcast, whether or not each activity's import succeeded, since
            // imports report their results separately.
            setLastSyncTime();
        }

        @Override
        public void onTransferFailed() {
            Log.e(TAG, "<< TickrxActivities onTransferFailed");
            // Neither the pending flag nor the last sync time changes on failure.
            Listener.notifyTransferFailed(getContext(), getSensorId());
        }
    };

    private final StdWorkoutTransferStateManager.Listener mStdWorkoutTransferStateManagerListener = new StdWorkoutTransferStateManager.Listener() {

        @Override
        protected void onActiveProviderDeregistered() {
            synchronized (ML) {
                // Acts only when an earlier start by this processor was refused as busy.
                if (!ML.transferPending) {
                    return;
                }
                Log.v(TAG, "<< StdWorkoutTransferStateManager onActiveProviderDeregistered");

                // The retry is always a full transfer, even if a specific one was refused. It
                // re-enters synchronized(ML) inside startTransferAll, which Java monitors allow
                // for the same thread, and it sets the flag again if the manager is still busy.
                startTransfer();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        mCap.addListener(mTickrxActivitiesListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCap.removeListener(mTickrxActivitiesListener);
    }

    /**
     * Returns false if the path is not a regular file or no temp folder is available; otherwise
     * returns true once the importer is started, and the import results arrive through the
     * callbacks.
     */
    private boolean startImport(String tickrFitPath) {
        final File tickrFitFile = new File(tickrFitPath);

        if (!tickrFitFile.isFile()) {
            Log.e(TAG, "startImport no tickrFitFile", tickrFitFile);
            return false;
        }

        final File srcFitFolder = StdFileManager.get().getTmpFolder(sTAG);
        if (srcFitFolder == null) {
            Log.e(TAG, "startImport FS error");
            return false;
        }

        final StdFitWorkoutImporter importer = new StdFitWorkoutImporter(tickrFitFile, srcFitFolder, null);
        importer.setPostProcessing();

        Log.v(TAG, ">> StdFitWorkoutImporter executeAsync in startImport");
        importer.executeAsync(new StdFitWorkoutImporter.StdFitWorkoutImporterCallback() {

            // Starts as OK and is overwritten by the first failing step in onPreComplete;
            // onComplete sends whatever value it holds to analytics.
            String resultStr = "OK";

            @Override
            public void onPreComplete(boolean success) {
                Log.ve(TAG, success, "<< StdFitWorkoutImporter onPreComplete in startImport", ToString.ok(success));
                if (!success) {
                    resultStr = "ImportFailed";
                    return;
                }

                // The workout id is needed to mark the transfer state below; without it the copy
                // and state updates are skipped.
                final StdWorkoutId stdWorkoutId = importer.getStdWorkoutId();
                if (stdWorkoutId == null) {
                    Log.e(TAG, "startImport no stdWorkoutId");
                    resultStr = "NoStdWorkoutId";
                    return;
                }

                // Keep a copy of the source FIT file in the FIT folder
                final File dstFitFolder = StdFileManager.get().getFitFolder();
                if (dstFitFolder == null) {
                    Log.e(TAG, "startImport no fitFolder", stdWorkoutId);
                    resultStr = "NoFitFolder";
                    return;
                }

                // The copy keeps the source file's name inside the FIT folder.
                final File dstFitFile = new File(dstFitFolder, tickrFitFile.getName());

                final FileHelper.Result result = FileHelper.copy(tickrFitFile, dstFitFile);
                if (!result.success()) {
                    Log.e(TAG, "startImport copy", result, dstFitFolder, stdWorkoutId);
                    resultStr = "CopyFailed";
                    return;
                }

                final StdWorkoutTransferStateManager manager = StdWorkoutTransferStateManager.get();
                // Reached only after the import, the id lookup and the copy all succeed; any
                // earlier failure leaves the transfer state untouched.
                manager.setTransferStateComplete(stdWorkoutId, 1);
                manager.setTransferPartComplete(stdWorkoutId, true, TAG.tag, 1);
                Log.v(TAG, "startImport import complete", stdWorkoutId);
            }

            @Override
            public void onComplete(boolean success) {
                Log.ve(TAG, success, "<< StdFitWorkoutImporter onComplete in startImport", ToString.ok(success));

                final StdAnalyticsEvent event = StdAnalyticsEvent.create(sTAG + "-Import");
                event.putProperty("result", resultStr);
                StdAnalyticsManager.trackEvent(event);

                // Sent whatever the result, so receivers can't tell success from failure from this
                // intent alone.
                Listener.notifyActivityImported(getContext(), getSensorId());
            }
        });
        return true;
    }

    // ////////////////////////////////////////////////////////////////////
    // Static Helper
    // ////////////////////////////////////////////////////////////////////

    public static StdPeriodDao getOverlappingWorkout(TickrxActivities.ActivitySummary activitySummary) {
        final TimeInstant startTime = activitySummary.getStartTime();
        final TimePeriod duration = activitySummary.getDuration();

        final long startTimeMs = startTime.asMs();
        final long startTimeSec = (long) startTime.asSec();
        // The activity's end is its start plus its duration, in milliseconds.
        final long endTimeMs = startTimeMs + duration.asMs();

        final long previousMidnightMs = startTime.getPreviousMidnight().asMs();
        final long nextMidnightMs = startTime.getNextMidnight().asMs();

        // Only workouts between the midnights around the activity's start are checked, and the
        // first match in list order is returned.
        final List<StdPeriodDao> stdWorkouts = StdPeriodDao.queryWorkoutsBetween(CloudId.getCurrent(), previousMidnightMs, nextMidnightMs, true);

        for (StdPeriodDao stdPeriodDao : stdWorkouts) {
            final long stdStartTimeMs = stdPeriodDao.getStartTimeMs();
            final long stdEndTimeMs = stdStartTimeMs + stdPeriodDao.getTotalDurationMs();

            // With a workout from 10:00 to 11:00, an activity from 9:30 to 10:30 matches #1, one
            // from 10:15 to 10:45 matches #2, and one from 10:30 to 11:30 fails the earlier tests
            // and matches #4.
            if (startTimeMs < stdStartTimeMs && endTimeMs < stdStartTimeMs) {
                // Activity completed before workout started
                continue;
            }

            if (startTimeMs < stdStartTimeMs && endTimeMs > stdStartTimeMs) {
                Log.w(sTAG, "getOverlappingWorkout", startTimeSec, "overlap #1 with", stdPeriodDao);
                return stdPeriodDao;
            }

            if (startTimeMs == stdStartTimeMs) {
                Log.w(sTAG, "getOverlappingWorkout", startTimeSec, "same start time as", stdPeriodDao);
                return stdPeriodDao;
            }

            if (startTimeMs > stdStartTimeMs && endTimeMs <= stdEndTimeMs) {
                Log.w(sTAG, "getOverlappingWorkout", startTimeSec, "overlap #2 with", stdPeriodDao);
                return stdPeriodDao;
            }

            if (startTimeMs < stdStartTimeMs && endTimeMs > stdEndTimeMs) {
                Log.w(sTAG, "getOverlappingWorkout", startTimeSec, "overlap #3 with", stdPeriodDao);
                return stdPeriodDao;
            }

            if (startTimeMs < stdEndTimeMs && endTimeMs > stdEndTimeMs) {
                Log.w(sTAG, "getOverlappingWorkout", startTimeSec, "overlap #4 with", stdPeriodDao);
                return stdPeriodDao;
            }

            if (startTimeMs > stdEndTimeMs && endTimeMs > stdEndTimeMs) {
                // Activity started after workout ended
                continue;
            }

            // Edge cases land here: an activity ending exactly at the workout start, or starting
            // exactly at its end, matches no test, gets logged, and the loop moves on.
            Log.w(sTAG, "getOverlappingWorkout unexpected comparison", startTimeSec, stdPeriodDao);
        }

        // Null when no workout in the queried range overlaps the activity.
        return null;
    }

    @Override
    public StdValue getValue(CruxDefn defn) {
        // This processor supplies no values for any definition.
        return null;
    }

}
