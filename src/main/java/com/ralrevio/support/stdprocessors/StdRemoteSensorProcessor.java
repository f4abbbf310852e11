package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.bolt.BoltSensor;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorStatusUtils;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltSensorStatus;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Listens for remote sensor statuses and maintains a list of {@link StdRemoteSensor}'s.
 */
public class StdRemoteSensorProcessor extends StdProcessor {

    private final static String PREFIX = "StdRemoteSensorProcessor.";

    /**
     * Every field here is read and written only while synchronized on this instance, which is the
     * processor's lock.
     */
    private static class MustLock {
        // Contains paired / searching remote sensors
        final Array<StdRemoteSensor> remoteSensors = new Array<>();

        // Contains all recently received CruxBoltSensorStatus (that have not already been promoted to a remoteSensor)
        private final Array<CruxBoltSensorStatus> orphanSensorStatus = new Array<>();

        // The current BSensorManagerStatus
        private BoltSensor.BSensorManagerStatus sensorManagerStatus = null;
    }

    private final MustLock lock = new MustLock();

    private final BoltSensor mCap;

    public StdRemoteSensorProcessor(Parent parent, BoltSensor cap) {
        super(parent, "StdRemoteSensorProcessor");
        mCap = cap;
        mCap.addListener(mBoltSensorListener);
        // The listener is registered before the request, so responses that arrive immediately are
        // not missed.
        sendGetAllStatus();
    }

    /**
     * Find the StdRemoteSensor in the tree that matches the CruxBoltSensorId.
     *
     * @param boltSensorId the id of the sensor to find.
     * @return the StdRemoteSensor or null if not found.
     */
    public StdRemoteSensor findRemoteSensor(CruxBoltSensorId boltSensorId) {
        // Searches each top-level subtree in list order, and the first match wins.
        synchronized (lock) {
            for (StdRemoteSensor remoteSensor : lock.remoteSensors) {
                StdRemoteSensor sensor = remoteSensor.findRemoteSensor(boltSensorId);
                if (sensor != null) {
                    return sensor;
                }
            }
        }
        return null;
    }

    /**
     * Find the StdRemoteSensor in the tree that matches the CruxBoltSensorStatus.
     *
     * @param status the status of the sensor to find.
     * @return the StdRemoteSensor or null if not found.
     */
    public StdRemoteSensor findRemoteSensor(CruxBoltSensorStatus status) {
        synchronized (lock) {
            for (StdRemoteSensor remoteSensor : lock.remoteSensors) {
                StdRemoteSensor sensor = remoteSensor.findRemoteSensor(status);
                if (sensor != null) {
                    return sensor;
                }
            }
        }
        return null;
    }

    /**
     * Get all remote sensors, including those lower in the tree.
     *
     * @param pairedOnly true == limit to paired/sync'ing OTA sensors, false == all sensors in tree.
     * @return all sensors.
     */
    public List<StdRemoteSensor> getAllRemoteSensors(boolean pairedOnly) {
        // This new list is filled under the lock and returned as a snapshot. The StdRemoteSensor
        // objects in it are the live tree entries.
        List<StdRemoteSensor> remoteSensors = new ArrayList<>();
        synchronized (lock) {
            for (StdRemoteSensor remoteSensor : lock.remoteSensors) {
                // The paired filter applies at the top level too. An unpaired parent excludes its
                // whole subtree, and each parent is added before its descendants.
                if (!pairedOnly || remoteSensor.isPaired()) {
                    remoteSensors.add(remoteSensor);
                    remoteSensor.populateAllRemoteSensors(remoteSensors, pairedOnly);
                }
            }
        }
        return remoteSensors;
    }

    /**
     * Find the StdRemoteSensor with the specified remoteOnlySensorId.
     *
     * @param remoteOnlySensorId the id of the sensor.
     * @return the StdRemoteSensor or null if not found.
     */
    public StdRemoteSensor getRemoteOnlySensor(int remoteOnlySensorId) {
        synchronized (lock) {
            for (StdRemoteSensor remoteSensor : lock.remoteSensors) {
                // The top-level list is expected to hold only remote-only ids. A null id is logged
                // and skipped rather than matched.
                Integer remoteId = remoteSensor.getRemoteOnlySensorId();
                if (remoteId == null) {
                    Log.e(TAG, "getRemoteOnlySensor unexpected remote-remote sensor in remote-sensor list", remoteSensor);
                } else if (remoteId == remoteOnlySensorId) {
                    return remoteSensor;
                }
            }
        }
        return null;
    }

