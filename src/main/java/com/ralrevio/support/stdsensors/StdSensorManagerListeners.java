/*
 * Gathers the app-wide event listeners that keep sensors, and the devices returned by getElemnts,
 * in step with cloud sync, database changes, sharing, live tracking, profiles and workout
 * sessions. A concrete subclass supplies the sensor and device collections through the four
 * abstract hooks. Each listener either forwards its event to the matching processor or device, or
 * asks for a sensor refresh. start registers every listener with a context and stop unregisters
 * each of them, so events arrive only between the two calls.
 */
package com.ralrevio.support.stdsensors;

import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxWorkoutState;
import com.ralrevio.crux.track.CruxWorkoutStateEventType;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltTableType;
import com.ralrevio.kotlin_common.cloud.manager.KCloudSyncState;
import com.ralrevio.kotlin_common.cloud.manager.KCloudSyncType;
import com.ralrevio.kotlin_common.database.entity.KEntityType;
import com.ralrevio.support.cloud.CloudDao;
import com.ralrevio.support.cloud.CloudLiveTrackRider;
import com.ralrevio.support.cloud.StdCloudSyncManager;
import com.ralrevio.support.cloud.StdProviderSyncManager;
import com.ralrevio.support.cloud.StdSyncUtils;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.kc.StdKotlinCommonManager;
import com.ralrevio.support.livetrack.StdLiveTrackNearbyRiderManager;
import com.ralrevio.support.share.ShareSiteDataStore;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.stdprocessors.StdBoltShareProcessor;
import com.ralrevio.support.stdprocessors.StdBoltSyncProcessor;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.util.Collection;
import java.util.List;

/**
 * Manages registration of the various listeners used by the app
 */
abstract class StdSensorManagerListeners {

    private static final String TAG = "StdSensorManagerListeners";

    /**
     * The listeners read sensors and devices only through these hooks, so the subclass decides
     * what counts as current at each event.
     */
    abstract Collection<StdSensor> getSensors();

    /**
     * Asked to rebuild the sensor set; callers pass a short string naming the triggering event,
     * for example "profiles changed".
     */
    abstract void refreshStdSensors(@NonNull String what);

    /**
     * Every listener in this class passes true, so only started devices receive forwarded events.
     */
    abstract Collection<StdSensorElemnt> getElemnts(boolean startedOnly);

    /**
     * Looked up by category; the StdPeriodDao listener passes a workout's app token here.
     */
    abstract StdSensorElemnt getElemnt(String category, boolean startedOnly);

    //*********************************************************************************************
    // Listener - StdLiveTrackNearbyRiderManager
    //*********************************************************************************************

    private final LocalIntentListener mStdLiveTrackNearbyRiderManagerListener = new StdLiveTrackNearbyRiderManager.Listener() {
        @Override
        protected void onNearbyRidersChanged() {
            Log.d(TAG, "<< StdLiveTrackNearbyRiderManager onNearbyRidersChanged");

            // The rider list is fetched once and the same list is pushed to every started device
            // that has a share processor; devices without one are skipped.
            List<CloudLiveTrackRider> nearbyRiders = StdLiveTrackNearbyRiderManager.get().getNearbyRiders();
            Log.d(TAG, "onNearbyRidersChanged", nearbyRiders.size(), "nearbyRiders");

            for (StdSensorElemnt elemnt : getElemnts(true)) {
                StdBoltShareProcessor shareProcessor = elemnt.getProcessor(StdBoltShareProcessor.class);
                if (shareProcessor != null) {
                    shareProcessor.syncNearbyRiders(nearbyRiders);
                }
            }
        }
    };

    //*********************************************************************************************
    // Listener - StdCloudSyncManager
    //*********************************************************************************************

    private final LocalIntentListener mStdCloudSyncManagerListener = new StdCloudSyncManager.Listener() {
        @Override
        protected void onSyncStateChanged(@NonNull String appToken, int tableType, @NonNull KCloudSyncState syncState) {
            // Table type 13 is dropped before any logging or forwarding, as in the CloudDao and
            // StdProviderSyncManager listeners below.
            if (tableType == 13) {
                return; // HACK
            }

            // The HTTP-syncing flag is derived from the table type alone; syncState is only
            // logged.
            boolean httpSyncing = StdSyncUtils.isHttpSyncing(tableType);
            Log.v(TAG, "<< StdCloudSyncManager onSyncStateChanged", CruxBoltTableType.toString(tableType), syncState, "httpSyncing=" + httpSyncing);

            for (StdSensorElemnt elemnt : getElemnts(true)) {
                StdBoltSyncProcessor syncProcessor = elemnt.getProcessor(StdBoltSyncProcessor.class);
                if (syncProcessor != null) {
                    // Every started device with a sync processor receives the same table type and
                    // flag.
                    syncProcessor.setHttpSyncState(tableType, httpSyncing);
                }
            }
        }
    };

