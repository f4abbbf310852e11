/*
 * A foreground service that keeps its single notification in step with the state held by
 * StdAppServiceManager. startService puts a state into the intent, and onStartCommand applies it
 * and starts a poller. Each poll asks the manager whether the shown state is stale. If it is, the
 * poll applies the manager's current state, or stops the service when the manager has none.
 * onDestroy stops the poller.
 */
package com.ralrevio.support.managers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.support.analytics.StdAnalyticsEvent;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.managers.StdAppServiceManager.StdAppServiceState;

/**
 * Foreground service whose notification follows the state held by StdAppServiceManager.
 */
public class StdAppService extends StdService {
    
    private static final String TAG = "StdAppService";

    private static final int NOTIF_ID = 91846;

    /**
     * Last state successfully put in the foreground notification; it stays null until the first
     * update succeeds. The poller compares against it.
     */
    @Nullable
    private StdAppServiceState mActualState = null;
    
    private final Poller mPoller = new Poller(1000, TAG) {
        @Override
        protected void onPoll() {
            // The manager decides staleness; when it says no update is needed, the poll does
            // nothing.
            if (!StdAppServiceManager.get().shouldUpdateState(mActualState)) {
                return;
            }
            
            StdAppServiceState state = StdAppServiceManager.get().getState();
            if(state != null) {
                updateState(state, "onPoll");
            } else {
                Log.v(TAG, "onPoll", mActualState, ">> null stop self");
    
                // A null state from the manager means there is nothing left to show.
                stopSelf();// no state left, stop the service
            }
        }
    };

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy");

        super.onDestroy();

        // Stopping the poller here keeps polls from running on a destroyed service.
        mPoller.stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        StdAppServiceState state = null;
        String analyticsDesc;
        
        // With no intent, no state is applied here, but the poller still starts below and can pick
        // up the manager's state.
        if (intent != null) {
            state = (StdAppServiceState) intent.getSerializableExtra("state");
            Log.v(TAG, "onStartCommand state=" + state);
            analyticsDesc = "state=" + state;
        } else {
            Log.e(TAG, "onStartCommand no intent");
            analyticsDesc = "no intent";
        }

        StdAnalyticsManager.trackEvent(StdAnalyticsEvent.create(TAG, "onStartCommand", analyticsDesc));

        if (state != null) {
            updateState(state, "onStartCommand");
        }

        // Started on every start command, including one that carried no state.
        mPoller.start(false);

        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    private void updateState(@NonNull StdAppServiceState state, @NonNull String caller) {
        Log.v(TAG, "updateState", state, "start foreground [" + caller + "]");

        StdAppServiceManager manager = StdAppServiceManager.get();

        try {
            // Every state change reuses NOTIF_ID, so the existing notification is replaced rather
            // than a new one posted. The service is declared with the location foreground type.
            startForeground(NOTIF_ID, 
                            manager.getNotification(state),
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            // Set only when startForeground succeeds, so after a failure the old state remains and
            // a later poll can try again.
            mActualState = state;
        } catch (Exception e) {
            Log.e(TAG, "updateState", state, "start foreground [" + caller + "]");
            Log.e(TAG, "updateState Exception", e);
            e.printStackTrace();
        }
    }

    static void startService(@NonNull Context context, @NonNull StdAppServiceState state) {
        Intent intent = new Intent(context, StdAppService.class);
        intent.putExtra("state", state);
        
        try {
            // A failure here is logged and reported to analytics instead of being thrown to the
            // caller.
            ContextCompat.startForegroundService(context, intent);
        } catch (Exception e) {
            Log.e(TAG, "startService Exception", e);
            e.printStackTrace();
            StdAnalyticsManager.trackError(e, null);
        }
        
        Log.v(TAG, "startService", state, "startForegroundService");
        StdAnalyticsManager.trackEvent(StdAnalyticsEvent.create(TAG, "startService", "startForegroundService"));
    }

    static void stopService(@NonNull Context context) {
        // Stopping the service leads to onDestroy, which also stops the poller.
        context.stopService(new Intent(context, StdAppService.class));
    }

}
