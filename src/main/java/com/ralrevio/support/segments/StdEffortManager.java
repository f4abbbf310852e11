/*
 * Tracks live segment and climb efforts during a workout and broadcasts their progress. Navigators
 * in mNavigators report effort events through one shared callback, which the manager turns into
 * deregistration, results, FIT messages and local broadcasts through the nested Listener. onPollBg
 * drives the periodic work in order: a throttled background search for stored segments near the
 * current location, polling of the navigators, a gated road walk that builds off-route climb
 * navigators, and a deferred recount of stored segments. Route, session, sensor and cloud
 * listeners feed in changes between polls. State touched from several threads lives in MustLock
 * and is read and written inside synchronized (ML). The base class leaves segment tracking, both
 * kinds of climb and the road walker off; subclasses turn them on by overriding the enable methods
 * and createStdOffRouteClimbManager.
 */
package com.ralrevio.support.segments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogTable;
import com.ralrevio.crux.CruxToJson;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.cruxjni.crux.location.CruxLocationCheapRuler;
import com.ralrevio.cruxjni.crux_route.CruxRoute;
import com.ralrevio.kotlin_common.database.entity.KSegment;
import com.ralrevio.support.cloud.CloudDao;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.KSegmentUtils;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.location.StdLocation;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.routes.StdRouteManager;
import com.ralrevio.support.routes.model.StdRoute;
import com.ralrevio.support.segments.provider.StdEffortProviderStrava;
import com.ralrevio.support.segments.provider.StdEffortProviderType;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdworkout.StdFitUtils;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Manages the progress of live segment and climb efforts
 */
@SuppressWarnings("JavadocReference")
public class StdEffortManager extends StdManager {

    /**
     * Log tag, also used to name the state JSON file written for GET_STATE and as the sensor
     * listener's toString.
     */
    private static final String TAG = "StdEffortManager";

    /**
     * refreshSegments skips a stored segment whose start lies farther than this from the current
     * location. A start 1700 m away is logged as "too far", while one 1500 m away goes on to the
     * registration checks.
     */
    private static final double NEARBY_SEGMENT_THRESHOLD_M = 1600;

    /**
     * Holds every segment and climb navigator. Registration, swapping and removal all go through
     * it, and sensor values and polls are forwarded to it.
     */
    @NonNull
    private final StdEffortNavigatorList mNavigators = new StdEffortNavigatorList();

    /**
     * Finished effort results, filled by registerResult and by the ADD_RESULT test intent. Results
     * of one provider type are dropped on session start (off-route climbs), when a climb kind is
     * disabled, and when a new route is selected (on-route climbs).
     */
    @NonNull
    private final StdEffortResultList mResults = new StdEffortResultList();

    /**
     * Shared state guarded by synchronizing on this object. It is passed in by the protected
     * constructor so a subclass can supply its own MustLock.
     */
    @NonNull
    protected final MustLock ML;

    /** May be null */
    @Nullable
    private final StdEffortRoadWalker mStdEffortRoadWalker;

    /**
     * Cached by get() and opt(); whichever of them runs first fills it.
     */
    @Nullable
    private static StdEffortManager sInstance;

    /**
     * Only raises a flag, so the segment count query runs on the next onPollBg rather than in this
     * callback.
     */
    @NonNull
    private final CloudDao.Listener mCloudDaoListener = new CloudDao.Listener() {
        @Override
        protected void onSegmentChanged() {
            Log.v(TAG, "<< CloudDao onSegmentChanged");
            synchronized (ML) {
                ML.segmentsPresentCheckPending = true;
            }
        }
    };