    //*********************************************************************************************
    // Listener - StdSensorProfileManager
    //*********************************************************************************************

    private final LocalIntentListener mStdSensorProfileManagerListener = new StdSensorProfileManager.Listener() {
        @Override
        @MainThread
        protected void onChanged() {
            Log.v(TAG, "<< StdSensorProfileManager onChanged");
            // Any profile change rebuilds the sensor set.
            refreshStdSensors("profiles changed");
        }
    };

    //*********************************************************************************************
    // Listener - CloudDao
    //*********************************************************************************************

    private final CloudDao.Listener mCloudDaoListener = new CloudDao.Listener() {
        @Override
        @UiThread
        protected void onCloudDaoChanged(@NonNull String appToken, int tableType, int mirror, int action, @NonNull String rowId, String rowData) {
            // Same table type 13 skip as the sync listeners; onKEntityChanged below has no such
            // check.
            if (tableType == 13) return; // HACK

            Log.v(TAG, "<< CloudDao", getStr(appToken, mirror, action, tableType, rowData));

            for (StdSensorElemnt elemnt : getElemnts(true)) {
                // Every started device is told about the row change, with the row id and raw row
                // data passed on unchanged.
                elemnt.onLocalRowChanged(tableType, rowId, rowData);
            }
        }

        @Override
        @UiThread
        protected void onKEntityChanged(@NonNull KEntityType entityType, int tableType, long id, long action, @NonNull String uuid, @NonNull String rowData) {
            Log.v(TAG, "<< DB", getStr("", id, action, tableType, rowData));

            for (StdSensorElemnt elemnt : getElemnts(true)) {
                // Entity changes reuse the same device hook, with the entity's uuid passed in the
                // row-id position.
                elemnt.onLocalRowChanged(tableType, uuid, rowData);
            }
        }
    };

    //*********************************************************************************************
    // Listener - StdPeriodDao
    //*********************************************************************************************

    private final LocalIntentListener mStdPeriodDaoListener = new StdPeriodDao.Listener() {
        @Override
        @UiThread
        protected void onWorkoutDeleted(@NonNull StdWorkoutId workoutId, @NonNull String sensorAppToken) {
            Log.d(TAG, "<< StdPeriodDao onWorkoutDeleted", workoutId);

            // The workout's app token selects a single started device; if none matches, the
            // deletion is not forwarded.
            StdSensorElemnt elemnt = getElemnt(workoutId.getAppToken(), true);
            if (elemnt != null) {
                elemnt.sendDeletedWorkoutNums();
            }
        }
    };

    //*********************************************************************************************
    // Listener - ShareSiteDataStore
    //*********************************************************************************************

    private final LocalIntentListener mShareSiteDataStoreListener = new ShareSiteDataStore.Listener() {
        @Override
        @MainThread
        protected void onAuthChanged(@NonNull ShareSiteType siteType) {
            Log.d(TAG, "<< ShareSiteDataStore onAuthChanged", siteType);
            for (StdSensorElemnt elemnt : getElemnts(true)) {
                StdBoltShareProcessor shareProcessor = elemnt.getProcessor(StdBoltShareProcessor.class);
                if (shareProcessor != null) {
                    // An auth change on any site resends all auth data, not just the data for the
                    // changed site.
                    shareProcessor.sendAllAuthData();
                }
            }
        }
    };

    //*********************************************************************************************
    // Listener - StdSessionManager
    //*********************************************************************************************

