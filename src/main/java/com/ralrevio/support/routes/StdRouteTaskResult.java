/*
 * Immutable outcome of a route task: a result type code, a turn-by-turn result code and an
 * optional route. toString renders both codes through their own toString helpers for logging.
 */
package com.ralrevio.support.routes;

import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRoute;
import com.ralrevio.support.routes.model.StdRoute;

public class StdRouteTaskResult {

    /**
     * Shared instance of type 1 with no route; the import-check build returns it both when nothing
     * is found and when an import fails.
     */
    public static final StdRouteTaskResult ROUTE_NOT_FOUND = new StdRouteTaskResult(1, 0, null);

    private final int mResultType;
    /**
     * May be null; the failure paths in the build tasks construct results with no route.
     */
    private final StdRoute mRoute;
    private final int mTbtResultType;

    public StdRouteTaskResult(int resultType, int tbtResultType, StdRoute route) {
        mResultType = resultType;
        mRoute = route;
        mTbtResultType = tbtResultType;
    }

    public StdRoute getRoute() {
        return mRoute;
    }

    public int getResultType() {
        return mResultType;
    }

    public int getTbtResultType() {
        return mTbtResultType;
    }

    @Override
    public String toString() {
        return "StdRouteTaskResult [" + CruxBoltRoute.CruxBoltRouteSelectRouteResult.toString(mResultType) + " " + StdRouteGenerateTbtResult.toString(mTbtResultType) +
                " " + mRoute + "]";
    }
}
