/*
 * Runs a state machine that cycles through the wanted ANT network types (ANT+, Shimano, Pioneer),
 * opening a discovery channel on one network at a time and keeping a shared map of discovered
 * devices. Public calls such as refreshDiscoveryState and shutdown, the one-second poller and the
 * channel callbacks never run state logic directly: they post events to a single handler thread,
 * which passes each to whatever state is current when it runs. Device map, wanted networks,
 * per-network proximity and the current state live in the MustLock object and are only touched
 * while synchronized on it. Device found, changed and lost notices are queued on a separate
 * callback handler for the subclass.
 */
package com.ralrevio.connector.conn.stacks.ant;

import android.content.Context;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.threading.HandlerThreadPoster;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.conn.connections.params.ANTConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntAdapterFactory;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntChannelManagerDiscovery;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntServiceBinderAndroid;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.cruxjni.crux.codecs.CruxAntNetworkType;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Cycle through all ANT network types available looking for devices that are in range as quickly and as efficiently as possible.
 */
abstract class ANTDiscoveryManager implements JsonWriter.IJsonWriter {

    /**
     * Sources: networks_changed from refreshDiscoveryState and shutdown, poll from the poller,
     * discoveredCp from the channel callback, and state_entry and state_exit from setState, which
     * calls the states directly instead of posting.
     */
    private enum Event {
        networks_changed, poll, state_entry, discoveredCp, state_exit
    }

    /**
     * Base state: handleEvent reacts to one event, and polls tells setState whether to keep the
     * one-second poller running while the state is current.
     */
    private abstract class State {

        abstract boolean handleEvent(Event event, Object... args);

        abstract boolean polls();

        abstract public String toString();

        /**
         * Opens a discovery channel on the given network with its current proximity and enters the
         * matching discovering state. If access is refused it moves to Recovering with a 10 s rest
         * on the same network, so the same network is retried rather than skipped.
         */
        boolean gotoNetworkNow(int antNetworkType) {
            String networkTypeName = CruxAntNetworkType.toString(antNetworkType);
            Log.d(TAG, "gotoNetworkNow", networkTypeName);

            // The channel callbacks are bound to this handler, so the callbacks arrive on the same
            // thread that runs the states.
            android.os.Handler handler = mThread.getHandler();
            if (handler == null) {
                Log.assert_("gotoNetworkNow no thread handler");
                return false;
            }

            int proximity = getProximity(antNetworkType);
            AntChannelManagerDiscovery discoverer = AntAdapterFactory.getDefaultAdapter().createAntChannelManagerDiscovery(antNetworkType, proximity, handler, mAntChannelManagerDiscoveryCallback);
            if (!discoverer.requestAccess(mContext)) {
                Log.d(TAG, "gotoNetworkNow requestAccess FAILED", networkTypeName);
                setState(new State_Recovering(10, antNetworkType), "gotoNetworkNow-requestAccess-failed-" + networkTypeName);
                return false;
            }
            String reason = "gotoNetworkNow-requestAccess-ok-" + networkTypeName;

            switch (antNetworkType) {
                case CruxAntNetworkType.PIONEER: // ANT public network
                    return setState(new State_AntPioneer(discoverer), reason);

                case CruxAntNetworkType.ANT_PLUS:
                    return setState(new State_AntPlus(discoverer), reason);

                case CruxAntNetworkType.SHIMANO:
                    return setState(new State_Shimano(discoverer), reason);

                default:
                    Log.assert_("Unexpected antNetworkType=" + antNetworkType);
                    return false;
            }
        }

        /**
         * Normal rotation path: a 2 s Recovering pause before opening the next channel, against
         * the 10 s used after a failed requestAccess.
         */
        void gotoNetworkWithRest(int antNetworkType) {
            setState(new State_Recovering(2, antNetworkType), "gotoNetworkWithRest");
        }

        boolean gotoReady(String reason) {
            Log.v(TAG, "gotoReady reason=" + reason);
            return setState(new State_Ready(), "gotoReady-" + reason);
        }

        /**
         * Returns true so callers treat the event as handled.
         */
        boolean ignore(Event event) {
            return true;
        }

