/*
 * Tracks the ANT radio's hardware state for the connector and runs ANT discovery through an
 * ANTDiscoveryManager. The constructor wires the manager's discovery callbacks straight to the
 * observer, then starts a channel-state listener and the default AntAdapter; shutdown stops the
 * manager, the listener and the adapter after the base class shuts down. Each channel-state update
 * from the listener sets the cached state held in ML and notifies the observer only when that
 * state changes. getHardwareState returns the cached state, or asks the adapter while no update
 * has arrived yet. Every read and write of the cached state in this class synchronizes on ML.
 */
package com.ralrevio.connector.conn.stacks.ant;

import android.content.Context;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums.HardwareConnectorState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.devices.ant.abstraction.ANTChannelIntentListener;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntAdapter;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntAdapterFactory;
import com.ralrevio.connector.conn.stacks.Stack;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult.DiscoveryResultCode;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class ANTStack extends Stack {

    private static final String TAG = "ANTStack";

    //**********************************************************************************************
    // You must ensure you get this lock
    
    private static class MustLock {
        /**
         * Stays null until the listener's first onStateChange; getHardwareState reads null as "ask
         * the adapter instead". Only touched while holding ML.
         */
        HardwareConnectorState state;
    }

    /**
     * Serves both as the lock object and as the holder of the cached state, so taking the lock and
     * reaching the state go together.
     */
    private final MustLock ML = new MustLock();
    
    //**********************************************************************************************

    private final ANTDiscoveryManager mAntDiscoveryManager;
    
    public ANTStack(Context context, Observer observer) {
        super(context, observer);
        
        // The anonymous subclass forwards the three discovery events unchanged to the observer
        // passed to this constructor.
        mAntDiscoveryManager = new ANTDiscoveryManager(context) {
            
            @Override
            protected void onDeviceDiscovered(ConnectionParams connectionParams) {
                observer.onDeviceDiscovered(connectionParams);
            }
            
            @Override
            protected void onDiscoveredDeviceLost(ConnectionParams connectionParams) {
                observer.onDiscoveredDeviceLost(connectionParams);
            }
            
            @Override
            protected void onDiscoveredDeviceChanged(ConnectionParams connectionParams) {
                observer.onDiscoveredDeviceChanged(connectionParams);
            }
        };

        // The listener is declared further down, but as an instance field initializer it runs
        // right after super(context, observer) returns and before this body, so it is already
        // non-null here.
        mANTChannelIntentListener.start(context);
        AntAdapterFactory.getDefaultAdapter().start(context);
    }
    
    @Override
    public void getDiscoveredConnectionParams(Set<ConnectionParams> discoveredCParams) {
        mAntDiscoveryManager.getDiscoveredConnectionParams(discoveredCParams);
    }

    @Override
    public HardwareConnectorState getHardwareState() {
        // The null check and the return happen under one hold of ML, so a concurrent onStateChange
        // cannot swap the state between them; the adapter fallback query also runs while the lock
        // is held.
        synchronized (ML) {
            if (ML.state == null) 
                return AntAdapterFactory.getDefaultAdapter().getHardwareState(mContext);

            return ML.state;
        }
    }

    @Override
    public NetworkType getNetworkType() {
        return NetworkType.ANT;
    }
    

    @Override
    public boolean isDiscovering() {
        return mAntDiscoveryManager.isDiscovering();
    }

    @Override
    public boolean isEnabled() {
        // Any state other than HARDWARE_READY counts as disabled, including whatever the adapter
        // reports before the first channel update.
        return getHardwareState() == HardwareConnectorState.HARDWARE_READY;
    }

    @Override
    public void refreshDiscoveryState(final Set<NetworkType> clientNeedsDiscovery, Map<NetworkType, DiscoveryResultCode> discoveryResultCodes) {
        // The hardware state is read fresh on each call, so the discovery manager decides using
        // the current cached or adapter-reported state.
        mAntDiscoveryManager.refreshDiscoveryState(getHardwareState(), clientNeedsDiscovery, discoveryResultCodes);
    }

    @Override
    public void shutdown() {
        Log.d(TAG, "shutdown");
        // The base class shuts down first; the ANT parts then stop in the order discovery manager,
        // channel listener, adapter.
        super.shutdown();
        
        mAntDiscoveryManager.shutdown();
        mANTChannelIntentListener.stop();
        AntAdapterFactory.getDefaultAdapter().stop();
    }

    //**********************************************************************************************
    
    private final ANTChannelIntentListener mANTChannelIntentListener = new ANTChannelIntentListener() {

        // Channel count seen by the previous onStateChange. It starts at 0, so the first callback
        // can never count as a suspicious loss; the parameter of the same name shadows it, hence
        // the this. prefix below.
        int numChannelsAvailable = 0;
        
        @Override
        protected void onStateChange(final boolean receiverConnected, final int numChannelsAvailable) {
            Log.d(TAG, "<< ANT onStateChange " +
                    "newChannelsAvailable=" + receiverConnected, "numChannelsAvailable=" + numChannelsAvailable);
            
            final AntAdapter antAdapter = AntAdapterFactory.getDefaultAdapter();

            // Assume if channels, radio is good
            final HardwareConnectorState state = (numChannelsAvailable > 0) ?
                    HardwareConnectorState.HARDWARE_READY : antAdapter.getHardwareState(mContext);

            synchronized (ML) {
                // The observer hears only real changes, and the call is made inside the lock, so
                // two concurrent callbacks cannot report their states out of the order in which
                // they were stored.
                if (ML.state == null || ML.state != state) {
                    ML.state = state;
                    mObserver.onHardwareStateChanged(ANTStack.this, state);
                }
            }

            // Suspicious Channel Loss ?
            if (this.numChannelsAvailable >= 2 && numChannelsAvailable == 0) {
                Log.e(TAG, "onStateChange suspicious channel loss", this.numChannelsAvailable, "to", numChannelsAvailable);
                antAdapter.interrupt();
                Log.trackEvent(TAG + "-suspiciousChannelLoss");
            }

            // Stored after the check so the next callback compares against this call's count.
            this.numChannelsAvailable = numChannelsAvailable;
        }

    };

    //**********************************************************************************************
    
    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public void toJson(JsonWriter writer, boolean full) throws IOException {
        synchronized (ML) {
            // getHardwareState takes ML again; Java monitors are reentrant, so the nested lock
            // does not block, and both entries are written under one hold.
            writer.put("hwState", getHardwareState());
            writer.put("discovery", mAntDiscoveryManager, full);
        }
    }
}