    /**
     * Given to every navigator this class creates (segment registration, off-route and on-route
     * climbs), so that all of their events come back through the manager's protected hooks.
     */
    @NonNull
    private final StdEffortNavigator.StdEffortNavigatorCallback mStdEffortNavigatorCallback = new StdEffortNavigator.StdEffortNavigatorCallback() {

        @Override
        public void onProgress(@NonNull StdEffortNavigator navigator, @NonNull StdEffort effort) {
            Log.v(TAG, "<< StdEffortNavigator onProgress", navigator, effort);
            onEffortProgress(effort);
        }

        @Override
        public void onFinalPush(@NonNull StdEffortNavigator navigator, @NonNull StdEffort effort) {
            Log.v(TAG, "<< StdEffortNavigator onFinalPush", navigator, effort);
            onEffortFinalPush(effort);
        }

        @Override
        public void onStateChange(@NonNull StdEffortNavigator navigator, @NonNull StdEffort effort) {
            onEffortStateChanged(navigator, effort);
        }

        @Override
        public void onStarted(@NonNull StdEffortNavigator navigator, @NonNull StdEffort effort) {
            Log.v(TAG, "<< StdEffortNavigator onStarted", navigator, effort);
            onEffortStarted(effort);
        }

        @Override
        public void onComplete(@NonNull StdEffortNavigator navigator, @NonNull StdEffort effort, @Nullable StdEffortResult result) {

            // Segments are deregistered with their result at once. Climbs are handled only when
            // they come from the current climb navigator.
            StdEffortId effortId = effort.getStdEffortId();

            if (effortId.isSegment()) {
                Log.v(TAG, "<< StdEffortNavigator (segment) onComplete", navigator, effort, result);
                deregisterEffortAndNotify(effort, result, "onComplete");

            } else if (effortId.isClimb()) {

                // A completion from any other climb navigator is only logged; the effort stays
                // registered.
                if (navigator.equals(getClimbNavigator())) {
                    Log.v(TAG, "<< StdEffortNavigator (climb) onComplete", navigator, effort, result);

                    // Off-route climbs try to continue along the road before being deregistered
                    if (effortId.isOffRouteClimb()) {
                        onEffortCompleteOffRouteClimb(effort, result);
                    } else {
                        deregisterEffortAndNotify(effort, result, "onComplete");
                    }

                } else {
                    Log.e(TAG, "<< StdEffortNavigator (climb) onComplete (unexpected navigator)", navigator, effort, result);
                }
            }
        }

        @Override
        public void onRoadStarted(@NonNull StdEffortNavigatorClimb navigator) {
            Log.v(TAG, "<< StdEffortNavigator onRoadStarted roadInfo=", getRoadInfo());
            Listener.notifyRoadInfoChanged(getContext());
        }

        @Override
        public void onStreetNameImminent(@NonNull StdEffortNavigatorClimb navigator, double latDeg, double lonDeg,
                                         float distanceM, String streetName) {
            Log.v(TAG, "<< StdEffortNavigator onStreetNameImminent", navigator, streetName);
            Listener.notifyUpcomingStreetInfoChange(getContext(), latDeg, lonDeg, distanceM, streetName);
        }

        // Asks the road walker to carry the road on past the finished off-route climb. On success
        // the new navigator replaces the old one and the effort is not deregistered, so no result
        // is registered yet. On failure the effort is deregistered with its result. If the walker,
        // the old navigator or the result is missing, the effort is deregistered straight away.
        void onEffortCompleteOffRouteClimb(@NonNull StdEffort effort, @Nullable StdEffortResult result) {
            Log.v(TAG, "onEffortCompleteOffRouteClimb", effort, result);

            final StdEffortNavigatorClimb oldNavigator = getClimbNavigator();

            if (mStdEffortRoadWalker != null && oldNavigator != null && result != null) {
                Log.v(TAG, ">> StdEffortRoadWalker continueRoad in onEffortCompleteOffRouteClimb");
                mStdEffortRoadWalker.continueRoad(oldNavigator, result, new StdEffortRoadWalker.StdEffortRoadWalkerContinueCallback() {
                    @Override
                    public void onComplete(@Nullable StdEffortNavigatorClimb newNavigator) {
                        if (newNavigator != null) {
                            Log.v(TAG, "<< StdEffortRoadWalker continueRoad success in onEffortCompleteOffRouteClimb", newNavigator);
                            // Replacing in place keeps the road going without a deregistration, so
                            // listeners only hear about nearby climbs and road info.
                            mNavigators.swap(oldNavigator, newNavigator);
                            Context ctx = getContext();
                            Listener.notifyNearbyClimbsChanged(ctx);
                            Log.v(TAG, "onEffortCompleteOffRouteClimb roadInfo=" + getRoadInfo());
                            Listener.notifyRoadInfoChanged(ctx);
                        } else {
                            Log.v(TAG, "<< StdEffortRoadWalker continueRoad unsuccessful in onEffortCompleteOffRouteClimb");
                            deregisterEffortAndNotify(effort, result, "onEffortCompleteOffRouteClimb-onComplete");

                            // Only a result long enough to report advances the counter of
                            // completed off-route climbs.
                            if (result.isLongEnoughToReport()) {
                                StdEffortNavigatorClimb.incrementLastCompletedOffRouteClimbNumber();
                            }

                            // Clears the walker's stored last location once the road has ended.
                            mStdEffortRoadWalker.clearLastLocation();
                        }
                    }
                });
            } else {
                Log.v(TAG, "onEffortCompleteOffRouteClimb continue unavailable");
                deregisterEffortAndNotify(effort, result, "onEffortCompleteOffRouteClimb");
            }
        }
    };

    /**
     * START drops off-route climb results left from the previous session. STOP resets the
     * leaderboard bookkeeping and tears down the off-route road.
     */
    @NonNull
    private final StdSessionManager.Listener mStdSessionManagerListener = new StdSessionManager.Listener() {
        @Override
        protected void onSessionEvent(StdWorkoutId workoutId, @NonNull StdSessionManager.Event event, String info) {
            switch (event) {
                case START:
                    Log.v(TAG, "<< StdSessionManager onSessionEvent START");
                    // 2: off-route climbs
                    mResults.removeAll(2);
                    break;
                case STOP:
                    Log.v(TAG, "<< StdSessionManager onSessionEvent STOP");
                    synchronized (ML) {
                        // Emptying the set lets registerResult write leaderboard entries again for
                        // the same efforts in the next session's FIT file.
                        ML.leaderboardWrittenToFit.clear();
                    }
                    // assisted=true makes deregisterAllEfforts register the current off-route
                    // climb's result before its navigator goes.
                    onRoadChanged(null, true);
                    break;
            }
        }
    };

    /**
     * A selected-route change becomes onRouteChanged with the route's CruxRoute, or with null when
     * no route is selected.
     */
    @NonNull
    private final StdRouteManager.Listener mStdRouteManagerListener = new StdRouteManager.Listener() {
        @Override
        protected void onSelectedRouteChanged() {
            StdRoute stdRoute = StdRouteManager.get().getSelectedRoute();
            CruxRoute cruxRoute = (stdRoute != null) ? stdRoute.getCruxRoute() : null;
            Log.v(TAG, "<< StdRouteManager onSelectedRouteChanged", cruxRoute);
            onRouteChanged(cruxRoute);
        }
    };

    /**
     * Results of a road walk: a found road replaces the off-route climb navigator, and a null road
     * or a failure removes it. Both use assisted=false, so no result is registered for the climb
     * being replaced.
     */
    @NonNull
    private final StdEffortRoadWalker.StdEffortRoadWalkerCallback mStdEffortRoadWalkerCallback = new StdEffortRoadWalker.StdEffortRoadWalkerCallback() {

        // Throttling is already handled by the "too soon" check in isRoadWalkAllowed, so nothing
        // is done here.
        @Override
        public void onTooSoon() {
        }

        @Override
        public void onComplete(@Nullable CruxRoute climbRoute, boolean atSpeed) {
            Log.v(TAG, "<< StdEffortRoadWalker onComplete", climbRoute);
            onRoadChanged(climbRoute, false);
        }

        @Override
        public void onFailed(@NonNull String reason) {
            Log.v(TAG, "<< StdEffortRoadWalker onFailed [" + reason + "]");
            onRoadChanged(null, false);
        }
    };

    /**
     * Receives global test intents, logged at warning level: add or clear results, dump this
     * manager's state as JSON, or force a live segment fetch on the next sync.
     */
    @NonNull
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        final static String PREFIX = "com.ralrevio.support.segments.StdEffortManager.";
        final static String ADD_RESULT = PREFIX + "ADD_RESULT";
        final static String CLEAR_RESULTS = PREFIX + "CLEAR_RESULTS";
        final static String FORCE_FETCH_LIVE_SEGMENTS_ON_NEXT_SYNC = PREFIX + "FORCE_FETCH_LIVE_SEGMENTS_ON_NEXT_SYNC";

