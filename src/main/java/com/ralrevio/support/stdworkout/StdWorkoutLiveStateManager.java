/*
 * Keeps an in-memory record of which workouts are live, which source reported each one, and each
 * one's last known location, and tells in-process listeners when that record changes. Callers
 * write through setStdWorkoutLiveState, setLiveLocation and setStdWorkoutNotLive. Each state
 * change or removal goes out as a local broadcast, which the nested Listener unpacks into callback
 * methods. Both maps sit in one lock object, and every read and write synchronizes on it. Polling
 * marks entries that have not been refreshed for a minute as UNKNOWN, and the ID lookups prefer
 * LOCAL, then ELEMNT, then CLOUD.
 */
package com.ralrevio.support.stdworkout;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Tracks Workout liveness.
 */
public class StdWorkoutLiveStateManager extends StdManager {

    private static final String TAG = "StdWorkoutLiveStateManager";

    private static StdWorkoutLiveStateManager sStdWorkoutLiveStateManager;

    /**
     * Groups the two maps that must only be read or written while synchronized on ML. Both maps
     * are keyed by the same workout IDs.
     */
    private final static class MustLock {
        final Map<StdWorkoutId, StdWorkoutLiveStateStatus> liveWorkoutStates = new HashMap<>();
        final Map<StdWorkoutId, GeoLocation> liveWorkoutLocations = new HashMap<>();
    }

    private final MustLock ML = new MustLock();

    //
    // ENUMS
    //

    public enum StdWorkoutLiveState {
        /**
         * UNKNOWN is the only value for which isLive is false; the stale check assigns it.
         */
        LIVE, LIVE_ACTIVE, LIVE_PAUSED, UNKNOWN;

        public boolean isLive() {
            return (this == LIVE || this == LIVE_ACTIVE || this == LIVE_PAUSED);
        }
    }

    public enum StdWorkoutLiveSource {
        LOCAL, ELEMNT, CLOUD
    }

    //
    // OBJECTS
    //

    private static class StdWorkoutLiveStateStatus {
        /**
         * Each status is an immutable snapshot, so a new state or source always means a new
         * object. The stale check relies on that to compare by identity.
         */
        final StdWorkoutLiveState state;
        final StdWorkoutLiveSource source;
        final long updateTimeMs;

        StdWorkoutLiveStateStatus(StdWorkoutLiveState state, StdWorkoutLiveSource source) {
            this.state = state;
            this.source = source;
            // The timestamp comes from the uptime clock, so any replacement, even with the same
            // state, restarts the staleness timer.
            this.updateTimeMs = TimePeriod.upTimeMs();
        }

        public boolean isKnown() {
            return state != StdWorkoutLiveStateManager.StdWorkoutLiveState.UNKNOWN;
        }

        /**
         * True once 60000 ms, or one minute, of uptime has passed since this status was created.
         */
        boolean isStale() {
            return TimePeriod.upTimeHasElapsed(updateTimeMs, 60000L);
        }
    }

    //
    // GET LISTENER
    //

    public static class Listener extends LocalIntentListener {

        /**
         * Both action strings share this prefix, and the notify methods below send exactly these
         * actions, so senders and receivers always agree.
         */
        private static final String PREFIX = "StdWorkoutLiveStateManager.";

        private static final String LIVE = PREFIX + "LIVE";

        private static final String NOTLIVE = PREFIX + "NOTLIVE";

        //
        // LISTENER METHODS
        //

        protected void onLiveWorkoutStateChanged(StdWorkoutId stdWorkoutId, StdWorkoutLiveState state, StdWorkoutLiveSource source) {
        }

        protected void onNotLive(StdWorkoutId stdWorkoutId) {
        }

        //
        // LocalIntentListener
        //

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(LIVE);
            filter.addAction(NOTLIVE);
        }

        /**
         * Reads the extras under the same keys the notify methods write. If any extra is missing,
         * it logs an assertion and skips the callback instead of passing nulls on.
         */
        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
                case LIVE:
                    final StdWorkoutId id = StdWorkoutId.fromIntent(intent, "stdWorkoutId");
                    final StdWorkoutLiveState state = (StdWorkoutLiveState) intent.getSerializableExtra("state");
                    final StdWorkoutLiveSource source = (StdWorkoutLiveSource) intent.getSerializableExtra("source");
                    if (id != null && state != null && source != null) {
                        onLiveWorkoutStateChanged(id, state, source);
                    } else {
                        Log.assert_(id, state, source);
                    }
                    break;