    /**
     * Get the top level remote-only sensors.
     *
     * @param pairedOnly true == paired sensors only or false == all sensors.
     * @return top level of the tree based on pairedOnly.
     */
    public Collection<StdRemoteSensor> getRemoteOnlySensors(boolean pairedOnly) {
        synchronized (lock) {
            if (pairedOnly) {
                List<StdRemoteSensor> remoteSensors = new ArrayList<>();
                for (StdRemoteSensor remoteSensor : lock.remoteSensors) {
                    if (remoteSensor.isPaired()) {
                        remoteSensors.add(remoteSensor);
                    }
                }
                return remoteSensors;
            } else {
                // Returns a copy so callers can iterate without holding the lock.
                return new ArrayList<>(lock.remoteSensors);
            }
        }
    }

    /**
     * Get the BSensorManagerStatus.
     * Will request BSensorManagerStatus on connect.
     *
     * @return the BSensorManagerStatus or null.
     */
    public BoltSensor.BSensorManagerStatus getSensorManagerStatus() {
        synchronized (lock) {
            return lock.sensorManagerStatus;
        }
    }

    /**
     * Is there a paired or sync'ing remote sensor of the specified product type.
     * Will ignore searching=true remotes.
     * Will ignore remote-remote sensor.
     *
     * @param productType the type to look for.
     * @return true if there is a matching remote.
     */
    public boolean hasRemoteOnlySensorOfType(ProductType productType) {
        synchronized (lock) {
            for (StdRemoteSensor remoteSensor : lock.remoteSensors) {
                // The empty branch deliberately skips unpaired (searching) remotes.
                if (!remoteSensor.isPaired()) {
                    // Ignore searching=true remotes
                } else if (remoteSensor.getProductType() == productType) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState state) {
        super.onConnectionStateChanged(state);

        switch (state) {
            case CONNECTED:
                sendGetAllStatus();
                break;
            case DISCONNECTED:
            case CONNECTING:
            case DISCONNECTING:
                synchronized (lock) {
                    // Mark everything as stale
                    for (StdRemoteSensor remoteSensor : lock.remoteSensors) {
                        remoteSensor.setStale();
                    }
                }
                break;
        }
    }

    @Override
    public void onPoll(long tick) {
        super.onPoll(tick);

        // Expiry is checked only on every 10th tick (0, 10, 20, ...), not on every poll.
        if (tick % 10 != 0) {
            return;
        }

        synchronized (lock) {
            if (!lock.remoteSensors.isEmpty()) {
                int proxySensorId = getSensorId();
                // Scan top-level remotes for any expired
                Iterator<StdRemoteSensor> iterator = lock.remoteSensors.iterator();
                while (iterator.hasNext()) {
                    StdRemoteSensor remoteSensor = iterator.next();
                    // Only top-level entries are checked. Removing one drops its whole subtree,
                    // and a single notification is sent with the top-level id.
                    if (remoteSensor.isExpired()) {
                        Log.v(TAG, "onPoll removing expired", remoteSensor);
                        iterator.remove();
                        CruxBoltSensorId boltSensorId = remoteSensor.getSensorId();
                        Listener.notifySensorStatus(getContext(), proxySensorId, boltSensorId);
                    }
                }
            }
        }
    }

    //#############################################################################
    //  Requests

    /**
     * Send a request for broadcast on or off
     *
     * @param broadcastType the ant,in band etc
     * @param request       whether to request broadcast on or off
     * @return true if the request was sent.
     */
    public boolean sendBroadcastRequest(int broadcastType, boolean request) {
        Log.v(TAG, "sendBroadcastRequest broadcastType=" + broadcastType, "request=" + request);
        return mCap.getProcessor().sendBroadcastRequest(broadcastType, request);
    }

    /**
     * Send a request to unpair the specified remote-only sensor.
     *
     * @param boltSensorId the remote-only sensor to unpair.
     * @return true if the request was sent.
     */
    public boolean sendForgetSensor(CruxBoltSensorId boltSensorId) {
        Integer remoteOnlySensorId = boltSensorId.getRemoteOnlySensorId();
        // Remote-remote sensors have no remote-only id, so this returns false without sending
        // anything.
        if (remoteOnlySensorId == null) {
            Log.e(TAG, "sendForgetSensor remote-remote not supported", boltSensorId);
            return false;
        } else {
            Log.v(TAG, "sendForgetSensor", boltSensorId);
            return mCap.getProcessor().sendForgetSensor(remoteOnlySensorId);
        }
    }

    /**
     * Send a request to update all remote sensor statuses.
     * The BoltSensor.onSensorStatus will be called with each remote sensor status.
     *
     * @return true if the request was sent.
     */
    public boolean sendGetAllSensorStatus() {
        Log.v(TAG, "sendGetAllSensorStatus");
        synchronized (lock) {
            // Existing entries are marked stale before the refresh request goes out. The request
            // itself is sent outside the lock.
            for (StdRemoteSensor remoteSensor : lock.remoteSensors) {
                remoteSensor.setStale();
            }
        }
        return mCap.getProcessor().sendGetAllSensorStatus();
    }

    /**
     * Send a request to update the BSensorManagerStatus.
     *
     * @return true if the request was sent.
     */
    public boolean sendGetSensorManagerStatus() {
        Log.v(TAG, "sendGetSensorManagerStatus");
        return mCap.getProcessor().sendGetSensorManagerStatus();
    }

    /**
     * Send a request to pair the specified OTA sensor.
     *
     * @param boltSensorId the OTA sensor to pair.
     * @return true if the request was sent.
     */
    public boolean sendPairSensor(CruxBoltSensorId boltSensorId) {
        Integer remoteOnlySensorId = boltSensorId.getRemoteOnlySensorId();
        // Same restriction as sendForgetSensor: only top-level (remote-only) sensors can be
        // paired.
        if (remoteOnlySensorId == null) {
            Log.e(TAG, "sendPairSensor remote-remote not supported", boltSensorId);
            return false;
        } else {
            Log.v(TAG, "sendPairSensor", boltSensorId);
            return mCap.getProcessor().sendPairSensor(remoteOnlySensorId);
        }
    }

    /**
     * Send a request to start a sensor search.
     *
     * @return true if the request was sent.
     */
    public boolean sendStartDiscovery() {
        Log.v(TAG, "sendStartDiscovery");
        return mCap.getProcessor().sendStartDiscovery();
    }

    /**
     * Send a request to stop a sensor search.
     *
     * @return true if the request was sent.
     */
    public boolean sendStopDiscovery() {
        Log.v(TAG, "sendStopDiscovery");
        return mCap.getProcessor().sendStopDiscovery();
    }

    //#############################################################################

    @Override
    public StdValue getValue(CruxDefn defn) {
        // This processor exposes no workout values, so every defn yields null.
        return null;
    }

    @Override
    protected Parent getParent() {
        // The constructor accepts only this Parent type, so the cast holds for the parent passed
        // in.
        return (Parent) super.getParent();
    }

    //#############################################################################
    // Internals

    private final BoltSensor.Listener mBoltSensorListener = new BoltSensor.Listener() {

        @Override
        public void onBroadcastRequestRsp(int broadcastType, boolean request, int result) {
            Log.v(TAG, "<< BoltSensor onBroadcastRequestRsp", broadcastType, request, result);
        }

        @Override
        public void onForgetSensorRsp(CruxBoltSensorId boltSensorId, int result) {
            // Only a result of 0 is broadcast to listeners. A result of 1 triggers a full status
            // refresh instead, and any other value is ignored.
            switch (result) {
                case 0:
                    Log.v(TAG, "<< BoltSensor onForgetSensorRsp", boltSensorId, result);
                    Listener.notifyForgetSensorRsp(getContext(), getSensorId(), boltSensorId, result);
                    break;
                case 1:
                    Log.e(TAG, "<< BoltSensor onForgetSensorRsp", boltSensorId, result);
                    sendGetAllSensorStatus();
                    break;
            }
        }

        @Override
        public void onPairSensorRsp(CruxBoltSensorId boltSensorId, int result) {
            // Same result handling as onForgetSensorRsp: 0 is broadcast, 1 forces a refresh, and
            // anything else is dropped.
            switch (result) {
                case 0:
                    Log.v(TAG, "<< BoltSensor onPairSensorRsp", boltSensorId, result);
                    Listener.notifyPairSensorRsp(getContext(), getSensorId(), boltSensorId, result);
                    break;
                case 1:
                    Log.e(TAG, "<< BoltSensor onPairSensorRsp", boltSensorId, result);
                    sendGetAllSensorStatus();
                    break;
            }
        }

        @Override
        public void onStartDiscoveryRsp(int antResult, int btleResult) {
            Log.v(TAG, "<< BoltSensor onStartDiscoveryRsp antResult=" + antResult, "btleResult=" + btleResult);
        }

        @Override
        public void onStopDiscoveryRsp() {
            Log.v(TAG, "<< BoltSensor onStopDiscoveryRsp");
        }

        @Override
        public void onSensorStatus(CruxBoltSensorStatus status) {
            Log.v(TAG, "<< BoltSensor onSensorStatus", status);

            synchronized (lock) {
                // First try and find a parent as it is not guaranteed we will have received all statuses for a group
                StdRemoteSensor remoteSensor = registerSensorStatus(status);
                if (remoteSensor != null) {
                    Log.v(TAG, "onSensorStatus registerSensorStatus OK", remoteSensor);

                    // Now see if we found a parent for any of our orphans, repeating while any are adopted
                    boolean adopted = true;
                    while (adopted) {
                        adopted = false;
                        Iterator<CruxBoltSensorStatus> iterator = lock.orphanSensorStatus.iterator();
                        while (iterator.hasNext()) {
                            CruxBoltSensorStatus orphan = iterator.next();
                            if (registerSensorStatus(orphan) != null) {
                                Log.v(TAG, "onSensorStatus orphan", orphan, "found a parent");
                                iterator.remove();
                                adopted = true;
                            }
                        }
                    }
                } else {
                    // No parent found, add to orphans
                    Log.w(TAG, "onSensorStatus registerSensorStatus FAILED, save orphan", status);
                    // Entries leave this list through a successful parent match above, or when
                    // the same sensor is reported again and its older status is replaced.
                    // Disconnects and onPoll do not clear it.
                    CruxBoltSensorId orphanId = CruxBoltSensorStatusUtils.getSensorId(status);
                    Iterator<CruxBoltSensorStatus> orphans = lock.orphanSensorStatus.iterator();
                    while (orphans.hasNext()) {
                        if (orphanId.equals(CruxBoltSensorStatusUtils.getSensorId(orphans.next()))) {
                            orphans.remove();
                        }
                    }
                    lock.orphanSensorStatus.add(status);
                }
            }
        }

        /**
         * Register the specified status with the tree, will auto handle creation / updates etc.
         *
         * @param status the sensor status to register.
         * @return the corresponding StdRemoteSensor or null if no parent sensor could be found to register the status.
         */
        private StdRemoteSensor registerSensorStatus(CruxBoltSensorStatus status) {
            StdRemoteSensorProcessor.Parent parent = getParent();
            final int proxySensorId = getSensorId();
            final String appToken = parent.getAppToken();
            final ProductType productType = getProductType();
            final CruxBoltSensorId boltSensorId = CruxBoltSensorStatusUtils.getSensorId(status);
            final Integer remoteOnlySensorId = boltSensorId.getRemoteOnlySensorId();
            final Context context = getContext();
            final StdRemoteSensor remoteSensor;

            synchronized (lock) {
                StdRemoteSensor existingRemoteSensor = findRemoteSensor(status);

                if (existingRemoteSensor != null) {
                    remoteSensor = existingRemoteSensor;
                    // This is a an update to an existing sensor
                    if (existingRemoteSensor.update(status) && remoteOnlySensorId != null) {
                        // Sync cfg
                        parent.onRemoteSensorCfgSyncRequired(remoteOnlySensorId);
                    }
                } else if (remoteOnlySensorId != null) {
                    // This is a new top level sensor
                    remoteSensor = new StdRemoteSensor(appToken, proxySensorId, productType, status);
                    lock.remoteSensors.add(remoteSensor);

                    // Sync cfg
                    parent.onRemoteSensorCfgSyncRequired(remoteOnlySensorId);
                } else {
                    // This is not a top level sensor (remote-remote sensor), match on its parent status
                    Array<Integer> ids = new Array<>();
                    // One id per tree level, with the sensor's own id last, so every shorter
                    // prefix names an ancestor. For example, id [4,7,2] gives nDescendants 2 and
                    // looks up [4] and then [4,7]. parentSensor ends as the [4,7] match, which is
                    // the direct parent.
                    final int nDescendants = boltSensorId.length() - 1;

                    StdRemoteSensor parentSensor = null;

                    for (int i = 0; i < nDescendants; i++) {
                        // Collect the next id for the next parent
                        ids.add(boltSensorId.get(i));
                        CruxBoltSensorId parentBoltSensorId = new CruxBoltSensorId(ids);

                        parentSensor = findRemoteSensor(parentBoltSensorId);
                        if (parentSensor == null) {
                            // The parent sensor is not known, presumably the parent was also an orphan
                            Log.w(TAG, "registerSensorStatus no parent for", boltSensorId);
                            // Stops at the first unknown ancestor and leaves parentSensor null, so
                            // the status becomes an orphan. If the id has only one element, the
                            // loop never runs and null is returned as well.
                            break;
                        }
                    }

                    if (parentSensor != null) {
                        // We found the parent sensor
                        remoteSensor = new StdRemoteSensor(appToken, proxySensorId, productType, status);
                        Log.v(TAG, "registerSensorStatus parent", parentSensor, "found for", remoteSensor);
                        parentSensor.addRemoteSensor(remoteSensor);
                    } else {
                        remoteSensor = null;
                    }
                }
            }

            // When reached from onSensorStatus, the caller still holds the lock here. Only a
            // direct call without the lock notifies unlocked.
            if (remoteSensor != null) {
                // Notify changes outside the synchronized block
                Listener.notifySensorStatus(context, proxySensorId, boltSensorId);
                remoteSensor.checkIfFirmwareUpgradeRequired(context);
            }

            return remoteSensor;
        }

        @Override
        public void onSensorStatusRemoved(CruxBoltSensorStatus status) {
            Log.v(TAG, "<< BoltSensor onSensorStatusRemoved", status);

            synchronized (lock) {
                final int proxySensorId = getSensorId();

                final Iterator<StdRemoteSensor> iterator = lock.remoteSensors.iterator();
                while (iterator.hasNext()) {
                    StdRemoteSensor remoteSensor = iterator.next();
                    // Only top-level entries are matched, and iteration continues so that every
                    // match is removed. The notification uses the id from the status, not from the
                    // removed sensor.
                    if (remoteSensor.matches(status)) {
                        Log.v(TAG, "onSensorStatusRemoved", status, "removing", remoteSensor);
                        iterator.remove();
                        CruxBoltSensorId boltSensorId = CruxBoltSensorStatusUtils.getSensorId(status);
                        Listener.notifySensorStatus(getContext(), proxySensorId, boltSensorId);
                    }
                }
            }
        }

        @Override
        public void onSensorManagerStatus(BoltSensor.BSensorManagerStatus status) {
            Log.v(TAG, "<< BoltSensor onSensorManagerStatus", status);
            synchronized (lock) {
                lock.sensorManagerStatus = status;
            }
        }
    };

    /**
     * The manager status is requested before the sensor statuses. Both requests are sent
     * regardless of the other's result.
     */
    private void sendGetAllStatus() {
        Log.v(TAG, "sendGetAllStatus");
        sendGetSensorManagerStatus();
        sendGetAllSensorStatus();
    }

    //#############################################################################

    @Override
    public void toJson(JsonWriter writer, boolean full) throws IOException {
        super.toJson(writer, full);

        synchronized (lock) {
            // The sensors, the orphans and the status are written under one lock, so the JSON
            // reflects a single consistent state.
            writer.putArrayOfObjects("sensors", lock.remoteSensors, full);

            writer.beginArray("orphans");
            for (CruxBoltSensorStatus orphan : lock.orphanSensorStatus) {
                writer.beginObject();
                CruxBoltSensorStatusUtils.toJson(orphan, writer, full);
                writer.endObject();
            }
            writer.endArray();

            writer.put("status", lock.sensorManagerStatus, full);
        }
    }

    //#############################################################################
    // Utils

    public static class Listener extends LocalIntentListener {

        /**
         * Actions are prefixed with the class name. Each one must also be added in populateFilter,
         * or onReceive never sees it.
         */
        private final static String PAIR_SENSOR_RSP = PREFIX + "PAIR_SENSOR_RSP";

        private final static String FORGET_SENSOR_RSP = PREFIX + "FORGET_SENSOR_RSP";

        protected void onPairSensorRsp(
                int proxySensorId,
                CruxBoltSensorId boltSensorId,
                int result) {
        }

        protected void onForgetSensorRsp(
                int proxySensorId,
                CruxBoltSensorId boltSensorId,
                int result) {
        }

        private static void notifyPairSensorRsp(
                Context context,
                int proxySensorId,
                CruxBoltSensorId boltSensorId,
                int result) {
            final Intent intent = createIntent(PAIR_SENSOR_RSP, proxySensorId, boltSensorId);
            intent.putExtra("result", result);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyForgetSensorRsp(
                Context context,
                int proxySensorId,
                CruxBoltSensorId boltSensorId,
                int result) {
            final Intent intent = createIntent(FORGET_SENSOR_RSP, proxySensorId, boltSensorId);
            intent.putExtra("result", result);
            sendLocalBroadcast(context, intent);
        }

        private final static String SENSOR_STATUS = PREFIX + "SENSOR_STATUS";

        protected void onSensorStatus(
                int proxySensorId,
                CruxBoltSensorId boltSensorId) {
        }

        private static void notifySensorStatus(
                Context context,
                int proxySensorId,
                CruxBoltSensorId boltSensorId) {
            final Intent intent = createIntent(SENSOR_STATUS, proxySensorId, boltSensorId);
            sendLocalBroadcast(context, intent);
        }

        private static Intent createIntent(
                String action,
                int proxySensorId,
                CruxBoltSensorId boltSensorId) {
            final Intent intent = new Intent(action);
            intent.putExtra("proxySensorId", proxySensorId);
            // The "remoteSensorId" key must match the key used by CruxBoltSensorId.fromIntent in
            // onReceive.
            boltSensorId.populateIntent(intent, "remoteSensorId");
            return intent;
        }

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(PAIR_SENSOR_RSP);
            filter.addAction(FORGET_SENSOR_RSP);
            filter.addAction(SENSOR_STATUS);
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            // The default of -1 marks it as missing, and the check below rejects it.
            final int proxySensorId = intent.getIntExtra("proxySensorId", -1);
            final CruxBoltSensorId boltSensorId = CruxBoltSensorId.fromIntent(intent, "remoteSensorId");

            // An intent without a valid proxy id or sensor id is dropped before dispatch, so the
            // callbacks never receive null.
            if ((proxySensorId < 0) || (boltSensorId == null)) {
                Log.e(PREFIX, "onReceive bad args", action);
                return;
            }

            switch (action) {
                case PAIR_SENSOR_RSP:
                    // A missing "result" extra is treated as 1, the same value the processor
                    // handles as a failure.
                    onPairSensorRsp(proxySensorId, boltSensorId, intent.getIntExtra("result", 1));
                    break;

                case FORGET_SENSOR_RSP:
                    onForgetSensorRsp(proxySensorId, boltSensorId, intent.getIntExtra("result", 1));
                    break;

                case SENSOR_STATUS:
                    onSensorStatus(proxySensorId, boltSensorId);
                    break;
            }
        }
    }

    //#############################################################################

    public interface Parent extends StdProcessor.Parent {

        /**
         * Called when a remote-only sensor cfg or its parents cfg is received / updated.
         *
         * @param remoteOnlySensorId the id of the remote-only sensor.
         */
        void onRemoteSensorCfgSyncRequired(int remoteOnlySensorId);

        String getAppToken();
    }

}