        final static String GET_STATE = PREFIX + "GET_STATE";
        @Override
        protected void populateFilter(@NonNull IntentFilter intentFilter) {
            intentFilter.addAction(ADD_RESULT);
            intentFilter.addAction(CLEAR_RESULTS);
            intentFilter.addAction(FORCE_FETCH_LIVE_SEGMENTS_ON_NEXT_SYNC);
            intentFilter.addAction(GET_STATE);
        }

        @Override
        protected void onReceive(@NonNull String intentAction, Intent intent) {
            Log.w(TAG, "<< ADB onReceive", intentAction);

            switch (intentAction) {
                case ADD_RESULT:
                    mResults.add(intent);
                    break;
                case CLEAR_RESULTS:
                    mResults.clear();
                    break;
                case GET_STATE:
                    // Serializes this manager through toJson into a file named after TAG.
                    StdFileManager.get().writeJsonToAdb(TAG + ".STATE.json", StdEffortManager.this, true);
                    break;
                case FORCE_FETCH_LIVE_SEGMENTS_ON_NEXT_SYNC:
                    StdEffortProviderStrava.forceFetchLiveSegmentsOnNextSync(getContext());
                    break;
                default:
                    Log.e(TAG, "onReceive", intentAction, "FAILED");
                    break;
            }

        }
    };

    /**
     * Only grade, power and speed instant values are passed to the navigators; every other data
     * type is dropped.
     */
    @NonNull
    private final StdSensorManager.StdSensorManagerDataListener mStdSensorManagerDataListener = new StdSensorManager.StdSensorManagerDataListener() {
        @Override
        public void onInstantData(int sensorId, @NonNull CruxDataType cruxDataType, long timestampMs, double value) {
            switch (cruxDataType) {
                case GRADE:
                case POWER:
                case SPEED:
                    mNavigators.addValue(cruxDataType, value);
                    break;
                default:
                    break;
            }
        }

        @NonNull
        @Override
        public String toString() {
            return TAG;
        }
    };

    /**
     * Every field here is read and written only inside synchronized (ML) in this class.
     */
    protected static class MustLock {
        /**
         * Effort ids whose leaderboard entries are already in this session's FIT file; cleared on
         * session STOP.
         */
        final Set<StdEffortId> leaderboardWrittenToFit = new HashSet<>();
        boolean segmentsPresent = false;
        /**
         * Set by the CloudDao listener and consumed, then cleared, by onPollBg.
         */
        boolean segmentsPresentCheckPending;
        /**
         * True while a background nearby-segment query is running, so that a second query is not
         * posted on top of it.
         */
        boolean isQueryingNearbySegments = false;
        /**
         * Uptime in ms of the last nearby-segment check. Zero means the next poll checks at once,
         * without the 30 s wait.
         */
        long lastNearbySegmentCheckTimeMs;
        public StdEffortId selectedSegmentId = null;
    }

    /**
     * Calls createStdOffRouteClimbManager during construction, so an override runs before any
     * subclass field initializers and must not rely on them.
     */
    protected StdEffortManager(@NonNull Context context, @NonNull MustLock ML) {
        super(context);
        this.ML = ML;
        mStdEffortRoadWalker = createStdOffRouteClimbManager();
    }

    public StdEffortManager(@NonNull Context context) {
        this(context, new MustLock());
    }

    //
    // API
    //

    @Nullable
    public StdEffortNavigatorClimb getClimbNavigator() {
        return mNavigators.getClimbNavigator();
    }

    /**
     * Returns -1 when no navigator holds the effort.
     */
    public double getDistanceToStartM(@NonNull StdEffortId effortId) {
        StdEffortNavigator navigator = mNavigators.getNavigator(effortId);
        return (navigator != null) ? navigator.getDistanceToStartOfEffortM(effortId) : -1;
    }

    @CheckResult @Nullable
    public StdEffort getLiveClimb() {
        return mNavigators.getLiveClimb();
    }

    @CheckResult @NonNull
    public List<StdEffortNavigatorSegment> getLiveSegments() {
        return mNavigators.getActiveLiveSegments(); 
    }

    @CheckResult @NonNull
    public List<StdEffortNavigatorSegment> getNearbySegments() {
        return mNavigators.getNearbySegments();
    }

    @CheckResult @NonNull
    public StdEffortResultList getResults() {
        return mResults;
    }

    /**
     * Reports NO_ROAD unless the climb navigator is an off-route climb navigator. Otherwise the
     * road type is 2 when that navigator reports it is on the route and 1 when it is not, with its
     * route and distance.
     */
    @CheckResult @NonNull
    public StdEffortRoadInfo getRoadInfo() {
        synchronized (ML) {
            StdEffortNavigatorClimb climbNavigator = getClimbNavigator();

            if (climbNavigator == null) {
                return StdEffortRoadInfo.NO_ROAD;
            }

            if (!climbNavigator.isProviderType(StdEffortProviderType.OFF_ROUTE_CLIMB)) {
                return StdEffortRoadInfo.NO_ROAD;
            }

            // 2: on-route road, 1: off-route road
            int roadType = climbNavigator.isOnRoute() ? 2 : 1;
            float routeDistanceM = climbNavigator.getDistanceIntoRouteM();
            return new StdEffortRoadInfo(roadType, climbNavigator.getCruxRoute(), routeDistanceM);
        }
    }

    @CheckResult @Nullable
    public StdEffortNavigatorSegment getSegmentNavigator(@NonNull StdEffortId effortId) {
        return mNavigators.getSegmentNavigator(effortId);
    }

    @CheckResult @Nullable
    public StdEffortId getSelectedSegmentId() {
        synchronized (ML) {
            return ML.selectedSegmentId;
        }
    }

    /**
     * Broadcasts only when the id actually changes. Setting the same id twice sends nothing, and
     * the hook runs while ML is held.
     */
    private void setSelectedSegmentId(@Nullable StdEffortId segmentId) {
        synchronized (ML) {
            boolean changed = !Objects.equals(segmentId, ML.selectedSegmentId);
            Log.v(TAG, "setSelectedSegmentId", segmentId, "changed=" + changed);
            ML.selectedSegmentId = segmentId;
            if (changed) {
                onSelectedSegmentIdChanged();
            }
        }
    }


    protected void onSelectedSegmentIdChanged() {
        Listener.notifySelectedSegmentChanged(getContext());
    }


    /**
     * Null when nothing is selected or when the selected id no longer has a segment navigator.
     */
    @CheckResult @Nullable
    public StdEffortNavigatorSegment getSelectedSegmentNavigator() {
        StdEffortId selectedSegmentId = getSelectedSegmentId();
        if (selectedSegmentId != null) {
            return getSegmentNavigator(selectedSegmentId);
        }
        return null;
    }

    /**
     * Climb fields come from the current climb navigator and segment fields from the selected
     * segment navigator. A missing navigator, or any other data type, gives NotSourced.
     */
    @CheckResult @NonNull
    public StdValue getValue(@NonNull CruxDefn cruxDefn) {

        CruxDataType cruxDataType = cruxDefn.getCruxDataType();

        switch (cruxDataType) {
            case CLIMB_DURATION_ACTIVE:
            case CLIMB_ASCENT_REMAINING:
            case CLIMB_DISTANCE_REMAINING:
            case CLIMB_DURATION_REMAINING_ESTIMATED:
            case CLIMB_ASCENT_TOTAL:
            case CLIMB_GRADE_AVG:
            case CLIMB_GRADE_REMAINING:
            case CLIMB_ELEVATION_MAX: {
                StdEffortNavigator climbNavigator = getClimbNavigator();
                return (climbNavigator != null) ? climbNavigator.getValue(cruxDefn) : StdValue.NotSourced(cruxDefn);
            }
            case SEGMENT_DURATION_ACTIVE:
            case SEGMENT_AHEAD_BEHIND_TIME:
            case SEGMENT_DURATION_TARGET:
            case SEGMENT_DISTANCE_REMAINING:
            case SEGMENT_DURATION_ESTIMATED: {
                StdEffortNavigatorSegment segmentNavigator = getSelectedSegmentNavigator();
                return segmentNavigator != null ? segmentNavigator.getValue(cruxDefn): StdValue.NotSourced(cruxDefn);
            }
        }

        return StdValue.NotSourced(cruxDefn);
    }

    public boolean hasLiveSegments() {
        return mNavigators.hasLiveSegments();
    }

    /** True if the road is currently being calculated */
    public boolean isCalculatingRoad() {
        // Without a road walker nothing can be calculating, so the result is false.
        return mStdEffortRoadWalker != null ? mStdEffortRoadWalker.isBusy() : false;
    }

    public boolean isSegmentsPresent() {
        synchronized (ML) {
            return ML.segmentsPresent;
        }
    }

    /**
     * Sets the initial segment presence from the current user's stored segment count, without
     * broadcasting it.
     */
    @Override
    public void onAllStarted() {
        super.onAllStarted();
        synchronized (ML) {
            ML.segmentsPresent = KSegmentUtils.queryCount(CloudId.getCurrentUserClIdInt()) > 0; 
        }
    }

    /**
     * Order matters: the segment refresh and navigator poll run first. isRoadWalkAllowed then both
     * gates the walk and may clear the off-route road, and the deferred segment recount runs last.
     */
    @Override
    public void onPollBg(long nowMs) {
        super.onPollBg(nowMs);

        refreshSegments();

        mNavigators.onPollBg();

        String disallowReason = isRoadWalkAllowed();

        if (disallowReason == null) {
            mStdEffortRoadWalker.walkRoad(mStdEffortRoadWalkerCallback);
        } else if (!disallowReason.equals(mLastWalkDisallowReason)) {
            Log.v(TAG, "onPollBg walkRoad not allowed", disallowReason);
        }
        mLastWalkDisallowReason = disallowReason;

        synchronized (ML) {
            // The flag is cleared before the query. The broadcast fires only when presence flips:
            // going from 3 to 5 segments sends nothing, while going from 0 to 1 sends
            // SEGMENT_PRESENCE_CHANGED.
            if (ML.segmentsPresentCheckPending) {
                ML.segmentsPresentCheckPending = false;
                int segmentCount = KSegmentUtils.queryCount(CloudId.getCurrentUserClIdInt());
                Log.v(TAG, "[SEG] onPollBg segmentCount=" + segmentCount);
                boolean segmentsPresent = segmentCount > 0;
                boolean segmentsPresentChanged = ML.segmentsPresent != segmentsPresent;
                ML.segmentsPresent = segmentsPresent;
                if (segmentsPresentChanged) {
                    Listener.notifySegmentPresenceChanged(getContext());
                }
            }
        }
    }

    /**
     * mNavigators chooses the segment that follows the previous selection; the result may be null,
     * which clears the selection.
     */
    public void selectNextSegment() {
        Log.v(TAG, "selectNextSegment");
        StdEffortId prevSelected = getSelectedSegmentId();
        setSelectedSegmentId(mNavigators.selectNextSegment(prevSelected));
    }

    /**
     * Manager state is written as one snapshot under ML; the last walk disallow reason is written
     * after the lock is released.
     */
    @Override
    public void toJson(@NonNull JsonWriter writer, boolean full) throws IOException {
        super.toJson(writer, full);

        synchronized (ML) {
            writer.put("isQueryingNearbySegments", Boolean.valueOf(ML.isQueryingNearbySegments));
            writer.put("selectedSegmentId", ML.selectedSegmentId, full);
            writer.put("lastNearbySegmentCheckTimeMs", ML.lastNearbySegmentCheckTimeMs);

            writer.beginArray("efforts");
            mNavigators.toJsonEfforts(writer, full);
            writer.endArray();

            writer.put("results", mResults, full);

            StdEffortNavigatorClimb climbNavigator = getClimbNavigator();
            // The road is written only for an off-route climb navigator, which is the same test
            // getRoadInfo uses.
            if (climbNavigator != null && climbNavigator.isProviderType(StdEffortProviderType.OFF_ROUTE_CLIMB)) {
                writer.beginObject("road");
                CruxToJson.cruxRoute(writer, climbNavigator.getCruxRoute(), true);
                writer.endObject();
            }
        }

        writer.put("lastWalkDisallowReason", mLastWalkDisallowReason);
    }
    
    //
    // StdManager
    //

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Adds a single line with the navigator count to the system report.
     */
    @Override
    protected void getSystemInfoReport(@NonNull StringBuilder sb) {
        super.getSystemInfoReport(sb);
        sb.append("\n= StdEffortManager =\n");
        sb.append("navigators").append(": ").append(mNavigators.size()).append("\n");
    }

    /**
     * Each disabled climb kind loses its results and its efforts, with no result registered for
     * them. A single nearby-climbs broadcast follows if any deregistration found a navigator.
     */
    protected void onClimbCfgChanged() {
        boolean nearbyClimbsChanged = false;

        // 1: on-route climbs
        if (!isOnRouteClimbsEnabled()) {
            mResults.removeAll(1);
            nearbyClimbsChanged |= deregisterAllEfforts(1, false);
        }

        // 2: off-route climbs
        if (!isOffRouteClimbsEnabled()) {
            mResults.removeAll(2);
            nearbyClimbsChanged |= deregisterAllEfforts(2, false);
        }

        if (nearbyClimbsChanged) {
            Listener.notifyNearbyClimbsChanged(getContext());
        }
    }

    /** Called after onComplete */
    protected void onEffortDeregistered(@NonNull StdEffort effort, @Nullable StdEffortResult result) {
        Log.v(TAG, "onEffortDeregistered", effort, result);

        StdEffortId segmentId = effort.getStdEffortId();

        // A deregistered selected segment passes the selection on to the next one

        if (segmentId.equals(getSelectedSegmentId())) {
            // Runs after the navigator deregistration, so the next selection is chosen from what
            // mNavigators still holds.
            selectNextSegment();
        }

        Listener.notifyLiveEffortDeregistered(getContext(), segmentId);
    }

    protected void onEffortFinalPush(@NonNull StdEffort effort) {
        Log.v(TAG, "onEffortFinalPush", effort);
    }

    protected void onEffortProgress(@NonNull StdEffort effort) {
        Log.v(TAG, "onEffortProgress", effort);
    }

    /**
     * A starting segment becomes the selected segment. The start broadcast goes out for every
     * effort type.
     */
    protected void onEffortStarted(@NonNull StdEffort effort) {
        Log.v(TAG, "onEffortStarted", effort);

        StdEffortId effortId = effort.getStdEffortId();
        if (effortId.isSegment()) {
            setSelectedSegmentId(effortId);
        }

        Listener.notifyLiveEffortStarted(getContext(), effortId);
    }

    /**
     * State 0 with a provider type that deregisters when far removes the effort without a result.
     * Any other state change only broadcasts a nearby-segments or nearby-climbs change, depending
     * on the effort kind.
     */
    protected void onEffortStateChanged(@NonNull StdEffortNavigator navigator, @NonNull StdEffort effort) {
        Log.v(TAG, "onEffortStateChanged", navigator, effort);

        StdEffortId effortId = effort.getStdEffortId();

        int providerType = effortId.getProviderType();
        boolean isDeregisterWhenFar = StdEffortProviderType.isDeregisterWhenFar(providerType);

        int state = navigator.getNavigatorState(effortId);

        // state 0: far from the effort
        if (state == 0 && isDeregisterWhenFar) {
            deregisterEffortAndNotify(effort, null, "StdEffortNavigator-onStateChange-far");
        } else if (effortId.isSegment()) {
            Listener.notifyNearbySegmentsChanged(getContext());
        } else if (effortId.isClimb()) {
            Listener.notifyNearbyClimbsChanged(getContext());
        }
    }


    //
    // Listeners
    //

    @Override
    protected void onStart() {
        Context context = getContext();
        mTestReceiver.start(context);
        mStdRouteManagerListener.start(context);
        mStdSessionManagerListener.start(context);
        mCloudDaoListener.start(context, true, true);
        StdSensorManager.get().addStdSensorManagerDataListener(mStdSensorManagerDataListener);
    }

    @Override
    protected void onStop() {
        mTestReceiver.stop();
        mStdRouteManagerListener.stop();
        mStdSessionManagerListener.stop();
        mCloudDaoListener.stop();
        StdSensorManager.get().removeStdSensorManagerDataListener(mStdSensorManagerDataListener);
    }

    /**
     * @return true if any effort was deregistered
     */
    private boolean deregisterAllEfforts(int providerType, boolean assisted) {
        boolean deregisteredInterestingEfforts = false;

        // When assisted, the current climb navigator's result is registered with its matching effort
        StdEffortResult assistedResult = null;
        if (assisted) {
            StdEffortNavigatorClimb climbNavigator = getClimbNavigator();
            if (climbNavigator != null && climbNavigator.isProviderType(providerType)) {
                assistedResult = climbNavigator.createResult();
            }
        }

        for (StdEffort effort : mNavigators.getEfforts(providerType)) {
            if (assistedResult != null && assistedResult.getEffortId().equals(effort.getStdEffortId())) {
                deregisteredInterestingEfforts |= deregisterEffort(effort, assistedResult, "deregisterAllEfforts");
            } else {
                deregisteredInterestingEfforts |= deregisterEffort(effort, null, "deregisterAllEfforts");
            }
        }

        mNavigators.removeAll(providerType);

        return deregisteredInterestingEfforts;
    }

    /**
     * Deregisters a single effort.
     * <p>
     * Does NOT fire any listeners.
     * <p>
     * 
     * @param effort the effort being deregistered
     * @return true if a navigator was found for the effort
     */
    @SuppressWarnings("UnusedReturnValue")
    private boolean deregisterEffort(@NonNull StdEffort effort, @Nullable StdEffortResult result, @NonNull String reason) {
        Log.v(TAG, "deregisterEffort", effort, result, "[" + reason + "]");

        // first register the result
        if (result != null) {
            registerResult(effort, result);
        }

        // then deregister the effort
        StdEffortId effortId = effort.getStdEffortId();
        StdEffortNavigator navigator = mNavigators.getNavigator(effortId);

        if (navigator == null) {
            Log.v(TAG, "deregisterEffort navigator not found", effort);
            return false;
        }

        // When the navigator reports false for this deregistration, it is removed from
        // mNavigators.
        if (!navigator.deregisterEffort(effortId)) 
        {
            Log.v(TAG, "deregisterEffort", navigator);
            mNavigators.remove(navigator);
        }

        // The start location is checked after deregistration, so onEffortDeregistered runs only
        // when the navigator still knows where the effort started.
        if (navigator.getStartLocation(effortId) != null) {
            onEffortDeregistered(effort, result);
        }

        return true;
    }

    /**
     * Broadcasts a nearby-segments or nearby-climbs change only when a navigator was found for the
     * effort.
     */
    private void deregisterEffortAndNotify(@NonNull StdEffort effort, @Nullable StdEffortResult result, @NonNull String reason) {
        if (deregisterEffort(effort, result, reason)) {
            
            StdEffortId effortId = effort.getStdEffortId();
            
            if (effortId.isSegment()) {
                Listener.notifyNearbySegmentsChanged(getContext());
            } else if (effortId.isClimb()) {
                Listener.notifyNearbyClimbsChanged(getContext());
            }

        }
    }

    /**
     * Disallow reason from the previous poll; used to skip repeated log lines and written to the
     * JSON state.
     */
    private String mLastWalkDisallowReason = null;

    /** @return null if a road walk is allowed, else the reason it is not */
    @Nullable
    @CheckResult
    private String isRoadWalkAllowed() {

        if (!isOffRouteClimbsEnabled()) {
            onRoadChanged(null, false);
            return "disabled";
        }

        if (!StdSessionManager.get().isLive()) {
            onRoadChanged(null, true);
            return "no workout";
        }

        if (StdRouteManager.get().getSelectedRoute() != null) {
            onRoadChanged(null, true);
            return "route found";
        }

        long durationSinceLastWalkMs = mStdEffortRoadWalker != null
                ? mStdEffortRoadWalker.getDurationSinceLastWalkMs()
                : -1;

        if (durationSinceLastWalkMs >= 0 && durationSinceLastWalkMs <= 5000) {
            return "too soon";
        }

        final StdEffortNavigatorClimb climbNavigator = getClimbNavigator();
        // With no climb navigator at all, a walk is allowed.
        if (climbNavigator == null) {
            return null;
        }

        int providerType = climbNavigator.getProviderType();

        // Provider type 1 (an on-route climb navigator) blocks walking. Type 2 allows it only when
        // no climb is live, the rider is not on the road, and no climb completion is pending.
        switch (providerType) {
            case 1:
                return "route navigator found";
            case 2:
                if (climbNavigator.getLiveClimbIdx() >= 0) {
                    return "climb in-progress";
                }

                if (climbNavigator.isOnRoute()) {
                    return "on-road";
                }

                if (climbNavigator.isClimbCompletePending()) {
                    return "climb-complete-pending";
                }

                return null;
            default:
                Log.e(TAG, "isRoadWalkAllowed unexpected providerType=" + providerType);
                return null;
        }
    }

    /**
     * Does nothing when there is neither a current off-route road nor a new one. Otherwise it
     * removes all off-route climb efforts, with assistedClimb deciding whether the current climb's
     * result is registered, and adds a navigator for the new road if there is one. It always
     * broadcasts road info, and broadcasts nearby climbs when something was deregistered or added.
     */
    private void onRoadChanged(@Nullable CruxRoute cruxRoute, boolean assistedClimb) {
        StdEffortRoadInfo oldRoadInfo = getRoadInfo();

        if (oldRoadInfo.road == null && cruxRoute == null) {
            return;
        }

        boolean deregisterInterestingEfforts = deregisterAllEfforts(2, assistedClimb);

        if (cruxRoute != null) {
            StdEffortNavigatorClimb climbNavigator = StdEffortNavigatorClimb.offRouteClimb(cruxRoute, mStdEffortNavigatorCallback);
            mNavigators.add(climbNavigator);
            deregisterInterestingEfforts = true;
        }

        Log.v(TAG, "onRoadChanged roadInfo=" + getRoadInfo());
        Listener.notifyRoadInfoChanged(getContext());

        if (deregisterInterestingEfforts) {
            Listener.notifyNearbyClimbsChanged(getContext());
        }
    }

    /**
     * On-route climbs are deregistered with the current climb's result and off-route climbs
     * without one. A new route drops earlier on-route results and adds an on-route climb navigator
     * when it has climbs or street names.
     */
    private void onRouteChanged(@Nullable CruxRoute cruxRoute) {
        boolean deregisterInterestingEfforts = false;

        deregisterInterestingEfforts |= deregisterAllEfforts(1, true);
        deregisterInterestingEfforts |= deregisterAllEfforts(2, false);

        if (cruxRoute != null) {

            mResults.removeAll(1);

            int climbsCount = cruxRoute.getClimbCount();
            long streetNameCount = cruxRoute.getStreetNameCount();
            Log.v(TAG, "onRouteChanged climbsCount=" + climbsCount, "snCount=" + streetNameCount);

            if (climbsCount > 0 || streetNameCount > 0) {
                StdEffortNavigatorClimb climbNavigator = StdEffortNavigatorClimb.onRouteClimb(cruxRoute, mStdEffortNavigatorCallback);
                mNavigators.add(climbNavigator);
                // A route with 0 climbs and 12 street names still gets a navigator for street
                // announcements, but this alone does not broadcast a nearby-climbs change.
                deregisterInterestingEfforts |= climbsCount > 0;
            }
        }

        if (deregisterInterestingEfforts) {
            Listener.notifyNearbyClimbsChanged(getContext());
        }
    }

    /**
     * With tracking disabled, all segment efforts are dropped and the timer is reset to 0.
     * Otherwise a check runs at most every 30 s, and the first one runs at once. With no location
     * the method returns without stamping the time, so the next poll tries again.
     */
    private void refreshSegments() {

        final StdLocation location;

        synchronized (ML) {

            if (!isSegmentsTrackingEnabled()) {
                // 0: segments
                if (deregisterAllEfforts(0, false)) {
                    Listener.notifyNearbySegmentsChanged(getContext());
                }

                ML.lastNearbySegmentCheckTimeMs = 0;
                return;
            }

            if (ML.lastNearbySegmentCheckTimeMs != 0) {
                if (!TimePeriod.upTimeHasElapsed(ML.lastNearbySegmentCheckTimeMs, 30 * 1000)) {
                    return;
                }
            }

            location = StdLocation.getCurrentLatLon(CruxDefn.LAT, CruxDefn.LON);
            if (location == null) {
                Log.v(TAG, "refreshSegments no location");
                return;
            }

            // The time is stamped before the busy check, so a poll that finds a query still
            // running also restarts the 30 s wait.
            ML.lastNearbySegmentCheckTimeMs = TimePeriod.upTimeMs();

            if (ML.isQueryingNearbySegments) {
                Log.w(TAG, "refreshSegments already syncing");
                return;
            }

            ML.isQueryingNearbySegments = true;
        }

        // On a background thread, measures the distance from the captured location to each of the
        // current user's stored segment starts and registers the ones near enough. onComplete
        // clears the busy flag and stamps the time again, so the 30 s are counted from when the
        // query finished.
        post(new StdRunnable<Boolean>("StdEffortManager-refreshSegments") {

            @Override
            protected Boolean onBackground() {

                final double lat = location.getLatDeg();
                final double lon = location.getLonDeg();
                final CruxLocationCheapRuler ruler = CruxLocationCheapRuler.createWrapper(lat);

                List<KSegment> segments = KSegmentUtils.queryAll(CloudId.getCurrentUserClIdInt());
                LogTable logTable = new LogTable("Segment", "DistanceM", "Result");
                boolean changed = false;

                for (KSegment segment : segments) {
                    double distanceM = ruler.getDistanceBetween(lat, lon, segment.getStartLatDeg(), segment.getStartLonDeg());

                    if (distanceM > NEARBY_SEGMENT_THRESHOLD_M) {
                        logTable.addRow(segment, (int) distanceM, "too far");
                        continue;
                    }

                    StdEffortSegment stdSegment = new StdEffortSegment(segment);
                    StdEffortId effortId = stdSegment.getStdEffortId();

                    // A segment that already has a navigator is skipped, so refreshes do not
                    // register it twice.
                    if (mNavigators.getNavigator(effortId) != null) {
                        logTable.addRow(stdSegment, (int) distanceM, "already registered");
                        continue;
                    }

                    // A segment whose crumb definition fails to load is not registered, so the
                    // next refresh within range tries it again.
                    if (!stdSegment.loadStdCrumbDefn()) {
                        logTable.addRow(stdSegment, (int) distanceM, "loadStdCrumbDefn FAILED");
                        continue;
                    }

                    logTable.addRow(stdSegment, (int) distanceM, "registering");
                    changed |= mNavigators.registerSegment(stdSegment, distanceM, mStdEffortNavigatorCallback);
                }

                logTable.log(TAG, "refreshSegments");
                return changed;
            }

            @Override
            protected void onComplete(Boolean changed) {

                synchronized (ML) {
                    ML.isQueryingNearbySegments = false;
                    ML.lastNearbySegmentCheckTimeMs = TimePeriod.upTimeMs();
                }

                // Broadcasts only when at least one registration reported a change; a null result
                // counts as no change.
                if (Boolean.TRUE.equals(changed)) {
                    Listener.notifyNearbySegmentsChanged(StdEffortManager.this.getContext());
                }
            }


        });
    }

    /**
     * Every result adds a segment lap message to the session's FIT file. Leaderboard entries are
     * written only once per effort id per session, and only for achievements with a positive
     * duration.
     */
    private void registerResult(@NonNull StdEffort effort, @NonNull StdEffortResult result) {
        Log.v(TAG, "registerResult", result);

        StdEffortId effortId = effort.getStdEffortId();

        mResults.add(result);

        StdSessionManager stdSessionManager = StdSessionManager.get();

        // first write the result into the fit file
        stdSessionManager.addMesg(StdFitUtils.encodeSegmentLapMesg(effort, result));

        synchronized (ML) {
            // only write the leaderboard into the fit file once per session
            if (!ML.leaderboardWrittenToFit.contains(effortId)) {
                ML.leaderboardWrittenToFit.add(effortId);

                for (StdEffortAchievementType achievement : StdEffortAchievementType.VALUES) {
                    int durationSec = effort.getAchievementDurationSec(achievement);
                    if (durationSec > 0) {
                        stdSessionManager.addMesg(StdFitUtils.encodeSegmentLeaderboardEntryMesg(effortId, achievement, durationSec));
                    }
                }
            }
        }
    }

    /** @return the single instance of this class, created through {@link StdApp#getManager} */
    synchronized public static StdEffortManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdEffortManager.class);
        }
        return sInstance;
    }

    /** @return the single instance of this class, created through {@link StdApp#optManager} */
    synchronized public static StdEffortManager opt() {
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdEffortManager.class);
        }
        return sInstance;
    }


    /**
     * The base class has no road walker, so off-route climb continuation and road walking are not
     * available unless a subclass returns one.
     */
    @Nullable
    protected StdEffortRoadWalker createStdOffRouteClimbManager() {
        return null;
    }

    /**
     * Off in the base class; this and the next two methods are the switches subclasses override to
     * turn features on.
     */
    public boolean isOnRouteClimbsEnabled() {
        return false;
    }

    public boolean isOffRouteClimbsEnabled() {
        return false;
    }

    protected boolean isSegmentsTrackingEnabled() {
        return false;
    }

    /**
     * Receives this manager's local broadcasts and dispatches each one to an overridable hook;
     * subclasses override the hooks they need.
     */
    public static class Listener extends LocalIntentListener {

        private final static String PREFIX = "StdEffortManager.";
        private final static String NEARBY_SEGMENTS_CHANGED = PREFIX + "NEARBY_SEGMENTS_CHANGED";
        private final static String SEGMENT_PRESENCE_CHANGED = PREFIX + "SEGMENT_PRESENCE_CHANGED";
        private final static String NEARBY_CLIMBS_CHANGED = PREFIX + "NEARBY_CLIMBS_CHANGED";
        private final static String LIVE_EFFORT_STARTED = PREFIX + "LIVE_EFFORT_STARTED";
        private final static String LIVE_EFFORT_DEREGISTERED = PREFIX + "LIVE_EFFORT_COMPLETED";
        private final static String SELECTED_SEGMENT_CHANGED = PREFIX + "SELECTED_SEGMENT_CHANGED";
        private final static String ROAD_INFO_CHANGED = PREFIX + "ROAD_INFO_CHANGED";
        private final static String UPCOMING_STREET_CHANGED = PREFIX + "UPCOMING_STREET_CHANGED";

        @Override
        protected void populateFilter(@NonNull IntentFilter intentFilter) {
            intentFilter.addAction(NEARBY_SEGMENTS_CHANGED);
            intentFilter.addAction(SEGMENT_PRESENCE_CHANGED);
            intentFilter.addAction(NEARBY_CLIMBS_CHANGED);
            intentFilter.addAction(LIVE_EFFORT_STARTED);
            intentFilter.addAction(LIVE_EFFORT_DEREGISTERED);
            intentFilter.addAction(SELECTED_SEGMENT_CHANGED);
            intentFilter.addAction(ROAD_INFO_CHANGED);
            intentFilter.addAction(UPCOMING_STREET_CHANGED);
        }

        @Override
        protected void onReceive(@NonNull String intentAction, Intent intent) {
            
            // Actions without a payload are handled first. The upcoming street action needs a
            // non-null street name, and its missing coordinates or distance default to 0.
            switch (intentAction) {
                case NEARBY_SEGMENTS_CHANGED:
                    onNearbySegmentsChanged();
                    return;
                case SEGMENT_PRESENCE_CHANGED:
                    onSegmentPresenceChanged();
                    return;
                case NEARBY_CLIMBS_CHANGED:
                    onNearbyClimbsChanged();
                    return;
                case ROAD_INFO_CHANGED:
                    onRoadInfoChanged();
                    return;
                case SELECTED_SEGMENT_CHANGED:
                    onSelectedSegmentChanged();
                    return;
                case UPCOMING_STREET_CHANGED: {
                    double latDeg = intent.getDoubleExtra("latDeg", 0);
                    double lonDeg = intent.getDoubleExtra("lonDeg", 0);
                    float distanceM = intent.getFloatExtra("distanceM", 0);
                    String streetName = intent.getStringExtra("streetName");
                    if (streetName != null) {
                        onUpcomingStreetChange(latDeg, lonDeg, distanceM, streetName);
                    }
                    return;
                }
            }

            // Effort actions need an id that can be read from the intent. Any action that is not
            // matched, or that has no id, is logged as a failure.
            StdEffortId effortId = StdEffortId.fromIntent(intent);
            if (effortId != null) {
                switch (intentAction) {
                    case LIVE_EFFORT_STARTED:
                        onLiveEffortStarted(effortId);
                        return;
                    case LIVE_EFFORT_DEREGISTERED:
                        onLiveEffortDeregistered(effortId);
                        return;
                }
            }

            Log.e(TAG, "onReceive", intentAction, "FAILED");
        }

        //
        // Notifications
        //

        private static void notifyNearbySegmentsChanged(@NonNull Context context) {
            sendLocalBroadcast(context, new Intent(NEARBY_SEGMENTS_CHANGED));
        }

        private static void notifySegmentPresenceChanged(@NonNull Context context) {
            sendLocalBroadcast(context, new Intent(SEGMENT_PRESENCE_CHANGED));
        }

        private static void notifyNearbyClimbsChanged(@NonNull Context context) {
            sendLocalBroadcast(context, new Intent(NEARBY_CLIMBS_CHANGED));
        }

        private static void notifySelectedSegmentChanged(@NonNull Context context) {
            sendLocalBroadcast(context, new Intent(SELECTED_SEGMENT_CHANGED));
        }

        private static void notifyLiveEffortStarted(@NonNull Context context, @NonNull StdEffortId effortId) {
            Intent intent = new Intent(LIVE_EFFORT_STARTED);
            effortId.populateIntent(intent);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyLiveEffortDeregistered(@NonNull Context context, @NonNull StdEffortId effortId) {
            Intent intent = new Intent(LIVE_EFFORT_DEREGISTERED);
            effortId.populateIntent(intent);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyRoadInfoChanged(@NonNull Context context) {
            sendLocalBroadcast(context, new Intent(ROAD_INFO_CHANGED));
        }

        /**
         * The extra keys must match the ones read in onReceive.
         */
        private static void notifyUpcomingStreetInfoChange(@NonNull Context ctx, double latDeg, double lonDeg,
                                                           float distanceM, String streetName) {
            Intent i = new Intent(UPCOMING_STREET_CHANGED);
            i.putExtra("latDeg", latDeg);
            i.putExtra("lonDeg", lonDeg);
            i.putExtra("distanceM", distanceM);
            i.putExtra("streetName", streetName);
            sendLocalBroadcast(ctx, i);
        }

        protected void onNearbySegmentsChanged() {
            // Override to receive notifications
        }

        protected void onSegmentPresenceChanged() {
            // Override to receive notifications
        }

        protected void onNearbyClimbsChanged() {
            // Override to receive notifications
        }

        protected void onSelectedSegmentChanged() {
            // Override to receive notifications
        }

        protected void onLiveEffortStarted(@NonNull StdEffortId effortId) {
            // Override to receive notifications
        }

        protected void onLiveEffortDeregistered(@NonNull StdEffortId effortId) {
            // Override to receive notifications
        }

        /**
         * No-op by default; override to react to road info changes.
         */
        protected void onRoadInfoChanged() {
        }

        protected void onUpcomingStreetChange(double latDeg, double lonDeg, float distanceM, @NonNull String streetName) { }

    }


}
