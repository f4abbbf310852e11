/*
 * Tracks one segment effort. Locations go to a crumb navigator built over the segment, and its
 * events are posted to a main-thread handler. Event 0 creates live info from the crumb navigator's
 * distance and last location; after that, onPoll advances the live info and most getters read from
 * it, returning 0, null, an empty array or the full distance while it is absent. Events 1 and 4
 * report completion, with a built result for 1 and null for 4. Events 2 and 3 forward state change
 * and progress.
 */
package com.ralrevio.support.segments;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.location.StdLocation;
import com.ralrevio.support.routes.StdCrumbNavigator;
import com.ralrevio.support.stdworkout.StdValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StdEffortNavigatorSegment extends StdEffortNavigator {
    private static final String TAG = "StdEffortNavigatorSegment";

    /**
     * Navigation events are handled through this handler rather than on the thread that reported
     * them.
     */
    private final Handler mHandler = Handler.main(TAG);

    private final StdEffortSegment mStdEffort;
    private final StdCrumbNavigator mStdCrumbNavigator;
    private final StdEffortNavigatorCallback mStdEffortNavigatorCallback;

    /**
     * Guarded by its own monitor. effortLiveInfo stays null until event 0 arrives, and nothing in
     * this class sets it back to null.
     */
    private static class MustLock {
        StdEffortLiveInfoSegment effortLiveInfo;
    }

    private final MustLock liveInfoLock = new MustLock();

    /**
     * The crumb navigator follows the segment itself under the segment's name, and its callback
     * routes every event to onNavigationEvent.
     */
    StdEffortNavigatorSegment(StdEffortSegment stdEffort, StdEffortNavigatorCallback stdEffortNavigatorCallback) {
        mStdEffort = stdEffort;

        final StdCrumbNavigator.StdCrumbNavigatorCallback crumbNavigatorCallback = new StdCrumbNavigator.StdCrumbNavigatorCallback() {
            @Override
            public void onNavigationEvent(StdCrumbNavigator navigator, long locTimeMs, int event) {
                Log.v(TAG, "<< StdCrumbNavigator onNavigationEvent",
                        StdCrumbNavigator.StdCrumbNavigatorEvent.toString(event));
                StdEffortNavigatorSegment.this.onNavigationEvent(event);
            }
        };

        mStdCrumbNavigator = new StdCrumbNavigator(mStdEffort, mStdEffort.getName(), crumbNavigatorCallback);

        mStdEffortNavigatorCallback = stdEffortNavigatorCallback;
    }

    @Override
    public boolean contains(StdEffortId sid) {
        return mStdEffort.getStdEffortId().equals(sid);
    }

    /**
     * The effort duration is the last location time minus the live start time, divided by 1000
     * with truncation. For example, a start of 10000 ms and a last location at 95500 ms give 85 s,
     * which selects the achievement type. The achievement duration is 0 when there is no type.
     * Returns null if there is no live info or no last location.
     */
    public StdEffortResult createResult() {
        StdEffortLiveInfoSegment liveInfo = getStdEffortLiveInfo();

        if (liveInfo == null) {
            Log.e(TAG, "createResult no liveInfo", this);
            return null;
        }

        StdEffortId stdEffortId = mStdEffort.getStdEffortId();
        long liveDurationSec = liveInfo.getStartTimeMs();
        long lastLocMs = mStdCrumbNavigator.getLastLocationTimeMs();
        final long effortDurationSec = (lastLocMs - liveDurationSec) / 1000;

        final StdEffortAchievementType achievementType = mStdEffort.getAchievement(effortDurationSec);
        final long achievementDurationSec = (achievementType != null) ? mStdEffort.getAchievementDurationSec(achievementType) : 0;
        final long achievementDurationMs = achievementDurationSec * 1000;

        final String name = mStdEffort.getName();
        final float gradePerc = mStdEffort.getGradePerc();
        final double distanceM = mStdEffort.getDistanceM();

        final StdLocation startLocation = liveInfo.getStartLocation();
        final StdLocation endLocation = mStdCrumbNavigator.getLastLocation();

        if (endLocation == null) {
            Log.e(TAG, "createResult no endLocation");
            return null;
        }

        StdEffortResult result = new StdEffortResult(stdEffortId,
                name,
                distanceM,
                gradePerc,
                achievementType,
                achievementDurationMs,
                startLocation,
                endLocation,
                0);

        Log.v(TAG, "createResult", this, result);

        return result;
    }

    /**
     * Returns false when the id is this segment's, and true for any other id.
     */
    @Override
    public boolean deregisterEffort(StdEffortId sid) {
        if (mStdEffort.getStdEffortId().equals(sid)) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Call if {@link #isLive()} returns true.
     */
    public long getAheadBehindTimeMs() {
        synchronized (liveInfoLock) {
            if (liveInfoLock.effortLiveInfo != null) {
                return liveInfoLock.effortLiveInfo.getAheadBehindTimeMs();
            }
            else {
                return 0;
            }
        }
    }

    /**
     * 0 when not live.
     */
    public long getSegmentDurationEstimate() {
        StdEffortLiveInfoSegment liveSegment = getStdEffortLiveInfo();
        if (liveSegment != null) {
            return liveSegment.getEstTotalDurationMs();
        } else {
            return 0L;
        }
    }

    /**
     * Return available achievement types, will be {@link ReadOnlyArray#isEmpty()} if not live.
     */
    public ReadOnlyArray<StdEffortAchievementType> getAvailableAchievementTypes() {
        synchronized (liveInfoLock) {
            if (liveInfoLock.effortLiveInfo != null) {
                return liveInfoLock.effortLiveInfo.getAvailableAchievementTypes();
            }
            else {
                return new ReadOnlyArray<>();
            }
        }
    }

    /**
     * Reads the crumb navigator directly, not the live info, so it has a value before going live.
     * Returns 0 for any other id.
     */
    @Override
    public double getDistanceIntoEffortM(StdEffortId sid) {
        if (mStdEffort.getStdEffortId().equals(sid)) {
            return mStdCrumbNavigator.getDistanceIntoRouteM();
        }

        return 0;
    }

    /**
     * Call if {@link #isLive()} returns true.
     */
    public double getDistanceIntoEffortM() {
        synchronized (liveInfoLock) {
            if (liveInfoLock.effortLiveInfo != null) {
                return liveInfoLock.effortLiveInfo.getDistanceIntoEffortM();
            }
            else {
                return 0;
            }
        }
    }

    /**
     * Call if {@link #isLive()} returns true.
     */
    public double getDistanceRemainingM() {
        synchronized (liveInfoLock) {
            if (liveInfoLock.effortLiveInfo != null) {
                return liveInfoLock.effortLiveInfo.getDistanceRemainingM();
            }
            else {
                return mStdEffort.getDistanceM();
            }
        }
    }

    public double getDistanceToStartM() {
        return mStdCrumbNavigator.getDistanceToStartM();
    }

    /**
     * Returns -1 for a different id so that it cannot be mistaken for a real distance.
     */
    @Override
    public double getDistanceToStartOfEffortM(StdEffortId sid) {
        if (!mStdEffort.getStdEffortId().equals(sid)) {
            return -1;
        }

        return getDistanceToStartM();
    }

    /**
     * Call if {@link #isLive()} returns true.
     */
    public long getDurationIntoEffortMs() {
        synchronized (liveInfoLock) {
            if (liveInfoLock.effortLiveInfo != null) {
                return liveInfoLock.effortLiveInfo.getDurationIntoEffortMs();
            }
            else {
                return 0;
            }
        }
    }

    public StdEffort getEffort() {
        return mStdEffort;
    }

    /**
     * Null when the id differs or when the navigator is not live yet.
     */
    @Override
    public StdLocation getStartLocation(StdEffortId sid) {
        if (mStdEffort.getStdEffortId().equals(sid)) {
            synchronized (liveInfoLock) {
                if (liveInfoLock.effortLiveInfo != null) {
                    return liveInfoLock.effortLiveInfo.getStartLocation();
                }
            }
        }

        return null;
    }

    /**
     * Returns 0xFF for an id this navigator does not hold.
     */
    @Override
    public int getNavigatorState(StdEffortId sid) {
        if (mStdEffort.getStdEffortId().equals(sid)) {
            return mStdCrumbNavigator.getState();
        }

        return 0xFF;
    }

    /**
     * Holds this object's monitor and then liveInfoLock. Both distances are truncated to whole
     * metres, and the live entry is written even when it is null.
     */
    @Override
    public synchronized void toJsonEfforts(JsonWriter writer, boolean inRequest) throws IOException {
        writer.beginObject();

        mStdEffort.toJson(writer, inRequest);
        writer.put("distToStartM", (int) getDistanceToStartM());
        writer.put("distIntoEffortM", (int) mStdCrumbNavigator.getDistanceIntoRouteM());

        synchronized (liveInfoLock) {
            writer.put("live", liveInfoLock.effortLiveInfo, true);
        }

        writer.endObject();
    }

    /**
     * Call if {@link #isLive()} returns true.
     */
    public long getSelectedAchievementDurationMs() {
        synchronized (liveInfoLock) {
            if (liveInfoLock.effortLiveInfo != null) {
                return liveInfoLock.effortLiveInfo.getSelectedAchievementDurationMs();
            }
            else {
                return 0;
            }
        }
    }

    /**
     * Call if {@link #isLive()} returns true.
     */
    public double getInputAchievementDurationMs(StdEffortAchievementType achievement) {
        synchronized (liveInfoLock) {
            if (liveInfoLock.effortLiveInfo != null) {
                return liveInfoLock.effortLiveInfo.getInputAchievementDurationMs(achievement);
            }
            else {
                return 0;
            }
        }
    }

    /**
     * Use to get the current target achievement type, can be null if:
     * <p>
     * - {@link #isLive()} returns false
     * - no target available
     */
    public StdEffortAchievementType getSelectedAchievementType() {
        synchronized (liveInfoLock) {
            if (liveInfoLock.effortLiveInfo != null) {
                return liveInfoLock.effortLiveInfo.getSelectedAchievementType();
            }
            else {
                return null;
            }
        }
    }

    public StdEffort getStdEffort() {
        return mStdEffort;
    }

    public StdEffortId getStdEffortId() {
        return mStdEffort.getStdEffortId();
    }

    /**
     * Return null if not live
     */
    public StdEffortLiveInfoSegment getStdEffortLiveInfo() {
        synchronized (liveInfoLock) {
            return liveInfoLock.effortLiveInfo;
        }
    }

    @Override
    public List<StdEffort> getStdEfforts() {
        List<StdEffort> efforts = new ArrayList<>();
        efforts.add(mStdEffort);
        return efforts;
    }

    /**
     * Each supported type yields a Known value stamped with the current time when live. Estimated
     * and target durations are returned only when positive. Any other case gives NotSourced.
     */
    @Override
    public StdValue getValue(CruxDefn defn) {
        switch (defn.getCruxDataType()) {
            case SEGMENT_AHEAD_BEHIND_TIME:
                StdEffortLiveInfoSegment rLiveInfo = getStdEffortLiveInfo();
                if (rLiveInfo != null) {
                    double value = rLiveInfo.getAheadBehindTimeMs();
                    return StdValue.Known(defn, TimeInstant.nowMs(), value);
                }
                break;

            case SEGMENT_DISTANCE_REMAINING:
                StdEffortLiveInfoSegment sLiveInfo = getStdEffortLiveInfo();
                if (sLiveInfo != null) {
                    double value = sLiveInfo.getDistanceRemainingM();
                    return StdValue.Known(defn, TimeInstant.nowMs(), value);
                }
                break;

            case SEGMENT_DURATION_ESTIMATED:
                StdEffortLiveInfoSegment tLiveInfo = getStdEffortLiveInfo();
                if (tLiveInfo != null) {
                    long value = tLiveInfo.getEstTotalDurationMs();
                    if (value > 0){
                        return StdValue.Known(defn, TimeInstant.nowMs(), value);
                    }
                }
                break;

            case SEGMENT_DURATION_ACTIVE:
                StdEffortLiveInfoSegment liveInfo = getStdEffortLiveInfo();
                if (liveInfo != null) {
                    long value = liveInfo.getDurationIntoEffortMs();
                    return StdValue.Known(defn, TimeInstant.nowMs(), value);
                }
                break;

            case SEGMENT_DURATION_TARGET:
                StdEffortLiveInfoSegment selectedLiveInfo = getStdEffortLiveInfo();
                if (selectedLiveInfo != null) {
                    long value = selectedLiveInfo.getSelectedAchievementDurationMs();
                    if (value > 0){
                        return StdValue.Known(defn, TimeInstant.nowMs(), value);
                    }
                }
                break;

        }

        return StdValue.NotSourced(defn);
    }

    /**
     * Synchronized on this object, but the read itself goes through liveInfoLock.
     */
    public synchronized boolean isLive() {
        return getStdEffortLiveInfo() != null;
    }

    /**
     * The final-push flag is read before the update, so onFinalPush fires only on the poll where
     * it changes to true. Nothing happens before going live.
     */
    @Override
    public void onPoll() {
        StdEffortLiveInfoSegment liveInfo = getStdEffortLiveInfo();

        if (liveInfo != null) {
            // Is currently live

            boolean wasInFinalPush = liveInfo.isInFinalPush();

            long locTimeMs = mStdCrumbNavigator.getLastLocationTimeMs();
            int state = mStdCrumbNavigator.getState();
            double distanceIntoCrumbM = mStdCrumbNavigator.getDistanceIntoRouteM();

            liveInfo.onPoll(locTimeMs, state, distanceIntoCrumbM);

            if (!wasInFinalPush && liveInfo.isInFinalPush()) {
                // Check if entering final push
                mStdEffortNavigatorCallback.onFinalPush(this, mStdEffort);
            }
        }
    }

    /**
     * Only the crumb navigator sees the location; the live info changes on later polls and events.
     */
    @Override
    public void processLocation(StdLocation location) {
        mStdCrumbNavigator.processLocation(location);
    }

    public void selectNextAchievementType() {
        synchronized (liveInfoLock) {
            if (liveInfoLock.effortLiveInfo != null) {
                liveInfoLock.effortLiveInfo.selectNextAchievementType();
            }
        }
    }

    @Override
    public synchronized String toString() {
        return "StdEffortNavigator [" + mStdEffort + " distToStartM=" + (int) getDistanceToStartM() + " " +
                "distIntoCrumbM=" + (int) mStdCrumbNavigator.getDistanceIntoRouteM() + " live=" + isLive() + "]";
    }

    // PRIVATE

    StdEffortLiveInfoSegment getLiveSegment() {
        synchronized (liveInfoLock) {
            return liveInfoLock.effortLiveInfo;
        }
    }

    /**
     * The switch runs later on the handler, so case 0 reads the crumb navigator's distance and
     * location at run time, not at the moment the event was raised.
     */
    private void onNavigationEvent(final int event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    // Creates fresh live info, replacing any that already exists, and notifies
                    // onStarted after the lock is released.
                    case 0:
                        synchronized (liveInfoLock) {
                            double distanceIntoEffortM = mStdCrumbNavigator.getDistanceIntoRouteM();
                            StdLocation location = mStdCrumbNavigator.getLastLocation();
                            liveInfoLock.effortLiveInfo = new StdEffortLiveInfoSegment(mStdEffort, location,
                                    distanceIntoEffortM);
                        }
                        mStdEffortNavigatorCallback.onStarted(StdEffortNavigatorSegment.this, mStdEffort);
                        break;

                    case 1:
                        // createResult can return null, which is then passed to onComplete just as
                        // in event 4.
                        mStdEffortNavigatorCallback.onComplete(StdEffortNavigatorSegment.this, mStdEffort,
                                createResult());
                        break;
                    case 2:
                        mStdEffortNavigatorCallback.onStateChange(StdEffortNavigatorSegment.this, mStdEffort);
                        break;

                    case 3:
                        mStdEffortNavigatorCallback.onProgress(StdEffortNavigatorSegment.this, mStdEffort);
                        break;
                    case 4:
                        mStdEffortNavigatorCallback.onComplete(StdEffortNavigatorSegment.this, mStdEffort, null);
                        break;

                    default:
                }
            }
        });
    }

    @Override
    public boolean isProviderType(int type) {
        // This navigator matches only provider type 0, which is what getEfforts and removeAll
        // filter on.
        return type == 0;
    }
}