    private final LocalIntentListener mStdSessionManagerListener = new StdSessionManager.Listener() {
        @Override
        @MainThread
        protected void onImminent(boolean imminent) {
            Log.v(TAG, "<< StdSessionManager onImminent", imminent);
            // Both true and false trigger a refresh.
            refreshStdSensors("workout imminent");
        }

        @Override
        @MainThread
        protected void onSessionEvent(@NonNull StdWorkoutId workoutId, @NonNull StdSessionManager.Event event, @NonNull String eventStr) {
            Log.v(TAG, "<< StdSessionManager onSessionEvent", workoutId, event);
            // On START the sensor set is refreshed before the event is forwarded, so sensors added
            // for the workout receive it; on STOP the refresh comes after, so the sensors present
            // see the stop first.
            if (event == StdSessionManager.Event.START) {
                refreshStdSensors("workout start");
            }

            for (StdSensor stdSensor : getSensors()) {
                stdSensor.onSessionEvent(workoutId, event);
            }

            if (event == StdSessionManager.Event.STOP) {
                refreshStdSensors("workout stop");
            }
        }

        @Override
        @MainThread
        protected void onWorkoutStateChanged(int prevWorkoutState, int workoutState, int workoutEvent) {
            Log.v(TAG, "<< StdSessionManager onWorkoutStateChanged", CruxWorkoutState.toString(prevWorkoutState), //
                    "to", CruxWorkoutState.toString(workoutState), CruxWorkoutStateEventType.toString(workoutEvent));
            // Workout state changes go to every sensor from getSensors, not only to started
            // devices, and cause no refresh.
            for (StdSensor stdSensor : getSensors()) {
                stdSensor.onWorkoutStateChanged(prevWorkoutState, workoutState, workoutEvent);
            }
        }
    };

    //*********************************************************************************************
    // Listener - StdKotlinCommonManager
    //*********************************************************************************************

    @SuppressWarnings("FieldCanBeLocal")
    private final LocalIntentListener mStdKotlinCommonManagerListener = new StdKotlinCommonManager.Listener() {
        @Override
        public void onSyncStateChanged(@NonNull KCloudSyncType type, @NonNull KCloudSyncState state,
                                       @Nullable String description) {
            // Only READY for workout profiles triggers a refresh; every other type and state pair
            // is ignored.
            if (type == KCloudSyncType.WORKOUT_PROFILE && state == KCloudSyncState.READY) {
                refreshStdSensors("onSyncStateChanged-WORKOUT_PROFILE");
            }
        }
    };

    private final LocalIntentListener mStdProviderSyncManagerListener = new StdProviderSyncManager.Listener() {

        @Override
        protected void onSyncStarted(int category) {
            // Start and completion are handled the same way, because the HTTP-syncing flag is
            // recomputed from the table type each time.
            onSyncStateChanged(category);
        }

        @Override
        protected void onSyncComplete(int category) {
            onSyncStateChanged(category);
        }

        private void onSyncStateChanged(int category) {
            // The provider category is mapped to a table type so the same per-table path as the
            // StdCloudSyncManager listener can be used.
            final int tableType = StdProviderSyncManager.StdProviderCategory.getTableType(category);

            if (tableType == 13) {
                return; // HACK
            }

            String tableTypeStr = CruxBoltTableType.toString(tableType);
            boolean httpSyncing = StdSyncUtils.isHttpSyncing(tableType);

            Log.v(TAG, "<< StdProviderSyncManager onSyncStateChanged", tableTypeStr, "httpSyncing=" + httpSyncing);

            for (StdSensorElemnt elemnt : getElemnts(true)) {
                StdBoltSyncProcessor syncProcessor = elemnt.getProcessor(StdBoltSyncProcessor.class);
                if (syncProcessor != null) {
                    syncProcessor.setHttpSyncState(tableType, httpSyncing);
                }
            }
        }
    };

    void start(@NonNull Context context) {
        Log.v(TAG, "start");
        // The CloudDao listener is the only one started with an extra argument; every other
        // listener takes the context alone.
        mCloudDaoListener.start(context, true);
        mShareSiteDataStoreListener.start(context);
        mStdCloudSyncManagerListener.start(context);
        mStdKotlinCommonManagerListener.start(context);
        mStdLiveTrackNearbyRiderManagerListener.start(context);
        mStdPeriodDaoListener.start(context);
        mStdProviderSyncManagerListener.start(context);
        mStdSensorProfileManagerListener.start(context);
        mStdSessionManagerListener.start(context);
    }

    void stop() {
        Log.v(TAG, "stop");
        // Every listener registered in start is unregistered here, so calls to start and stop
        // should be paired.
        mCloudDaoListener.stop();
        mShareSiteDataStoreListener.stop();
        mStdCloudSyncManagerListener.stop();
        mStdKotlinCommonManagerListener.stop();
        mStdLiveTrackNearbyRiderManagerListener.stop();
        mStdPeriodDaoListener.stop();
        mStdProviderSyncManagerListener.stop();
        mStdSensorProfileManagerListener.stop();
        mStdSessionManagerListener.stop();
    }
}
