package com.ralrevio.connector;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.connector.HardwareConnectorEnums.HardwareConnectorState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.devices.ant.ANTCmdQueue;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntAdapter;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntAdapterAndroid;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntAdapterFactory;
import com.ralrevio.connector.conn.devices.btle.BTLECmdQueue;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothHardwareState;
import com.ralrevio.connector.conn.stacks.Stack;
import com.ralrevio.connector.conn.stacks.ant.ANTStack;
import com.ralrevio.connector.conn.stacks.btle.BTLEStack;
import com.ralrevio.connector.conn.stacks.internal.GPSStack;
import com.ralrevio.connector.conn.stacks.internal.InternalStack;
import com.ralrevio.connector.conn.stacks.internal.SIMStack;
import com.ralrevio.connector.conn.stacks.internal.StubStack;
import com.ralrevio.connector.conn.stacks.tnp.WFTNPStack;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult.DiscoveryResultCode;
import com.ralrevio.connector.util.Features;
import com.ralrevio.connector.util.ant.AppInstallStatus;
import com.ralrevio.crux.track.CruxTrackCfg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The HardwareConnector is the point of entry for the SDK. It provides sensor discovery and connections for several sensor network types including 
 * BTLE, ANT+, GPS, Internal, SIM and TNP.
 * <p>
 * Network types whose hardware or feature is not available are served by a stub stack.
 * <br>
 * If the HardwareConnector is not needed for the remaining lifetime of the app then {@link HardwareConnector#shutdown()} can be called. 
 * At this point the HardwareConnector is unusable, and further calls will throw IllegalStateException or no-op.
 */
public class HardwareConnector implements JsonWriter.IJsonWriter {
	
	//<editor-fold desc="Listener">
	public interface Listener {
	
	    /**
	     * Called when the hardware state of a network type changes.
	     * <br>If state is HARDWARE_NOT_SUPPORTED or HARDWARE_NOT_ENABLED then discovery for that network type is stopped.
	     * @param networkType the network type.
	     * @param state The new hardware state of this networkType.
	     */
	    void onHardwareConnectorStateChanged(NetworkType networkType, HardwareConnectorState state);
	}
	//</editor-fold>

    private static final String TAG = "HardwareConnector";

    /**
     * This is the SDK version returned by getVersion. getApiVersion reports the host app's
     * versionName instead.
     */
    private static final String VERSION = "1.63.0.1";

    //<editor-fold desc="DiscoveryRequest">
    private static class DiscoveryRequest implements JsonWriter.IJsonWriter {

        final DiscoveryListener listener;

        final NetworkType networkType;

        /**
         * Holds the ids this listener has been sent onDeviceDiscovered for.
         * onDiscoveredDeviceChanged uses it so a listener never sees a change for a device it was
         * not told about. Entries are not removed when a device is lost.
         */
        final CopyOnWriteArraySet<String> onDeviceDiscoveredSent = new CopyOnWriteArraySet<>(); // List of device ids

        private DiscoveryRequest(DiscoveryListener listener, NetworkType networkType) {
            this.listener = listener;
            this.networkType = networkType;
        }

        @Override
        public void toJson(JsonWriter jw, boolean full) throws IOException {
            // Only the network type is serialized, and the listener is left out.
            jw.put("networkType", networkType.toString());
        }

        @Override
        public String toString() {
            return "DiscoveryRequest [" + networkType + " " + listener + "]";
        }

        /**
         * Equality uses only listener and networkType. This lets the set drop a repeated
         * startDiscovery for the same pair, and the original request keeps its
         * onDeviceDiscoveredSent history.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            final DiscoveryRequest dr = (DiscoveryRequest) o;
            if (!listener.equals(dr.listener))
                return false;
            return networkType == dr.networkType;
        }

        @Override
        public int hashCode() {
            int result = listener.hashCode();
            result = 31 * result + networkType.hashCode();
            return result;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Members">
    private static final CruxTrackCfg sCruxTrackCfgStub = new CruxTrackCfg() {

        @Override
        protected long onGetValuePtr(int index, int key) {
            return 0;
        }

        @Override
        protected boolean onSetValuePtr(int index, int key, long value) {
            return false;
        }

        @Override
        protected String onGetValueStr(int index, int key) {
            return null;
        }

        @Override
        protected void onSetValueStr(int index, int key, String value) {
        }

        @Override
        protected void onSetValueNum(int index, int key, float value) {
        }

        @Override
        public float onGetValueNum(int index, int key) {
            // Numeric reads return Float.MAX_VALUE, pointer reads return 0, string reads return
            // null, and all writes are discarded. Because nothing is stored, one shared instance
            // can serve every connection.
            return Float.MAX_VALUE;
        }
    };

    private final Listener mListener;

    /**
     * A copy-on-write set lets the observer loops iterate over a snapshot while listener callbacks
     * call startDiscovery or stopDiscovery on this class. A request removed during a callback can
     * still receive the event currently being delivered.
     */
    private final CopyOnWriteArraySet<DiscoveryRequest> mDiscoveryRequests = new CopyOnWriteArraySet<>();

    private final Handler mCallbackHandler = new Handler("HardwareConnector");

    private final Stack.Observer mStackObserver = new Stack.Observer() {

        @Override
        public void onDeviceDiscovered(final ConnectionParams cp) {
            Log.d(TAG, "<< onDeviceDiscovered", cp, mDiscoveryRequests.size(), "clients");

            for (DiscoveryRequest discoveryRequest : mDiscoveryRequests) {
                if (discoveryRequest.networkType != cp.getNetworkType())
                    continue;

                discoveryRequest.listener.onDeviceDiscovered(cp);
                // The id is recorded only after the callback returns, so if the listener throws,
                // the device is not marked as sent.
                discoveryRequest.onDeviceDiscoveredSent.add(cp.getId());
            }
        }

        @Override
        public void onDiscoveredDeviceLost(final ConnectionParams cp) {
            Log.d(TAG, "<< onDiscoveredDeviceLost", cp, mDiscoveryRequests.size(), "clients");

            for (DiscoveryRequest discoveryRequest : mDiscoveryRequests) {
                if (discoveryRequest.networkType != cp.getNetworkType())
                    continue;

                discoveryRequest.listener.onDiscoveredDeviceLost(cp);
            }
        }

        @Override
        public void onDiscoveredDeviceChanged(ConnectionParams cp) {
            for (DiscoveryRequest discoveryRequest : mDiscoveryRequests) {
                if (discoveryRequest.networkType != cp.getNetworkType())
                    continue;

                String id = cp.getId();
                // Make sure onDeviceDiscovered was sent before the change
                if (discoveryRequest.onDeviceDiscoveredSent.add(id)) {
                    discoveryRequest.listener.onDeviceDiscovered(cp);
                }

                discoveryRequest.listener.onDiscoveredDeviceChanged(cp);
            }
        }

        // Stacks can start and stop discovery through the observer. These calls go through the
        // public methods, so the same feature gates and refresh apply.
        @Override
        public DiscoveryResult startDiscovery(DiscoveryListener listener, NetworkType... networkTypes) {
            return HardwareConnector.this.startDiscovery(listener, networkTypes);
        }

        @Override
        public void stopDiscovery(DiscoveryListener listener) {
            HardwareConnector.this.stopDiscovery(listener);
        }

        @Override
        public boolean isDiscovering(NetworkType networkType) {
            return HardwareConnector.this.isDiscovering(networkType);
        }

        @Override
        public void onHardwareStateChanged(Stack stack, final HardwareConnectorState state) {
            final NetworkType networkType = stack.getNetworkType();

            switch (state) {
                case HARDWARE_READY:
                    Log.d(TAG, "<< onHardwareStateChanged", networkType, state);
                    break;
                case HARDWARE_NOT_ENABLED:
                case HARDWARE_NOT_SUPPORTED:
                    Log.w(TAG, "<< onHardwareStateChanged", networkType, state, "clearing discovery clients");
                    // Dropping the requests and then refreshing tells every stack about the
                    // smaller set of discovering types. A client must call startDiscovery again
                    // once the hardware is usable.
                    removeDiscoveryRequests(networkType);
                    refreshDiscoveryStates();
                    break;
            }

            // The client listener always runs on mCallbackHandler, never on the stack's thread.
            // For a lost or unsupported radio, the discovery requests are already gone by the time
            // the listener hears about it.
            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onHardwareConnectorStateChanged(networkType, state);
                }
            });
        }
    };

    /**
     * EnumMap iterates in NetworkType declaration order. When ANT is available, one ANTStack
     * instance is stored under ANT, ANT_PIONEER and possibly ANT_SHIMANO. Every loop over values()
     * therefore reaches that stack once per key. After shutdown the map is empty.
     */
    private final Map<NetworkType, Stack> mStacks = new EnumMap<>(NetworkType.class);

    /**
     * A non-null context means initialized and null means shut down. Reads and writes of the
     * context synchronize on this object.
     */
    private final MustLock mustLock = new MustLock();

    private static class MustLock {
        Context context = null;
    }
    //</editor-fold>

    /**
     * Creates a HardwareConnector and a stack for each network type.
     */
    public HardwareConnector(final Context context, final Listener listener) {
        // Start the command queues for BTLE and ANT+
        BTLECmdQueue.start();
        ANTCmdQueue.start();

        // Maintain reference to event handlers
        final Context appContext = context.getApplicationContext(); // Try to prevent leaks of activities etc
        mustLock.context = appContext;

        // Output debug logging about phone and app
        Log.d(TAG, "construct SDK:          ", Build.VERSION.SDK_INT);
        Log.d(TAG, "construct RELEASE:      ", Build.VERSION.RELEASE);
        Log.d(TAG, "construct CODENAME:     ", Build.VERSION.CODENAME);
        Log.d(TAG, "construct MANUFACTURER: ", Build.MANUFACTURER);
        Log.d(TAG, "construct MODEL:        ", Build.MODEL);
        Log.d(TAG, "construct API:          ", getVersion());
        Log.d(TAG, "construct APP:          ", appContext.getPackageName());
        Log.d(TAG, "construct ANDROID:      ", AppEnv.getAndroidIdLong(appContext));

        try {
            final PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            Log.d(TAG, "construct APP.VER.NAME: ", pInfo.versionName);
            Log.d(TAG, "construct APP.VER.CODE: ", pInfo.versionCode);
        } catch (final PackageManager.NameNotFoundException e) {
            Log.e(TAG, "construct NameNotFoundException", e.getMessage());
            e.printStackTrace();
        }

        // This only logs which permissions are present. It never throws.
        checkPermissions(appContext);

        mListener = listener;

        // Log ANT+ BTLE sensor adapter status / type
        final int btleState = BluetoothAdapterFactory.getDefaultAdapter().getBluetoothHardwareState(appContext);
        Log.d(TAG, "construct BTLE Status", BluetoothHardwareState.toString(btleState));

        final AntAdapter defaultAntAdapter = AntAdapterFactory.getDefaultAdapter();
        Log.d(TAG, "construct ANT+ Status", AntAdapterAndroid.getAntStatus(appContext));
        Log.d(TAG, "construct ANT Version", defaultAntAdapter.getVersionStr());

        // Display required and optional ANT services and their presence/version
        for (AppInstallStatus service : AntAdapterAndroid.getRequiredServicesStatus()) {
            Log.d(TAG, "construct Required:", service.getName(), service.getPackageName(), service.getVersion(appContext));
        }

        for (AppInstallStatus service : AntAdapterAndroid.getAddOnServicesStatus(appContext)) {
            Log.d(TAG, "construct Optional Add-on:", service.getName(), service.getPackageName(), service.getVersion(appContext));
        }

        // Now construct the Stacks

        if (BluetoothHardwareState.isSupported(btleState)) {
            mStacks.put(NetworkType.BTLE, new BTLEStack(appContext, mStackObserver));
        } else {
            Log.d(TAG, "construct creating StubStack for BTLE");
            mStacks.put(NetworkType.BTLE, new StubStack(appContext, NetworkType.BTLE, mStackObserver));
        }

        if (!Features.isEnabled(17)) { // feature 17: ANT disabled
            final ANTStack antStack = new ANTStack(appContext, mStackObserver);  // One ANT Stack services several networkTypes
            mStacks.put(NetworkType.ANT, antStack);
            mStacks.put(NetworkType.ANT_PIONEER, antStack);

            if (Features.isEnabled(19)) { // feature 19: SHIMANO enabled
                mStacks.put(NetworkType.ANT_SHIMANO, antStack);
            } else {
                Log.d(TAG, "construct creating StubStack for ANT_SHIMANO");
                mStacks.put(NetworkType.ANT_SHIMANO, new StubStack(appContext, NetworkType.ANT_SHIMANO, mStackObserver));
            }
        } else {
            Log.d(TAG, "construct creating StubStack for ANT");
            mStacks.put(NetworkType.ANT, new StubStack(appContext, NetworkType.ANT, mStackObserver));
            Log.d(TAG, "construct creating StubStack for ANT_SHIMANO");
            mStacks.put(NetworkType.ANT_SHIMANO, new StubStack(appContext, NetworkType.ANT_SHIMANO, mStackObserver));
            Log.d(TAG, "construct creating StubStack for ANT_PIONEER");
            mStacks.put(NetworkType.ANT_PIONEER, new StubStack(appContext, NetworkType.ANT_PIONEER, mStackObserver));
        }

        if (GPSStack.getHardwareState(appContext).isSupported()) {
            mStacks.put(NetworkType.GPS, new GPSStack(appContext, mStackObserver));
        } else {
            Log.d(TAG, "construct creating StubStack for GPS");
            mStacks.put(NetworkType.GPS, new StubStack(appContext, NetworkType.GPS, mStackObserver));
        }

        // INTERNAL and SIM always get real stacks. SIM discovery is still gated by feature 14 in
        // startDiscovery.
        mStacks.put(NetworkType.INTERNAL, new InternalStack(appContext, mStackObserver));
        mStacks.put(NetworkType.SIM, new SIMStack(appContext, mStackObserver));

        if (Features.isEnabled(25)) { // feature 25: TNP enabled
            mStacks.put(NetworkType.TNP, new WFTNPStack(appContext, mStackObserver));
        } else {
            Log.d(TAG, "construct creating StubStack for TNP");
            mStacks.put(NetworkType.TNP, new StubStack(appContext, NetworkType.TNP, mStackObserver));
        }

        // Report the initial hardware state of every stack
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Stack stack : mStacks.values()) {
                    final NetworkType networkType = stack.getNetworkType();
                    final HardwareConnectorState state = stack.getHardwareState();
                    mListener.onHardwareConnectorStateChanged(networkType, state);
                }
            }
        });
    }

    //<editor-fold desc="SDK APIs">
    public void disconnectAllSensors() {
        // After shutdown the map is empty, and this returns before touching any stack.
        if (!isInitialized()) {
            Log.e(TAG, "disconnectAllSensors HardwareConnector is shutdown");
            return;
        }

        Log.d(TAG, "disconnectAllSensors");

        for (Stack stack : mStacks.values()) {
            stack.disconnectAll();
        }
    }

    /**
     * @return The versionName of the app package, or null if shut down or not available.
     */
    public String getApiVersion() {
        // Returns the host app package's versionName, not VERSION. It stays null if the package
        // lookup fails.
        String v = null;

        synchronized (mustLock) {
            if (mustLock.context == null)
                return null;

            try {
                final PackageInfo pInfo = mustLock.context.getPackageManager().getPackageInfo(mustLock.context.getPackageName(), 0);
                v = pInfo.versionName;
            } catch (final PackageManager.NameNotFoundException e) {
                Log.e(TAG, "getApiVersion NameNotFoundException", e);
                e.printStackTrace();
            }
        }
        return v;
    }

    /**
     * Retrieves a copy of the DiscoveredConnectionParams without creating a SensorConnection.
     */
    public void getDiscoveredConnectionParams(Set<ConnectionParams> result) {
        for (Stack stack : mStacks.values()) {
            stack.getDiscoveredConnectionParams(result);
        }
    }

    /**
     * Retrieves a copy of the DiscoveredConnectionParams without creating a SensorConnection.
     */
    public Collection<ConnectionParams> getDiscoveredConnectionParams() {
        Set<ConnectionParams> result = new HashSet<>();

        for (Stack stack : mStacks.values()) {
            stack.getDiscoveredConnectionParams(result);
        }
        return result;
    }

    /**
     * Gets the hardware state of the stack for the given network type.
     *
     * @return the {@link HardwareConnectorEnums.HardwareConnectorState} of the stack, or HARDWARE_NOT_SUPPORTED if there is no stack.
     */
    public HardwareConnectorEnums.HardwareConnectorState getHardwareConnectorState(NetworkType networkType) {
        // After shutdown the map is empty, so every type reports HARDWARE_NOT_SUPPORTED.
        final Stack stack = mStacks.get(networkType);

        if (stack == null) {
            Log.e(TAG, "getHardwareConnectorState no stack", networkType);
            return HardwareConnectorState.HARDWARE_NOT_SUPPORTED;
        }

        return stack.getHardwareState();
    }

    /**
     * Retrieves a SensorConnection instance for the specified device from the stack of its network type.
     *
     * @param cp a ConnectionParams instance describing the device.
     * @return the SensorConnection instance for the given device, or null if there is no stack for its network type.
     */
    public SensorConnection getSensorConnection(ConnectionParams cp) {
        final NetworkType networkType = cp.getNetworkType();
        final Stack stack = mStacks.get(networkType);

        if (stack == null) {
            Log.e(TAG, "getSensorConnection no stack", networkType);
            return null;
        }

        return stack.getSensorConnection(cp);
    }

    /**
     * Retrieves a previously created SensorConnection instance for the given device id.
     *
     * @param id a String uniquely identifying the sensor.
     * @return the first SensorConnection found in any stack for the given id, or null if the id is not recognized.
     */
    public SensorConnection getSensorConnection(String id) {
        // Stacks are searched in NetworkType order, and the first non-null match wins.
        for (Stack stack : mStacks.values()) {
            SensorConnection sc = stack.getSensorConnection(id);
            if (sc != null)
                return sc;
        }
        return null;
    }

    /**
     * @return a collection of the SensorConnection instances of all stacks.
     */
    public Collection<SensorConnection> getSensorConnections() {
        Collection<SensorConnection> result = new ArrayList<>();
        Set<Stack> visited = Collections.newSetFromMap(new IdentityHashMap<Stack, Boolean>());
        for (Stack stack : mStacks.values()) {
            if (visited.add(stack))
                result.addAll(stack.getSensorConnections());
        }
        return result;
    }

    /**
     * @return true if discovery is running for one or more networkTypes for one or more listeners.
     */
    public boolean isDiscovering() {
        return !mDiscoveryRequests.isEmpty();
    }

    public boolean isDiscovering(DiscoveryListener listener) {
        for (DiscoveryRequest dr : mDiscoveryRequests) {
            if (dr.listener.equals(listener))
                return true;
        }

        return false;
    }

    public boolean isDiscovering(final NetworkType networkType) {
        for (DiscoveryRequest dr : mDiscoveryRequests) {
            if (dr.networkType.equals(networkType))
                return true;
        }

        return false;
    }

    public boolean isDiscovering(final DiscoveryListener listener, final NetworkType networkType) {
        for (DiscoveryRequest dr : mDiscoveryRequests) {
            if (dr.listener.equals(listener) && dr.networkType == networkType)
                return true;
        }

        return false;
    }

    /**
     * @return true until shutdown() has been called.
     */
    public boolean isInitialized() {
        synchronized (mustLock) {
            return mustLock.context != null;
        }
    }

    /**
     * Requests a SensorConnection for the given device using a stub track configuration.
     */
    public SensorConnection requestSensorConnection(ConnectionParams cp, SensorConnection.Listener listener) {
        Log.d(TAG, "requestSensorConnection", cp);

        // Uses the shared stub configuration and flags of 0.
        return requestSensorConnection(cp, sCruxTrackCfgStub, 0, listener);
    }

    /**
     * Requests a SensorConnection for the given device from the stack of its network type.
     *
     * @param cp       the ConnectionParams of the device.
     * @param config   the track configuration passed to the stack.
     * @param flags    value passed to the stack.
     * @param listener the SensorConnection listener.
     * @return the SensorConnection returned by the stack.
     * @throws IllegalStateException if there is no stack for the network type, e.g. after shutdown.
     */
    public SensorConnection requestSensorConnection(ConnectionParams cp, CruxTrackCfg config, int flags, SensorConnection.Listener listener) {
        Log.d(TAG, "requestSensorConnection", cp);

        final NetworkType networkType = cp.getNetworkType();
        final Stack stack = mStacks.get(networkType);

        // The map is cleared on shutdown, so this throws for every type once the connector is shut
        // down.
        if (stack == null)
            throw new IllegalStateException("HardwareConnector is shutdown");

        return stack.requestSensorConnection(cp, config, listener, flags);
    }

    /**
     * Shuts down all stacks and stops the command queues. Afterwards the HardwareConnector is no longer usable.
     */
    public void shutdown() {
        // Stacks are shut down and the map is cleared under the lock, so isInitialized turns false
        // only once cleanup is done. A second call returns early, which means the queues are
        // stopped only once.
        synchronized (mustLock) {
            if (mustLock.context == null) {
                Log.w(TAG, "shutdown already shutdown");
                return;
            }

            Log.d(TAG, "shutdown");

            for (Stack stack : mStacks.values()) {
                stack.shutdown();
            }

            mStacks.clear();

            mustLock.context = null;
        }

        // The queues are stopped outside the lock, after every stack has been shut down.
        BTLECmdQueue.stop();
        ANTCmdQueue.stop();
    }

    /**
     * Starts discovery on all network types.
     * <p/>
     * Example: {@code startDiscovery(this);}
     */
    public DiscoveryResult startDiscovery(DiscoveryListener listener) {
        // Passes every NetworkType. Types gated off by a feature are skipped in the overload.
        return startDiscovery(listener, NetworkType.VALUES);
    }

    /**
     * Searches for connectable devices of one or more networkTypes.
     * <p>
     * Network types whose stack or feature is disabled are skipped. Network types whose discovery fails are removed again.
     * </p>
     */
    public DiscoveryResult startDiscovery(DiscoveryListener listener, NetworkType... networkTypes) {
        // An empty list, or a shut-down connector, returns an empty result without touching the
        // stacks.
        if (networkTypes.length == 0) {
            Log.e(TAG, "startDiscovery no networkTypes", listener);
            return new DiscoveryResult();
        }

        if (!isInitialized()) {
            Log.e(TAG, "startDiscovery HardwareConnector is shutdown", listener, Arrays.toString(networkTypes));
            return new DiscoveryResult();
        }

        Log.d(TAG, "startDiscovery", listener, Arrays.toString(networkTypes));

        for (NetworkType networkType : networkTypes) {
            // The feature flags point in opposite directions. SIM needs 14 enabled and SHIMANO
            // needs 19 enabled, while 17 enabled turns ANT off and 18 enabled turns BTLE off.
            if (networkType.isSim() && !Features.isEnabled(14)) {
                Log.d(TAG, "startDiscovery SIM stack disabled");
                continue;
            }

            if (networkType.isAnt() && Features.isEnabled(17)) {
                Log.d(TAG, "startDiscovery ANT stack disabled", networkType);
                continue;
            }

            if (networkType.isAntShimano() && !Features.isEnabled(19)) {
                Log.d(TAG, "startDiscovery SHIMANO disabled", networkType);
                continue;
            }

            if (networkType.isBtle() && Features.isEnabled(18)) {
                Log.d(TAG, "startDiscovery BTLE stack disabled");
                continue;
            }

            final DiscoveryRequest dr = new DiscoveryRequest(listener, networkType);
            // Adding an equal listener and type pair again is a no-op.
            mDiscoveryRequests.add(dr);
        }

        // The result holds codes for every type any client is discovering, not just the types in
        // this call.
        return refreshDiscoveryStates();
    }

    /**
     * Stops the discovery for all listeners in the given networkTypes.
     */
    public void stopDiscovery(NetworkType... networkTypes) {
        if (!isInitialized()) {
            Log.e(TAG, "stopDiscovery HardwareConnector is shutdown", ToString.obj(networkTypes));
            return;
        }

        Log.d(TAG, "stopDiscovery", ToString.obj(networkTypes));

        removeDiscoveryRequests(networkTypes);

        refreshDiscoveryStates();
    }

    /**
     * @return true if DiscoveryRequest was removed.
     */
    private boolean removeDiscoveryRequests(NetworkType... networkTypes) {
        // Matches are collected first and removed afterwards. The return value lets
        // refreshDiscoveryStates log only when a client was actually cleared.
        List<DiscoveryRequest> requestsToStop = new ArrayList<>();

        for (NetworkType networkType : networkTypes) {
            for (DiscoveryRequest dr : mDiscoveryRequests) {
                if (dr.networkType == networkType) {
                    requestsToStop.add(dr);
                }
            }
        }

        boolean something = false;

        for (DiscoveryRequest dr : requestsToStop) {
            Log.d(TAG, "removeDiscoveryRequests removing", dr);
            // The non-short-circuit |= makes every remove run. For example, results of false,
            // true, false give true.
            something |= mDiscoveryRequests.remove(dr);
        }

        return something;
    }

    /**
     * Call when CLIENT has requested discovery start or stop
     * to start or stop discovery for all networkTypes
     */
    private DiscoveryResult refreshDiscoveryStates() {
        // This is the union over all clients. An empty set tells every stack to stop discovering.
        Set<NetworkType> networkTypes = new HashSet<>(); // Get all networkTypes CLIENT has called startDiscovery for
        for (DiscoveryRequest dr : mDiscoveryRequests) {
            Log.d(TAG, "refreshDiscoveryStates", dr);
            networkTypes.add(dr.networkType);
        }

        Map<NetworkType, DiscoveryResultCode> result = new HashMap<>();

        // Inform Stacks so that they can handle started / stopped device discovery
        // These may or may not succeed, so SDK consumer must check results
        for (Stack stack : mStacks.values()) {
            // Each stack receives the full set and fills in codes for the types it handles. The
            // shared ANTStack is called once per key it is stored under.
            stack.refreshDiscoveryState(networkTypes, result);
        }

        for (Map.Entry<NetworkType, DiscoveryResultCode> entry : result.entrySet()) {
            // If something went wrong then remove the DiscoveryRequests for these networkTypes
            final NetworkType networkType = entry.getKey();
            final DiscoveryResultCode resultCode = entry.getValue();

            // A failed type loses all of its requests, from every listener. Callers learn of the
            // failure only through the returned result codes.
            if (!resultCode.success()) {
                if (removeDiscoveryRequests(networkType))
                    Log.e(TAG, "refreshDiscoveryStates", networkType, resultCode, "clearing discovery clients");
            }
        }

        return new DiscoveryResult(result);
    }

    /**
     * Stops the discovery for given listener and networkTypes.
     * <p>
     * The rest of the listeners currently discovering will continue as will other types for this listener.
     * </p>
     */
    public void stopDiscovery(DiscoveryListener listener, NetworkType... networkTypes) {
        if (!isInitialized()) {
            Log.e(TAG, "stopDiscovery HardwareConnector is shutdown", listener, Arrays.toString(networkTypes));
            return;
        }

        Log.d(TAG, "stopDiscovery", listener, Arrays.toString(networkTypes));

        // This refreshes even when nothing matched. The single-listener overload below returns
        // early in that case.
        List<DiscoveryRequest> requestsToStop = new ArrayList<>();

        for (NetworkType networkType : networkTypes) {
            for (DiscoveryRequest discoveryRequest : mDiscoveryRequests) {
                if (discoveryRequest.listener.equals(listener) && discoveryRequest.networkType == networkType) {
                    requestsToStop.add(discoveryRequest);
                }
            }
        }

        for (DiscoveryRequest discoveryRequest : requestsToStop) {
            mDiscoveryRequests.remove(discoveryRequest);
        }

        refreshDiscoveryStates();
    }

    /**
     * Stops the discovery for all listeners in all networkTypes.
     */
    public void stopDiscovery() {
        if (!isInitialized()) {
            Log.e(TAG, "stopDiscovery HardwareConnector is shutdown");
            return;
        }

        Log.d(TAG, "stopDiscovery");

        mDiscoveryRequests.clear();
        refreshDiscoveryStates();
    }

    /**
     * Stops every type for this listener. It is also reached through the stack observer.
     */
    public void stopDiscovery(DiscoveryListener listener) {
        if (!isInitialized()) {
            Log.e(TAG, "stopDiscovery HardwareConnector is shutdown", listener);
            return;
        }

        List<DiscoveryRequest> requestsToStop = new ArrayList<>();

        for (DiscoveryRequest dr : mDiscoveryRequests) {
            if (dr.listener.equals(listener)) {
                requestsToStop.add(dr);
            }
        }

        // With nothing removed, the stacks are left alone and no refresh happens.
        if (requestsToStop.isEmpty()) {
            Log.d(TAG, "stopDiscovery", listener, "nothing to do");
            return;
        }

        Log.d(TAG, "stopDiscovery", listener);
        for (DiscoveryRequest dr : requestsToStop) {
            mDiscoveryRequests.remove(dr);
        }

        refreshDiscoveryStates();
    }

    /**
     * Log permissions
     */
    private static void checkPermissions(final Context appContext) {
        final String[] mandatoryPermissions;

        // From Android 12 (API S), Bluetooth scanning and connecting use the runtime permissions
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT, which replace BLUETOOTH and BLUETOOTH_ADMIN.
        // ACCESS_FINE_LOCATION is checked only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mandatoryPermissions = new String[]{
                    "android.permission.BLUETOOTH_SCAN",
                    "android.permission.BLUETOOTH_CONNECT",
                    "android.permission.WAKE_LOCK",
                    "android.permission.INTERNET",
                    "android.permission.ACCESS_NETWORK_STATE"
            };
        } else {
            mandatoryPermissions = new String[]{
                    "android.permission.BLUETOOTH",
                    "android.permission.BLUETOOTH_ADMIN",
                    "android.permission.WAKE_LOCK",
                    "android.permission.INTERNET",
                    "android.permission.ACCESS_NETWORK_STATE",
                    "android.permission.ACCESS_FINE_LOCATION"
            };
        }

        // A missing permission is only logged and never stops construction. Features that depend
        // on it may fail later.
        for (final String permission : mandatoryPermissions) {
            if (AppEnv.hasPermission(appContext, permission))
                Log.v(TAG, "checkPermissions", permission, "OK");
            else
                Log.e(TAG, "checkPermissions WARNING missing permission", permission, "some features may not work correctly!");
        }
    }
    //</editor-fold>

    //<editor-fold desc="JSON">
    public String getVersion() {
        return VERSION;
    }

    @Override
    public void toJson(JsonWriter jw, boolean readable) throws IOException {
        jw.putArrayOfObjects("discoveryRequests", mDiscoveryRequests, readable);

        for (Map.Entry<NetworkType, Stack> entry : mStacks.entrySet()) {
            final NetworkType networkType = entry.getKey();
            switch (networkType) {
                // These types are written as a pointer to ANT rather than serialized again, so the
                // shared ANTStack is not written more than once. This also applies when they hold
                // stub stacks.
                case ANT_PIONEER:
                case ANT_SHIMANO:
                    jw.put(networkType.toString(), "See ANT");
                    break;
                default:
                    jw.put(networkType.toString(), entry.getValue(), readable);
                    break;
            }
        }
    }
    //</editor-fold>

}
