/*
 * Runs ANT sensor discovery as a state machine that takes turns searching the ANT+ and Shimano
 * networks on one worker thread. refreshDiscoveryState fills activeNetworks and posts
 * networks_changed. postEvent hands every event to the current State on the worker thread. Each
 * transition goes through setState, which sends state_exit, then state_entry, and starts or stops
 * the poll timer. Search results come in through resultListener and are stored in the shared
 * device map under a sensor-name:device-number key. They reach the subclass through the three
 * abstract callbacks on the main handler. Each poll drops devices that have been silent for 20
 * seconds and drives the switch between networks.
 */
package com.ralrevio.connector.conn.stacks.ant;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.common.threading.NamedHandler;
import com.ralrevio.common.threading.PeriodicTask;
import com.ralrevio.common.threading.WorkerThread;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.conn.connections.params.AntDeviceParams;
import com.ralrevio.connector.conn.connections.params.ANTSensorType;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Manages ANT discovery.
 */
abstract class ANTDiscoveryManager2 {

    /**
     * state_entry and state_exit are only sent synchronously by setState; the other three always
     * arrive through postEvent on the worker thread.
     */
    private enum Event {
        state_entry, state_exit, discoveredCp, poll, networks_changed
    }

    /**
     * Holds the mutable data that is guarded by synchronizing on this instance: the discovered
     * devices, the sensitivity for each network and the current state.
     */
    private class SharedState {

        @NonNull
        final Map<String, AntDeviceParams> devices = new HashMap<>();

        /**
         * Sensitivity for each network, kept within 0 to 10 by the increase and decrease steps and
         * passed to AntSearch when a search starts; both networks start at 0.
         */
        @NonNull
        final Map<ANTNetworkType, Integer> sensitivities = new EnumMap<>(ANTNetworkType.class);

        /**
         * Always initialized with a new ReadyState.
         */
        @NonNull
        State currentState = new ReadyState();

        SharedState() {
            sensitivities.put(ANTNetworkType.ANT_PLUS, 0);
            sensitivities.put(ANTNetworkType.SHIMANO, 0);
        }
    }

    /**
     * Written from the caller's thread by refreshDiscoveryState and shutdown and read on the
     * worker thread without the lock; the copy-on-write set lets those reads iterate without
     * locking.
     */
    @NonNull
    final CopyOnWriteArraySet<ANTNetworkType> activeNetworks = new CopyOnWriteArraySet<>();

    @NonNull
    private final Context context;

    /**
     * Every state event runs on this thread, and its handler is passed to AntSearch, so search
     * callbacks are also delivered through it.
     */
    @NonNull
    private final WorkerThread workerThread = new WorkerThread("ANTDiscoveryManager2", 10);

    @NonNull
    private final Logger2 log = new Logger2("ANTDiscoveryManager2");

    @NonNull
    private final SharedState state = new SharedState();

    /**
     * Device notifications are posted through this handler, so the subclass callbacks run there
     * and not on the worker thread.
     */
    @NonNull
    private final NamedHandler mainHandler = new NamedHandler("ANTDiscoveryManager2");

    /**
     * The thread starts here, so postEvent and gotoNetwork have a running handler from
     * construction onward.
     */
    ANTDiscoveryManager2(@NonNull Context context) {
        this.context = context;
        workerThread.start();
    }

    /**
     * Adds a snapshot of the current devices to the caller's set while holding the lock, so the
     * map cannot change during the copy.
     */
    void collectDevices(@NonNull Set<ConnectionParams> paramsSet) {
        synchronized (state) {
            paramsSet.addAll(state.devices.values());
        }
    }

    boolean hasActiveNetworks() {
        return !activeNetworks.isEmpty();
    }

    boolean isNetworkActive(@NonNull ANTNetworkType networkType) {
        return activeNetworks.contains(networkType);
    }

