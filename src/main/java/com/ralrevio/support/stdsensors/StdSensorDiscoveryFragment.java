package com.ralrevio.support.stdsensors;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.support.managers.StdListFragment;
import com.ralrevio.support.view.StdRecyclerView;

/**
 * Keeps sensor discovery running while the screen is visible. It rebuilds its snapshot of every
 * sensor known to the sensor manager whenever a sensor's availability, connection state, merge or
 * requested state changes. Discovery is started and stopped with a single wake lock object that is
 * shared by all instances of the fragment.
 */
public class StdSensorDiscoveryFragment extends StdListFragment {
    
    private static final String TAG = "StdSensorDiscoveryFragment";
    
    /**
     * Static, so the object given to startDiscovery in onStart is the same one given to
     * stopDiscovery in onStop, even on a recreated fragment.
     */
    private static final StdDiscoveryWakeLock WAKE_LOCK = new StdDiscoveryWakeLock() {
        @Override
        public Long getMaxAgeMs() {
            return null; // never timeout
        }
    };
    
    /**
     * Holds a copy that refreshItems replaces in full on each sensor event, rather than a live
     * view of the manager's sensors.
     */
    private final Array<StdSensor> mStdSensors = new Array<>();
    
    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Discovery starts before the listeners, and onStop stops it before removing them, so
        // events arrive only while discovery is held.
        StdDiscoveryManager.get().startDiscovery(WAKE_LOCK);
        Activity activity = getActivityNonNull();
        mStdDiscoveryManagerListener.start(activity);
        mStdSensorListener.start(activity);
    }

    @Override
    public void onStop() {
        super.onStop();
        StdDiscoveryManager.get().stopDiscovery(WAKE_LOCK);
        mStdDiscoveryManagerListener.stop();
        mStdSensorListener.stop();
    }

    private void refreshItems() {
        // Clearing before adding keeps the list from growing on each refresh and drops sensors the
        // manager no longer returns.
        mStdSensors.clear();
        mStdSensors.addAll(StdSensorManager.get().getSensors());
        notifyDataSetChanged();
    }

    // Discovery
    
    private final StdDiscoveryManager.Listener mStdDiscoveryManagerListener = new StdDiscoveryManager.Listener() {
        @Override
        protected void onDiscoveryStateChanged(boolean enabled) {
            // Discovery state changes are only logged; the list is refreshed only by sensor
            // events.
            Log.d(TAG, "<< StdDiscoveryManager onDiscoveryStateChanged");
        }
    };
    
    // Sensor
    
    private final StdSensor.Listener mStdSensorListener = new StdSensor.Listener() {
        @Override
        protected void onAvailabilityChanged(int sensorId, boolean available) {
            Log.d(TAG, "<< StdSensor onAvailabilityChanged", sensorId, available);
            refreshItems();
        }
        
        @Override
        protected void onConnectionStateChanged(int sensorId, HardwareConnectorEnums.SensorConnectionState sensorConnectionState) {
            Log.d(TAG, "<< StdSensor onConnectionStateChanged", sensorId, sensorConnectionState);
            refreshItems();
        }

        @Override
        protected void onMerged(int sensorId) {
            Log.d(TAG, "<< StdSensor onMerged", sensorId);
            refreshItems();
        }

        @Override
        protected void onRequestedStateChanged(int sensorId, boolean stateIsDesired) {
            Log.d(TAG, "<< StdSensor onRequestedStateChanged", sensorId, stateIsDesired);
            refreshItems();
        }
    };

    public static Fragment create() {
        return new StdSensorDiscoveryFragment();
    }

    @Override
    protected int getItemCount() {
        // TODO
        return 0;
    }

    @Override
    protected StdRecyclerView.StdRecyclerViewHolder onItemCreate(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        // TODO
        return null;
    }

    @Override
    protected void onItemPopulate(@NonNull StdRecyclerView.StdRecyclerViewHolder viewHolder, int position) {

    }
}
