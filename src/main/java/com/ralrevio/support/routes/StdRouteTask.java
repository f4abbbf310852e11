/*
 * Runs route building on a background worker and delivers a non-null result to subclasses.
 * onBackground calls the subclass's onBuildRoute, then computes climbs on the route's underlying
 * CruxRoute when climb calculation was requested at construction. The framework's two-argument
 * onComplete substitutes a placeholder result when the build returned null, then forwards to the
 * overridable one-argument onComplete. toJson writes the climb flag so subclasses can chain their
 * own fields after it.
 */
package com.ralrevio.support.routes;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRoute;
import com.ralrevio.cruxjni.crux_route.CruxRoute;
import com.ralrevio.support.routes.model.StdRoute;

import java.io.IOException;

/**
 * Base class for long running tasks that build standard routes.
 */
public abstract class StdRouteTask extends AsyncTask<Void, Void, StdRouteTaskResult> implements JsonWriter.IJsonWriter {

    /**
     * Fixed at construction; it gates checkCalculateClimbs and is the only field this base class
     * writes to JSON.
     */
    private final boolean mCalculateClimbs;

    public StdRouteTask(String TAG, String name, boolean calculateClimbs) {
        super(TAG, name);
        mCalculateClimbs = calculateClimbs;
    }

    /**
     * Overridden only to return this typed as StdRouteTask, so a caller can chain start() onto the
     * constructor and keep the reference.
     */
    public StdRouteTask start() {
        super.start();
        return this;
    }

    /**
     * Runs on the background thread inside onBackground; it may return null, which the final
     * onComplete later replaces with a placeholder.
     */
    protected abstract StdRouteTaskResult onBuildRoute();

    /**
     * Declared final, so every subclass's result passes through checkCalculateClimbs before
     * completion.
     */
    @Override
    protected final StdRouteTaskResult onBackground(Void[] params) {
        StdRouteTaskResult route = onBuildRoute();
        // Climbs are computed on the worker, after the route exists and before delivery; this
        // changes the route inside the result, not the result itself.
        checkCalculateClimbs(route);
        return route;
    }

    /**
     * Subclass hook that does nothing by default; its argument is never null because the final
     * overload fills in a missing result.
     */
    protected void onComplete(StdRouteTaskResult result) {
    }

    @Override
    protected final void onComplete(StdRouteTaskResult result, boolean cancelled) {
        // Example: a cancelled task whose build returned null delivers type 6, tbt type 0 and no
        // route; an uncancelled null build delivers type 7. A non-null result is forwarded
        // unchanged even when cancelled is true.
        if (result == null) {         // no result...
            int resultType;
            if (cancelled) {          // ... cancelled
                resultType = 6;
            } else {                  // ... not cancelled
                resultType = 7;
            }
            result = new StdRouteTaskResult(resultType, 0, null);
        }
        onComplete(result);
    }

    @Override
    public void toJson(JsonWriter out, boolean verbose) throws IOException {
        out.put("calculateClimbs", mCalculateClimbs);
    }

    /**
     * Each early return only logs, so a skipped climb calculation never changes the delivered
     * result.
     */
    private void checkCalculateClimbs(StdRouteTaskResult result) {
        if (!mCalculateClimbs) {
            Log.v(TAG(), "checkCalculateClimbs disabled");
            return;
        }

        if (result == null) {
            Log.w(TAG(), "checkCalculateClimbs no result");
            return;
        }

        int routeResultType = result.getResultType();
        // Any result type other than 0 counts as a failed selection, and no climbs are computed.
        if (routeResultType != 0) {
            Log.w(TAG(), "checkCalculateClimbs cannot route select FAILED", CruxBoltRoute.CruxBoltRouteSelectRouteResult.toString(routeResultType));
            return;
        }

        StdRoute stdRoute = result.getRoute();
        if (stdRoute == null) {
            Log.w(TAG(), "checkCalculateClimbs no route");
            return;
        }

        long tStart = TimePeriod.upTimeMs();

        CruxRoute cruxRoute = stdRoute.getCruxRoute();
        cruxRoute.calculateClimbs();

        Log.v(TAG(), "checkCalculateClimbs", cruxRoute.getClimbCount(), "climbs took", TimePeriod.upTimeElapsedMs(tStart), "ms");
    }
}