        /**
         * Returns false as well as logging, so the caller sees that the state did not accept the
         * event.
         */
        boolean unexpected(Event event) {
            Log.d(TAG, "handleEvent unexpected", event);
            return false;
        }
    }

    /**
     * Pioneer (public ANT network) discovery, kept for 4 s before rotation is considered.
     */
    private class State_AntPioneer extends State_Discovering {

        State_AntPioneer(AntChannelManagerDiscovery discoverer) {
            super(discoverer);
        }

        @Override
        protected int getAntNetworkType() {
            return CruxAntNetworkType.PIONEER;
        }

        @Override
        protected long getMaxTimeSec() {
            return 4;
        }

        @Override
        public String toString() {
            return "AntPioneer";
        }
    }

    /**
     * ANT+ discovery, kept for 10 s before rotation is considered, the longest of the three
     * networks.
     */
    private class State_AntPlus extends State_Discovering {

        State_AntPlus(AntChannelManagerDiscovery discoverer) {
            super(discoverer);
        }

        @Override
        protected int getAntNetworkType() {
            return CruxAntNetworkType.ANT_PLUS;
        }

        @Override
        protected long getMaxTimeSec() {
            return 10;
        }

        @Override
        public String toString() {
            return "AntPlus";
        }
    }

    /**
     * Shared behaviour of the three discovering states: it owns one open channel, records which
     * devices reported in this stay, and on each poll or network change decides whether to stay,
     * rotate or stop.
     */
    private abstract class State_Discovering extends State {

        /**
         * Ids of devices reported during this stay only; each new state gets an empty set, so the
         * count at exit measures one pass over the network.
         */
        final Set<String> cps = new HashSet();

        /**
         * Released on state_exit, so every change away from this state closes its channel.
         */
        final AntChannelManagerDiscovery discoverer;

        State_Discovering(AntChannelManagerDiscovery discoverer) {
            this.discoverer = discoverer;
        }

        @Override
        boolean handleEvent(Event event, Object... args) {
            switch (event) {
                case discoveredCp:
                    cps.add((String) args[0]);
                    return true;

                // Decision on wanted networks. For example, in AntPlus with ANT+ and Pioneer
                // wanted: nothing happens until the poll count reaches 10, then the next network
                // is Pioneer and the machine rests 2 s before moving to it.
                case poll:
                case networks_changed:
                    ReadOnlyArray<Integer> antNetworkTypes = getAntNetworkTypes();

                    boolean longEnough = false;
                    // This is the poller's count since setState restarted it on entering this
                    // state, compared with the per-network limit.
                    long pollCountSec = mPoller.getPollCountSec();
                    if (pollCountSec >= getMaxTimeSec()) longEnough = true;

                    int antNetworkType = getAntNetworkType();
                    boolean thisWanted = isWanted(antNetworkType, antNetworkTypes);
                    // getNextNetworkType never returns the current network, so otherWanted is
                    // false when this is the only wanted one.
                    int nextNetworkType = getNextNetworkType(antNetworkType, antNetworkTypes);
                    boolean otherWanted = nextNetworkType != CruxAntNetworkType.UNKNOWN;

                    // This branch and the next do the same thing: once the time is up, move on to
                    // another wanted network whether or not this one is still wanted.
                    if (longEnough && otherWanted && thisWanted) {
                        gotoNetworkWithRest(nextNetworkType);

                    } else if (longEnough && otherWanted && !thisWanted) {
                        // Long enough and another network to try
                        gotoNetworkWithRest(nextNetworkType);

                    } else if (longEnough && !otherWanted && thisWanted) {
                        // Only this network is wanted: it still passes through Recovering and is
                        // reopened, which closes the channel and lets state_exit adjust its
                        // proximity before the next pass.
                        gotoNetworkWithRest(antNetworkType);

                    } else if (longEnough && !otherWanted && !thisWanted) {
                        // Nothing is wanted any more, for example after shutdown empties the list,
                        // so the channel is closed and the machine waits in Ready.
                        gotoReady("[longEnough && !otherWanted && !thisWanted]");

                    } else if (!longEnough && otherWanted && thisWanted) {
                        // Nothing now

                    } else if (!longEnough && otherWanted && !thisWanted) {
                        // This network was dropped before its time ran out, so it leaves early for
                        // the next wanted one.
                        gotoNetworkWithRest(nextNetworkType);

                    } else if (!longEnough && !otherWanted && thisWanted) {
                        // Nothing now

                    } else if (!longEnough && !otherWanted && !thisWanted) {
                        // Leaves at once, without waiting for the time limit, when no network is
                        // wanted.
                        gotoReady("[!longEnough && !otherWanted && !thisWanted]");

                    } else {
                        Log.assert_("Unexpected state combination", longEnough, thisWanted, otherWanted);
                    }

                    return true;

                case state_entry:
                    break;

                case state_exit:
                    Log.d(TAG, "handleEvent", event, "stopping channel");
                    discoverer.releaseAccess();

                    // Fewer than 10 distinct devices this pass raises sensitivity for the next
                    // pass on this network, 10 or more lowers it; see the two methods for the
                    // steps.
                    int cpCount = cps.size();
                    if (cpCount < 10) {
                        Log.d(TAG, "handleEvent", event, "cpCount", cpCount, "increaseSensitivity");
                        increaseSensitivity(getAntNetworkType());
                    } else {
                        Log.d(TAG, "handleEvent", event, "cpCount", cpCount, "decreaseSensitivity");
                        decreaseSensitivity(getAntNetworkType());
                    }
                    break;

                default:
                    Log.assert_("Unhandled event " + event + "in state", this);
                    return false;
            }
            return true;
        }

