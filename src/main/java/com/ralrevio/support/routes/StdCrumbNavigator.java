/*
 * Follows one crumb route from a stream of location fixes: processLocation hands each fix to the
 * current State object. That object measures distance to the start, heading and the closest crumb
 * point through StdCrumbDefn, and may replace itself by calling setState. States run NONE, then
 * FAR or NEAR, VERY_NEAR, ON_APPROACH, ON_ROUTE, and finally OFF_ROUTE or COMPLETE, which ignore
 * further fixes. Every read or write of the current state and last fix goes through the MustLock
 * monitor, and each replacement reports STATE_CHANGED to the callback while that monitor is held.
 * Leaving ON_ROUTE also sends one analytics event carrying the percent of crumbs reached.
 */
package com.ralrevio.support.routes;

import android.annotation.SuppressLint;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRouteProviderType;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.analytics.StdAnalyticsEvent;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.location.StdLocation;
import com.ralrevio.support.segments.StdEffortId;
import com.ralrevio.support.segments.provider.StdEffortProviderType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.PriorityQueue;

public class StdCrumbNavigator {

    private static final String TAG = "StdCrumbNavigator";

    /**
     * Monitor and holder of the mutable state; the getters, processLocation and setState all
     * synchronize on it, so a state's processLocation and any transitions it triggers complete as
     * one step.
     */
    private final MustLock lock = new MustLock();

    @NonNull
    private final StdCrumbDefn mStdCrumbDefn;

    @NonNull
    private final StdCrumbId mStdCrumbId;

    @NonNull
    private final String mLogTag;

    @NonNull
    private final StdCrumbNavigatorCallback mStdCrumbNavigatorCallback;

    public StdCrumbNavigator(@NonNull StdCrumbDefn stdCrumbDefn, @NonNull String logTag,
                             @NonNull StdCrumbNavigatorCallback stdCrumbNavigatorCallback) {
        mStdCrumbDefn = stdCrumbDefn;
        // Read once from the definition; getStdCrumbId and trackEvent use this copy without taking
        // the lock.
        mStdCrumbId = stdCrumbDefn.getStdCrumbId();
        mLogTag = logTag;
        mStdCrumbNavigatorCallback = stdCrumbNavigatorCallback;
    }

    @Override
    public String toString() {
        synchronized (lock) {
            // Prints the log tag and the current state's short name, e.g. "[tag] [NEAR]".
            return "[" + mLogTag + "] [" + lock.state + "]";
        }
    }

    public double getDistanceIntoRouteM() {
        synchronized (lock) {
            // Nonzero only in ON_ROUTE, OFF_ROUTE and COMPLETE; NONE and every approach state
            // return 0.
            return lock.state.getDistanceIntoCrumbM();
        }
    }

    public double getDistanceToStartM() {
        synchronized (lock) {
            // Zero in NONE and from ON_ROUTE onward; in FAR through ON_APPROACH it is the latest
            // non-negative distance the current state measured.
            return lock.state.getDistanceToStartM();
        }
    }

    public StdLocation getLastLocation() {
        synchronized (lock) {
            // Null until the first processLocation call stores a fix.
            return lock.lastLocation;
        }
    }

    public long getLastLocationTimeMs() {
        synchronized (lock) {
            // Needs at least one processLocation call first, since lastLocation starts out null.
            return lock.lastLocation.getTimeMs();
        }
    }

    /**
     * @return one of {@link StdCrumbNavigatorState}
     */
    public int getState() {
        synchronized (lock) {
            // NONE reports UNKNOWN and ON_APPROACH reports VERY_NEAR, so the returned code does
            // not tell every internal state apart.
            return lock.state.getState();
        }
    }

    @NonNull
    public StdCrumbId getStdCrumbId() {
        return mStdCrumbId;
    }

