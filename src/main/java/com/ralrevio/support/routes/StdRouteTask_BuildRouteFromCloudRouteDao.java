/*
 * Builds a route from an existing cloud route record. The static build finds the record's route
 * file, parses it as FIT into a StdRoute, copies the name, update time and pinned state onto it,
 * sets the direction, and hands it to StdRouteCache, which returns the final result. The task
 * wrapper passes its constructor arguments to build on the worker and cancels the generator when
 * the task is cancelled. build is public and is also called by the import-check task when a record
 * exists.
 */
package com.ralrevio.support.routes;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.routes.factory.StdRouteFactory;
import com.ralrevio.support.routes.model.StdRoute;

import java.io.File;
import java.io.IOException;

public abstract class StdRouteTask_BuildRouteFromCloudRouteDao extends StdRouteTask {
    private static final String TAG = "StdRouteTask_BuildRouteFromCloudRouteDao";


    /**
     * Must not be null: build reads its route id immediately.
     */
    private final KCloudRoute mKRoute;
    private final boolean mReverse;
    /**
     * Optional; null means no turn-by-turn, and onCancelled and toJson both check for null.
     */
    private final StdRouteTurnByTurnGenerator mTbtGenerator;

    public StdRouteTask_BuildRouteFromCloudRouteDao(
            String tag,
            KCloudRoute route,
            boolean reverse,
            StdRouteTurnByTurnGenerator tbtGenerator,
            boolean calculateClimbs
    ) {
        super(tag, "StdRouteTask_BuildRouteFromCloudRouteDao", calculateClimbs);
        mKRoute = route;
        mReverse = reverse;
        mTbtGenerator = tbtGenerator;
    }

    @Override
    public void toJson(JsonWriter out, boolean verbose) throws IOException {
        super.toJson(out, verbose);
        out.put("tag", TAG);
        out.put("reverse", mReverse);
        KRouteUtils.toJson("routeDao", mKRoute, out);
        out.put("tbtGenerator", mTbtGenerator != null);
    }

    @Override
    protected StdRouteTaskResult onBuildRoute() {
        return build(mKRoute, mReverse, mTbtGenerator);
    }

    /**
     * Forwards task cancellation to the generator, if one was given, so its turn-by-turn work is
     * told to stop.
     */
    @Override
    protected void onCancelled() {
        Log.v(TAG, "onCancelled");
        if (mTbtGenerator != null) {
            mTbtGenerator.cancel();
        }
    }

    public static StdRouteTaskResult build(
            KCloudRoute route,
            boolean reverse,
            StdRouteTurnByTurnGenerator tbtGenerator
    ) {

        // Asserts a worker thread, since this method parses a file and is also reached from the
        // import-check build.
        ThreadChecker.assertWorker();

        Log.v(TAG, "build", route, "reverse=" + reverse);

        KCloudRoute.KRouteId id = route.getRouteId();

        // No route file for this id yields type 1 with no route, before any parsing.
        File file = KRouteUtils.getRouteFile(id, true);
        if (file == null) {
            Log.e(TAG, "build no routeFile");
            return new StdRouteTaskResult(1, 0,  null);
        }

        // The file is always parsed as FIT here, using the id's provider code and FIT app id; a
        // parse failure yields type 2 with no route.
        StdRoute stdRoute = StdRouteFactory.fromFile(
                file,
                id.getProviderType().getCode(),
                id.getFitAppClId(),
                StdRouteFactory.StdRouteFileType.FIT
        );
        if (stdRoute == null) {
            Log.e(TAG, "build StdRouteFactory.fromFile() FAILED");
            return new StdRouteTaskResult(2, 0, null);
        }

        stdRoute.setName(route.getName());
        stdRoute.setProviderUpdateTimeMs(route.getProviderUpdateTimeMs());
        stdRoute.setStarred(route.isPinned());
        // Route type is 2 when reversed and 1 otherwise; reverse is also passed to the cache,
        // which builds the final result.
        stdRoute.setCruxRouteType((reverse) ? 2 : 1);

        // Points are finalized only after all metadata is set, and before the route is handed to
        // the cache.
        stdRoute.addPointsComplete();

        // cache
        return StdRouteCache.getRoute(stdRoute, reverse, tbtGenerator);
    }
}