        @Override
        boolean polls() {
            return true;
        }

        protected abstract int getAntNetworkType();

        protected abstract long getMaxTimeSec();
    }

    /**
     * Pause between channels; it waits restTimeSec by poll count and then opens the chosen network
     * or, if none was chosen, the first wanted one.
     */
    private class State_Recovering extends State {

        final int restTimeSec;

        /**
         * Network to open after the rest; CruxAntNetworkType.UNKNOWN means pick by priority when
         * the rest ends.
         */
        final int antNetworkType;

        private State_Recovering(int restTimeSec, int antNetworkType) {
            this.restTimeSec = restTimeSec;
            this.antNetworkType = antNetworkType;
        }

        @Override
        boolean handleEvent(Event event, Object... args) {
            ReadOnlyArray<Integer> antNetworkTypes;

            switch (event) {
                case poll:
                    long pollCountSec = mPoller.getPollCountSec();
                    // Polls before the rest has run out fall through to the final return true.
                    if (pollCountSec < restTimeSec)
                        break;

                    // UNKNOWN is the "no network" value, the same one getNextNetworkType returns.
                    // In that case the first wanted network is taken in ANT+, Shimano, Pioneer
                    // order.
                    if (antNetworkType != CruxAntNetworkType.UNKNOWN) {
                        Log.d(TAG, "handleEvent", event, "networkType specified", antNetworkType);
                        // The named network is opened even if it is no longer wanted; if it was
                        // dropped, the discovering state will leave it on its first poll.
                        return gotoNetworkNow(antNetworkType);
                    } else {
                        // Pick up first available network
                        antNetworkTypes = getAntNetworkTypes();
                        if (isWanted(CruxAntNetworkType.ANT_PLUS, antNetworkTypes)) {
                            Log.d(TAG, "handleEvent", event, "networkType not specified - ant+ wanted");
                            return gotoNetworkNow(CruxAntNetworkType.ANT_PLUS);
                        } else if (isWanted(CruxAntNetworkType.SHIMANO, antNetworkTypes)) {
                            Log.d(TAG, "handleEvent", event, "networkType not specified - shim wanted");
                            return gotoNetworkNow(CruxAntNetworkType.SHIMANO);
                        } else if (isWanted(CruxAntNetworkType.PIONEER, antNetworkTypes)) {
                            Log.d(TAG, "handleEvent", event, "networkType not specified - ant public wanted");
                            return gotoNetworkNow(CruxAntNetworkType.PIONEER);
                        } else {
                            Log.d(TAG, "handleEvent", event, "networkType not specified - nothing wanted");
                            return setState(new State_Ready(), "nothing wanted");
                        }
                    }

                // Only an empty list ends the rest early; any other change is picked up when the
                // rest ends or by the next discovering state.
                case networks_changed:
                    antNetworkTypes = getAntNetworkTypes();
                    if (antNetworkTypes.isEmpty()) {
                        Log.d(TAG, "handleEvent", event, "no networks goto ready");
                        return gotoReady("networks_changed-no-more-networks");
                    } else {
                        return ignore(event);
                    }

                // No channel is open here, so a device report can only be one that was queued
                // before the previous channel closed.
                case discoveredCp:
                    return unexpected(event);

                case state_entry:
                    Log.d(TAG, "handleEvent", event, "cleaning up");
                    return true;

                case state_exit:
                    return ignore(event);

                default:
                    Log.assert_("Unhandled event " + event + "in state", this);
                    return false;
            }
            return true;
        }