    public void processLocation(@NonNull StdLocation stdLocation) {
        synchronized (lock) {
            // Stored before delegating, so getLastLocation reflects this fix even when the state
            // ignores it or returns early on a negative distance.
            lock.lastLocation = stdLocation;
            // lock.state may be replaced during this call; the call still finishes on the state
            // object read here.
            lock.state.processLocation(lock.lastLocation);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE
    ///////////////////////////////////////////////////////////////////////////////////////////

    private void logv(@NonNull String msg) {
        Log.v(TAG, this, msg);
    }

    private void onNavigationEvent(long timestampMs, int event) {
        // Runs the callback on the caller's thread; every call reaches here from inside
        // processLocation, so the lock is held, and because Java monitors are reentrant the
        // callback can still call this navigator's getters on that thread.
        mStdCrumbNavigatorCallback.onNavigationEvent(this, timestampMs, event);
    }

    private boolean setState(long timestampMs, @NonNull State state) {
        // Reentrant with the lock already held by processLocation. The new state is installed
        // before STATE_CHANGED fires, so getState inside the callback sees the new value.
        synchronized (lock) {
            State oldState = lock.state;
            lock.state = state;
            logv("setState " + oldState + " to " + state);

            onNavigationEvent(timestampMs, StdCrumbNavigatorEvent.STATE_CHANGED);

            return true;
        }
    }

    private void trackEvent(String result, int percentComplete) {
        logv("trackEvent result=" + result + " percentComplete=" + percentComplete);
        // An effort id takes precedence over a route id when naming the event; with neither, it
        // asserts and sends nothing.
        StdEffortId stdEffortId = mStdCrumbId.getStdEffortId();
        KCloudRoute.KRouteId kRouteId = mStdCrumbId.getKRouteId();

        String eventName;
        if (stdEffortId != null) {
            eventName = "StdCrumbNavigator-Effort-" +
                    StdEffortProviderType.getKey(stdEffortId.getProviderType());
        } else if (kRouteId != null) {
            eventName = "StdCrumbNavigator-Route-" +
                    CruxBoltRouteProviderType.toString(kRouteId.getProviderType().getCode());
        } else {
            Log.assert_("Unexpected StdCrumbId " + mStdCrumbId);
            return;
        }

        StdAnalyticsEvent event = StdAnalyticsEvent.create(eventName);
        event.putProperty("result", result);
        // The percent goes out as the string from getPercentStr, not as the raw int.
        event.putProperty("percentComplete", StdAnalyticsEvent.getPercentStr(percentComplete));
        StdAnalyticsManager.trackEvent(event);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    /// STATES
    ///////////////////////////////////////////////////////////////////////////////////////////

    /*

    STATE DIAGRAM

    NONE
        FAR
            NEAR
                VERY_NEAR
                    ON_APPROACH
                        ON_ROUTE
                            OFF_CRUMB
                            COMPLETE

     */

    @SuppressWarnings("FieldCanBeLocal")
    @SuppressLint("UseSparseArrays")
    private class MustLock {
        StdLocation lastLocation;
        /**
         * Every navigator starts in NONE.
         */
        State state = new State_0_NONE();
    }

    /**
     * Each concrete state answers the getters from its own fields and, in processLocation, decides
     * whether to hand over to a new state through setState; each transition builds a fresh
     * instance.
     */
    private abstract static class State {
        /**
         * @return one of {@link StdCrumbNavigatorState}
         */
        abstract int getState();

        abstract void processLocation(@NonNull StdLocation stdLocation);

        abstract double getDistanceToStartM();

        abstract double getDistanceIntoCrumbM();

        @Override
        public abstract String toString();
    }

    /**
     * initial state
     */
    private class State_0_NONE extends State {
        @Override
        public String toString() {
            return "NONE";
        }

        @Override
        double getDistanceIntoCrumbM() {
            return 0;
        }

        @Override
        double getDistanceToStartM() {
            return 0;
        }

        @Override
        int getState() {
            return StdCrumbNavigatorState.UNKNOWN;
        }

        @Override
        void processLocation(@NonNull StdLocation stdLocation) {
            long timestampMs = stdLocation.getTimeMs();
            double latDeg = stdLocation.getLatDeg();
            double lonDeg = stdLocation.getLonDeg();

            // The first fix picks the starting state: 900 m gives NEAR and 2400 m gives FAR. A
            // negative distance counts as no measurement and leaves the navigator in NONE until a
            // later fix yields one.
            double distanceToStartM = mStdCrumbDefn.getDistanceToStartM(latDeg, lonDeg);
            if (distanceToStartM < 0) {
                Log.e(TAG, "processLocation no distanceToStartM");
            } else {
                logv("processLocation distToStartM=" + (int) distanceToStartM);

                if (distanceToStartM <= 1.6 * 1000) {
                    setState(timestampMs, new State_2_NEAR(distanceToStartM));
                } else {
                    setState(timestampMs, new State_1_FAR(distanceToStartM));
                }
            }
        }
    }

    /**
     * distanceToStart > 1600m
     */
    private class State_1_FAR extends State {

        double mDistanceToStartM;

        State_1_FAR(double distanceToStartM) {
            mDistanceToStartM = distanceToStartM;
        }

        @Override
        public String toString() {
            return "FAR";
        }

        @Override
        double getDistanceIntoCrumbM() {
            return 0;
        }

        @Override
        double getDistanceToStartM() {
            return mDistanceToStartM;
        }

        @Override
        int getState() {
            return StdCrumbNavigatorState.FAR;
        }

        @Override
        void processLocation(@NonNull StdLocation stdLocation) {
            long timestampMs = stdLocation.getTimeMs();
            double latDeg = stdLocation.getLatDeg();
            double lonDeg = stdLocation.getLonDeg();

            // FAR only moves forward to NEAR; a farther fix just updates the stored distance, and
            // a negative one is logged and ignored.
            double distanceToStartM = mStdCrumbDefn.getDistanceToStartM(latDeg, lonDeg);
            if (distanceToStartM < 0) {
                Log.e(TAG, "processLocation no distanceToStartM");
            } else {
                mDistanceToStartM = distanceToStartM;

                if (mDistanceToStartM <= 1.6 * 1000) {
                    logv("processLocation distToStartM=" + (int) mDistanceToStartM);
                    setState(timestampMs, new State_2_NEAR(mDistanceToStartM));
                }
            }
        }
    }

    /**
     * distanceToStart <= 1600m
     */
    private class State_2_NEAR extends State {

        double mDistanceToStartM;

        final double mVeryNearThresholdM;

        State_2_NEAR(double distanceToStartM) {
            mDistanceToStartM = distanceToStartM;

            // Needs the definition to hold at least one crumb. The very-near radius is the last
            // crumb's getDistanceM(0) capped at 200 m, e.g. 150 gives 150 and 900 gives 200.
            int lastCrumbIndex = mStdCrumbDefn.getStdCrumbCount() - 1;
            StdCrumb lastCrumb = mStdCrumbDefn.getStdCrumb(lastCrumbIndex);
            mVeryNearThresholdM = Math.min(200, lastCrumb.getDistanceM(0));
        }

        @Override
        public String toString() {
            return "NEAR";
        }

        @Override
        double getDistanceIntoCrumbM() {
            return 0;
        }

        @Override
        double getDistanceToStartM() {
            return mDistanceToStartM;
        }

        @Override
        int getState() {
            return StdCrumbNavigatorState.NEAR;
        }

        @Override
        void processLocation(@NonNull StdLocation stdLocation) {
            long timestampMs = stdLocation.getTimeMs();
            double latDeg = stdLocation.getLatDeg();
            double lonDeg = stdLocation.getLonDeg();
            double headingDeg = stdLocation.getHeadingDeg(0);

            double distanceToStartM = mStdCrumbDefn.getDistanceToStartM(latDeg, lonDeg);
            if (distanceToStartM < 0) {
                Log.e(TAG, "processLocation no distanceToStartM");
                return;
            } else {
                mDistanceToStartM = distanceToStartM;
            }

            // A negative distance returned before this point, so the checks below always see a
            // fresh measurement.
            boolean movingTowardsStart = mStdCrumbDefn.isHeadingTowardsStart(latDeg, lonDeg, headingDeg);

            // Entering VERY_NEAR needs both conditions. Otherwise 1650 m or more drops back to
            // FAR, and distances between the radius and 1650 m stay in NEAR; the 50 m gap above
            // the 1600 m entry point keeps a fix hovering near 1600 m from flipping between FAR
            // and NEAR.
            if ((mDistanceToStartM <= mVeryNearThresholdM) && movingTowardsStart) {
                // heading towards start + within mVeryNearThresholdM m

                boolean isOnCrumb = false;
                // A null result counts as not on the crumb.
                StdCrumbClosestPt stdCrumbClosestPt = mStdCrumbDefn.getClosestPt(latDeg, lonDeg, 0,
                        0, 1000, 30);
                if (stdCrumbClosestPt != null) {
                    isOnCrumb = stdCrumbClosestPt.isOnCrumb;
                }

                logv("processLocation distToStartM=" + (int) mDistanceToStartM +
                        " movingTowardsStart=" + movingTowardsStart + " isOnCrumb=" + isOnCrumb);

                // Only a close, inbound fix that is not already on the crumb moves on; a fix on
                // the crumb leaves the state in NEAR.
                if (!isOnCrumb) {
                    State veryNear = new State_3_VERY_NEAR(stdLocation);
                    // The VERY_NEAR constructor runs processLocation on this same fix and may
                    // itself call setState to NEAR or ON_APPROACH; this identity check keeps that
                    // newer state from being overwritten.
                    if (lock.state == this) {
                        setState(timestampMs, veryNear);
                    }
                }

            } else if (mDistanceToStartM >= 1650) {
                // at least 1650m from start

                logv("processLocation distToStartM=" + (int) mDistanceToStartM +
                        " movingTowardsStart=" + movingTowardsStart);

                setState(timestampMs, new State_1_FAR(mDistanceToStartM));
            }
        }
    }

    /**
     * distanceToStart <= mVeryNearThresholdM + heading towards start
     */
    private class State_3_VERY_NEAR extends State {

        double mDistanceToStartM;

        State_3_VERY_NEAR(@NonNull StdLocation stdLocation) {
            // Measures the fix at once so the distance is set, and a transition can happen, before
            // the state is installed; on a negative distance the field stays 0.
            processLocation(stdLocation);
        }

        @Override
        public String toString() {
            return "VERY_NEAR";
        }

        @Override
        double getDistanceIntoCrumbM() {
            return 0;
        }

        @Override
        double getDistanceToStartM() {
            return mDistanceToStartM;
        }

        @Override
        int getState() {
            return StdCrumbNavigatorState.VERY_NEAR;
        }

        @SuppressWarnings("SimplifiableIfStatement")
        @Override
        void processLocation(@NonNull StdLocation stdLocation) {
            long timestampMs = stdLocation.getTimeMs();
            double latDeg = stdLocation.getLatDeg();
            double lonDeg = stdLocation.getLonDeg();
            double headingDeg = stdLocation.getHeadingDeg(0);

            double distanceToStartM = mStdCrumbDefn.getDistanceToStartM(latDeg, lonDeg);
            if (distanceToStartM < 0) {
                Log.e(TAG, "processLocation no distanceToStartM");
                return;
            } else {
                mDistanceToStartM = distanceToStartM;
            }

            boolean movingTowardsStart = mStdCrumbDefn.isHeadingTowardsStart(latDeg, lonDeg, headingDeg);
            // headingSameStart uses the arguments 0 and 90 here; ON_APPROACH makes the same check
            // with 75.
            boolean headingSameStart = mStdCrumbDefn.isSameDirection(headingDeg, 0, 90);

            // 250 m lies above the largest very-near radius of 200 m, so returning to NEAR needs a
            // clear move away. For example, 180 m stays here, 260 m goes back to NEAR, and 60 m
            // moves to ON_APPROACH only when both heading checks hold.
            if (mDistanceToStartM >= 250) {
                // moved away from start

                logv("processLocation distToStartM=" + (int) mDistanceToStartM +
                        " movingTowardsStart=" + movingTowardsStart);

                setState(timestampMs, new State_2_NEAR(mDistanceToStartM));

            } else if ((mDistanceToStartM <= 65) && movingTowardsStart && headingSameStart) {
                // VERY_CLOSE to target

                logv("processLocation distToStartM=" + (int) mDistanceToStartM +
                        " movingTowardsStart=true headingSameStart=true");

                setState(timestampMs, new State_4_ON_APPROACH(mDistanceToStartM));
            }
        }
    }


    /**
     * distanceToStart &lt;= 65m + heading towards + heading same start
     * Handles start line overrun
     */
    private class State_4_ON_APPROACH extends State {
        double mDistanceToStartM;

        State_4_ON_APPROACH(double distanceToStartM) {
            mDistanceToStartM = distanceToStartM;
        }

        @Override
        public String toString() {
            return "ON_APPROACH";
        }

        @Override
        double getDistanceIntoCrumbM() {
            return 0;
        }

        @Override
        double getDistanceToStartM() {
            return mDistanceToStartM;
        }

        @Override
        int getState() {
            return StdCrumbNavigatorState.VERY_NEAR;
        }

        @SuppressWarnings("SimplifiableIfStatement")
        @Override
        void processLocation(@NonNull StdLocation stdLocation) {
            long timestampMs = stdLocation.getTimeMs();
            double latDeg = stdLocation.getLatDeg();
            double lonDeg = stdLocation.getLonDeg();
            double headingDeg = stdLocation.getHeadingDeg(0);

            double distanceToStartM = mStdCrumbDefn.getDistanceToStartM(latDeg, lonDeg);
            if (distanceToStartM < 0) {
                Log.e(TAG, "processLocation no distanceToStartM");
                return;
            } else {
                mDistanceToStartM = distanceToStartM;
            }

            // Uses isHeadingTowards against crumb 0 rather than isHeadingTowardsStart. This state
            // has no transition back to VERY_NEAR or NEAR; any fix that is not a pass only logs.
            boolean movingTowardsStart = mStdCrumbDefn.isHeadingTowards(latDeg, lonDeg, headingDeg, 0);
            boolean headingSameStart = mStdCrumbDefn.isSameDirection(headingDeg, 0, 75);

            if (!movingTowardsStart && headingSameStart) {
                // The start counts as passed once the rider no longer heads towards crumb 0 but
                // still heads the same way. STARTED fires before ON_ROUTE is built, so getState
                // during that callback still returns VERY_NEAR.
                logv("processLocation distToStartM=" + (int) mDistanceToStartM + " target passed");

                // target passed
                onNavigationEvent(timestampMs, StdCrumbNavigatorEvent.STARTED);
                State onRoute = new State_5_ON_ROUTE(stdLocation);
                // ON_ROUTE's constructor processes this same fix and may already have moved on to
                // OFF_ROUTE or COMPLETE; the check keeps that result.
                if (lock.state == this) {
                    setState(timestampMs, onRoute);
                }

            } else {
                logv("processLocation distToStartM=" + (int) mDistanceToStartM + " target approaching");

                // approaching target
            }
        }
    }


    /// ON_ROUTE and the two final states

    /**
     * ON_ROUTE - update position along route + publish stats
     */
    private class State_5_ON_ROUTE extends State {

        /**
         * How far the closest crumb point may lie from the fix before the ride counts as off the
         * crumb; set once per ON_ROUTE instance.
         */
        final double mOffCrumbThresholdM;

        final int mLastCrumbIndex;
        final StdCrumb mLastCrumb;
        final double mTotalCrumbDistanceM;

        /**
         * Min-heap of pending progress milestones, so the smallest unreached fraction is always at
         * the head.
         */
        final PriorityQueue<Double> mProgressNotifications = new PriorityQueue<>();

        /**
         * Index of the crumb the rider is heading to; it only changes to what getClosestPt
         * reports.
         */
        int mNextCrumbIndex = 0;

        double mDistanceIntoCrumb;
        double mLatDeg;
        double mLonDeg;

        State_5_ON_ROUTE(@NonNull StdLocation stdLocation) {
            {
                StdEffortId stdEffortId = mStdCrumbId.getStdEffortId();
                if (stdEffortId != null) {
                    // Provider type 1 gets 200 m; every other effort type and any route id gets 30
                    // m.
                    switch (stdEffortId.getProviderType()) {
                        case 1:
                            mOffCrumbThresholdM = 200;
                            break;
                        default:
                            mOffCrumbThresholdM = 30; // More strict threshold for other effort types
                            break;
                    }
                } else {
                    mOffCrumbThresholdM = 30;
                }
            }

            mLastCrumbIndex = mStdCrumbDefn.getStdCrumbCount() - 1;
            mLastCrumb = mStdCrumbDefn.getStdCrumb(mLastCrumbIndex);
            // The last crumb's getDistanceM(0) becomes the denominator for progress fractions.
            mTotalCrumbDistanceM = mLastCrumb.getDistanceM(0);

            // A zero total leaves the queue empty, so PROGRESS is never sent even though
            // progressFraction then comes out infinite or NaN.
            if (mTotalCrumbDistanceM > 0) {
                mProgressNotifications.add(0.25);
                mProgressNotifications.add(0.50);
                mProgressNotifications.add(0.75);
            }

            // Runs after every final field is set, since processLocation reads them.
            processLocation(stdLocation);
        }

        @Override
        public String toString() {
            return "ON_ROUTE";
        }

        @Override
        double getDistanceIntoCrumbM() {
            return mDistanceIntoCrumb;
        }

        @Override
        double getDistanceToStartM() {
            return 0;
        }

        @Override
        int getState() {
            return StdCrumbNavigatorState.ON_CRUMB;
        }

        @Override
        void processLocation(@NonNull StdLocation stdLocation) {
            long timestampMs = stdLocation.getTimeMs();
            double latDeg = stdLocation.getLatDeg();
            double lonDeg = stdLocation.getLonDeg();
            double headingDeg = stdLocation.getHeadingDeg(0);

            // The search starts one crumb behind the current target, floored at 0; e.g. target 5
            // searches from 4, target 0 from 0.
            int startCrumbIndex = mNextCrumbIndex == 0 ? 0 : mNextCrumbIndex - 1;
            final StdCrumbClosestPt stdCrumbClosestPt = mStdCrumbDefn.getClosestPt(latDeg, lonDeg, startCrumbIndex,
                    100, 500, 30);

            // Off crumb when no closest point is found, or when it lies beyond the threshold; once
            // the last crumb is the target, distance is no longer checked, but a null result still
            // counts.
            if ((stdCrumbClosestPt == null) ||
                    ((stdCrumbClosestPt.distanceM > mOffCrumbThresholdM) && (stdCrumbClosestPt.nextCrumbIndex != mLastCrumbIndex))) {

                // Counts crumbs, not metres, using the target from the previous accepted fix:
                // target 3 of last index 12 gives 3 * 100 / 12 = 25.
                int percentComplete = (int) (mNextCrumbIndex * 100f / mLastCrumbIndex);
                trackEvent("OFF_CRUMB", percentComplete);

                // Listeners see analytics first, then OFF_CRUMB, then STATE_CHANGED from setState;
                // during the OFF_CRUMB callback getState still returns ON_CRUMB.
                onNavigationEvent(timestampMs, StdCrumbNavigatorEvent.OFF_CRUMB);
                // The last accepted position carries into OFF_ROUTE, so getDistanceIntoRouteM
                // keeps reporting it.
                setState(timestampMs, new State_6_OFF_ROUTE(mNextCrumbIndex, mDistanceIntoCrumb));
                return;
            }

            mNextCrumbIndex = stdCrumbClosestPt.nextCrumbIndex;
            StdCrumb nextCrumb = mStdCrumbDefn.getStdCrumb(mNextCrumbIndex);
            // Distance along the route is the target crumb's getDistanceM(0) minus
            // getDistanceBetweenM from the fix to that crumb, e.g. 800 - 50 = 750 m.
            mDistanceIntoCrumb = nextCrumb.getDistanceM(0) - mStdCrumbDefn.getDistanceBetweenM(latDeg, lonDeg, mNextCrumbIndex);
            mLatDeg = stdCrumbClosestPt.latDeg;
            mLonDeg = stdCrumbClosestPt.lonDeg;

            // Completion needs the last crumb as target and a heading no longer towards it; events
            // go out in the same order as in the off-crumb case.
            if ((mNextCrumbIndex == mLastCrumbIndex) && !mStdCrumbDefn.isHeadingTowards(latDeg, lonDeg, headingDeg, mNextCrumbIndex)) {
                int percentComplete = (int) (mNextCrumbIndex * 100f / mLastCrumbIndex);
                trackEvent("COMPLETE", percentComplete);

                onNavigationEvent(timestampMs, StdCrumbNavigatorEvent.COMPLETE);
                setState(timestampMs, new State_7_COMPLETE(mDistanceIntoCrumb));
            }

            double progressFraction = mDistanceIntoCrumb / mTotalCrumbDistanceM;
            Double progressNotification = mProgressNotifications.peek();
            // At most one milestone is consumed per fix: a jump from 0.2 to 0.8 sends PROGRESS for
            // 0.25 now, and 0.50 and 0.75 follow on later fixes while the state is still ON_ROUTE.
            if (progressNotification != null && (progressNotification <= progressFraction)) {
                mProgressNotifications.poll();
                onNavigationEvent(timestampMs, StdCrumbNavigatorEvent.PROGRESS);
            }
        }
    }

    /**
     * One of the two final states - slipped off the crumb, they ride where they want from now
     * onwards.
     */
    private static class State_6_OFF_ROUTE extends State {

        /**
         * Static, so it keeps only these snapshot values. Its processLocation ignores fixes, so
         * nothing leaves this state.
         */
        final int mNextCrumbIndex;

        final double mDistanceIntoCrumbM;

        State_6_OFF_ROUTE(int nextCrumbIndex, double distanceIntoCrumbM) {
            mNextCrumbIndex = nextCrumbIndex;
            mDistanceIntoCrumbM = distanceIntoCrumbM;
        }

        @Override
        public String toString() {
            return "OFF_ROUTE";
        }

        @Override
        double getDistanceIntoCrumbM() {
            return mDistanceIntoCrumbM;
        }

        @Override
        double getDistanceToStartM() {
            return 0;
        }

        @Override
        int getState() {
            return StdCrumbNavigatorState.OFF_CRUMB;
        }

        @Override
        void processLocation(@NonNull StdLocation stdLocation) {
            // Ignored
        }
    }

    /**
     * One of the two final states
     */
    private static class State_7_COMPLETE extends State {

        /**
         * Also terminal: keeps the distance from the completing fix and ignores every later fix.
         */
        final double mDistanceIntoCrumb;

        private State_7_COMPLETE(double distanceIntoCrumb) {
            mDistanceIntoCrumb = distanceIntoCrumb;
        }

        @Override
        public String toString() {
            return "COMPLETE";
        }

        @Override
        double getDistanceIntoCrumbM() {
            return mDistanceIntoCrumb;
        }

        @Override
        double getDistanceToStartM() {
            return 0;
        }

        @Override
        int getState() {
            return StdCrumbNavigatorState.COMPLETE;
        }

        @Override
        void processLocation(@NonNull StdLocation stdLocation) {
            // Ignored
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    /// CALLBACK
    ///////////////////////////////////////////////////////////////////////////////////////////

    public interface StdCrumbNavigatorCallback {

        /**
         * Invoked while the navigator's lock is held, so an implementation that waits on another
         * thread calling into the same navigator would block both.
         */
        void onNavigationEvent(@NonNull StdCrumbNavigator pathNavigator, long timestampMs, int event);

    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    /// ENUMS
    ///////////////////////////////////////////////////////////////////////////////////////////

    @SuppressWarnings("unused")
    public static class StdCrumbNavigatorState {

        /**
         * Integer codes returned by getState; UNKNOWN is 255, outside the 0 to 6 range of the
         * others.
         */
        public static final int FAR = 0;
        public static final int NEAR = 1;
        public static final int VERY_NEAR = 2;
        public static final int ON_CRUMB = 3;
        public static final int OFF_CRUMB = 4;
        public static final int COMPLETE = 5;
        public static final int BYPASSED = 6;

        public static final int UNKNOWN = 255;

        @IntDef({ // do not include UNKNOWN
                FAR,
                NEAR,
                VERY_NEAR,
                ON_CRUMB,
                OFF_CRUMB,
                COMPLETE,
                BYPASSED})
        @Retention(RetentionPolicy.SOURCE)
        public @interface StdCrumbNavigatorStateEnum {
        }

        @SuppressWarnings("WeakerAccess")
        public static String toString(@StdCrumbNavigatorStateEnum int state) {
            // Unlisted values map to UNKNOWN_ plus the number, e.g. 9 gives UNKNOWN_9.
            switch (state) {
                case FAR:
                    return "FAR";
                case NEAR:
                    return "NEAR";
                case VERY_NEAR:
                    return "VERY_NEAR";
                case ON_CRUMB:
                    return "ON_CRUMB";
                case OFF_CRUMB:
                    return "OFF_CRUMB";
                case COMPLETE:
                    return "COMPLETE";
                case BYPASSED:
                    return "BYPASSED";
                case UNKNOWN:
                    return "UNKNOWN";

                default:
                    return "UNKNOWN_" + state;
            }
        }
    }


    public static class StdCrumbNavigatorEvent {
        /**
         * Codes passed to the callback; STATE_CHANGED accompanies every setState, while the others
         * mark start, progress and the two endings.
         */
        public static final int STARTED = 0;
        public static final int COMPLETE = 1;
        public static final int STATE_CHANGED = 2;
        public static final int PROGRESS = 3;

        public static final int OFF_CRUMB = 4;

        @SuppressWarnings("WeakerAccess")
        @IntDef({STARTED,
                COMPLETE,
                STATE_CHANGED,
                PROGRESS,
                OFF_CRUMB,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface StdCrumbNavigatorEventEnum {
        }

        @SuppressWarnings("WeakerAccess")
        public static String toString(@StdCrumbNavigatorEventEnum int stdCrumbNavigatorEvent) {
            // Unlisted codes map to UNKNOWN_ plus the number.
            switch (stdCrumbNavigatorEvent) {
                case OFF_CRUMB:
                    return "OFF_CRUMB";
                case PROGRESS:
                    return "PROGRESS";
                case STARTED:
                    return "STARTED";
                case COMPLETE:
                    return "COMPLETE";
                case STATE_CHANGED:
                    return "STATE_CHANGED";
                default:
                    return "UNKNOWN_" + stdCrumbNavigatorEvent;
            }
        }

    }

}
