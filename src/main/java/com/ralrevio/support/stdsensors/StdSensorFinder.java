/*
 * Keeps a set of sensor finder queries keyed by profile id, taken from the paired profiles of
 * StdSensorProfileManager and from guest queries added through requestAsQuest. For each query it
 * resolves a sensor through StdSensorManager and requests it under one client id, and it runs
 * discovery with one wake lock while any query still has no sensor. onStart registers the sensor
 * and profile listeners, onAllStarted does the first refreshQueries, and profile changes,
 * availability changes and disconnects rerun the matching refresh. All shared state sits in
 * mustLock, and every read or write synchronizes on it. Each change to the query set is broadcast
 * through Listener as a local CHANGED intent.
 */
package com.ralrevio.support.stdsensors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Responsible for the following.
 *
 * 1) Looking for the user's sensors via the paired sensor profiles.
 * 2) Identifying which sensors to host connections to.
 * 3) Hosting the connection to the identified sensors.
 * 4) Looking for a sensor again when its connection is lost.
 *
 * Interested parties can also add a StdSensorFinderQuery as a guest via requestAsQuest.
 */
public class StdSensorFinder extends StdManager {

    private static final String TAG = "StdSensorFinder";

    /**
     * Filled lazily from StdApp.getManager on the first get(); get() is synchronized so concurrent
     * first calls fetch it only once.
     */
    private static StdSensorFinder sInstance;