    /**
     * Rebuilds the active set from scratch: a requested ANT network becomes active only when the
     * hardware is ready. Non-ANT types are skipped and get no entry in resultMap. Example:
     * HARDWARE_READY with {ANT, BTLE} gives activeNetworks {ANT_PLUS} and resultMap {ANT:
     * SUCCESS}. Any hardware state not listed in the switch also adds no entry.
     */
    void refreshDiscoveryState(@NonNull HardwareConnectorEnums.HardwareConnectorState hardwareState,
            @NonNull Set<HardwareConnectorTypes.NetworkType> requestedNetworkTypes,
            @NonNull Map<HardwareConnectorTypes.NetworkType, DiscoveryResult.DiscoveryResultCode> resultMap) {

        // Clearing first means a call with hardware that is not ready leaves no network active,
        // which the networks_changed event then turns into a stop.
        activeNetworks.clear();

        for (HardwareConnectorTypes.NetworkType networkType : requestedNetworkTypes) {
            ANTNetworkType antNetworkType = ANTNetworkType.fromNetworkType(networkType);
        
            if (antNetworkType == null)
                continue;
        
            switch (hardwareState) {
            case HARDWARE_READY:
                activeNetworks.add(antNetworkType);
                resultMap.put(networkType, DiscoveryResult.DiscoveryResultCode.SUCCESS);
                break;
            case HARDWARE_NOT_ENABLED:
                resultMap.put(networkType, DiscoveryResult.DiscoveryResultCode.HARDWARE_NOT_ENABLED);
                break;
            case HARDWARE_NOT_SUPPORTED:
                resultMap.put(networkType, DiscoveryResult.DiscoveryResultCode.HARDWARE_NOT_SUPPORTED);
                break;
            }
        }

        final String describeNetworks = describeNetworks(activeNetworks);

        log.debug("refreshDiscoveryState", hardwareState, describeNetworks);

        // The current state reacts later on the worker thread; this method does not wait for the
        // transition.
        postEvent(Event.networks_changed);
    }