        @Override
        boolean polls() {
            return true;
        }

        @Override
        public String toString() {
            return "Recovering";
        }
    }

    /**
     * Idle state with no channel and no poller; the next networks_changed that carries a wanted
     * network starts a new cycle.
     */
    private class State_Ready extends State {

        @Override
        boolean handleEvent(Event event, Object... args) {
            ReadOnlyArray<Integer> antNetworkTypes;

            switch (event) {
                // Picks the first wanted network in ANT+, Shimano, Pioneer order; an empty or
                // unrelated list leaves the machine in Ready.
                case networks_changed:
                    antNetworkTypes = getAntNetworkTypes();
                    // Priority - ANT+, Shimano, Pioneer
                    if (isWanted(CruxAntNetworkType.ANT_PLUS, antNetworkTypes)) {
                        Log.d(TAG, "handleEvent", event, "ant+ wanted");
                        return gotoNetworkNow(CruxAntNetworkType.ANT_PLUS);

                    } else if (isWanted(CruxAntNetworkType.SHIMANO, antNetworkTypes)) {
                        Log.d(TAG, "handleEvent", event, "shim wanted");
                        return gotoNetworkNow(CruxAntNetworkType.SHIMANO);

                    } else if (isWanted(CruxAntNetworkType.PIONEER, antNetworkTypes)) {
                        Log.d(TAG, "handleEvent", event, "pioneer wanted");
                        return gotoNetworkNow(CruxAntNetworkType.PIONEER);

                    } else {
                        return ignore(event);
                    }

                // With polls() false the poller is stopped, so a poll here is one that was queued
                // before the change to Ready.
                case poll:
                case discoveredCp:
                    return unexpected(event);

                case state_entry:
                    Log.d(TAG, "handleEvent", event, "cleaning up");

                    // Clears the discovered devices without sending LOST notices for them; the
                    // lock is needed because the poller and callbacks also use this map.
                    synchronized (ML) {
                        ML.discoveredCps.clear();
                    }
                    return true;

                case state_exit:
                    return ignore(event);

                default:
                    Log.assert_("Unhandled event " + event + "in state", this);
                    return false;
            }
        }

        @Override
        boolean polls() {
            return false;
        }

        @Override
        public String toString() {
            return "Ready";
        }
    }

    /**
     * Shimano discovery, kept for 4 s before rotation is considered.
     */
    private class State_Shimano extends State_Discovering {

        State_Shimano(AntChannelManagerDiscovery discoverer) {
            super(discoverer);
        }

        @Override
        protected int getAntNetworkType() {
            return CruxAntNetworkType.SHIMANO;
        }

        @Override
        protected long getMaxTimeSec() {
            return 4;
        }

        @Override
        public String toString() {
            return "Shimano";
        }
    }

    private enum NotifyType {
        DISCOVERED, CHANGED, LOST
    }

    /**
     * Used only for requesting channel access in gotoNetworkNow.
     */
    private final Context mContext;

    /**
     * The single thread on which all state events run; started in the constructor and stopped by
     * shutdown after a delay.
     */
    private final HandlerThreadPoster mThread = new HandlerThreadPoster("ANTDiscoveryManager", 10);

