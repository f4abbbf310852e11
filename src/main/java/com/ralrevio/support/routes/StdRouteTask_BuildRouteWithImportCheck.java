/*
 * Builds a route from only a route id, falling back to a raw file when no database record exists.
 * build first queries the record and, if found, delegates entirely to
 * StdRouteTask_BuildRouteFromCloudRouteDao.build. Otherwise it looks for a route file on disk for
 * the id, records an analytics event, imports the file with an unknown file type and passes the
 * imported route to StdRouteCache. With neither a record nor a file, or after a failed import, it
 * returns the shared ROUTE_NOT_FOUND result. The task wrapper runs build on the worker and cancels
 * the turn-by-turn generator on task cancellation.
 */
package com.ralrevio.support.routes;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.analytics.StdAnalyticsEvent;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.cloud.KRouteIdUtils;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.routes.factory.StdRouteFactory;
import com.ralrevio.support.routes.model.StdRoute;

import java.io.File;
import java.io.IOException;

public abstract class StdRouteTask_BuildRouteWithImportCheck extends StdRouteTask {
    private static final String TAG = "StdRouteTask_BuildRouteWithImportCheck";

    /**
     * Only the id is held; the record is looked up again each time build runs.
     */
    private final KCloudRoute.KRouteId mKRouteId;
    private final boolean mReverse;
    private final StdRouteTurnByTurnGenerator mTbtGenerator;

    public StdRouteTask_BuildRouteWithImportCheck(
            String tag,
            KCloudRoute.KRouteId id,
            boolean reverse,
            StdRouteTurnByTurnGenerator tbtGenerator,
            boolean calculateClimbs
    ) {
        super(tag, "StdRouteTask_BuildRouteWithImportCheck", calculateClimbs);
        mKRouteId = id;
        mTbtGenerator = tbtGenerator;
        mReverse = reverse;
    }

    @Override
    public void toJson(JsonWriter out, boolean verbose) throws IOException {
        super.toJson(out, verbose);
        out.put("tag", TAG);
        KRouteIdUtils.toJson("cruxRouteId", mKRouteId, out);
        out.put("reverse", mReverse);
        out.put("tbtGenerator", mTbtGenerator != null);
    }

    @Override
    protected StdRouteTaskResult onBuildRoute() {
        return build(mKRouteId, mReverse, mTbtGenerator);
    }

    /**
     * As in the record-based task, cancellation is passed on to the generator when one was given.
     */
    @Override
    protected void onCancelled() {
        Log.v(TAG, "onCancelled");
        if (mTbtGenerator != null) {
            mTbtGenerator.cancel();
        }
    }

    private static StdRouteTaskResult build(
            KCloudRoute.KRouteId id,
            boolean reverse,
            StdRouteTurnByTurnGenerator tbtGenerator
    ) {

        // Asserted here as well as in the delegated build, because the fallback path reads and
        // imports a file itself.
        ThreadChecker.assertWorker();

        Log.v(TAG, "build", id, "reverse=" + reverse, "minUpdateTimeMs=" + 0);

        KCloudRoute route = KRouteUtils.queryRouteId(id);
        if (route != null) {
            Log.v(TAG, "build dao found", route);
            return StdRouteTask_BuildRouteFromCloudRouteDao.build(route, reverse, tbtGenerator);
        } else {            // Handle snuck in routes...
            // Fallback for a route file that is on disk with no matching record; the path must
            // exist and be a regular file, not a directory.
            File file = KRouteUtils.getRouteFile(id, true);
            if ((file != null) && file.isFile()) {
                Log.w(TAG, "build no dao, but snuck-in-route found");
                // Tracked before the import, so the event is recorded even when the import then
                // fails.
                StdAnalyticsManager.trackEvent(StdAnalyticsEvent.create(TAG + "-SnuckInRoute"));

                // Unlike the record path, the file type is not assumed to be FIT and no record
                // metadata is applied; reverse reaches only the cache.
                StdRoute stdRoute = StdRouteImportUtils.importInternalRouteFile(file, StdRouteFactory.StdRouteFileType.UNKNOWN);
                if (stdRoute == null) {
                    Log.e(TAG, "build snuck-in-route import FAILED", id, file);
                    // Same shared result as when nothing was found, so callers cannot tell a
                    // failed import from a missing route by result alone.
                    return StdRouteTaskResult.ROUTE_NOT_FOUND;
                }

                Log.v(TAG, "build snuck-in-route imported OK");
                return StdRouteCache.getRoute(stdRoute, reverse, tbtGenerator);

            } else {
                Log.e(TAG, "build no dao, no snuck-in-route");
                return StdRouteTaskResult.ROUTE_NOT_FOUND;
            }
        }
    }
}