                case NOTLIVE:
                    final StdWorkoutId stdWorkoutId = StdWorkoutId.fromIntent(intent, "stdWorkoutId");
                    if (stdWorkoutId != null) {
                        onNotLive(stdWorkoutId);
                    } else {
                        Log.assert_();
                    }
                    break;
            }
        }

        //
        // SEND INTENTS
        //

        private static void notifyLiveWorkoutStateChanged(Context ctx, StdWorkoutId stdWorkoutId, StdWorkoutLiveState state, StdWorkoutLiveSource source) {
            // The enums travel as Serializable extras and are cast back in onReceive.
            Intent intent = new Intent(LIVE);
            stdWorkoutId.populateIntent(intent, "stdWorkoutId");
            intent.putExtra("state", state);
            intent.putExtra("source", source);
            sendLocalBroadcast(ctx, intent);
        }

        private static void notifyNotLive(Context ctx, StdWorkoutId stdWorkoutId) {
            Intent intent = new Intent(NOTLIVE);
            stdWorkoutId.populateIntent(intent, "stdWorkoutId");
            sendLocalBroadcast(ctx, intent);
        }

    }

    //
    // PUBLIC API
    //

    public GeoLocation getLiveLocation(StdWorkoutId id) {
        synchronized (ML) {
            return ML.liveWorkoutLocations.get(id);
        }
    }

    /**
     * Returns null when the ID has no entry. A stale entry reports UNKNOWN rather than null.
     */
    public StdWorkoutLiveState getLiveState(StdWorkoutId id) {
        StdWorkoutLiveStateStatus val = getStdLiveWorkoutValue(id);
        return (val != null) ? val.state : null;
    }

    public StdWorkoutId getLiveStdWorkoutId() {
        // Return the most likely live ID
        StdWorkoutId liveId = getLiveStdWorkoutId(StdWorkoutLiveSource.LOCAL);
        if (liveId != null) return liveId;
        liveId = getLiveStdWorkoutId(StdWorkoutLiveSource.ELEMNT);
        if (liveId != null) return liveId;
        liveId = getLiveStdWorkoutId(StdWorkoutLiveSource.CLOUD);
        if (liveId != null) return liveId;
        return null;
    }

    /**
     * Returns the first match in HashMap iteration order, so when several entries share a source,
     * which one is returned is not fixed. Entries that have gone UNKNOWN still match here because
     * they stay in the map.
     */
    public StdWorkoutId getLiveStdWorkoutId(StdWorkoutLiveSource src) {
        synchronized (ML) {
            for (Entry<StdWorkoutId, StdWorkoutLiveStateStatus> entry : ML.liveWorkoutStates.entrySet()) {
                if (entry.getValue().source.equals(src)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Falls through the sources in priority order and returns the first non-empty list. The CLOUD
     * list may be empty, so the result is never null.
     */
    public List<StdWorkoutId> getLiveStdWorkoutIds() {
        List<StdWorkoutId> stdWorkoutIds = getLiveStdWorkoutIds(StdWorkoutLiveSource.LOCAL);
        if (!stdWorkoutIds.isEmpty()) return stdWorkoutIds;

        stdWorkoutIds = getLiveStdWorkoutIds(StdWorkoutLiveSource.ELEMNT);
        if (!stdWorkoutIds.isEmpty()) return stdWorkoutIds;

        stdWorkoutIds = getLiveStdWorkoutIds(StdWorkoutLiveSource.CLOUD);
        return stdWorkoutIds;
    }

    public List<StdWorkoutId> getLiveStdWorkoutIds(StdWorkoutLiveSource src) {
        List<StdWorkoutId> stdWorkoutIds = new ArrayList<>();
        synchronized (ML) {
            for (Entry<StdWorkoutId, StdWorkoutLiveStateStatus> entry : ML.liveWorkoutStates.entrySet()) {
                if (entry.getValue().source.equals(src)) {
                    stdWorkoutIds.add(entry.getKey());
                }
            }
        }
        return stdWorkoutIds;
    }

    /**
     * Counts every entry, including ones marked UNKNOWN, not only those whose state is live.
     */
    public int getLiveWorkoutCount() {
        synchronized (ML) {
            return ML.liveWorkoutStates.size();
        }
    }

    /**
     * Returns null unless the stored state is LIVE, LIVE_ACTIVE or LIVE_PAUSED. The lock stays
     * held through the session lookup and the query.
     */
    public StdPeriod getWorkout(StdWorkoutId stdWorkoutId) {
        synchronized (ML) {
            StdWorkoutLiveStateStatus val = ML.liveWorkoutStates.get(stdWorkoutId);
            if (val == null || !val.state.isLive()) {
                return null;
            }

            // Prefers the session manager's in-memory live workout when its ID matches, and skips
            // the stored lookup in that case.
            StdPeriod liveWorkout = StdSessionManager.get().getLiveWorkout();
            if (liveWorkout != null && liveWorkout.getStdWorkoutId().equals(stdWorkoutId)) {
                return liveWorkout;
            }

            // The query result is returned as a StdPeriod, and null passes through when nothing is
            // found.
            StdPeriodDao workout = StdPeriodDao.queryWorkout(stdWorkoutId);
            if (workout == null) {
                return null;
            } else {
                return workout;
            }
        }
    }

    public boolean isLive(StdWorkoutId stdWorkoutId) {
        StdWorkoutLiveStateStatus val = getStdLiveWorkoutValue(stdWorkoutId);
        return (val != null && val.state.isLive());
    }

    @Override
    public void onPoll(long nowMs) {
        // Runs the stale scan only when nowMs is a multiple of 20. For example, nowMs 1000
        // triggers a scan and 1005 does not.
        if ((nowMs % 20) == 0) {
            checkUpdateStaleWorkouts();
        }
    }

    public void setLiveLocation(StdWorkoutId id, GeoLocation geoLocation) {
        synchronized (ML) {
            // A location is stored only for IDs that already have a state entry.
            // setStdWorkoutNotLive clears both maps together.
            if (ML.liveWorkoutStates.containsKey(id)) {
                ML.liveWorkoutLocations.put(id, geoLocation);
            } else {
                Log.w(TAG, "setLiveLocation not live", id, geoLocation);
            }
        }
    }

    public void setStdWorkoutLiveState(StdWorkoutId stdWorkoutId, StdWorkoutLiveState state, StdWorkoutLiveSource src) {
        synchronized (ML) {
            // Always replaces the entry, which refreshes its timestamp even when the state is
            // unchanged, so repeated calls keep an entry from going stale.
            final StdWorkoutLiveStateStatus val = new StdWorkoutLiveStateStatus(state, src);
            final StdWorkoutLiveStateStatus prevVal = ML.liveWorkoutStates.put(stdWorkoutId, val);
            // Broadcasts only for a new ID or a different state. A change of source alone replaces
            // the entry silently.
            if (prevVal == null || prevVal.state != state) {
                Log.d(TAG, "setStdWorkoutLiveState", stdWorkoutId, state, "changed");
                Listener.notifyLiveWorkoutStateChanged(getContext(), stdWorkoutId, state, src);
            }
        }

        // Runs outside the lock. Only live states reset the app's idle time.
        if (state.isLive()) {
            StdApp.resetIdleTime(false);
        }
    }

    public void setStdWorkoutNotLive(String idPattern) {
        synchronized (ML) {
            // Removes entries through the iterator, so the key set can shrink during the loop
            // without a ConcurrentModificationException.
            for (Iterator<StdWorkoutId> iterator = ML.liveWorkoutStates.keySet().iterator(); iterator.hasNext(); ) {
                StdWorkoutId stdWorkoutId = iterator.next();
                if (stdWorkoutId.matches(idPattern)) {
                    Log.d(TAG, "setNotLive matched", stdWorkoutId);
                    iterator.remove();
                    // Sends one NOTLIVE broadcast for each matching ID, so a pattern that matches
                    // three workouts produces three broadcasts.
                    Listener.notifyNotLive(getContext(), stdWorkoutId);
                    ML.liveWorkoutLocations.remove(stdWorkoutId);
                }
            }
        }
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected void onStop() {
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Copies the map under the lock, then updates each stale entry under the lock only if the map
     * still holds the copied status. A stale entry is set to UNKNOWN but stays in the map with
     * its old source. UNKNOWN entries are never rechecked, so only setStdWorkoutNotLive removes
     * them.
     */
    private void checkUpdateStaleWorkouts() {
        Map<StdWorkoutId, StdWorkoutLiveStateStatus> copy;
        synchronized (ML) {
            copy = new HashMap<>(ML.liveWorkoutStates);
        }

        for (Entry<StdWorkoutId, StdWorkoutLiveStateStatus> entry : copy.entrySet()) {
            StdWorkoutId stdWorkoutId = entry.getKey();
            StdWorkoutLiveStateStatus val = entry.getValue();
            if (val.isKnown() && val.isStale()) {
                synchronized (ML) {
                    if (ML.liveWorkoutStates.get(stdWorkoutId) == val) {
                        Log.d(TAG, "checkForStaleWorkouts", stdWorkoutId, "state, setting UNKNOWN");
                        // Calls back into setStdWorkoutLiveState while already holding ML. Java
                        // monitors are reentrant, so the nested synchronized block succeeds.
                        // Because the state changes from known to UNKNOWN, listeners receive a
                        // LIVE-action broadcast with UNKNOWN.
                        setStdWorkoutLiveState(stdWorkoutId, StdWorkoutLiveState.UNKNOWN, val.source);
                    }
                }
            }
        }
    }

    private StdWorkoutLiveStateStatus getStdLiveWorkoutValue(StdWorkoutId id) {
        synchronized (ML) {
            return ML.liveWorkoutStates.get(id);
        }
    }

    /**
     * Looks up the instance from StdApp on the first call and caches it. The static synchronized
     * modifier keeps concurrent first calls from racing on the field.
     */
    public static synchronized StdWorkoutLiveStateManager get() {
        if (sStdWorkoutLiveStateManager == null) {
            sStdWorkoutLiveStateManager = StdApp.getManager(StdWorkoutLiveStateManager.class);
        }
        return sStdWorkoutLiveStateManager;
    }

    public StdWorkoutLiveStateManager(Context ctx) {
        super(ctx);
    }
}