    /**
     * The prefix is set to the current state name by setState, so log lines show the state they
     * came from.
     */
    private final Log.LogTag TAG = new Log.LogTag("ANTDiscoveryManager", "");

    /**
     * Holds all mutable state shared between the state thread, the poller and the callbacks; every
     * read or write synchronizes on the single ML instance.
     */
    private class MustLock {

        /**
         * Keyed by createDeviceName, sensor type key plus device number, so transmission type is
         * not part of the key.
         */
        final Map<String, ANTConnectionParams> discoveredCps = new HashMap();

        /**
         * Proximity per network, kept in 0 to 10 and passed to each new channel; all three start
         * at 0.
         */
        final Map<Integer, Integer> proximities = new HashMap();

        /**
         * The wanted networks; replaced as a whole rather than changed, and an empty array, not
         * null, means nothing wanted.
         */
        ReadOnlyArray<Integer> antNetworkTypes = new ReadOnlyArray<Integer>();

        /**
         * The machine starts idle in Ready.
         */
        State state = new State_Ready();

        MustLock() {
            proximities.put(CruxAntNetworkType.ANT_PLUS, 0);
            proximities.put(CruxAntNetworkType.SHIMANO, 0);
            proximities.put(CruxAntNetworkType.PIONEER, 0);
        }

    }

    private final MustLock ML = new MustLock();

    private final Handler mCallbackHandler = new Handler("ANTDiscoveryManager");

