/*
 * Decides, on every poll and after each wake-lock change, which network types should be
 * discovering, and starts or stops them through HardwareConnectorManager. Callers hold discovery
 * open by registering StdDiscoveryWakeLock objects. Discovery runs on an enabled type only while
 * at least one wake lock is held, and ANT types wait out a start delay first. Devices found while
 * discovering pass through an optional filter before being registered with StdSensorManager. The
 * wake locks, per-type result codes and session start time live in one object guarded by its own
 * monitor. Local listeners receive a broadcast whenever overall discovery turns on or off.
 */
package com.ralrevio.support.stdsensors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.HardwareConnectorEnums.HardwareConnectorState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.conn.connections.params.ANTConnectionParams;
import com.ralrevio.connector.conn.connections.params.BTLEConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothDevice;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceCrux;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult.DiscoveryResultCode;
import com.ralrevio.connector.util.Features;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.HardwareConnectorManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;

import java.io.IOException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class StdDiscoveryManager extends StdManager {

    private
    static final String TAG = "StdDiscoveryManager";

    /**
     * Wake lock added by stopDiscovery when the last real caller leaves and a delay is configured,
     * so discovery keeps running until this lock expires. Its age limit is read from the static
     * delay on every check, so a later setDiscoveryDelayedStopTimeSec call also changes the expiry
     * of a lock already held.
     */
    public static final StdDiscoveryWakeLock DISCOVERY_WAKE_LOCK_DELAYED_STOP = new StdDiscoveryWakeLock() {
        @Override
        public Long getMaxAgeMs() {
            // Converts seconds to milliseconds; for example, 30 seconds gives 30000 ms.
            return sDiscoveryDelayedStopTimeSec * 1000L;
        }

        @Override
        public String toString() {
            return "StdDiscoveryManager-DelayedStop";
        }
    };

    /**
     * Filled lazily by get().
     */
    private static StdDiscoveryManager sInstance = null;

    /**
     * Zero or less means stopDiscovery never adds the delayed-stop lock, so discovery stops as
     * soon as the last caller leaves.
     */
    private static int sDiscoveryDelayedStopTimeSec = 0;

    /**
     * Null means every discovered device passes canBeDiscovered.
     */
    private static StdSensorQuery sDiscoveryFilter = null;

    static {
        // Runs once when the class loads, before any instance exists.
        Features.enable("d50cf831-acf6-4762-bcb9-497e9e8de369");
    }

    /**
     * All state that must only be read or written while synchronized on this object.
     */
    private static class MustLock {
        /**
         * Maps each held wake lock to the uptime in ms at which it was registered;
         * checkClearWakelocks compares that time with the lock's max age.
         */
        final Map<StdDiscoveryWakeLock, Long> discoveryWakeLocks = new HashMap<>();
        /**
         * Last result code per network type. It is written when a start is attempted or a type is
         * found disabled, and removed when that type is stopped.
         */
        final Map<NetworkType, DiscoveryResultCode> discoveryResults = new EnumMap<>(NetworkType.class);
        /**
         * Uptime at which the current discovery session first saw an enabled type; -1 means no
         * session is running, so the next refresh starts a new start-delay clock.
         */
        long discoveryStartUpTimeMs = -1;
        /**
         * When false, getNetworkTypeStartDelayMs returns 0 for every type.
         */
        boolean networkTypeStartDelayEnabled = true;
    }

    private
    final MustLock ML = new MustLock();

    private
    final Prefs mPrefs;

    public
    StdDiscoveryManager(@NonNull Context context) {
        super(context);
        // Holds the per-network-type enabled flags under keys of the form "enabled-" plus the
        // network type code.
        mPrefs = new Prefs(context, "BDiscoveryManager");
    }

    public
    void forceStopDiscovery() {
        // Clears all callers and results under the lock, but calls the hardware manager only after
        // releasing it.
        synchronized (ML) {
            ML.discoveryWakeLocks.clear();
            ML.discoveryResults.clear();
        }

        // The hardware stop is skipped when the hardware manager is not initialized; the wake
        // locks are still cleared in that case.
        HardwareConnectorManager mgr = HardwareConnectorManager.get();
        if (mgr.isInitialized()) {
            mgr.stopDiscovery();
        }
    }

    public
    @NonNull
    DiscoveryResult getLastDiscoveryResult() {
        synchronized (ML) {
            return new DiscoveryResult(ML.discoveryResults);
        }
    }

    /**
     * Returns null when no result has been recorded for the type since the last start attempt or
     * stop.
     */
    public
    DiscoveryResultCode getLastDiscoveryResultCode(@NonNull NetworkType networkType) {
        synchronized (ML) {
            return ML.discoveryResults.get(networkType);
        }
    }

    public
    boolean isAntSupported() {
        return isNetworkTypeEnabled(NetworkType.ANT);
    }

    /**
     * True only while this exact lock is registered; it turns false once the lock is stopped,
     * force-cleared or expired.
     */
    public
    boolean isDiscovering(@NonNull StdDiscoveryWakeLock discoveryWakeLock) {
        synchronized (ML) {
            return ML.discoveryWakeLocks.containsKey(discoveryWakeLock);
        }
    }

    /**
     * @return true if discovering for any of the supported network types.
     */
    public
    boolean isDiscovering() {
        HardwareConnectorManager mgr = HardwareConnectorManager.get();
        return mgr.isDiscovering();
    }

    public
    boolean isDiscovering(@NonNull NetworkType networkType) {
        HardwareConnectorManager mgr = HardwareConnectorManager.get();
        return mgr.isDiscovering(networkType);
    }

    /**
     * Order matters: TNP depends only on the feature flag and ignores the stored preference. ANT
     * types can be vetoed by a feature flag or by hardware that is not ready, and the ANT_SHIMANO
     * type needs a further feature flag. Only after these checks does the stored preference
     * decide.
     */
    public
    boolean isNetworkTypeEnabled(@NonNull NetworkType networkType) {
        // Check that HOST has the necessary hardware enabled

        if (networkType.isTnp())
            return Features.isEnabled(25);

        // Chooses the preference default used when nothing has been stored; ANT and BTLE types
        // default to enabled, all others to disabled.
        boolean acceptUnspecified = false;

        if (networkType.isAnt()) {
            acceptUnspecified = true;
            if (Features.isEnabled(17)) // Force disabled
                return false;
            HardwareConnectorState antState = HardwareConnectorManager.get().getHardwareConnectorState(NetworkType.ANT);
            if (!antState.ready()) // ANT not installed/supported
                return false;
        }

        if (networkType.isAntShimano()) {
            if (!Features.isEnabled(19))
                return false;
        }

        if (networkType.isBtle())
            acceptUnspecified = true;

        // Example: with no stored value, BTLE returns true while SIM returns false until
        // setNetworkTypeEnabled(SIM, true) is called.
        if (acceptUnspecified)
            return mPrefs.getBoolean("enabled-" + networkType.getCode(), true);
        else
            return mPrefs.getBoolean("enabled-" + networkType.getCode(), false);
    }

    /**
     * Expiry runs before refresh, so a lock that has just aged out is already gone when the target
     * state is computed. This also lets a delayed ANT start begin on a later poll.
     */
    @Override
    public
    void onPoll(long timestamp) {
        checkClearWakelocks();
        refreshTargetState();

        // The wake-lock set is logged only when the poll timestamp is a multiple of 10.
        if ((timestamp % 10) == 0) {
            synchronized (ML) {
                Log.v(TAG, "onPoll", ToString.obj(ML.discoveryWakeLocks.keySet()));
            }
        }
    }

    public
    void setNetworkTypeEnabled(@NonNull NetworkType networkType, boolean enable) {
        // The target state is refreshed only when putBoolean returns true; otherwise nothing is
        // logged or refreshed.
        if (mPrefs.putBoolean("enabled-" + networkType.getCode(), enable)) {
            Log.e(TAG, "setNetworkTypeEnabled", networkType, enable);
            refreshTargetState();
        }
    }

    /**
     * Affects only later calls to getNetworkTypeStartDelayMs; discovery is not refreshed here.
     */
    public
    void setNetworkTypeStartDelayEnabled(boolean enabled) {
        Log.v(TAG, "setNetworkTypeStartDelayEnabled", enabled);
        synchronized (ML) {
            ML.networkTypeStartDelayEnabled = enabled;
        }
    }

    /**
     * Registers the caller.
     */
    public
    void startDiscovery(@NonNull StdDiscoveryWakeLock caller) {
        // Registering an already held caller again replaces its start time, which restarts its
        // max-age countdown.
        synchronized (ML) {
            Log.d(TAG, "startDiscovery", caller, "registered");
            // Removing the delayed-stop lock after the put means a new caller during the grace
            // period takes over, and the grace timer no longer runs on its own.
            ML.discoveryWakeLocks.put(caller, TimePeriod.upTimeMs());

            // Cancel any delayed stop in progress
            ML.discoveryWakeLocks.remove(DISCOVERY_WAKE_LOCK_DELAYED_STOP);
        }
        refreshTargetState();
    }

    /**
     * Unregisters the caller.
     */
    public
    void stopDiscovery(@NonNull StdDiscoveryWakeLock caller) {
        boolean changed = false;
        // The static delay is copied once, before taking the lock, and that copy decides whether a
        // delayed stop is added.
        int delayedStop = sDiscoveryDelayedStopTimeSec;
        synchronized (ML) {
            if (ML.discoveryWakeLocks.remove(caller) != null) {
                Log.d(TAG, "stopDiscovery", caller);
                changed = true;
                // The delayed-stop lock is added only when this removal leaves the map empty.
                // Because the map is not empty afterwards, refreshTargetState keeps discovery on
                // until the lock expires in checkClearWakelocks.
                if (ML.discoveryWakeLocks.isEmpty() && (delayedStop > 0)) {
                    Log.d(TAG, "stopDiscovery adding DELAYED_STOP");
                    ML.discoveryWakeLocks.put(DISCOVERY_WAKE_LOCK_DELAYED_STOP, TimePeriod.upTimeMs());
                }
            } else {
                Log.d(TAG, "stopDiscovery", caller, "unknown client");
            }
        }

        if (changed) {
            refreshTargetState();
        }
    }

    /**
     * Writes results, time since the session start, each wake lock with its limit and current age,
     * and the start-delay flag. All are read inside one lock so they describe the same moment.
     */
    @Override
    public
    void toJson(@NonNull JsonWriter jw, boolean detailed) throws IOException {
        super.toJson(jw, detailed);

        synchronized (ML) {
            jw.beginObject("results");
            for (Map.Entry<NetworkType, DiscoveryResultCode> entry : ML.discoveryResults.entrySet()) {
                jw.put(entry.getKey().toString(), entry.getValue());
            }
            jw.endObject();

            final long now = TimePeriod.upTimeMs();
            // Skipped while no session is running, that is while the start time is -1.
            if (ML.discoveryStartUpTimeMs > 0) {
                jw.put("msSinceStart", now - ML.discoveryStartUpTimeMs);
            }

            jw.beginArray("wakelocks");
            for (Map.Entry<StdDiscoveryWakeLock, Long> entry : ML.discoveryWakeLocks.entrySet()) {
                jw.beginObject();
                StdDiscoveryWakeLock discoveryWakeLock = entry.getKey();
                jw.put("key", discoveryWakeLock.toString());
                jw.put("maxAgeMs", discoveryWakeLock.getMaxAgeMs());
                // Age is the current uptime minus the registration uptime; for example, a lock
                // registered at 4000 ms and dumped at 9500 ms reports 5500.
                jw.put("ageMs", now - entry.getValue());
                jw.endObject();
            }
            jw.endArray();

            jw.put("startDelayEnabled", ML.networkTypeStartDelayEnabled);
        }
    }

    @Override
    protected
    String TAG() {
        return TAG;
    }

    // OVERRIDES

    protected
    boolean canBeDiscovered(@NonNull ConnectionParams connectionParams) {
        // The static is read once into a local so that a concurrent setDiscoveryFilter cannot
        // change it between the null check and the call.
        StdSensorQuery discoveryFilter = sDiscoveryFilter;
        if (discoveryFilter != null) {
            if (!discoveryFilter.passes(connectionParams)) {
                Log.v(TAG, "canBeDiscovered fails discovery filter", connectionParams);
                return false;
            }
        }
        return true;
    }

    /**
     * ANT discovery is started later than the other network types, unless the start delay is disabled.
     */
    protected
    int getNetworkTypeStartDelayMs(@NonNull NetworkType networkType) {
        // Only the flag is read under the lock; the switch below needs no shared state.
        synchronized (ML) {
            if (!ML.networkTypeStartDelayEnabled) {
                return 0;
            }
        }

        // The delay is measured from the session start time, not from each type's own request. For
        // example, a session starting at uptime 5000 ms starts BTLE at once, while ANT waits until
        // the 10000 ms delay has elapsed from that 5000 ms mark.
        switch (networkType) {
            case ANT:
            case ANT_SHIMANO:
            case ANT_PIONEER:
                return 10000;
            case BTLE:
            case GPS:
            case SIM:
            case INTERNAL:
            case TNP:
                return 0;
            // For an unlisted type, the assertion fires and the largest int is returned, which
            // gives the longest possible start delay.
            default:
                Log.assert_(networkType);
                return Integer.MAX_VALUE;
        }
    }

    @Override
    protected
    void onStart() {
        Log.d(TAG, "onStart");
        Context context = getContext();
        mTestReceiver.start(context);
        mHardwareConnectorManagerListener.start(context);
    }

    @Override
    protected
    void onStop() {
        Log.d(TAG, "onStop");
        mTestReceiver.stop();
        mHardwareConnectorManagerListener.stop();
        // Receivers are stopped first, so no discovery callback or test intent can register a
        // sensor after discovery has been force-stopped.
        forceStopDiscovery();
    }

    /**
     * Removes every wake lock whose max age has been reached. Locks with a null max age are kept
     * until stopDiscovery or forceStopDiscovery removes them.
     */
    private
    void checkClearWakelocks() {
        synchronized (ML) {
            final long now = TimePeriod.upTimeMs();
            for (Iterator<Map.Entry<StdDiscoveryWakeLock, Long>> iter = ML.discoveryWakeLocks.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry<StdDiscoveryWakeLock, Long> entry = iter.next();
                StdDiscoveryWakeLock key = entry.getKey();
                // Despite the name, the map holds the registration uptime, not an age.
                Long age = entry.getValue();

                Long maxAgeMs = key.getMaxAgeMs();
                // Example: a lock registered at 1000 ms with a max age of 5000 ms is removed on
                // the first poll where the uptime is 6000 ms or more.
                if ((maxAgeMs != null) && ((now - age) >= maxAgeMs)) {
                    Log.d(TAG, "onPoll wakeLock expired", key);
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking the map.
                    iter.remove();
                }
            }
        }
    }

    /**
     * For each network type, the target is on only if a wake lock is held, the type is enabled and
     * its start delay has passed. A type whose current state differs from the target is started or
     * stopped. If any type was stopped, sensors are marked unavailable and cleaned up, and a
     * broadcast goes out when overall discovery flips.
     */
    private
    void refreshTargetState() {
        boolean anyStopped = false;

        HardwareConnectorManager hardwareConnectorManager = HardwareConnectorManager.get();
        // Returns with nothing changed; wake locks stay registered, so a later poll retries once
        // the hardware manager is initialized.
        if (!hardwareConnectorManager.isInitialized()) {
            Log.e(TAG, "refreshTargetState HardwareConnector not initialized");
            return;
        }

        // Captured before any start or stop so the change notification can compare before and
        // after.
        final boolean wasDiscovering = hardwareConnectorManager.isDiscovering();

        synchronized (ML) {
            for (NetworkType networkType : NetworkType.VALUES) {
                boolean currentState = hardwareConnectorManager.isDiscovering(networkType);
                // With no wake locks the target is off for every type, so all running types are
                // stopped.
                boolean targetState = !ML.discoveryWakeLocks.isEmpty();
                if (!ML.discoveryWakeLocks.isEmpty()) {
                    // A disabled type records why it cannot discover, but only while someone wants
                    // discovery.
                    if (!isNetworkTypeEnabled(networkType)) {
                        targetState = false;
                        HardwareConnectorState hardwareState = hardwareConnectorManager.getHardwareConnectorState(networkType);
                        switch (hardwareState) {
                            case HARDWARE_NOT_SUPPORTED:
                                ML.discoveryResults.put(networkType, DiscoveryResultCode.HARDWARE_NOT_SUPPORTED);
                                break;
                            case HARDWARE_NOT_ENABLED:
                            // Ready hardware that is disabled by preference or feature flag is
                            // reported as not enabled.
                            case HARDWARE_READY:
                                ML.discoveryResults.put(networkType, DiscoveryResultCode.HARDWARE_NOT_ENABLED);
                                break;
                            default:
                                break;
                        }
                    } else {
                        // The first enabled type seen with wake locks held fixes the session
                        // start, which all start delays are measured from.
                        if (ML.discoveryStartUpTimeMs == -1) {
                            ML.discoveryStartUpTimeMs = TimePeriod.upTimeMs();
                        }

                        // Types still in their delay stay off on this pass; a later poll or
                        // wake-lock change retries them.
                        if (!TimePeriod.upTimeHasElapsed(ML.discoveryStartUpTimeMs,
                                getNetworkTypeStartDelayMs(networkType))) {
                            Log.v(TAG, "refreshTargetState", networkType, "delaying the discovery start");
                            targetState = false;
                        }
                    }
                }

                // Starting or stopping happens only on a state change, so repeated refreshes do
                // not restart types that are already running.
                if (!currentState && targetState) {
                    Log.d(TAG, "refreshTargetState startDiscovery", networkType);
                    DiscoveryResult discoveryResult = hardwareConnectorManager.startDiscovery(networkType);
                    DiscoveryResultCode result = discoveryResult.getResult(networkType);
                    ML.discoveryResults.put(networkType, result);
                    // Used only to choose the log level; unsupported hardware is logged as a
                    // success, and the result code is stored either way.
                    boolean success = result.success() || (result == DiscoveryResultCode.HARDWARE_NOT_SUPPORTED);
                    Log.d(TAG, success, "refreshTargetState startDiscovery", networkType, result);
                } else if (currentState && !targetState) {
                    Log.d(TAG, "refreshTargetState stopDiscovery", networkType);
                    hardwareConnectorManager.stopDiscovery(networkType);
                    // Removing the result makes getLastDiscoveryResultCode return null for this
                    // type until the next start attempt.
                    ML.discoveryResults.remove(networkType);
                    // The session start is cleared only once no locks remain, so stopping a single
                    // disabled type mid-session keeps the delays of the other types intact.
                    if (ML.discoveryWakeLocks.isEmpty()) {
                        ML.discoveryStartUpTimeMs = -1;
                    }
                    anyStopped = true;
                }
            }
        }

        // This runs outside the lock. Any stop marks every sensor unavailable, not only those on
        // the stopped type.
        if (anyStopped) {
            StdSensorManager sensorManager = StdSensorManager.get();
            sensorManager.setAllUnavailable();
            sensorManager.cleanupSensors();
        }

        final boolean isDiscovering = hardwareConnectorManager.isDiscovering();

        // The broadcast goes out only when the overall discovering state changes, not when
        // individual types change.
        if (wasDiscovering != isDiscovering) {
            Listener.notifyDiscoveryStateChanged(getContext(), isDiscovering);
        }
    }

    /**
     * Receives discovery callbacks from the hardware manager between onStart and onStop.
     */
    private
    final HardwareConnectorManager.Listener mHardwareConnectorManagerListener = new com
            .ralrevio.support.managers.HardwareConnectorManager.Listener() {

        @Override
        protected
        void onDeviceDiscovered(@NonNull String internalDeviceId) {
            HardwareConnectorManager manager = HardwareConnectorManager.get();
            ConnectionParams connectionParams = manager.getDiscoveredConnectionParams(internalDeviceId);

            // The id could not be resolved to connection params, so there is nothing to register.
            if (connectionParams == null) {
                Log.e(TAG, "<< HardwareConnectorManager onDeviceDiscovered cp not found for", internalDeviceId);
                return;
            }

            synchronized (ML) {
                // Results that arrive after every wake lock has been released are ignored instead
                // of registered.
                if (ML.discoveryWakeLocks.isEmpty()) {
                    Log
                            .e(TAG, "<< HardwareConnectorManager onDeviceDiscovered unexpected discovery result",
                                    connectionParams);
                    return;
                }

                // A device that fails the current filter is also unregistered, which removes it if
                // it was registered before under a looser or absent filter.
                if (canBeDiscovered(connectionParams)) {
                    Log.d(TAG, "<< HardwareConnectorManager onDeviceDiscovered", connectionParams);
                    StdSensorManager.get().registerCp(connectionParams);
                } else {
                    Log
                            .w(TAG, "<< HardwareConnectorManager onDeviceDiscovered discovery disallowed un-registering",
                                    connectionParams);
                    StdSensorManager.get().unregisterCp(internalDeviceId);
                }
            }
        }

        // A lost device is unregistered whether or not any wake lock is held.
        @Override
        protected
        void onDiscoveredDeviceLost(@NonNull String internalDeviceId) {
            Log.d(TAG, "<< HardwareConnectorManager onDiscoveredDeviceLost", internalDeviceId);
            StdSensorManager.get().unregisterCp(internalDeviceId);
        }
    };

    /**
     * Test hook receiving global intents. It toggles network types, clears the discovery filter,
     * or injects simulated BTLE and ANT sensors, with an option to pair them.
     */
    private
    final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        // Every action below is this prefix plus its own name.
        static final String PREFIX = "com.ralrevio.support.stdsensors.StdDiscoveryManager.";

        /**
         * <p>Global, not local</p>
         * <ul>
         * <li>enable (int, 1 enables)</li>
         * </ul>
         */
        static final String ENABLE_BTLE = PREFIX + "ENABLE_BTLE";

        /**
         * <p>Global, not local</p>
         * <ul>
         * <li>enable (int, 1 enables)</li>
         * </ul>
         */
        static final String ENABLE_ANT = PREFIX + "ENABLE_ANT";

        /**
         * <p>Global, not local</p>
         * <ul>
         * <li>enable (int, 1 enables)</li>
         * </ul>
         */
        static final String ENABLE_SIM = PREFIX + "ENABLE_SIM";

        /**
         * <p>Global, not local</p>
         */
        static final String ENABLE_ALL_SENSORS = PREFIX + "ENABLE_ALL_SENSORS";

        /**
         * <p>Global, not local</p>
         * <p>Extras are read through {@link SIMDeviceCrux}.</p>
         */
        static final String MOCK_BTLE = PREFIX + "MOCK_BTLE";

        /**
         * <p>Global, not local</p>
         * <p>Extras are read through {@link SIMDeviceCrux}.</p>
         */
        static final String MOCK_ANT = PREFIX + "MOCK_ANT";

        // Only these six actions reach onReceive.
        @Override
        protected
        void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(ENABLE_BTLE);
            filter.addAction(ENABLE_ANT);
            filter.addAction(ENABLE_SIM);
            filter.addAction(ENABLE_ALL_SENSORS);
            filter.addAction(MOCK_ANT);
            filter.addAction(MOCK_BTLE);
        }

        @SuppressWarnings("SpellCheckingInspection")
        @Override
        protected
        void onReceive(@NonNull String action, @NonNull Intent intent) {
            // An action not matched below leaves success false and is logged as failed.
            Log.w(TAG, "<< ADB onReceive", action);

            boolean success = false;

            switch (action) {
                case ENABLE_BTLE: {
                    // A missing extra defaults to 1, which enables the type; any value other than
                    // 1 disables it.
                    int enable = intent.getIntExtra("enable", 1);
                    setNetworkTypeEnabled(NetworkType.BTLE, enable == 1);
                    success = true;
                    break;
                }
                // All three ANT network types are set together, and each call may trigger its own
                // refresh.
                case ENABLE_ANT: {
                    int enable = intent.getIntExtra("enable", 1);
                    setNetworkTypeEnabled(NetworkType.ANT, enable == 1);
                    setNetworkTypeEnabled(NetworkType.ANT_PIONEER, enable == 1);
                    setNetworkTypeEnabled(NetworkType.ANT_SHIMANO, enable == 1);
                    success = true;
                    break;
                }
                case ENABLE_SIM: {
                    int enable = intent.getIntExtra("enable", 1);
                    setNetworkTypeEnabled(NetworkType.SIM, enable == 1);
                    success = true;
                    break;
                }
                case ENABLE_ALL_SENSORS: {
                    // This affects only devices discovered from now on; sensors already
                    // unregistered by the filter are not restored.
                    sDiscoveryFilter = null;
                    success = true;
                    break;
                }
                case MOCK_BTLE: {
                    String btleAdvName = SIMDeviceCrux.getBtleAdvName(intent);
                    String btleAddress = SIMDeviceCrux.getBtleAddress(intent);
                    // The product type is looked up from the advertised name, and an unknown name
                    // skips the mock with an error log.
                    ProductType productType = ProductType.fromName(btleAdvName);
                    boolean autoPair = SIMDeviceCrux.isAutoPair(intent);
                    // The simulated device is registered directly, bypassing discovery and the
                    // discovery filter, so it appears even when no wake lock is held.
                    if (productType != null) {
                        BluetoothDevice device = BluetoothAdapterFactory.getDefaultAdapter()
                                .createBluetoothDevice(btleAddress, 0xFD);
                        SensorType sensorType = productType.getSensorType();
                        BTLEConnectionParams btleConnectionParams = new BTLEConnectionParams(btleAdvName, device, sensorType);
                        StdSensor sensor = StdSensorManager.get().registerCp(btleConnectionParams);
                        if (autoPair) {
                            StdSensorProfileManager.get().pair(sensor, 0xFFFF, "ADB-MOCK_BTLE");
                        }
                        success = true;
                    } else {
                        Log.e(TAG, "onReceive no productType for", btleAdvName);
                    }
                    break;
                }
                case MOCK_ANT: {
                    int antSensorType = SIMDeviceCrux.getAntSensorType(intent);
                    int antDeviceNumber = SIMDeviceCrux.getAntDeviceNumber(intent);
                    boolean autoPair = SIMDeviceCrux.isAutoPair(intent);
                    // Intents whose sensor type reads as 0xFFFF or whose device number reads as -1
                    // are rejected without registering anything.
                    if ((antSensorType != 0xFFFF) && (antDeviceNumber != -1)) {
                        ANTConnectionParams antConnectionParams = new ANTConnectionParams(antSensorType, antDeviceNumber, 98765);
                        StdSensor sensor = StdSensorManager.get().registerCp(antConnectionParams);
                        if (autoPair) {
                            StdSensorProfileManager.get().pair(sensor, 0xFFFF, "ADB-MOCK_ANT");
                        }
                        success = true;
                    }
                    break;
                }
            }
            // Also fires for a rejected mock ANT request, which has no error log of its own.
            if (!success) Log.e(TAG, "onReceive", action, "FAILED");
        }
    };

    /**
     * Synchronized, so concurrent first calls fetch the instance from StdApp only once; later
     * calls return the cached instance.
     */
    public static
    synchronized StdDiscoveryManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdDiscoveryManager.class);
        }
        return sInstance;
    }

    /**
     * Sets the number of seconds to delay stopping discovery after the <b>last</b> wake lock is removed.
     */
    public static
    void setDiscoveryDelayedStopTimeSec(int discoveryDelayedStopTimeSec) {
        // Takes effect the next time stopDiscovery runs and on each expiry check of a delayed-stop
        // lock already held.
        sDiscoveryDelayedStopTimeSec = discoveryDelayedStopTimeSec;
    }

    /**
     * Restricts the discovery of sensors to those that match the {@link StdSensorQuery}.
     */
    public static
    void setDiscoveryFilter(@Nullable StdSensorQuery discoveryFilter) {
        // Checked per discovered device in canBeDiscovered; null disables filtering.
        sDiscoveryFilter = discoveryFilter;
    }

    /**
     * Override onDiscoveryStateChanged to be told when discovery starts or stops.
     */
    public static
    class Listener extends LocalIntentListener {

        /**
         * The action is built from this prefix, so only listeners registered for it receive the
         * state change.
         */
        private static final String PREFIX = "StdDiscoveryManager.";

        private static final String CHANGED = PREFIX + "CHANGED";

        /**
         * Called only from refreshTargetState after the overall discovering state has flipped.
         */
        static private void notifyDiscoveryStateChanged(@NonNull Context context, boolean isDiscovering) {
            Intent i = new Intent(CHANGED);
            i.putExtra("isDiscovering", isDiscovering);
            sendLocalBroadcast(context, i);
        }

        @Override
        protected
        void onReceive(@NonNull String action, @NonNull Intent intent) {
            // If the extra is missing, the receiver is told discovery is off.
            if (action.equals(CHANGED)) onDiscoveryStateChanged(intent.getBooleanExtra("isDiscovering", false));
        }

        @Override
        protected
        void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(CHANGED);
        }

        /**
         * Does nothing by default; subclasses override it to react.
         */
        protected
        void onDiscoveryStateChanged(boolean isDiscovering) {
        }
    }
}
