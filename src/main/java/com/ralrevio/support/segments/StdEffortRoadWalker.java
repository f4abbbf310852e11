/*
 * Base class for road walk requests. Subclasses implement walkAsync and report timing, busy state
 * and last location, while walkRoad and continueRoad are the public entry points. walkRoad asks
 * for a new walk with no route. continueRoad asks to continue the current climb's road and turns
 * the outcome into a climb navigator. In continueRoad, every outcome ends in one call to the given
 * callback, carrying either a navigator or null.
 */
package com.ralrevio.support.segments;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.cruxjni.crux_route.CruxRoute;

public abstract class StdEffortRoadWalker {
    
    private static final String TAG = "StdEffortRoadWalker";

    /**
     * Callback from receiving a road walk
     */
    public interface StdEffortRoadWalkerCallback {

        void onComplete(CruxRoute cruxRoute, boolean requestWasForContinuedRoad);

        void onFailed(String reason);

        void onTooSoon();
    }

    /**
     * Callback from a continue road request
     */
    public interface StdEffortRoadWalkerContinueCallback {
        void onComplete(StdEffortNavigatorClimb climbNavigator);
    }

    /**
     * Start a road walk request operation.
     * routeAndResult is the road to continue from, or null for a new walk.
     */
    protected abstract void walkAsync(boolean isWalk,
                                      PairNonNull<CruxRoute, StdEffortResult> routeAndResult,
                                      StdEffortRoadWalkerCallback roadWalkcallback);

    public abstract long getDurationSinceLastWalkMs();

    public abstract boolean isBusy();

    public abstract void clearLastLocation();

    public void walkRoad(StdEffortRoadWalkerCallback callback) {
        walkAsync(true, null, callback);
    }

    /**
     * Pairs the old navigator's route with the given result as the starting point and passes
     * isWalk false to mark a continuation.
     */
    public void continueRoad(final StdEffortNavigatorClimb oldNavigator, final StdEffortResult result, final StdEffortRoadWalkerContinueCallback callback) {
        final CruxRoute oldCruxRoad = oldNavigator.getCruxRoute();
        final PairNonNull<CruxRoute, StdEffortResult> oldCruxRouteAndResult = new PairNonNull<>(oldCruxRoad, result);

        Log.v(TAG, ">> StdEffortRoadWalker walkAsync in continueRoad");
        walkAsync(false, oldCruxRouteAndResult, new StdEffortRoadWalkerCallback() {
            @Override
            public void onComplete(CruxRoute newCruxRoute, boolean requestWasForContinuedRoad) {
                Log.v(TAG, "<< StdEffortRoadWalker onComplete in continueRoad", newCruxRoute, "isContinued=" + requestWasForContinuedRoad);

                // A completion that is not for a continued road is treated like a failure and
                // yields null.
                if (requestWasForContinuedRoad) {
                    StdEffortNavigatorClimb navigator = StdEffortNavigatorClimb.offRouteClimb(newCruxRoute, oldNavigator.getCallback());

                    // Transfer the previous state to the new road
                    navigator.initialiseFrom(oldNavigator, result);

                    // The new navigator is passed on only when, after taking over the old state,
                    // it has a live climb and is on route; otherwise the caller gets null.
                    final boolean hasLiveClimb = navigator.getLiveClimb() != null;
                    final boolean isOnRoute = navigator.isOnRoute();

                    Log.v(TAG, "continueRoad hasLiveClimb=" + hasLiveClimb, "isOnRoute=" + isOnRoute);

                    if (hasLiveClimb && isOnRoute) {
                        Log.v(TAG, "continueRoad continued road is on climb, continue");
                        callback.onComplete(navigator);
                    } else {
                        Log.v(TAG, "continueRoad continued road is not on climb, continue unavailable");
                        callback.onComplete(null);
                    }
                } else {
                    Log.v(TAG, "continueRoad continued road not found, continue unavailable");
                    callback.onComplete(null);
                }
            }

            @Override
            public void onFailed(String reason) {
                Log.v(TAG, "<< StdEffortRoadWalker onFailed in continueRoad reason=[" + reason + "]");
                callback.onComplete(null);
            }

            @Override
            public void onTooSoon() {
                // onTooSoon is logged as an error here but is still answered with null, so the
                // caller is not left without a completion.
                Log.e(TAG, "<< StdEffortRoadWalker onTooSoon in continueRoad (unexpected)");
                callback.onComplete(null);
            }
        });
    }
}