    void shutdown() {
        log.debug("shutdown");

        // With no networks active, the networks_changed handling of any state moves to Ready, and
        // leaving a network state stops its search channel. The delay gives that queued work time
        // to run before the thread quits.
        activeNetworks.clear();
        postEvent(Event.networks_changed);

        workerThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                workerThread.quit();
            }
        }, 3000);
    }

    /**
     * Steps sensitivity down after a search that saw 10 or more distinct devices. An unset value
     * or 0 jumps to 10, 1 stays at 1, and any other value drops by 3 with a floor of 1. Example: 0
     * -> 10 -> 7 -> 4 -> 1.
     */
    private void decreaseSensitivity(@NonNull ANTNetworkType active) {
        synchronized (state) {
            final Integer oldSensitivity = state.sensitivities.get(active);
            final int newSensitivity;

            if (oldSensitivity == null || oldSensitivity == 0) {
                newSensitivity = 10;
            } else if (oldSensitivity == 1) {
                newSensitivity = 1;
            } else {
                newSensitivity = Math.max(oldSensitivity - 3, 1);
            }

            state.sensitivities.put(active, newSensitivity);
            log.debug("decreaseSensitivity", oldSensitivity, "to", newSensitivity);
        }
    }

    /**
     * Returns the other ANT network only while it is active, otherwise null; NetworkState uses a
     * non-null result to mean switching is wanted.
     */
    @Nullable
    private ANTNetworkType getAlternateNetwork(@NonNull ANTNetworkType active) {
        switch (active) {
        case ANT_PLUS:
            return isNetworkActive(ANTNetworkType.SHIMANO) ? ANTNetworkType.SHIMANO : null;
        case SHIMANO:
            return isNetworkActive(ANTNetworkType.ANT_PLUS) ? ANTNetworkType.ANT_PLUS : null;
        default:
            return null;
        }
    }

    private int getSensitivity(@NonNull ANTNetworkType type) {
        synchronized (state) {
            final Integer stored = state.sensitivities.get(type);
            return stored != null ? stored : 0;
        }
    }

    /**
     * Reads the current state under the lock but calls handleEvent outside it. Events run one at a
     * time on the worker thread in the order they were posted.
     */
    private void postEvent(@NonNull final Event event, @NonNull final Object... args) {
        workerThread.post(new Runnable() {
            @Override
            public void run() {
                final State currentState;

                synchronized (state) {
                    currentState = state.currentState;
                }

                currentState.handleEvent(event, args);
            }
        });
    }

    /**
     * Steps sensitivity up after a search that saw fewer than 10 distinct devices. An unset value,
     * 0 or 10 goes to 0, and any other value rises by 3 with a cap of 10. Example: 1 -> 4 -> 7 ->
     * 10 -> 0.
     */
    private void increaseSensitivity(@NonNull ANTNetworkType active) {
        synchronized (state) {
            final Integer oldSensitivity = state.sensitivities.get(active);
            final int newSensitivity;

            if (oldSensitivity == null || oldSensitivity == 0 || oldSensitivity == 10) {
                newSensitivity = 0;
            } else {
                newSensitivity = Math.min(oldSensitivity + 3, 10);
            }

            state.sensitivities.put(active, newSensitivity);
            log.debug("increaseSensitivity", oldSensitivity, "to", newSensitivity);
        }
    }

    /**
     * RSSI_CHANGED reads the RSSI from params when the runnable runs, so it may report a newer
     * value than the one that caused the post.
     */
    private void postNotification(@NonNull final NotifyType notifyType, @NonNull final AntDeviceParams params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (notifyType) {
                case DISCOVERED:
                    onDeviceDiscovered(params);
                    break;
                case RSSI_CHANGED:
                    onDeviceRssiChanged(params, params.getRssi());
                    break;
                case LOST:
                    onDeviceLost(params);
                    break;
                }
            }
        });
    }

    /**
     * Exits the current state, enters the new one and starts or stops polling accordingly.
     */
    private boolean setState(@NonNull final State newState) {
        // The old state gets state_exit while it is still current; for a NetworkState this stops
        // its channel and adjusts sensitivity. The new state is then installed, the poll timer is
        // started for polling states or stopped for Ready, and only then does the new state get
        // state_entry.
        synchronized (this.state) {
            this.state.currentState.handleEvent(Event.state_exit);

            log.debug("setState", state.currentState, "to", newState);

            this.state.currentState = newState;

            log.setPrefix(newState.toString());

            if (newState.isPolling())
                pollTimer.start();
            else
                pollTimer.stop();

            this.state.currentState.handleEvent(Event.state_entry);

            return true;
        }
    }

    /**
     * handleEvent returns true when an event was handled or deliberately ignored. It returns false
     * for unexpected or unhandled events.
     */
    private abstract class State {
        /**
         * @return true if the event was fully consumed
         */
        abstract boolean handleEvent(@NonNull Event event, @NonNull Object... eventSpecificArgs);

        abstract boolean isPolling();

        @SuppressWarnings("SameReturnValue")
        boolean ignoreEvent(@NonNull Event event) {
            log.verbose("handleEvent ignore", event);
            return true;
        }

        @SuppressWarnings("SameReturnValue")
        boolean unexpectedEvent(@NonNull Event event) {
            log.debug("handleEvent unexpected", event);
            return false;
        }

        /**
         * Starts a search with the network's stored sensitivity and the worker handler. On success
         * it moves to the matching network state, which owns the channel. On failure it moves to
         * Recovering with a threshold of 10 polls to retry the same network. It returns false only
         * when the worker has no handler; a failed start or an unknown type still returns true.
         */
        boolean gotoNetwork(@NonNull ANTNetworkType activate) {

            final Handler handler = workerThread.getHandler();

            if (handler == null) {
                Logger2.unexpected("gotoNetworkNow no thread handler");
                return false;
            }

            switch (activate) {
            case ANT_PLUS: {
                log.debug(">> DISC start AntPlus");
                int sensitivity = getSensitivity(ANTNetworkType.ANT_PLUS);
                AntSearch channel = AntSearch.startAntPlus(context, resultListener, sensitivity, handler);
                if (channel.isStarted()) {
                    setState(new AntPlusState(channel));
                } else {
                    log.error("gotoAntPlus start AntPlus FAILED");
                    setState(new RecoveringState(10, ANTNetworkType.ANT_PLUS));
                }
                break;
            }
            case SHIMANO: {
                log.debug(">> DISC start Shim");
                int sensitivity = getSensitivity(ANTNetworkType.SHIMANO);
                AntSearch channel = AntSearch.startShimano(context, resultListener, sensitivity, handler);
                if (channel.isStarted()) {
                    setState(new ShimanoState(channel));
                } else {
                    log.error("gotoShim start Shim FAILED");
                    setState(new RecoveringState(10, ANTNetworkType.SHIMANO));
                }
                break;
            }
            default:
                Logger2.unexpected("Unexpected network type", activate);
            }

            return true;
        }

        /**
         * Waits briefly between searches: a Recovering state with a threshold of 2 polls, after
         * which that network's search starts.
         */
        void scheduleRecovery(@NonNull ANTNetworkType networkType) {
            switch (networkType) {
            case ANT_PLUS:
                setState(new RecoveringState(2, ANTNetworkType.ANT_PLUS));
                break;
            case SHIMANO:
                setState(new RecoveringState(2, ANTNetworkType.SHIMANO));
                break;
            default:
                Logger2.unexpected("Unexpected network type", networkType);
            }
        }

        boolean gotoReady() {
            return setState(new ReadyState());
        }

        @Override
        @NonNull
        public abstract String toString();
    }

    private enum NotifyType {
        DISCOVERED, RSSI_CHANGED, LOST
    }

    /**
     * Pause between searches while polling continues. When the poll count reaches pollThreshold it
     * starts networkType. With no networkType it starts the first active network, ANT+ before
     * Shimano, or goes to Ready when neither is active.
     */
    private class RecoveringState extends State {

        final int pollThreshold;

        @Nullable
        final ANTNetworkType networkType;

        private RecoveringState(int pollThreshold, @Nullable ANTNetworkType networkType) {
            this.pollThreshold = pollThreshold;
            this.networkType = networkType;
        }

        @Override
        boolean isPolling() {
            return true;
        }

        @Override
        boolean handleEvent(@NonNull Event event, @NonNull Object... eventSpecificArgs) {
            switch (event) {
            case state_entry:
                log.debug("handleEvent", event, "cleaning up");
                // no cleanup required
                return true;
            case state_exit:
                return ignoreEvent(event);
            case networks_changed:
                // With nothing active it goes to Ready at once instead of waiting for the poll
                // threshold.
                if (activeNetworks.isEmpty()) {
                    log.debug("handleEvent", event, "no networks got to ready");
                    return gotoReady();
                } else {
                    // let the poll event deal with it when its ready
                    return ignoreEvent(event);
                }
            case discoveredCp:
                return unexpectedEvent(event);
            case poll:
                // The threshold is 2 after a planned switch from scheduleRecovery and 10 after a
                // failed channel start in gotoNetwork.
                if (pollTimer.getPollCount() >= pollThreshold) {
                    if (networkType != null) {
                        log.debug("handleEvent", event, "networkType specified", networkType);
                        return gotoNetwork(networkType);
                    }

                    if (isNetworkActive(ANTNetworkType.ANT_PLUS)) {
                        log.debug("handleEvent", event, "networkType not specified - ant wanted");
                        return gotoNetwork(ANTNetworkType.ANT_PLUS);
                    }

                    if (isNetworkActive(ANTNetworkType.SHIMANO)) {
                        log.debug("handleEvent", event, "networkType not specified - shim wanted");
                        return gotoNetwork(ANTNetworkType.SHIMANO);
                    }

                    log.debug("handleEvent", event, "networkType not specified - nothing wanted");
                    return setState(new ReadyState());
                } else {
                    return true;
                }
            default:
                Logger2.unexpected("Unhandled event " + event + "in state", this);
                return false;
            }
        }

        @Override
        @NonNull
        public String toString() {
            return "Recovering";
        }

    }

    /**
     * Owns one running AntSearch and collects the distinct strings carried by discoveredCp events
     * during that search. This set is the device count used on exit to choose between raising and
     * lowering the network's sensitivity.
     */
    private abstract class NetworkState extends State {
        @NonNull
        final Set<String> discoveredCps = new HashSet<>();

        @NonNull
        final AntSearch channel;

        NetworkState(@NonNull AntSearch channel) {
            this.channel = channel;
        }

        abstract protected long getPollThreshold();

        @NonNull
        protected abstract ANTNetworkType getNetworkType();

        @Override
        boolean isPolling() {
            return true;
        }

        @Override
        boolean handleEvent(@NonNull Event event, @NonNull Object... eventSpecificArgs) {
            switch (event) {
            case state_entry:
                return true;
            case state_exit: {
                log.debug("handleEvent", event, "stopping channel");
                channel.stop();
                // discoveredCps belongs to this state instance, so the count covers only this one
                // search; 10 or more distinct entries lowers sensitivity.
                final int cpCount = discoveredCps.size();
                if (cpCount < 10) {
                    log.debug("handleEvent", event, "cpCount", cpCount, "increaseSensitivity");
                    increaseSensitivity(getNetworkType());
                } else {
                    log.debug("handleEvent", event, "cpCount", cpCount, "decreaseSensitivity");
                    decreaseSensitivity(getNetworkType());
                }
                return true;
            }
            case networks_changed:
            case poll: {
                // longEnough uses the subclass threshold: 10 polls for ANT+, 4 for Shimano. Once
                // long enough, it switches to the other network if that is active, restarts this
                // one if only this one is wanted, or goes to Ready if neither is active. Before
                // then, it switches early only when this network was dropped. Example: with both
                // active, ANT+ reaches 10 polls, goes to Recovering(2, SHIMANO), then a Shimano
                // search starts, and after 4 polls the cycle returns to ANT+.
                final boolean longEnough = pollTimer.getPollCount() >= getPollThreshold();
                final ANTNetworkType thisNetwork = getNetworkType();
                final boolean thisWanted = isNetworkActive(thisNetwork);
                final ANTNetworkType otherNetwork = getAlternateNetwork(thisNetwork);
                final boolean otherWanted = otherNetwork != null;

                log.verbose("handleEvent", event, "longEnough=" + longEnough, "thisWanted=" + thisWanted,
                        "otherNetworkType=" + otherNetwork);

                if (longEnough && otherWanted && thisWanted) {
                    scheduleRecovery(otherNetwork);
                } else if (longEnough && otherWanted && !thisWanted) {
                    scheduleRecovery(otherNetwork);
                } else if (longEnough && !otherWanted && thisWanted) {
                    scheduleRecovery(thisNetwork);
                } else if (longEnough && !otherWanted && !thisWanted) {
                    gotoReady();
                } else if (!longEnough && otherWanted && thisWanted) {
                    // keep waiting
                } else if (!longEnough && otherWanted && !thisWanted) {
                    scheduleRecovery(otherNetwork);
                } else if (!longEnough && !otherWanted && thisWanted) {
                    // keep waiting
                } else if (!longEnough && !otherWanted && !thisWanted) {
                    gotoReady();
                } else {
                    Logger2.unexpected("Unexpected state combination", longEnough, thisWanted, otherWanted);
                }
                return true;
            }

            case discoveredCp: {
                // The first argument must be a String; reportResult supplies it from the device
                // params.
                discoveredCps.add((String) eventSpecificArgs[0]);
                return true;
            }

            default:
                Logger2.unexpected("Unhandled event " + event + "in state", this);
                return false;
            }
        }
    }

    private class AntPlusState extends NetworkState {
        AntPlusState(@NonNull AntSearch channel) {
            super(channel);
        }

        @Override
        protected long getPollThreshold() {
            return 10;
        }

        @Override
        @NonNull
        protected ANTNetworkType getNetworkType() {
            return ANTNetworkType.ANT_PLUS;
        }

        @Override
        @NonNull
        public String toString() {
            return "AntPlus";
        }
    }

    private class ShimanoState extends NetworkState {
        ShimanoState(@NonNull AntSearch channel) {
            super(channel);
        }

        @Override
        protected long getPollThreshold() {
            return 4;
        }

        @Override
        @NonNull
        protected ANTNetworkType getNetworkType() {
            return ANTNetworkType.SHIMANO;
        }

        @Override
        @NonNull
        public String toString() {
            return "Shimano";
        }
    }

    /**
     * Idle state: no search runs and the poll timer is stopped. Its entry clears all devices
     * without posting LOST for them.
     */
    private class ReadyState extends State {

        @Override
        boolean isPolling() {
            return false;
        }

        @Override
        boolean handleEvent(@NonNull Event event, @NonNull Object... eventSpecificArgs) {

            switch (event) {
            case state_entry:
                log.debug("handleEvent", event, "cleaning up");
                // perform cleanup
                synchronized (state) {
                    state.devices.clear();
                }
                return true;
            case state_exit:
                return ignoreEvent(event);
            case networks_changed:
                // ANT+ takes priority when both networks are active; Shimano is reached later
                // through the switching in NetworkState.
                if (isNetworkActive(ANTNetworkType.ANT_PLUS)) {
                    log.debug("handleEvent", event, "ant wanted");
                    return gotoNetwork(ANTNetworkType.ANT_PLUS);
                } else if (isNetworkActive(ANTNetworkType.SHIMANO)) {
                    log.debug("handleEvent", event, "shim wanted");
                    return gotoNetwork(ANTNetworkType.SHIMANO);
                }
                return ignoreEvent(event);
            case discoveredCp:
            case poll:
                return unexpectedEvent(event);
            default:
                Logger2.unexpected("Unhandled event " + event + "in state", this);
                return false;
            }
        }

        @Override
        @NonNull
        public String toString() {
            return "Ready";
        }
    }

    /**
     * Runs only while a polling state is current. Each run first removes devices whose timer shows
     * at least DEVICE_LOST_THRESHOLD and posts LOST for them. Then, on every poll count divisible
     * by 10, it logs the remaining devices. Last, it posts a poll event to the worker thread.
     */
    private final PeriodicTask pollTimer = new PeriodicTask(1000, "ANTDiscoveryManager2") {

        @Override
        protected void onPoll() {

            /*
             * Remove devices that havent reported for DEVICE_LOST_THRESHOLD.
             */
            synchronized (state) {
                Iterator<Map.Entry<String, AntDeviceParams>> iterator = state.devices.entrySet().iterator();
                while (iterator.hasNext()) {
                    final Map.Entry<String, AntDeviceParams> entry = iterator.next();
                    assert (entry != null);

                    final AntDeviceParams params = entry.getValue();
                    assert (params != null);

                    if (params.getTimer().elapsedMillis() >= DEVICE_LOST_THRESHOLD) {
                        log.warn("onPoll lost", params);
                        // Removing through the iterator lets entries be dropped while the loop is
                        // still iterating the map.
                        iterator.remove();
                        postNotification(NotifyType.LOST, params);
                    }
                }

                if ((pollTimer.getPollCount() % 10) == 0) {
                    for (final AntDeviceParams params : state.devices.values()) {
                        log.info("onPoll DISC", params);
                    }
                }
            }

            /*
             * Post a poll event.
             */
            postEvent(Event.poll, pollTimer.getPollCount());
        }
    };

    /**
     * Milliseconds, compared against each device timer's elapsedMillis.
     */
    private static final long DEVICE_LOST_THRESHOLD = 20000;

    @NonNull
    private final AntSearch.ResultListener resultListener = new AntSearch.ResultListener() {
        @Override
        public void handleResult(@NonNull ANTSensorType sensorType, int deviceNumber, int transmissionType, boolean found) {
            reportResult(sensorType, deviceNumber, transmissionType, null);
        }

        @Override
        public void handleResult(@NonNull ANTSensorType sensorType, int deviceNumber, int transmissionType, int rssi) {
            reportResult(sensorType, deviceNumber, transmissionType, rssi);
        }

        // Skips ANT sensor types that have no connector SensorType. A known device only has its
        // RSSI updated, with a notification when updateRssi returns true. A new device is created,
        // given any RSSI, stored and announced as DISCOVERED.
        void reportResult(@NonNull ANTSensorType antSensorType, int deviceNumber, int transmissionType,
                @Nullable Integer rssi) {

            final HardwareConnectorTypes.SensorType sensorType = antSensorType.getSensorType();

            if (sensorType == null) {
                log.verbose("handleResult unsupported antSensorType", antSensorType);
                return;
            }

            final String key = makeDeviceKey(antSensorType, deviceNumber);

            synchronized (state) {
                AntDeviceParams params = state.devices.get(key);

                if (params != null) {
                    if (rssi != null)
                        if (params.updateRssi(ANTServiceBinder.convertRssi(rssi)))
                            postNotification(NotifyType.RSSI_CHANGED, params);
                } else {
                    params = new AntDeviceParams(deviceNumber, transmissionType, key, antSensorType, sensorType);

                    if (rssi != null)
                        params.updateRssi(ANTServiceBinder.convertRssi(rssi));

                    log.debug("handleResult new", params);
                    state.devices.put(key, params);

                    postNotification(NotifyType.DISCOVERED, params);
                }

                // Posted for every accepted result, including repeats. A network state's set
                // ignores duplicates, while Ready and Recovering log it as unexpected.
                postEvent(Event.discoveredCp, params.getParams());
            }
        }
    };

    /**
     * Gives keys such as "name:1234"; the same device number under two sensor types yields two
     * separate entries.
     */
    @NonNull
    private static String makeDeviceKey(@NonNull ANTSensorType antSensorType, int deviceNumber) {
        return antSensorType.getSensorName() + ":" + deviceNumber;
    }

    /**
     * Produces text such as "[ANT_PLUS SHIMANO]" or "[]" when empty; trim drops the trailing space
     * left by the loop.
     */
    @NonNull
    private static String describeNetworks(@NonNull CopyOnWriteArraySet<ANTNetworkType> networkTypes) {
        String desc = "[";
        for (ANTNetworkType networkType : networkTypes)
            desc += networkType + " ";
        return desc.trim() + "]";
    }

    /**
     * Invoked on the main handler after a device is first stored.
     */
    protected abstract void onDeviceDiscovered(@NonNull ConnectionParams params);

    protected abstract void onDeviceRssiChanged(@NonNull ConnectionParams params, int rssi);

    protected abstract void onDeviceLost(@NonNull ConnectionParams params);
}