    /**
     * Ticks once a second while a polling state is current; it drops stale devices and then posts
     * a poll event.
     */
    private final Poller mPoller = new Poller(1000, "ANTDiscoveryManager") {

        @Override
        protected void onPoll() {
            synchronized (ML) {
                Iterator<Map.Entry<String, ANTConnectionParams>> iter;
                iter = ML.discoveredCps.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, ANTConnectionParams> entry = iter.next();
                    ANTConnectionParams cp = entry.getValue();
                    long rssiAgeMs = cp.getRssiAgeMs();
                    // A device whose last RSSI is 25 s old or more is removed and reported lost;
                    // removing through the iterator keeps the loop over the map valid.
                    if (rssiAgeMs >= 25000) {
                        Log.w(TAG, "onPoll lost", cp);
                        iter.remove();
                        notifyDiscoveryResult(NotifyType.LOST, cp);
                    }
                }

                // Logs the full device list when the second count is a multiple of 10, for example
                // at 10 and 20.
                if (mPoller.getPollCountSec() % 10 == 0) {
                    for (ANTConnectionParams cp : ML.discoveredCps.values()) {
                        Log.d(TAG, "onPoll DISC", cp);
                    }
                }
            }
            // Posted after the lock is released, so the state sees the map with stale devices
            // already gone.
            handleEvent(Event.poll, mPoller.getPollCountSec());
        }

    };

    private final AntChannelManagerDiscovery.AntChannelManagerDiscoveryCallback mAntChannelManagerDiscoveryCallback = new AntChannelManagerDiscovery.AntChannelManagerDiscoveryCallback() {

        // Adds a new device or updates the RSSI of a known one under the lock, then posts
        // discoveredCp so the current discovering state can count it.
        void handleResult(int sensorType, int deviceNumber, int transType, Integer rssi) {
            String deviceName = createDeviceName(sensorType, deviceNumber);
            synchronized (ML) {
                ANTConnectionParams cp = ML.discoveredCps.get(deviceName);
                // A repeat discovery with no RSSI changes nothing; CHANGED is sent only when
                // setRssi reports a change.
                if (cp != null) {
                    if (rssi != null) {
                        if (cp.setRssi(AntServiceBinderAndroid.fixRssi(rssi))) notifyDiscoveryResult(NotifyType.CHANGED, cp);
                    }
                } else {
                    // The transType given on first sight is the one stored; later reports for the
                    // same key do not replace it.
                    cp = new ANTConnectionParams(sensorType, deviceNumber, transType);
                    if (rssi != null) cp.setRssi(AntServiceBinderAndroid.fixRssi(rssi));
                    Log.d(TAG, "handleResult new", cp);
                    ML.discoveredCps.put(deviceName, cp);
                    notifyDiscoveryResult(NotifyType.DISCOVERED, cp);
                }
                // Posted for every report, new or repeat; the state's set keeps each id once.
                handleEvent(Event.discoveredCp, cp.getId());
            }
        }

        @Override
        public void onDeviceDiscovered(int sensorType, int deviceNumber, int transType, boolean isResumed) {
            handleResult(sensorType, deviceNumber, transType, null);
        }

        @Override
        public void onRssiUpdate(int sensorType, int deviceNumber, int transType, int rssi) {
            handleResult(sensorType, deviceNumber, transType, rssi);
        }
    };

    /**
     * The thread is started here so that events and channel callbacks have a handler as soon as
     * the object exists.
     */
    ANTDiscoveryManager(Context context) {
        this.mContext = context;
        mThread.start();
    }

    /**
     * Adds a snapshot of the current device values to the caller's set under the lock.
     */
    void getDiscoveredConnectionParams(Set<ConnectionParams> set) {
        synchronized (ML) {
            set.addAll(ML.discoveredCps.values());
        }
    }

    /**
     * Based only on the wanted list, so it is true while Recovering or before Ready has reacted to
     * a change.
     */
    boolean isDiscovering() {
        return !getAntNetworkTypes().isEmpty();
    }

    /**
     * Maps requested network types to ANT networks, fills result codes for the caller, and posts
     * networks_changed only when the wanted set really changed.
     */
    void refreshDiscoveryState(HardwareConnectorEnums.HardwareConnectorState hardwareConnectorState,
                               Set<HardwareConnectorTypes.NetworkType> requestedNetworkTypes, Map<HardwareConnectorTypes.NetworkType, DiscoveryResult.DiscoveryResultCode> discoveryResultCodes) {

        Set<Integer> cruxAntNetworkTypes = new HashSet();

        // Only HARDWARE_READY adds a network to the wanted set; other states only report a result
        // code. Types with no ANT network (UNKNOWN) are skipped and get no code.
        for (HardwareConnectorTypes.NetworkType networkType : requestedNetworkTypes) {
            // Types with no ANT counterpart map to UNKNOWN and are left out of both the wanted set
            // and the result codes.
            int cruxAntNetworkType = networkType.toCruxAntNetworkType();
            if (cruxAntNetworkType == CruxAntNetworkType.UNKNOWN) continue;

            switch (hardwareConnectorState) {
                case HARDWARE_READY:
                    cruxAntNetworkTypes.add(cruxAntNetworkType);
                    discoveryResultCodes.put(networkType, DiscoveryResult.DiscoveryResultCode.SUCCESS);
                    break;

                case HARDWARE_NOT_ENABLED:
                    discoveryResultCodes.put(networkType, DiscoveryResult.DiscoveryResultCode.HARDWARE_NOT_ENABLED);
                    break;

                case HARDWARE_NOT_SUPPORTED:
                    discoveryResultCodes.put(networkType, DiscoveryResult.DiscoveryResultCode.HARDWARE_NOT_SUPPORTED);
                    break;

                default:
                    break;
            }
        }

        boolean changed;
        synchronized (ML) {
            // Order and duplicates are ignored, so passing the same networks again in a different
            // order posts no event.
            changed = !ML.antNetworkTypes.sameValuesIgnoreOrderIgnoreDups(cruxAntNetworkTypes);
            if (changed) {
                ML.antNetworkTypes = new ReadOnlyArray<Integer>(cruxAntNetworkTypes);
                Log.v(TAG, "refreshDiscoveryState", hardwareConnectorState, getCruxAntNetworkTypesStr(ML.antNetworkTypes));
            }
        }

        if (changed) handleEvent(Event.networks_changed);
    }

    /**
     * Clears the wanted list so the running state closes its channel and goes to Ready, then stops
     * the thread after 3000 ms so that the queued events can still run on it.
     */
    void shutdown() {
        Log.d(TAG, "shutdown");
        synchronized (ML) {
            // Empty rather than null so the states can move back to ready
            ML.antNetworkTypes = new ReadOnlyArray<Integer>();
        }
        // Posted rather than handled now, so it runs on the state thread before the delayed stop.
        handleEvent(Event.networks_changed);
        mThread.postDelayed(mThread::stop, 3000);
    }

    /**
     * Lowers proximity, which is raised for the next pass by at least 10 devices. Trace: 0 or
     * missing becomes 10, then 7, 4, 1, and stays at 1.
     */
    private void decreaseSensitivity(int antNetworkType) {
        synchronized (ML) {
            Integer proximity = ML.proximities.get(antNetworkType);
            int newProximity;
            if ((proximity == null) || (proximity == 0)) {
                newProximity = 10; // New proximity
            } else if (proximity == 1) {
                newProximity = proximity;
            } else {
                // For 2 or 3, subtracting 3 would go below 1, so the floor keeps the result at 1.
                newProximity = Math.max(proximity - 3, 1);
            }
            ML.proximities.put(antNetworkType, newProximity);
            Log.d(TAG, "decreaseSensitivity", proximity, "to", newProximity);
        }
    }

    /**
     * Returns the current array; it is replaced, never changed, so callers can read it after the
     * lock is released.
     */
    private ReadOnlyArray<Integer> getAntNetworkTypes() {
        synchronized (ML) {
            return ML.antNetworkTypes;
        }
    }

    /**
     * Returns another wanted network after the given one, or CruxAntNetworkType.UNKNOWN when
     * there is none. The given network itself is never returned.
     */
    private int getNextNetworkType(int antNetworkType, ReadOnlyArray<Integer> antNetworkTypes) {
        switch (antNetworkType) {
            case CruxAntNetworkType.ANT_PLUS:
                // Priority - 0 ANT+, 1 Shimano, 2 Pioneer
                if (isWanted(CruxAntNetworkType.SHIMANO, antNetworkTypes)) {
                    return CruxAntNetworkType.SHIMANO;

                } else if (isWanted(CruxAntNetworkType.PIONEER, antNetworkTypes)) {
                    return CruxAntNetworkType.PIONEER;

                } else {
                    return CruxAntNetworkType.UNKNOWN; // None available
                }

            case CruxAntNetworkType.SHIMANO:
                // Priority - 0 Shimano, 1 Pioneer, 2 ANT+
                if (isWanted(CruxAntNetworkType.PIONEER, antNetworkTypes)) {
                    return CruxAntNetworkType.PIONEER;

                } else if (isWanted(CruxAntNetworkType.ANT_PLUS, antNetworkTypes)) {
                    return CruxAntNetworkType.ANT_PLUS;

                } else {
                    return CruxAntNetworkType.UNKNOWN; // None available
                }

            case CruxAntNetworkType.PIONEER:
                // Priority - 0 Pioneer, 1 ANT+, 2 Shimano
                if (isWanted(CruxAntNetworkType.ANT_PLUS, antNetworkTypes)) {
                    return CruxAntNetworkType.ANT_PLUS;

                } else if (isWanted(CruxAntNetworkType.SHIMANO, antNetworkTypes)) {
                    return CruxAntNetworkType.SHIMANO;

                } else {
                    return CruxAntNetworkType.UNKNOWN; // None available
                }

            default:
                return CruxAntNetworkType.UNKNOWN; // Current network not known
        }
    }

    /**
     * Missing entries read as 0, the same value the map starts with.
     */
    private int getProximity(int antNetworkType) {
        synchronized (ML) {
            Integer proximity = ML.proximities.get(antNetworkType);
            return proximity != null ? proximity : 0; // Any value 0-10 allowed
        }
    }

    /**
     * Queues the event on the state thread. The state is read when the runnable runs, not when it
     * is posted, so an event queued before a change of state is handled by the new state.
     */
    private void handleEvent(final Event event, final Object... args) {
        mThread.post(new Runnable() {

            @Override
            public void run() {
                State state;
                synchronized (ML) {
                    state = ML.state;
                }
                // Called outside the lock; a state that changes state takes the lock again inside
                // setState.
                state.handleEvent(event, args);
            }

        });
    }

    /**
     * Raises proximity after a pass with fewer than 10 devices. Trace: 1 becomes 4, 7, 10, and 10
     * wraps back to 0; 0 or missing stays 0.
     */
    private void increaseSensitivity(int antNetworkType) {
        synchronized (ML) {
            Integer proximity = ML.proximities.get(antNetworkType);
            int newProximity;
            if ((proximity == null) || (proximity == 0)) {
                newProximity = 0; // New proximity
            } else if (proximity == 10) {
                newProximity = 0;
            } else {
                newProximity = Math.min(proximity + 3, 10);
            }
            ML.proximities.put(antNetworkType, newProximity);
            Log.d(TAG, "increaseSensitivity", proximity, "to", newProximity);
        }
    }

    /**
     * Membership test on the wanted list; an empty list wants nothing.
     */
    private boolean isWanted(int antNetworkType, ReadOnlyArray<Integer> antNetworkTypes) {
        return antNetworkTypes.contains(antNetworkType);
    }

    /**
     * Hands the device to the subclass by queuing the call on mCallbackHandler instead of calling
     * it from code that holds the lock.
     */
    private void notifyDiscoveryResult(final NotifyType notifyType, final ANTConnectionParams cp) {
        mCallbackHandler.post(new Runnable() {

            @Override
            public void run() {
                switch (notifyType) {
                    case DISCOVERED:
                        onDeviceDiscovered(cp);
                        break;
                    case CHANGED:
                        onDiscoveredDeviceChanged(cp);
                        break;
                    case LOST:
                        onDiscoveredDeviceLost(cp);
                        break;
                }
            }

        });
    }

    /**
     * Runs exit on the old state and entry on the new one under the lock, and starts or stops the
     * poller in between; it always returns true, which the gotoNetworkNow and gotoReady callers
     * pass on.
     */
    private boolean setState(State newState, String reason) {
        synchronized (ML) {
            State state = ML.state;
            // Exit runs first, so a discovering state releases its channel and adjusts proximity
            // before the new state, which may open a new channel, starts.
            state.handleEvent(Event.state_exit);

            TAG.setPrefix1(newState.toString());
            Log.d(TAG, "setState " + state + " to " + newState, "[" + reason + "]");
            ML.state = newState;

            // restart is used even when the old state also polled, so each polling state gets its
            // own poll count.
            if (newState.polls()) {
                mPoller.restart();
            } else {
                mPoller.stop();
            }

            newState.handleEvent(Event.state_entry);
            return true;
        }
    }

    /**
     * Called through mCallbackHandler for a device seen for the first time.
     */
    protected abstract void onDeviceDiscovered(ConnectionParams cp);

    /**
     * Called when setRssi reports that a known device's RSSI changed.
     */
    protected abstract void onDiscoveredDeviceChanged(ConnectionParams cp);

    /**
     * Called for each device removed by the poller after 25 s without an RSSI update.
     */
    protected abstract void onDiscoveredDeviceLost(ConnectionParams cp);

    /**
     * Builds the key of the device map as the sensor type key, a colon and the device number.
     */
    private static String createDeviceName(int sensorType, int deviceNumber) {
        String sensoryTypeStr = CruxAntSensorTypeUtils.getKey(sensorType);
        return sensoryTypeStr + ":" + deviceNumber;
    }

    /**
     * Lists the names of the networks separated by single spaces inside brackets; trim drops the
     * trailing space, and an empty list gives "[]".
     */
    private static String getCruxAntNetworkTypesStr(ReadOnlyArray<Integer> networkTypes) {
        String str = "[";
        for (int i = 0; i < networkTypes.size(); i++) {
            str += CruxAntNetworkType.toString(networkTypes.get(i)) + " ";
        }
        return str.trim() + "]";
    }

    /**
     * Writes the wanted network names and the current state name from a single locked snapshot, so
     * the two cannot come from different moments.
     */
    @Override
    public void toJson(JsonWriter writer, boolean asArrayElement) throws IOException {
        synchronized (ML) {
            writer.beginArray("networkTypes");
            for (int i = 0; i < ML.antNetworkTypes.size(); i++) {
                writer.put(CruxAntNetworkType.toString(ML.antNetworkTypes.get(i)));
            }
            writer.endArray();

            writer.put("state", ML.state.toString());
        }
    }

}
