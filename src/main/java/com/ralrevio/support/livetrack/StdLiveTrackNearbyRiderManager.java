/*
 * Keeps a list of other live-tracked riders near the user's last known location, and tells local
 * listeners whenever that list changes. A poll-driven state machine runs through three states:
 * Disabled, Enabled and Tracking. Enabled and Tracking trigger a two-phase cloud pull about every
 * 30 seconds of state time. Phase 1 checks the preconditions and sends the request, and phase 2
 * merges the reply into the shared rider map. The rider map, the registered client names and the
 * busy flag sit together in one object, and code touches them only while holding that object's
 * lock. A global test intent can add mock riders, and the merge step leaves those in place.
 */
package com.ralrevio.support.livetrack;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.util.Array;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.CloudLiveTrackRider;
import com.ralrevio.support.cloud.CloudObject;
import com.ralrevio.support.database.StdCfgUser;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.location.StdLocationManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.share.ShareSiteDataStore;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.stdworkout.StdWorkoutId;
import com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class StdLiveTrackNearbyRiderManager extends StdManager {

    private final Log.LogTag TAG = new Log.LogTag("StdLiveTrackNearbyRiderManager", "");
    
    /**
     * Receives the local change broadcast; subclasses override onNearbyRidersChanged, while
     * onReceive and populateFilter are final so the action wiring cannot change.
     */
    public static class Listener extends LocalIntentListener {

        private final static String PREFIX = "StdLiveTrackNearbyRiderManager";

        protected void onNearbyRidersChanged() {
        }

        private final static String NEARBY_RIDERS_CHANGED = PREFIX + "NEARBY_RIDERS_CHANGED";

        /**
         * Sends only the action, with no payload, so receivers must call getNearbyRiders to read
         * the new list.
         */
        private static void notifyNearbyRidersChanged(Context context) {
            Intent intent = new Intent(NEARBY_RIDERS_CHANGED);
            sendLocalBroadcast(context, intent);
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
                case NEARBY_RIDERS_CHANGED:
                    onNearbyRidersChanged();
                    break;
                default:
                    break;
            }
        }

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(NEARBY_RIDERS_CHANGED);
        }
    }

    /**
     * Test hook listening for a global broadcast; on MOCK_RIDERS it fills the map with fake riders
     * by calling mockRiders.
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        final static String PREFIX = "com.ralrevio.support.livetrack.StdLiveTrackNearbyRiderManager.";

        final static String MOCK_RIDERS = PREFIX + "MOCK_RIDERS";

        @Override
        protected void onReceive(String action, Intent intent) {
            Log.w(TAG, "onReceive", action);
            switch (action) {
                case MOCK_RIDERS: {
                    // When the intent carries no riderCount extra, eight riders are mocked.
                    int riderCount = intent.getIntExtra("riderCount", 8);
                    mockRiders(riderCount);
                    break;
                }
                default:
                    Log.e(TAG, "onReceive", action, "FAILED");
                    break;
            }
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(MOCK_RIDERS);
        }
    };

    private final ShareSiteDataStore mShareSiteDataStore;
    
    /**
     * Reacts to authorization changes, but only for share-site types whose isWahoo check passes;
     * other types are ignored.
     */
    private final ShareSiteDataStore.Listener mShareSiteDataStoreListener = new ShareSiteDataStore.Listener() {
        @Override
        protected void onAuthDel(ShareSiteType type) {
            if (type.isWahoo()) {
                Log.d(TAG, "<< ShareSiteDataStore onAuthDel", type);
                // Clearing and notifying happen under the lock, so no reader sees the riders of a
                // signed-out account.
                synchronized (ML) {
                    ML.riders.clear();
                    Listener.notifyNearbyRidersChanged(getContext());
                }
            }
        }

        @Override
        protected void onAuthSet(ShareSiteType type) {
            if (type.isWahoo()) {
                Log.d(TAG, "<< ShareSiteDataStore onAuthSet", type);
                // A new authorization starts a pull right away instead of waiting for the next
                // 30-second poll slot.
                checkPullNearbyRidersPhase1();
            }
        }
    };

    /**
     * Holds all state shared between the poll thread, network callbacks and public callers; any
     * access must hold the lock on this object.
     */
    private static class MustLock {
        /**
         * Keyed by cloud rider id for server riders, or by the mock user_id for mocked ones.
         */
        final Map<Integer, CloudLiveTrackRider> riders = new HashMap<>();
        /**
         * Names of registered clients; phase 1 skips the network pull while this set is empty.
         */
        private final Set<String> nearbyRiderClients = new HashSet<>();
        /**
         * Set by phase 1 and cleared in its callback, so at most one request is in flight.
         */
        boolean pullingNearbyRiders;
    }

    private final MustLock ML = new MustLock();

    public List<CloudLiveTrackRider> getNearbyRiders() {
        synchronized (ML) {
            // Returns a copy of the current values, so callers can iterate it without holding the
            // lock.
            return new Array<>(ML.riders.values());
        }
    }

    /**
     * Read and advanced only through nextLocalRiderId, whose callers hold the ML lock.
     */
    private int mNextRiderId = 0;

    /**
     * Returns null on success, or a short message when the cloud id or the current location is
     * missing.
     */
    public String mockRiders(int riderCount) {
        CloudId cloudId = CloudId.getCurrent();
        if (cloudId == null) {
            Log.e(TAG, "mockRiders no cloudId");
            return "No cloud id";
        }

        Location myLocation = StdLocationManager.get().getLastKnownLocation();
        if (myLocation == null) {
            Log.e(TAG, "mockRiders no myLocation");
            return "Current user location unknown";
        }

        try {
            synchronized (ML) {
                for (int i = 0; i < riderCount; ++i) {
                    // Mock keys start at 0xff00, so with 8 riders they run from 0xff00 to 0xff07.
                    int riderId = 0xff00 + i;

                    // Riders are spread evenly around the user. With riderCount 4, bearings are 0,
                    // 90, 180 and 270 degrees and distances are 250, 500, 750 and 1000.
                    double degress = 360.0 / riderCount * i;
                    int meters = 250 * (i + 1);
                    GeoLocation geoLocation = GeoLocation.destinationFromLocation(
                            myLocation.getLatitude(), myLocation.getLongitude(), degress, meters);

                    // The previous mock with the same key is removed first, so that its local
                    // rider id can be carried over to the new object.
                    CloudLiveTrackRider lastRider = ML.riders.remove(riderId);

                    JSONObject json = new JSONObject();
                    json.put("user_id", riderId);
                    json.put("first", "Jo-" + i);
                    json.put("last", "Smith-" + i);

                    JSONObject locationJson = new JSONObject();
                    locationJson.put("lat", geoLocation.getLatDeg());
                    locationJson.put("lon", geoLocation.getLonDeg());
                    json.put("location", locationJson);
                    // This flag makes phase 2 keep the entry even when the server no longer lists
                    // it.
                    json.put("#mocked#", true);

                    CloudLiveTrackRider cloudLiveTrackRider = CloudLiveTrackRider.create(cloudId, json);
                    if (cloudLiveTrackRider == null) {
                        Log.e(TAG, "onReceive create FAILED");
                    } else {
                        if (lastRider != null) {
                            cloudLiveTrackRider.setLocalRiderId(lastRider.getLocalRiderId());
                        } else {
                            cloudLiveTrackRider.setLocalRiderId(nextLocalRiderId());
                        }
                        Log.v(TAG, "onReceive adding", cloudLiveTrackRider);
                        ML.riders.put(riderId, cloudLiveTrackRider);
                    }
                }

                Log.v(TAG, "mockRiders", ML.riders.size(), "riders");
            }
        } catch (JSONException e) {
            Log.e(TAG, "mockRiders JSONException", e);
            e.printStackTrace();
        }

        // The notification is sent even when riderCount is 0 or a JSONException stopped the loop
        // part-way.
        Listener.notifyNearbyRidersChanged(getContext());
        return null;
    }

    /**
     * Polling starts in Disabled; each state replaces this field to move to the next state.
     */
    private State mState = new State_Disabled();

    @Override
    public void onPoll(long pollTimeSec) {
        mState.onPoll(pollTimeSec);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        Context context = getContext();
        // Both listeners need the context here and are released again in onStop.
        mShareSiteDataStoreListener.start(context);
        mTestReceiver.start(context);
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        mShareSiteDataStoreListener.stop();
        mTestReceiver.stop();
    }

    @Override
    protected String TAG() {
        return TAG.tag;
    }

    /**
     * Adding the same name twice has no effect, because the set holds each name once.
     */
    public void registerNearbyRiderClient(String fragment) {
        synchronized (ML) {
            if (ML.nearbyRiderClients.add(fragment)) {
                Log.v(TAG, "registerNearbyRiderClient", fragment);
            }
        }
    }

    public void deregisterNearbyRiderClient(String fragment) {
        synchronized (ML) {
            if (ML.nearbyRiderClients.remove(fragment)) {
                Log.v(TAG, "deregisterNearbyRiderClient", fragment, ML.nearbyRiderClients.size(), "clients remain");
            }
        }
    }

    /**
     * Checks the cloud id and the location before taking the lock, then checks for clients and for
     * a pull already in progress. Any failed check returns without a request.
     */
    private void checkPullNearbyRidersPhase1() {
        final CloudId cloudId = CloudId.getCurrent();
        if (cloudId == null) {
            Log.v(TAG, "checkPullNearbyRidersPhase1 no cloud id");
            return;
        }

        Location location = StdLocationManager.get().getLastKnownLocation();
        if (location == null) {
            Log.v(TAG, "checkPullNearbyRidersPhase1 no location");
            return;
        }

        // The coordinates are copied out so that the callback does not depend on the Location
        // object.
        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();

        synchronized (ML) {
            if (ML.nearbyRiderClients.isEmpty()) {
                Log.v(TAG, "checkPullNearbyRidersPhase1 no clients");
                return;
            }
            if (ML.pullingNearbyRiders) {
                Log.w(TAG, "checkPullNearbyRidersPhase1 busy");
                return;
            }
            // The flag is set in the same locked block that checked it, so two callers cannot both
            // pass the busy check.
            ML.pullingNearbyRiders = true;
        }

        Log.d(TAG, ">> CloudLiveTrackRider sendGetNearby in checkPullNearbyRidersPhase1");
        // 1_000_00.0 is 100000.0; it is passed with the coordinates, and the callback names the
        // result riders100km.
        CloudLiveTrackRider.sendGetNearby(cloudId, latitude, longitude, 1_000_00.0,
                new CloudObject.CloudObjectsCallback<CloudLiveTrackRider>() {

                    @Override
                    public void onComplete(NetResult result, Array<CloudLiveTrackRider> riders100km) {
                        Log.de(TAG, result.success(), "<< CloudLiveTrackRider onComplete in checkPullNearbyRidersPhase1", result, riders100km == null ? -1 : riders100km.size());

                        if (result.success() && riders100km != null) {
                            checkPullNearbyRidersPhase2(riders100km);
                        }
                        // The busy flag is cleared on failure as well as on success; otherwise no
                        // later pull could ever start.
                        synchronized (ML) {
                            ML.pullingNearbyRiders = false;
                        }
                    }
                });
    }

    /**
     * Merges the server list into the map. A known rider keeps its local id and gets the new
     * server object, a new rider gets a fresh id, and any unmocked rider the server no longer
     * reports is removed.
     */
    private void checkPullNearbyRidersPhase2(List<CloudLiveTrackRider> riders100km) {
        Log.d(TAG, "checkPullNearbyRidersPhase2", riders100km.size(), "riders on server");
        synchronized (ML) {
            // This copy starts with every current entry; each rider the server returns is removed
            // from it, so the entries left over are the stale ones.
            Map<Integer, CloudLiveTrackRider> copy = new HashMap<>(ML.riders);

            for (CloudLiveTrackRider serverRider: riders100km) {
                int riderId = serverRider.getCloudRiderId();

                CloudLiveTrackRider ourRider = ML.riders.get(riderId);
                if (ourRider == null) {
                    serverRider.setLocalRiderId(nextLocalRiderId());
                    ML.riders.put(riderId, serverRider);
                } else {
                    serverRider.setLocalRiderId(ourRider.getLocalRiderId());
                    ML.riders.put(riderId, serverRider);
                    copy.remove(riderId);
                }
            }

            for (Map.Entry<Integer, CloudLiveTrackRider> entry: copy.entrySet()) {
                CloudLiveTrackRider rider = entry.getValue();
                if (rider.getBoolean("#mocked#", false)) {
                    continue;
                }
                int riderId = rider.getCloudRiderId();
                // The removal uses the rider's cloud id rather than the entry key.
                ML.riders.remove(riderId);

            }
        }
        Listener.notifyNearbyRidersChanged(getContext());
    }

    /**
     * Asks the ELEMNT source first and falls back to LOCAL; returns null when neither has a live
     * workout.
     */
    private StdWorkoutId getLiveStdWorkoutId() {
        StdWorkoutId stdWorkoutId = StdWorkoutLiveStateManager.get().getLiveStdWorkoutId(StdWorkoutLiveStateManager.StdWorkoutLiveSource.ELEMNT);
        if (stdWorkoutId != null) {
            return stdWorkoutId;
        }
        return StdWorkoutLiveStateManager.get().getLiveStdWorkoutId(StdWorkoutLiveStateManager.StdWorkoutLiveSource.LOCAL);
    }

    /**
     * Hands out ids from 0 to 0xfffe in order. When the counter reaches 65535, this call returns 0
     * and the next one returns 1.
     */
    private int nextLocalRiderId() {
        int localRiderId = mNextRiderId++;
        if (localRiderId > 0xfffe) {
            Log.d(TAG, "checkPullNearbyRidersPhase2 localRiderId overflow");
            // Wrap around: hand out 0 now and continue from 1
            localRiderId = 0;
            mNextRiderId = 1;
        }
        return localRiderId;
    }

    /**
     * Each state object measures time from its own first poll, so elapsed time restarts at 0 after
     * every state change.
     */
    private static abstract class State {

        /**
         * -1 marks a state that has not been polled yet.
         */
        long stateStartTimeSec = -1;

        void onPoll(long pollTimeSec) {
            if (stateStartTimeSec == -1) {
                stateStartTimeSec = pollTimeSec;
            }
            // With the first poll at 1000, later polls at 1030 and 1060 give elapsed times of 30
            // and 60.
            onStatePoll(pollTimeSec - stateStartTimeSec);
        }

        abstract void onStatePoll(long stateTimeSec);
    }

    private class State_Disabled extends State {

        State_Disabled() {
            TAG.setPrefix1("Disabled");
            Log.v(TAG, "State_Disabled");
        }

        @Override
        void onStatePoll(long stateTimeSec) {

            // Each poll while Disabled empties a non-empty map, including any mocked riders, and
            // notifies listeners.
            synchronized (ML) {
                if (!ML.riders.isEmpty()) {
                    Log.v(TAG, "onStatePoll clearing riders");
                    ML.riders.clear();
                    Listener.notifyNearbyRidersChanged(getContext());
                }
            }

            // Leaves Disabled only when a cloud id exists and live tracking and show-on-map are
            // both enabled.
            if ((mShareSiteDataStore.getCloudId() != null) && StdCfgUser.isLiveTrackEnabled() && StdCfgUser.isLiveTrackShowOnMap()) {
                Log.v(TAG, "onPoll enabled");
                mState = new State_Enabled();
            }

        }
    }

    private class State_Enabled extends State {

        State_Enabled() {
            TAG.setPrefix1("Enabled");
            Log.v(TAG, "State_Enabled");
        }

        @Override
        void onStatePoll(long stateTimeSec) {

            // Losing the cloud id, or either of the two settings, sends the manager back to
            // Disabled before any pull.
            CloudId oldCloudId = mShareSiteDataStore.getCloudId();
            if (oldCloudId == null) {
                Log.v(TAG, "onPoll user logged off");
                mState = new State_Disabled();
                return;
            }

            if (!StdCfgUser.isLiveTrackEnabled()) {
                Log.v(TAG, "onStatePoll user disabled live tracking");
                mState = new State_Disabled();
                return;
            }

            if (!StdCfgUser.isLiveTrackShowOnMap()) {
                Log.v(TAG, "onStatePoll user disabled live track show on map");
                mState = new State_Disabled();
                return;
            }

            // There is no return after switching, so this poll can still pull; the new state then
            // pulls on its own first poll unless the busy flag blocks it.
            if (getLiveStdWorkoutId() != null) {
                mState = new State_Tracking();
            }

            // A pull happens only when the elapsed time is exactly 0, 30, 60 and so on; a poll
            // that skips those values skips the pull.
            if ((stateTimeSec % 30L) == 0) {
                checkPullNearbyRidersPhase1();
            }
        }
    }

    private class State_Tracking extends State {

        State_Tracking() {
            TAG.setPrefix1("Tracking");
            Log.v(TAG, "State_Tracking");
        }

        /**
         * Unlike Enabled, this state does not check the cloud id itself; phase 1 returns early
         * when CloudId.getCurrent is null.
         */
        @Override
        void onStatePoll(long stateTimeSec) {

            if (!StdCfgUser.isLiveTrackEnabled()) {
                Log.v(TAG, "onStatePoll user disabled live tracking");
                mState = new State_Disabled();
                return;
            }

            if (!StdCfgUser.isLiveTrackShowOnMap()) {
                Log.v(TAG, "onStatePoll user disabled live track show on map");
                mState = new State_Disabled();
                return;
            }

            // Going back to Enabled keeps pulling but restarts the 30-second timer.
            if (getLiveStdWorkoutId() == null) {
                Log.v(TAG, "onStatePoll workout stopped");
                mState = new State_Enabled();
            }

            if ((stateTimeSec % 30L) == 0) {
                checkPullNearbyRidersPhase1();
            }
        }
    }

    private static StdLiveTrackNearbyRiderManager sInstance;

    /**
     * Caches the instance that StdApp.getManager returns; opt does the same using optManager.
     */
    public static synchronized StdLiveTrackNearbyRiderManager get() {
        if (sInstance == null)
            sInstance = StdApp.getManager(StdLiveTrackNearbyRiderManager.class);
        return sInstance;
    }

    public static synchronized StdLiveTrackNearbyRiderManager opt() {
        if (sInstance == null)
            sInstance = StdApp.optManager(StdLiveTrackNearbyRiderManager.class);
        return sInstance;
    }

    public StdLiveTrackNearbyRiderManager(Context context) {
        super(context);
        // The data store is created here for this manager alone; the states read the cloud id from
        // it.
        mShareSiteDataStore = new ShareSiteDataStore(context);
    }
}