    public static synchronized StdSensorFinder get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdSensorFinder.class);
        }
        return sInstance;
    }

    // Map key is the profile id
    private final MustLock mustLock = new MustLock();

    /**
     * queries holds every query being served, keyed by profile id. guests holds the keys that
     * refreshQueries must keep even when no paired profile matches them. Both are guarded by
     * synchronizing on the mustLock instance.
     */
    private static class MustLock {

        // The sensors that we want to remain connected at all times
        final Map<String, StdSensorFinderQuery> queries = new HashMap<>();

        // The sensors that we have explicitly added and hence should keep around (mostly Quests)
        final Set<String> guests = new HashSet<>();
    }

    public StdSensorFinder(Context context) {
        super(context);
    }

    public Collection<StdSensorFinderQuery> getQueries() {
        synchronized (mustLock) {
            // A copy is returned so callers can iterate after the lock is released while refreshes
            // keep changing the map.
            return new ArrayList<>(mustLock.queries.values());
        }
    }

    /**
     * Linear scan that returns the first query holding this sensor id, or null if none does.
     * Passing -1 matches a query whose sensor has not been found yet.
     */
    public StdSensorFinderQuery getQuery(int sensorId) {
        synchronized (mustLock) {
            for (StdSensorFinderQuery query : mustLock.queries.values()) {
                if (query.getSensorId() == sensorId) {
                    return query;
                }
            }
            return null;
        }
    }

    public int getQueryCount() {
        synchronized (mustLock) {
            return mustLock.queries.size();
        }
    }

    @Override
    public void onAllStarted() {
        super.onAllStarted();
        refreshQueries("init");
    }

    @Override
    public void onPoll(long tick) {
        super.onPoll(tick);
        // Logs the profile ids only on every tenth tick, for example ticks 0, 10 and 20.
        if (tick % 10L == 0L) {
            synchronized (mustLock) {
                Log.v(TAG, "onPoll", ToString.obj(mustLock.queries.keySet()));
            }
        }
    }

    //
    // HELPERS
    //

    public void release(String id) {
        Log.v(TAG, "release", id);

        // Dropping the guest mark alone does not remove the query. refreshQueries then keeps it if
        // its profile is still paired, and otherwise removes it and releases its sensor.
        synchronized (mustLock) {
            mustLock.guests.remove(id);
            refreshQueries("release");
        }
    }

    public boolean requestAsQuest(StdSensorFinderQuery query) {
        synchronized (mustLock) {
            String profileId = query.getId();

            // Returns false if the profile id is already present, whether paired or a guest; the
            // guest mark is then not added, so a later release does not affect that entry.
            if (mustLock.queries.containsKey(profileId)) {
                Log.v(TAG, "requestAsQuest already added", query);
                return false;
            }

            Log.v(TAG, "requestAsQuest adding guest", query);
            mustLock.queries.put(profileId, query);
            mustLock.guests.add(profileId);

            // Only the connection pass runs here, not refreshQueries, so the new query is
            // requested or discovery starts right away.
            refreshDiscoveryAndConnections("requestAsQuest");

            Listener.notifyChanged(getContext());

            return true;
        }
    }

    //
    // INTERNAL IMPL
    //

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "onStart");
        Context context = getContext();
        mStdSensorListener.start(context);
        mStdSensorProfileManagerListener.start(context);
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop");
        mStdSensorListener.stop();
        mStdSensorProfileManagerListener.stop();

        synchronized (mustLock) {
            StdSensorManager stdSensorManager = StdSensorManager.get();
            // Releases each resolved sensor under the same client id used to request it, then
            // clears the queries map. The guests set is left as it is.
            for (StdSensorFinderQuery query : mustLock.queries.values()) {
                StdSensor sensor = stdSensorManager.getSensor(query.getSensorId());
                if (sensor != null) {
                    sensor.release(REQUEST_CLIENT_ID);
                }
            }
            mustLock.queries.clear();

            StdDiscoveryManager stdDiscoveryManager = StdDiscoveryManager.get();
            // Stops discovery only when this finder's wake lock is the one discovering.
            if (stdDiscoveryManager.isDiscovering(WAKE_LOCK)) {
                stdDiscoveryManager.stopDiscovery(WAKE_LOCK);
            }
        }
    }

    /**
     * The same id is passed to request and release, so a release undoes this finder's own request
     * on the sensor.
     */
    private static final String REQUEST_CLIENT_ID = "StdSensorFinder";

    /**
     * One shared wake lock instance is used for every start, stop and isDiscovering call, so the
     * discovery manager sees a single holder for this finder. Its toString gives the client id in
     * log output.
     */
    private static final StdDiscoveryWakeLock WAKE_LOCK = new StdDiscoveryWakeLock() {

        @Override
        public Long getMaxAgeMs() {
            return Long.MAX_VALUE;
        }

        @Override
        public String toString() {
            return REQUEST_CLIENT_ID;
        }
    };

    /**
     * For each query, a sensor is looked up by its stored id once found, or else matched by its
     * StdSensorQuery. A found sensor is requested if it is not already requested, and its id is
     * stored. A missing one sets needsDiscovery. Discovery is then started or stopped to match:
     * with two queries, one resolved and one not, needsDiscovery is true, and discovery starts if
     * it is not already running.
     */
    private void refreshDiscoveryAndConnections(String why) {
        Log.v(TAG, "refreshDiscoveryAndConnections", why);

        synchronized (mustLock) {
            StdSensorManager stdSensorManager = StdSensorManager.get();

            boolean needsDiscovery = false;

            for (StdSensorFinderQuery query : mustLock.queries.values()) {
                String profileId = query.getId();

                StdSensor sensor = null;

                if (query.getSensorId() != -1) {
                    sensor = stdSensorManager.getSensor(query.getSensorId());
                } else {
                    // Never found this sensor - consult StdSensorManager
                    sensor = stdSensorManager.getSensors(query.getQuery()).getFirst();
                }

                // A null result from either lookup counts as still missing, so discovery keeps
                // running for it.
                if (sensor == null) {
                    Log.v(TAG, "refreshDiscoveryAndConnections still looking for", query);
                    needsDiscovery = true;

                } else {
                    if (!sensor.isRequested()) {
                        Log.v(TAG, "refreshDiscoveryAndConnections requesting", profileId, sensor);
                        sensor.request(REQUEST_CLIENT_ID);
                    } else {
                        Log.v(TAG, "refreshDiscoveryAndConnections already requested", profileId, sensor);
                    }

                    // Storing the id makes later passes look the sensor up directly; a disconnect
                    // sets it back to -1 in the sensor listener below.
                    query.setSensorId(sensor.getSensorId());
                }
            }

            StdDiscoveryManager stdDiscoveryManager = StdDiscoveryManager.get();

            boolean discovering = stdDiscoveryManager.isDiscovering(WAKE_LOCK);

            // The third branch covers both "needed and already running" and "not needed and not
            // running", so repeated calls neither restart nor stop discovery twice.
            if (needsDiscovery && !discovering) {
                Log.v(TAG, "refreshDiscoveryAndConnections startDiscovery");
                stdDiscoveryManager.startDiscovery(WAKE_LOCK);

            } else if (!needsDiscovery && discovering) {
                Log.v(TAG, "refreshDiscoveryAndConnections stopDiscovery");
                stdDiscoveryManager.stopDiscovery(WAKE_LOCK);

            } else {
                Log.v(TAG, "refreshDiscoveryAndConnections needsDiscovery=" + needsDiscovery, "discovering=" + discovering);
            }
        }
    }

    /**
     * Merges the paired queries into the map, then removes entries that are neither paired nor
     * guests and releases their sensors. Example: with paired {A, B} and map {A, C guest, D}, B is
     * added, A and C stay, and D is removed and its sensor released. The connection pass and the
     * broadcast run only when something was added or removed.
     */
    private void refreshQueries(String why) {
        Log.v(TAG, "refreshQueries [" + why + "]");

        synchronized (mustLock) {
            StdSensorProfileManager stdSensorProfileManager = StdSensorProfileManager.get();

            // Add all paired queries to our main Map (the map key is profile id so no need to worry about duplicates)

            Map<String, StdSensorFinderQuery> pairedQueries = stdSensorProfileManager.getPairedQueries();

            boolean changed = false;

            for (Map.Entry<String, StdSensorFinderQuery> entry : pairedQueries.entrySet()) {
                String profileId = entry.getKey();
                // The existing entry is kept instead of being replaced by the paired one, so its
                // stored sensor id survives.
                if (mustLock.queries.containsKey(profileId)) {
                    Log.v(TAG, "refreshQueries already added", profileId);
                } else {
                    StdSensorFinderQuery pairedQuery = entry.getValue();
                    mustLock.queries.put(profileId, pairedQuery);
                    Log.v(TAG, "refreshQueries adding", profileId);
                    changed = true;
                }
            }

            // Remove all paired sensors queries that no longer have a matching profile and no longer are guests.

            StdSensorManager stdSensorManager = StdSensorManager.get();

            Iterator<Map.Entry<String, StdSensorFinderQuery>> iter = mustLock.queries.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, StdSensorFinderQuery> entry = iter.next();
                String profileId = entry.getKey();
                StdSensorFinderQuery query = entry.getValue();

                if (pairedQueries.containsKey(profileId)) {
                    Log.v(TAG, "refreshQueries keeping", profileId);
                } else {
                    if (mustLock.guests.contains(profileId)) {
                        Log.v(TAG, "refreshQueries keeping guest", profileId);
                    } else {
                        Log.v(TAG, "refreshQueries releasing", profileId);
                        // Removing through the iterator is needed to change the map while looping
                        // over it; a direct map.remove would throw
                        // ConcurrentModificationException.
                        iter.remove();
                        changed = true;

                        int sensorId = query.getSensorId();
                        StdSensor sensor = stdSensorManager.getSensor(sensorId);
                        if (sensor != null) {
                            sensor.release(REQUEST_CLIENT_ID);
                        }
                    }
                }
            }

            if (changed) {
                refreshDiscoveryAndConnections(why);
                Listener.notifyChanged(getContext());
            }
        }
    }

    /**
     * Any availability change reruns the whole connection pass. A disconnect resets the matching
     * queries so they are searched again by query.
     */
    private final StdSensor.Listener mStdSensorListener = new StdSensor.Listener() {

        @Override
        protected void onAvailabilityChanged(int sensorId, boolean available) {
            Log.v(TAG, "<< StdSensor onAvailabilityChanged", sensorId, "available=" + available);
            refreshDiscoveryAndConnections("sensor availability changed");
        }

        @Override
        protected void onConnectionStateChanged(int sensorId, HardwareConnectorEnums.SensorConnectionState state) {
            Log.v(TAG, "<< StdSensor onSensorConnectionStateChanged", sensorId, state);

            // Only disconnecting or disconnected states matter here; other state changes are
            // logged and ignored.
            if (state.isDisconnecting() || state.isDisconnected()) {
                synchronized (mustLock) {
                    boolean changed = false;
                    for (StdSensorFinderQuery query : mustLock.queries.values()) {
                        if (query.getSensorId() == sensorId) {
                            Log.w(TAG, "onSensorConnectionStateChanged", query, "has gone away, restarting finding");
                            // With -1 the next pass matches by query again, and if nothing
                            // matches, discovery restarts.
                            query.setSensorId(-1);
                            changed = true;
                        }
                    }

                    if (changed) {
                        refreshDiscoveryAndConnections("sensor connection lost");
                    }
                }
            }
        }

    };

    private final StdSensorProfileManager.Listener mStdSensorProfileManagerListener = new StdSensorProfileManager.Listener() {

        @Override
        protected void onChanged() {
            Log.v(TAG, "<< StdSensorProfileManager onChanged");
            // A profile change can add or drop paired queries, so the full refreshQueries runs,
            // not just the connection pass.
            StdSensorFinder.this.refreshQueries("profiles changed");
        }

    };

    //
    // LISTENER
    //

    public static class Listener extends LocalIntentListener {

        //
        // BROADCASTER
        //

        private static final String PREFIX = "StdSensorFinder.";

        /**
         * The action is namespaced with the prefix so only this listener's filter matches it.
         */
        private static final String CHANGED = PREFIX + "CHANGED";

        @Override
        protected final void onReceive(String action, Intent intent) {
            // Any other action is ignored; populateFilter registers only CHANGED.
            if (action.equals(CHANGED)) {
                onChanged();
                return;
            }
        }

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(CHANGED);
        }

        /**
         * Private but callable from StdSensorFinder because it is nested there; the broadcast goes
         * out through sendLocalBroadcast.
         */
        private static void notifyChanged(Context context) {
            Intent intent = new Intent(CHANGED);
            sendLocalBroadcast(context, intent);
        }

        //
        // CALLBACKS
        //

        protected void onChanged() {
        }

    }

}
