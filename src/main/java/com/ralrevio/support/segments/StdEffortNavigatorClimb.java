/*
 * Tracks the climbs of one route by wrapping a native route navigator and turning its events into
 * climb efforts and results. The constructor configures the navigator, builds one record per climb
 * (distance, ascent, peak elevation, average grade) in mClimbInfos, and registers a downward
 * callback that sends native events to onEventFromCrux. Location fixes from processLocation and
 * periodic onPoll calls drive the navigator. Its street-name, road-started, climb-started,
 * climb-finished and state-change events are posted on mHandler to the upward callback. The
 * live-climb status clone that onPoll refreshes under the ML lock backs getValue, and
 * initialiseFrom replays another instance's recent fixes with upward notifications muted.
 */
package com.ralrevio.support.segments;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Elevation;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.connector.util.Features;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.cruxjni.crux_route.CruxRoute;
import com.ralrevio.cruxjni.crux_route.CruxRouteCallback;
import com.ralrevio.cruxjni.crux_route.CruxRouteClimbNavigator;
import com.ralrevio.cruxjni.crux_route.CruxRouteClimbNavigatorStatus;
import com.ralrevio.cruxjni.crux_route.CruxRouteCommon;
import com.ralrevio.cruxjni.crux_route.CruxRouteLocationPoint;
import com.ralrevio.cruxjni.crux_route.CruxRouteNavigator;
import com.ralrevio.cruxjni.crux_route.CruxRouteNavigatorCfg;
import com.ralrevio.cruxjni.crux_route.CruxRouteStreetName;
import com.ralrevio.support.database.StdCfgUser;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.location.StdLocation;
import com.ralrevio.support.segments.provider.StdEffortProviderType;
import com.ralrevio.support.stdworkout.StdValue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class StdEffortNavigatorClimb extends StdEffortNavigator {

    /**
     * Each instance gets a distinct log tag, because the shared allocation counter is appended to
     * it (for example "StdEffortNavigatorClimb:3" for the third instance).
     */
    private final String TAG;
    
    /**
     * This feature switch chooses which native estimate getValue uses for
     * CLIMB_DURATION_REMAINING_ESTIMATED: the V2 call when enabled, the original call otherwise.
     */
    public static final Features.Feature ADV_TTG = new Features.Feature("ADV_TTG", "std_StdEffortNavigatorClimb_AdvTTG");
    
    /**
     * Holds the fixed description of one climb, with values read from the navigator's climb status
     * when the instance is built. No achievements are supported: the list is empty, lookups return
     * null and durations return 0.
     */
    private class MyStdEffort implements StdEffort {

        final String name;
        final int climbIdx;
        final StdEffortId effortId;
        final float distanceM;
        final float avgGradePerc;
        final float ascentM;
        final float maxElevationM;
        
        MyStdEffort(int climbIdx, int count, StdEffortId effortId, float distanceM, float avgGradePerc, final float ascentM, float maxElevationM) {
            // The name is fixed at construction. With ON_ROUTE_CLIMB, climbIdx 2 of 5 gives
            // "3/5". Otherwise, if the shared counter is 4, climbIdx 0 gives "5" and climbIdx 1
            // gives "6".
            if (effortId.getProviderType() == StdEffortProviderType.ON_ROUTE_CLIMB) {
                this.name = (climbIdx + 1) + "/" + count;
            } else {
                // The shared counter is read only here, so later calls to
                // incrementLastCompletedOffRouteClimbNumber do not rename efforts that already
                // exist.
                this.name = "" + (sLastCompletedOffRouteClimbNumber.get() + 1 + climbIdx);
            }
            this.climbIdx = climbIdx;
            this.effortId = effortId;
            this.distanceM = distanceM;
            this.avgGradePerc = avgGradePerc;
            this.ascentM = ascentM;
            this.maxElevationM = maxElevationM;
        }
        
        @Override
        public StdEffortId getStdEffortId() {
            return effortId;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public float getGradePerc() {
            return avgGradePerc;
        }

        @Override
        public double getDistanceM() {
            return distanceM;
        }

        @Override
        public double getAscentM() {
            return ascentM;
        }

        @Override
        public float getMaxElevationM() {
            return maxElevationM;
        }
        
        @Override
        public StdEffortProgressTracker loadStdEffortProgressTracker() {
            // The tracker is keyed by the display name, so on-route climb 3 of 5 gives the key
            // "CLIMB:3/5".
            return  new StdEffortProgressTracker("CLIMB:" + name);
        }

        @Override
        public List<StdEffortAchievementType> getAvailableAchievementTypes() {
            return new ArrayList<StdEffortAchievementType>();
        }

        @Override
        public StdEffortAchievementType getAchievement(double timeS) {
            return null;
        }

        @Override
        public int getAchievementDurationSec(StdEffortAchievementType achievementType) {
            return 0;
        }

        @Override
        public StdEffortAchievementType getAchievementTypeToBeat() {
            return null;
        }

        /**
         * Writes the identity and index of the climb, then reads a fresh status clone at the
         * current uptime. The classification and ascent written here come from that live status,
         * not from the values stored at construction.
         */
        @Override
        public void toJson(JsonWriter writer, boolean withCoordinates) throws IOException {
            writer.put("effortId", effortId, withCoordinates);
            writer.put("name", name);
            
            writer.put("effortIdx", climbIdx);
            // The count comes from the navigator, while toJsonEfforts iterates the route's own
            // climb count.
            writer.put("effortCount", mCruxRouteNavigator.getClimbCount());
            
            long clsPtr = mCruxRouteNavigator.cloneClimbStatus(TimePeriod.upTimeMs(), climbIdx);
            
            int classificationCode = CruxRouteClimbNavigatorStatus.get_classification(clsPtr);
            String classification = CruxRouteCommon.CruxRouteClimbClassification.toString(classificationCode);
            
            writer.put("classification", classification);

            int ascentFit = CruxRouteClimbNavigatorStatus.get_ascent_fit(clsPtr);
            float ascentM = Elevation.fit_ascent_to_m(ascentFit);
            writer.put("ascentM", ascentM);

            if (withCoordinates) {
                writer.beginObject("coordinates");
                writer.beginArray("locations");
                // Both indices are inclusive. A start of 10 and an end of 12 writes three [lon,
                // lat] pairs, longitude first, converted from semicircles to degrees.
                int startIndex = (int) CruxRouteClimbNavigatorStatus.get_start_location_point_index(clsPtr);
                int endIndex = (int) CruxRouteClimbNavigatorStatus.get_end_location_point_index(clsPtr);
                for (int ii = startIndex; ii <= endIndex; ii++) {
                    long rlpPtr = mCruxRoute.getLocationPoint(ii);
                    int lonFit = CruxRouteLocationPoint.get_lon_fit(rlpPtr);
                    int latFit = CruxRouteLocationPoint.get_lat_fit(rlpPtr);
                    writer.beginArray();
                    writer.put(Angle.semi_to_deg(lonFit));
                    writer.put(Angle.semi_to_deg(latFit));
                    writer.endArray();
                }
                writer.endArray();
                writer.endObject();
            }
            
            // Releases the status clone taken before the classification was read. It is not kept
            // anywhere.
            CruxRouteClimbNavigatorStatus.destroy(clsPtr);
        }
        
        @Override
        public String toString() {
            return "StdEffort [ " + effortId + " " + getName() + "]";
        }
    }

    /**
     * Holds the mutable state of one climb. startLocation is set by the climb-started event,
     * enabled is cleared by deregisterEffort, and extraDurationMs is set only for climb 0 by
     * initialiseFrom.
     */
    private class MyClimbInfo {
        final int climbIdx;
        final MyStdEffort effort;
        StdLocation startLocation;
        boolean enabled = true;
        long extraDurationMs;

        MyClimbInfo(int climbIdx, int count, StdEffortId effortId, float distanceM, float avgGradePerc, float ascentM, float maxElevationM) {
            this.climbIdx = climbIdx;
            this.effort = new MyStdEffort(climbIdx, count, effortId, distanceM, avgGradePerc, ascentM, maxElevationM);
        }
        
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("MyClimbInfo[ ");
            sb.append("climbIdx=").append(climbIdx);
            sb.append(" effort=").append(effort);
            sb.append(" startLocation=").append(startLocation);
            sb.append(" enabled=").append(enabled);
            sb.append(" extraDurationMs=").append(extraDurationMs);
            sb.append("]");
            return sb.toString();
        }
    }

    /**
     * This counter is shared by every instance in the process and is only raised through
     * incrementLastCompletedOffRouteClimbNumber. Off-route effort names are numbered from its
     * value plus one.
     */
    private static final AtomicInteger sLastCompletedOffRouteClimbNumber = new AtomicInteger(0);
    
    public static void incrementLastCompletedOffRouteClimbNumber() {
        sLastCompletedOffRouteClimbNumber.incrementAndGet();
    }
    
    /**
     * The on-route factory gets "n/count" names and the 200 m off-route threshold, but does not
     * forward road-started events.
     */
    public static StdEffortNavigatorClimb onRouteClimb(CruxRoute cruxRoute, StdEffortNavigatorCallback callback) {
        return new StdEffortNavigatorClimb(cruxRoute, StdEffortProviderType.ON_ROUTE_CLIMB, callback);
    }

    /**
     * The off-route factory forwards road-started events and numbers its climbs from the shared
     * counter.
     */
    public static StdEffortNavigatorClimb offRouteClimb(CruxRoute cruxRoute, StdEffortNavigatorCallback callback) {
        return new StdEffortNavigatorClimb(cruxRoute, StdEffortProviderType.OFF_ROUTE_CLIMB, callback);
    }

    // ---------------------------------------------------------------------------------------------

    private final static AtomicInteger sAllocCounter = new AtomicInteger(0);

    /**
     * This is compared against StdEffortProviderType constants, both in the constructor and in
     * isProviderType.
     */
    private final int mProviderType;
    
    private final CruxRoute mCruxRoute;
    
    /**
     * When this is null, every upward notifier only logs and drops its event.
     */
    private final StdEffortNavigator.StdEffortNavigatorCallback mCallbackUp; // onStarted / onComplete etc

    /**
     * This wraps the anonymous callback. Its borrowed instance is handed to the native navigator
     * in the constructor, and native events come back through it to onEventFromCrux.
     */
    private final CruxRouteCallback mCallbackDn; // onEventFromCrux

    private final CruxRouteNavigator mCruxRouteNavigator;

    /**
     * This is true only while initialiseFrom replays locations. Every upward notifier checks it,
     * so replayed events are logged instead of posted.
     */
    private final AtomicBoolean mInitialisingFromOther = new AtomicBoolean(false);

    /**
     * State that is read and written only while synchronized on ML: up to 20 recent fixes, the
     * native clone of the live-climb status (0 when there is none), and whether a completion is
     * still queued on the handler.
     */
    private static class MustLock {
        final Array<StdLocation> locationHistory = new Array<StdLocation>();
        long liveClimbStatusCPtr = 0L; // CruxRouteClimbNavigatorStatusCPtr
        boolean climbCompletePending = false;
    }

    private final MustLock ML = new MustLock();
    
    /**
     * The values are captured in final locals, so the posted runnable delivers exactly the event's
     * position, distance and name, later on mHandler.
     */
    private void onStreetNameImminent(final double latDeg, final double lonDeg, final float distanceM, final String streetName) {
    	if ((mCallbackUp != null) && !mInitialisingFromOther.get()) {
    		mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallbackUp.onStreetNameImminent(StdEffortNavigatorClimb.this, latDeg, lonDeg, distanceM, streetName);;
                }
    		});
    	} else {
    		Log.v(TAG, "onStreetNameImminent (ignore)", streetName);
    	}
    }
    
    private void onRoadStarted() {
    	if ((mCallbackUp != null) && !mInitialisingFromOther.get()) {
    		mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallbackUp.onRoadStarted(StdEffortNavigatorClimb.this);
                }
    		});
    	} else {
    		Log.v(TAG, "onRoadStarted (ignore)");
    	}
    }
    
    /**
     * The pending flag is raised before posting and cleared inside the runnable after onComplete
     * returns. isClimbCompletePending therefore reports true for the whole time the completion
     * waits in or runs on the handler. Suppressed calls leave the flag untouched.
     */
    protected void onClimbCompleted(final StdEffort effort, final StdEffortResult result) {
        if ((mCallbackUp != null) && !mInitialisingFromOther.get()) {
            synchronized (ML) {
                ML.climbCompletePending = true;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallbackUp.onComplete(StdEffortNavigatorClimb.this, effort, result);
                    synchronized (ML) {
                        ML.climbCompletePending = false;
                    }
                }
            });
        } else {
            Log.v(TAG, "onClimbCompleted (ignore)", effort);
        }
    }

    protected void onClimbStarted(final StdEffort effort) {
        if ((mCallbackUp != null) && !mInitialisingFromOther.get()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallbackUp.onStarted(StdEffortNavigatorClimb.this, effort);
                }
            });
        } else {
            Log.v(TAG, "onClimbStarted (ignore)", effort);
        }
    }

    protected void onClimbStateChange(final StdEffort effort) {
        if ((mCallbackUp != null) && !mInitialisingFromOther.get()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallbackUp.onStateChange(StdEffortNavigatorClimb.this, effort);
                }
            });
        } else {
            Log.v(TAG, "onClimbStateChange (ignore)", effort);
        }
    }

    /**
     * Builds the effort and a result for one climb, and returns null if any piece is missing: no
     * record, no start location (no climb-started event was seen), no climb navigator, or no end
     * location. The end time is the start fix time plus the duration into the climb. For example,
     * a start at 1,000,000 ms and 90,000 ms in the climb gives an end at 1,090,000 ms.
     */
    private PairNonNull<StdEffort, StdEffortResult> createResult(int climbIdx) {
        MyClimbInfo info = getClimbInfo(climbIdx);

        if (info == null) {
            Log.e(TAG, "createResult no climbInfo", climbIdx);
            return null;
        }

        StdLocation startLocation = info.startLocation;
        if (startLocation == null) {
            Log.e(TAG, "createResult no startLocation", climbIdx);
            return null;
        }

        MyStdEffort effort = info.effort;

        long climbNavigatorCPtr = mCruxRouteNavigator.getClimbNavigator(climbIdx);
        if (climbNavigatorCPtr == 0L) {
            Log.e(TAG, "createResult no climbNavigatorCPtr", climbIdx);
            return null;
        }

        // The status is cloned at the current uptime and destroyed once its four fields have been
        // read, so nothing native outlives this call.
        long cns = CruxRouteClimbNavigator.clone_status(climbNavigatorCPtr, TimePeriod.upTimeMs());
        boolean complete = CruxRouteClimbNavigatorStatus.get_complete(cns);
        long distanceFit = CruxRouteClimbNavigatorStatus.get_distance_fit(cns); // if complete then can get full/finalised distance
        long distanceIntoClimbFit = CruxRouteClimbNavigatorStatus.get_distance_into_climb_fit(cns); // if not complete then can get estimate distance
        long durationInClimbMs = CruxRouteClimbNavigatorStatus.get_duration_into_climb_ms(cns);
        CruxRouteClimbNavigatorStatus.destroy(cns);

        StdEffortId effortId = effort.getStdEffortId();
        String name = effort.getName();
        long endTimeMs = startLocation.getTimeMs() + durationInClimbMs;
        // A completed climb reports its finalised distance. An unfinished one reports how far the
        // rider has come into it, which is what a result taken mid-climb through createResult()
        // shows.
        double distanceM = (complete) ? Distance.fit_to_m(distanceFit) : Distance.fit_to_m(distanceIntoClimbFit);
        float avgGradePerc = effort.avgGradePerc;
        
        long closestRouteLocationPtr = mCruxRouteNavigator.getClosestRouteLocationPoint();

        // The end location is the navigator's current closest route point, stamped with the
        // derived end time, not with the clock time of the event.
        StdLocation endLocation = StdLocation.fromCruxRouteLocationPoint(endTimeMs, closestRouteLocationPtr);
        if (endLocation == null) {
            Log.e(TAG, "createResult no endLocation");
            return null;
        }
        
        StdEffortResult result = new StdEffortResult(effortId, name, distanceM, avgGradePerc, null, 0L, startLocation, endLocation, climbIdx);
        
        return new PairNonNull<StdEffort, StdEffortResult>(effort, result);
    }

    // ---------------------------------------------------------------------------------------------

    final Map<StdEffortId, MyClimbInfo> mClimbInfos = new ConcurrentHashMap<StdEffortId, MyClimbInfo>();

    private final Handler mHandler = Handler.main("StdEffortNavigatorClimb");

    /**
     * A linear scan over the values. The constructor assigns each index from 0 to count-1 once, so
     * at most one record matches.
     */
    private MyClimbInfo getClimbInfo(int climbIdx) {
        for (MyClimbInfo info : mClimbInfos.values()) {
            if (info.climbIdx == climbIdx) {
                return info;
            }
        }

        return null;
    }

    private MyClimbInfo getClimbInfo(StdEffortId id) {
        return mClimbInfos.get(id);
    }

    /**
     * Disabled climbs are treated as absent here. Started and state-change events, and the
     * live-climb queries, therefore ignore deregistered climbs.
     */
    private MyClimbInfo getClimbInfoIfEnabled(int climbIdx) {
        MyClimbInfo info = getClimbInfo(climbIdx);
        return ((info != null) && info.enabled) ? info : null;
    }

    private MyClimbInfo getClimbInfoIfEnabledAndLive() {
        int liveClimbIdx = mCruxRouteNavigator.getLiveClimbIdx();

        // 65535 means there is no live climb
        if (liveClimbIdx == 65535) {
            return null;
        }

        return getClimbInfoIfEnabled(liveClimbIdx);
    }

    // ---------------------------------------------------------------------------------------------

    public StdEffortNavigatorClimb(CruxRoute cruxRoute, int providerType, StdEffortNavigatorCallback callbackUp) {
        // The TAG must be set first because the log calls below use it. `that` lets the anonymous
        // native callback reach this instance's onEventFromCrux.
        this.TAG = "StdEffortNavigatorClimb" + ":" + sAllocCounter.incrementAndGet();

        final StdEffortNavigatorClimb that = this;

        mCruxRoute = cruxRoute;
        mProviderType = providerType;
        mCallbackUp = callbackUp;
        
        mCallbackDn = CruxRouteCallback.createWrapper(new CruxRouteCallback.Callback() {
            @Override
            public void onEventFromCrux(long timeMs, int valueType, long valuePtr) {
                that.onEventFromCrux(valueType, valuePtr);
            }
        });

        boolean isOnRoute = (providerType == StdEffortProviderType.ON_ROUTE_CLIMB);

        // The native configuration takes the stored user weight, a fixed bike weight of 10 kg, and
        // the configuration folder path, which is an empty string when the file manager has no
        // folder.
        final long cfgCPtr = CruxRouteNavigatorCfg.create();
        final float userWeightKg = (float) StdCfgUser.getWeightKg();
        final float bikeWeightKg = 10;
        final File cruxTrackCfgFolder = StdFileManager.get().getCruxTrackCfgRouteManagerFolder();
        final String cfgFolderPath = (cruxTrackCfgFolder != null) ? cruxTrackCfgFolder.getPath() : "";
        CruxRouteNavigatorCfg.set_cfg_folder_path(cfgCPtr, cfgFolderPath);
        CruxRouteNavigatorCfg.set_user_weight_kg(cfgCPtr, userWeightKg);
        CruxRouteNavigatorCfg.set_bike_weight_kg(cfgCPtr, bikeWeightKg);

        long navigatorCPtr = cruxRoute.getBorrowedInstance();
        
        // The navigator wraps the route's borrowed native instance together with the downward
        // callback. The configuration object is destroyed right after this call, since it is used
        // only to create the navigator.
        mCruxRouteNavigator = CruxRouteNavigator.createWrapperV2(navigatorCPtr, false, mCallbackDn.getBorrowedInstance(), cfgCPtr);
        
        CruxRouteNavigatorCfg.destroy(cfgCPtr);

        // The 200 m off-route threshold is applied only to ON_ROUTE_CLIMB. OFF_ROUTE_CLIMB keeps
        // the navigator's default.
        if (isOnRoute) {
            mCruxRouteNavigator.setCfgOffRouteThresholdM(200.0F);
        }

        // Trigger onStreetNameImminent when 800m out.
        long nowMs = TimeInstant.nowMs();
        // One uptime value is shared by every climb-status clone in the loop below, so all the
        // climb records are read at the same processing instant.
        long processingIntervalCount = TimePeriod.upTimeMs();
        float imminentDistanceM = 800.0F;
        mCruxRouteNavigator.setCfgStreetNameImminentDistanceM(imminentDistanceM);


        int count = cruxRoute.getClimbCount();
        for (int climbIdx = 0; climbIdx < count; climbIdx++) {
            // Ids combine the construction time and the climb index. With a construction time of
            // 5000, climb 2 gets "5000:2", so each climb of one instance has its own key in
            // mClimbInfos.
            String guidStr = nowMs + ":" + climbIdx;
            StdEffortId effortId = new StdEffortId(providerType, guidStr);

            // Each clone is destroyed right after its distance, ascent, peak elevation and grade
            // have been converted to metres and percent for the immutable effort.
            long cns = mCruxRouteNavigator.cloneClimbStatus(processingIntervalCount, climbIdx);
            float distanceM = Distance.fit_to_m(CruxRouteClimbNavigatorStatus.get_distance_fit(cns));
            float ascentM = Elevation.fit_ascent_to_m(CruxRouteClimbNavigatorStatus.get_ascent_fit(cns));
            float maxElevationM = Elevation.fit_to_m(CruxRouteClimbNavigatorStatus.get_max_elevation_fit(cns));
            float avgGradePerc = Angle.fit_grade_to_perc(CruxRouteClimbNavigatorStatus.get_grade_fit(cns));
            CruxRouteClimbNavigatorStatus.destroy(cns);

            MyClimbInfo info = new MyClimbInfo(climbIdx, count, effortId, distanceM, avgGradePerc, ascentM, maxElevationM);
            
            mClimbInfos.put(effortId, info);
        }
    }

    /**
     * Releases the last live-status clone that onPoll stored, under the same lock that onPoll and
     * getValue use.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        synchronized (ML) {
            CruxRouteClimbNavigatorStatus.destroy(ML.liveClimbStatusCPtr);
            ML.liveClimbStatusCPtr = 0L;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The tag is shown together with the navigator's current state name, for example
        // "StdEffortNavigatorClimb:2[" followed by that name and "]".
        String navState = CruxRouteNavigator.CruxRouteNavigatorState.toString(mCruxRouteNavigator.getState());
        sb.append(TAG);
        sb.append("[");
        sb.append(navState);
        sb.append("]");
        return sb.toString();
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Extract climb specific events from the CruxRouteNavigator that are propagated on to the callback.
     */
    private void onEventFromCrux(int eventType, long valuePtr) {
        // The event name is used only in log lines. Unknown event types fall through to the
        // default and are ignored.
        String eventName = CruxRouteCallback.CruxRouteEventType.toString(eventType);
        switch (eventType) {
	    	case 9: // street name imminent
	    		// The street-name event is dropped when the native value pointer is 0. Otherwise
	    		// its semicircle position and distance are converted before posting.
	    		if (valuePtr != 0L) {
	    	        double latDeg = Angle.semi_to_deg(CruxRouteStreetName.get_lat_fit(valuePtr));
	    	        double lonDeg = Angle.semi_to_deg(CruxRouteStreetName.get_lon_fit(valuePtr));
	    	        double distanceMeters = Distance.fit_to_m(CruxRouteStreetName.get_distance_fit(valuePtr));
	    	        String streetName = CruxRouteStreetName.get_street_name(valuePtr);
	    			onStreetNameImminent(latDeg, lonDeg, (float)distanceMeters, streetName);
	    		}
	    		break;
	    	case 4: // road started
	    		// Road-started is forwarded only for OFF_ROUTE_CLIMB.
	    		if (isProviderType(StdEffortProviderType.OFF_ROUTE_CLIMB)) {
	    			onRoadStarted();
	    		}
	            break;
            case 8: { // climb state change
                // Disabled climbs stop here with an error log, so a deregistered climb gets
                // neither a completion nor a state change.
                int climbIdx = CruxRouteClimbNavigator.get_climb_idx(valuePtr);

                MyClimbInfo info = getClimbInfoIfEnabled(climbIdx);
                if (info == null) {
                    Log.e(TAG, "onEventFromCrux", climbIdx, eventName, "no climbInfo");
                    return;
                }

                int climbState = CruxRouteClimbNavigator.get_state(valuePtr);
                String climbStateStr = CruxRouteClimbNavigator.CruxRouteClimbNavigatorState.toString(climbState);

                Log.v(TAG, "<< CruxRouteNavigator onEventFromCrux", climbIdx, eventName, climbStateStr);

                // Leaving the climb counts as completion only after the climb has started. In that
                // case the result is built and posted before the state change, so listeners see
                // onComplete queued ahead of onStateChange.
                if (climbState == 4) { // off climb
                    boolean isStarted = CruxRouteClimbNavigator.is_started(valuePtr);
                    if (!isStarted) {
                        Log.v(TAG, "onEventFromCrux ignoring pre-start OFF_CLIMB");
                        return; // Ignore pre-start OFF_CLIMB
                    }

                    PairNonNull<StdEffort, StdEffortResult> pnn = createResult(climbIdx);
                    if (pnn == null) {
                        Log.e(TAG, "onEventFromCrux", climbIdx, eventName, "createResult FAILED");
                        return;
                    }

                    StdEffort effort = pnn.first;
                    StdEffortResult result = pnn.second;

                    onClimbCompleted(effort, result);
                }

                // This is posted for every state change of an enabled climb, including the
                // off-climb case above.
                onClimbStateChange(info.effort);
                break;
            }
            case 6: { // climb started
                int climbIdx = CruxRouteClimbNavigator.get_climb_idx(valuePtr);

                Log.v(TAG, "<< CruxRouteNavigator onEventFromCrux", climbIdx, eventName);

                MyClimbInfo info = getClimbInfoIfEnabled(climbIdx);
                if (info == null) {
                    Log.e(TAG, "onEventFromCrux", climbIdx, eventName, "no climbInfo");
                    return;
                }

                // Use this as the location to start learning from, but extraDurationMs should be removed from the "duration"
                StdLocation startLocation = StdLocation.fromCruxRouteLocationPoint(TimeInstant.nowMs() - info.extraDurationMs, mCruxRouteNavigator.getClosestRouteLocationPoint());
                if (startLocation == null) {
                    Log.e(TAG, "onEventFromCrux no startLocation");
                    return;
                }
                
                info.startLocation = startLocation;

                onClimbStarted(info.effort);
                break;
            }
            case 7: { // climb finished
                int climbIdx = CruxRouteClimbNavigator.get_climb_idx(valuePtr);

                Log.v(TAG, "<< CruxRouteNavigator onEventFromCrux", climbIdx, eventName);

                // Unlike the other climb events, this uses the lookup that ignores the enabled
                // flag, so a finished event is still reported for a deregistered climb.
                MyClimbInfo info = getClimbInfo(climbIdx);
                if (info == null) {
                    Log.e(TAG, "onEventFromCrux", climbIdx, eventName, "no climbInfo");
                    return;
                }

                PairNonNull<StdEffort, StdEffortResult> pnn = createResult(climbIdx);
                if (pnn == null) {
                    Log.w(TAG, "onEventFromCrux", climbIdx, eventName, "createResult FAILED");
                }

                // A failed result does not stop the notification. onComplete then receives the
                // effort with a null result.
                StdEffortResult result = (pnn != null) ? pnn.second : null;

                onClimbCompleted(info.effort, result);
                break;
            }
            default:
                break;
        }
    }

    // ------------------------------------------------------------------------
    // Overrides...
    // ------------------------------------------------------------------------

    public int getProviderType() {
        return mProviderType;
    }
    
    @Override
    public List<StdEffort> getStdEfforts() {
        List<StdEffort> retval = new ArrayList<StdEffort>();

        for (MyClimbInfo info : mClimbInfos.values()) {
            retval.add(info.effort);
        }

        return retval;
    }
    
    @Override
    public boolean deregisterEffort(StdEffortId effortId) {
        MyClimbInfo info = getClimbInfo(effortId);
        if (info != null) {
            info.enabled = false;
        }
        return hasEnabledClimbs();
    }

    @Override
    public void onPoll() {
        long processIntervalCount = TimePeriod.upTimeMs();

        boolean allowDoAllWork = mCruxRouteNavigator.poll(processIntervalCount);

        if (allowDoAllWork) {
            mCruxRouteNavigator.doAllWork(processIntervalCount);
        }

        synchronized (ML) {
            // The old clone is destroyed and the new one stored inside one lock. getValue, which
            // reads under the same lock, therefore never sees a freed pointer.
            CruxRouteClimbNavigatorStatus.destroy(ML.liveClimbStatusCPtr);
            ML.liveClimbStatusCPtr = mCruxRouteNavigator.cloneLiveClimbStatus(processIntervalCount);
        }
    }

    @Override
    public void processLocation(StdLocation loc) {
        // The fix is fed to the navigator with a heading of 0 when none is known. The work pass
        // runs at the fix's own time, which during initialiseFrom is the time of the replayed fix.
        long timeMs = loc.getTimeMs();
        double lat = loc.getLatDeg();
        double lon = loc.getLonDeg();
        double bearingDegrees = loc.getHeadingDeg(0);

        mCruxRouteNavigator.setUserLocation(timeMs, lat, lon, (float) bearingDegrees);

        mCruxRouteNavigator.doAllWork(timeMs);

        synchronized (ML) {
            ML.locationHistory.add(loc);
            // Keeps only the 20 newest fixes. Adding a 21st drops the oldest, and this window is
            // what initialiseFrom copies from another instance.
            while (ML.locationHistory.size() > 20) {
                ML.locationHistory.popFirst();
            }
        }
    }

    @Override
    public void addValue(CruxDataType type, double value) {
        long processingIntervalCount = TimePeriod.upTimeMs();
        mCruxRouteNavigator.addValue(processingIntervalCount, type.getCode(), (float) value);
    }
    
    @Override
    public boolean contains(StdEffortId effortId) {
        return mClimbInfos.containsKey(effortId);
    }
    
    @Override
    public int getNavigatorState(StdEffortId effortId) {
        MyClimbInfo info = getClimbInfo(effortId);
        if (info == null)
            return 255;
        return getStdNavigatorState(mCruxRouteNavigator.getClimbState(info.climbIdx));
    }

    /**
     * Returns a result only for the live, enabled climb. When there is none, or createResult
     * fails, it returns null.
     */
    public StdEffortResult createResult() {
        int climbIdx = getLiveClimbIdx();
        
        if (climbIdx < 0) {
            return null;
        }

        PairNonNull<StdEffort, StdEffortResult> pnn = createResult(climbIdx);
        
        if (pnn != null) {
            return pnn.second;
        }
        
        return null;
    }

    @Override
    public double getDistanceIntoEffortM(StdEffortId effortId) {
        MyClimbInfo info = getClimbInfo(effortId);
        if (info == null)
            return 0;
        long distanceIntoClimbFit = mCruxRouteNavigator.getDistanceIntoClimbFit(info.climbIdx);
        return Distance.fit_to_m(distanceIntoClimbFit);
    }

    @Override
    public double getDistanceToStartOfEffortM(StdEffortId effortId) {
        MyClimbInfo info = getClimbInfo(effortId);
        if (info == null)
            return -1;
        long distanceToStartOfClimbFit = mCruxRouteNavigator.getDistanceToStartOfClimbFit(info.climbIdx);
        return Distance.fit_to_m(distanceToStartOfClimbFit);
    }

    @Override
    public StdLocation getStartLocation(StdEffortId effortId) {
        MyClimbInfo info = getClimbInfo(effortId);
        if (info == null)
            return null;
        return info.startLocation;
    }

    @Override
    public boolean isProviderType(int providerType) {
        return mProviderType == providerType;
    }

	public StdEffortNavigatorCallback getCallback() {
		return mCallbackUp;
	}
    
    @Override
    public void toJsonEfforts(JsonWriter writer, boolean withCoordinates) throws IOException {
        int climbCount = mCruxRoute.getClimbCount();
        for (int ii = 0; ii < climbCount; ii++) {
            writer.beginObject();
            toJsonClimb(writer, ii, withCoordinates);
            writer.endObject();
        }
    }
    
    /**
     * climbIdx is written before the lookup, so a missing record leaves an object that holds only
     * its index. Both distances are truncated to whole metres.
     */
    public void toJsonClimb(JsonWriter writer, int climbIdx, boolean withCoordinates) throws IOException {
        writer.put("climbIdx", climbIdx);
        
        MyClimbInfo info = getClimbInfo(climbIdx);
        if (info == null) {
            Log.e(TAG, "toJsonClimb no climbInfo", climbIdx);
            return;
        }
        
        StdEffort effort = info.effort;
       
        effort.toJson(writer, withCoordinates);
        
        writer.put("distToStartM", (int)getDistanceToStartOfEffortM(effort.getStdEffortId()));
        writer.put("distIntoEffortM", (int)getDistanceIntoEffortM(effort.getStdEffortId()));
        writer.put("extraDurationMs", (int)(info.extraDurationMs / 1000));

        writer.put("enabled", info.enabled);
        // The raw native climb state is written here, not the mapped value that getNavigatorState
        // returns.
        writer.put("state", CruxRouteClimbNavigator.CruxRouteClimbNavigatorState.toString(getClimbNavigatorState(info.climbIdx)));
        
        writer.put("startLocation", info.startLocation, true);
    }
    
    
    
    public int getClimbCount() {
        return mCruxRouteNavigator.getClimbCount();
    }

    public int getClimbNavigatorState(int climbIdx) {
        return mCruxRouteNavigator.getClimbState(climbIdx);
    }

    /**
     * Stops at the first enabled record. It returns false when every climb has been deregistered,
     * and also when the route has no climbs.
     */
    public boolean hasEnabledClimbs() {
        boolean retval = false;
        
        for (MyClimbInfo info : mClimbInfos.values()) {
            if (info.enabled) {
                retval = true;
                break;
            }
        }
        
        return retval;
    }

    /**
     * Continues a climb from another instance. Climb 0 carries the earlier result's duration, both
     * in its record and in the navigator's offsets, and the other instance's recent fixes are
     * replayed through processLocation. Because mInitialisingFromOther is set for the whole
     * replay, events that fire during it, including climb started, only update local state such as
     * startLocation. No upward notifications are posted, and the completion-pending flag is not
     * raised.
     */
    public void initialiseFrom(StdEffortNavigatorClimb other, StdEffortResult result) {
        Log.v(TAG, "initialiseFrom", result);
        mInitialisingFromOther.set(true);

        // The first climb continues from the other navigator's result
        long durationMs = result.getDurationMs();
        // The offset is set before the replay, so that a climb-started event during the replay
        // already backdates climb 0's start location.
        MyClimbInfo info = getClimbInfo(0);
        if (info != null) {
            info.extraDurationMs = durationMs;
            mCruxRouteNavigator.setClimbOffsets(0, durationMs);
        }

        // A copy of the other instance's history is taken under its lock, and the fixes are
        // replayed oldest first. Each fix is also appended to this instance's own history.
        for (StdLocation loc : other.getLocationHistory()) {
            Log.v(TAG, "initialiseFrom", loc);
            processLocation(loc);
        }

        mInitialisingFromOther.set(false);
    }

    public StdEffort getLiveClimb() {
        // A live climb counts only after its start event has set a start location. Before that
        // this returns null, even while the navigator reports it as live.
        MyClimbInfo info = getClimbInfoIfEnabledAndLive();
        if (info != null) {
            return (info.startLocation != null) ? info.effort : null;
        } else {
            return null;
        }
    }
    
    public int getLiveClimbIdx() {
        // Returns -1 when there is no live climb, or when the live climb is disabled.
        MyClimbInfo info = getClimbInfoIfEnabledAndLive();
        return (info != null) ? info.climbIdx : -1;
    }

    public boolean isClimbCompletePending() {
        // This reads the flag set by onClimbCompleted and cleared after its posted callback has
        // run.
        synchronized (ML) {
            return ML.climbCompletePending;
        }
    }
    
    private Array<StdLocation> getLocationHistory() {
        // Returns a copy taken under the lock, so callers can iterate it while new fixes are being
        // added.
        synchronized (ML) {
            return new Array<StdLocation>(ML.locationHistory);
        }
    }

    public int getClosestRouteLocationPointLineIdx() {
        long closestRouteLocationPointLineIdx = mCruxRouteNavigator.getClosestRouteLocationPointLineIdx();
        // The native value 0xFFFFFFFF is mapped to -1; any other value is narrowed to int.
        return closestRouteLocationPointLineIdx == 0xFFFFFFFFL ? -1 : (int) closestRouteLocationPointLineIdx;
    }

    public CruxRouteNavigator getCruxRouteNavigator() {
        return mCruxRouteNavigator;
    }

    public CruxRoute getCruxRoute() {
        return mCruxRoute;
    }

    public long getClosestRouteLocationPoint() {
        return mCruxRouteNavigator.getClosestRouteLocationPoint();
    }

    public boolean isOnRoute() {
        return mCruxRouteNavigator.isOnRoute();
    }

    public float getDistanceIntoRouteM() {
        return mCruxRouteNavigator.getDistanceIntoRouteM();
    }

    public double getLiveClimbDistanceRemainingM() {
        // Returns -1 without an enabled live climb. When the navigator reports 0xFFFFFFFF, it
        // falls back to the climb's full planned distance. For example, a 1,200 m climb reports
        // 1200 until the navigator supplies a value.
        MyClimbInfo info = getClimbInfoIfEnabledAndLive();
        if (info == null)
            return -1;
        long fitDistanceRemaining = mCruxRouteNavigator.getClimbDistanceRemainingFit(info.climbIdx);
        if (fitDistanceRemaining == 0xFFFFFFFFL)
            return info.effort.getDistanceM();
        return Distance.fit_to_m(fitDistanceRemaining);
    }
    
    public String getName(int climbIdx) {
        // An unknown index gives an empty string rather than null.
        MyClimbInfo info = getClimbInfo(climbIdx);
        return (info != null) ? info.effort.getName() : "";
    }

    private static int getStdNavigatorState(int climbState) {
        // States 0 to 6 pass through unchanged. Every other value becomes 255, the same value that
        // getNavigatorState returns for an unknown id.
        switch (climbState) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            default:
                return 255;
        }
    }

    // - StdEffortNavigator ---------------------------------------------------------------------------------

    @Override
    public StdValue getValue(CruxDefn defn) {
        // Each climb value is read under ML from the live-status clone that onPoll stored. When
        // there is no clone, or the native field equals its sentinel, the case breaks to
        // NotSourced. Known values are stamped with the current clock time, not with the poll
        // time.
        switch (defn.getCruxDataType()) {
            case CLIMB_DISTANCE_REMAINING: {
                synchronized (ML) {
                    if (ML.liveClimbStatusCPtr != 0L) {
                        long fitRemaining = CruxRouteClimbNavigatorStatus.get_distance_remaining_fit(ML.liveClimbStatusCPtr);
                        if (fitRemaining != 0xFFFFFFFFL) {
                            float distMeters = Distance.fit_to_m(fitRemaining);
                            return StdValue.Known(defn, TimeInstant.nowMs(), distMeters);
                        }
                    }
                }
                break;
            }
            case CLIMB_DURATION_ACTIVE: {
                synchronized (ML) {
                    if (ML.liveClimbStatusCPtr != 0L) {
                        // This has no sentinel check, so any clone yields a value, in
                        // milliseconds.
                        long ms = CruxRouteClimbNavigatorStatus.get_duration_into_climb_ms(ML.liveClimbStatusCPtr);
                        return StdValue.Known(defn, TimeInstant.nowMs(), ms);
                    }
                }
                break;
            }
            case CLIMB_DURATION_REMAINING_ESTIMATED: {
                synchronized (ML) {
                    // This needs an enabled live climb rather than the status clone. The native
                    // estimate is in seconds and is returned in milliseconds, so 95 s becomes
                    // 95,000.
                    int climbIdx = getLiveClimbIdx();
                    if (climbIdx >= 0) {
                        if (ADV_TTG.isEnabled()) {
                            long processingIntervalCount = TimePeriod.upTimeMs();
                            int esdr = mCruxRouteNavigator.getClimbEstimatedDurationRemainingSecV2(processingIntervalCount);
                            if (esdr != 65535) {
                                return StdValue.Known(defn, TimeInstant.nowMs(), esdr * 1000);
                            }
                        } else {
                            long processingIntervalCount = TimePeriod.upTimeMs();
                            int esdr = mCruxRouteNavigator.getClimbEstimatedDurationRemainingSec(processingIntervalCount);
                            if (esdr != 65535) {
                                return StdValue.Known(defn, TimeInstant.nowMs(), esdr * 1000);
                            }
                        }
                    }
                }
                break;
            }
            case CLIMB_ASCENT_REMAINING: {
                synchronized (ML) {
                    if (ML.liveClimbStatusCPtr != 0L) {
                       // A value of 0xFFFF means no value is sourced. Anything else is converted
                       // to metres of remaining ascent.
                       int fitAscent = CruxRouteClimbNavigatorStatus.get_ascent_remaining_fit(ML.liveClimbStatusCPtr);
                       if (fitAscent != 0xFFFF) {
                           float ascentM = Elevation.fit_ascent_to_m(fitAscent);
                           return StdValue.Known(defn, TimeInstant.nowMs(), ascentM);
                       }
                    }
                }
                break;
            }
            case CLIMB_ASCENT_TOTAL: {
                synchronized (ML) {
                    if (ML.liveClimbStatusCPtr != 0L) {
                        // The total ascent has no sentinel check here, unlike the remaining
                        // ascent.
                        int fitAscent = CruxRouteClimbNavigatorStatus.get_ascent_fit(ML.liveClimbStatusCPtr);
                        float ascentM = Elevation.fit_ascent_to_m(fitAscent);
                        return StdValue.Known(defn, TimeInstant.nowMs(), ascentM);
                    }
                }
                break;
            }
            case CLIMB_GRADE_REMAINING: {
                synchronized (ML) {
                    if (ML.liveClimbStatusCPtr != 0L) {
                       int fitAscentRemaining = CruxRouteClimbNavigatorStatus.get_ascent_remaining_fit(ML.liveClimbStatusCPtr);
                       long fitDistanceRemaining = CruxRouteClimbNavigatorStatus.get_distance_remaining_fit(ML.liveClimbStatusCPtr);
                       if ((fitAscentRemaining != 0xFFFF) && (fitDistanceRemaining != 0xFFFFFFFFL)) {
                           // Only calculate the grade while enough distance remains
                           if (fitDistanceRemaining >= 2 * 1000) {
                               float mRemaining = Distance.fit_to_m(fitDistanceRemaining);
                               float ascentM = Elevation.fit_ascent_to_m(fitAscentRemaining);
                               double percent = Angle.convertDeltaDistanceAndElevationToPercent(mRemaining, ascentM);
                               double degrees = Angle.convertPercentToDegrees(percent);
                               return StdValue.Known(defn, TimeInstant.nowMs(), degrees);
                           }
                       }
                    }
                }
                break;
            }
            case CLIMB_ELEVATION_MAX: {
                synchronized (ML) {
                    if (ML.liveClimbStatusCPtr != 0L) {
                        int fitAscent = CruxRouteClimbNavigatorStatus.get_max_elevation_fit(ML.liveClimbStatusCPtr);
                        // Peak elevation uses the same 0xFFFF check as ascent, but is converted
                        // with the elevation conversion rather than the ascent one.
                        if ((fitAscent != 0xFFFF)) {
                            float maxElevationM = Elevation.fit_to_m(fitAscent);
                            return StdValue.Known(defn, TimeInstant.nowMs(), maxElevationM);
                        }
                    }
                }
                break;
            }
            case CLIMB_GRADE_AVG: {
                synchronized (ML) {
                    if (ML.liveClimbStatusCPtr != 0L) {
                       int fitGradePerc = CruxRouteClimbNavigatorStatus.get_grade_fit(ML.liveClimbStatusCPtr);
                       // Values of 0x7FFF are skipped. Others are converted to percent and then to
                       // degrees, so both grade values from this method are in degrees.
                       if (fitGradePerc != 0x7FFF) {
                           double degrees = Angle.convertPercentToDegrees(Angle.fit_grade_to_perc(fitGradePerc));
                           return StdValue.Known(defn, TimeInstant.nowMs(), degrees);
                       }
                    }
                }
                break;
            }
            default:
                break;
        }
        // Reached by every other data type, and by every case above that had nothing to report.
        return StdValue.NotSourced(defn);
    }
}
