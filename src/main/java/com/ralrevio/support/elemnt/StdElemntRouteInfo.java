/*
 * Wraps route info received from the device and resolves it to a full route on request. load()
 * derives a cloud route id from the wrapped info, queries the stored cloud route for it, then
 * builds a StdRoute from that record with a route task and keeps it for getStdRoute(). Each
 * failure path (no id, no cloud route, no built route) and the success path call the caller's
 * callback once, so callers can always continue from it. getStdRoute() stays null until a load has
 * succeeded.
 */
package com.ralrevio.support.elemnt;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.capabilities.bolt.BRouteInfo;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.cloud.KRouteIdUtils;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.routes.StdRouteTaskResult;
import com.ralrevio.support.routes.StdRouteTask_BuildRouteFromCloudRouteDao;
import com.ralrevio.support.routes.model.StdRoute;

/**
 * Wraps a {@link BRouteInfo} and the {@link StdRoute} that can be loaded for it.
 */
public class StdElemntRouteInfo {

    private static final String TAG = "StdElemntRouteInfo";

    private final BRouteInfo mBRouteInfo;

    private @Nullable StdRoute mRoute;

    public StdElemntRouteInfo(@NonNull BRouteInfo bRouteInfo) {
        mBRouteInfo = bRouteInfo;
    }

    public interface StdElemntRouteInfoLoadCallback {
        void onComplete();
    }

    public void load(@NonNull final StdElemntRouteInfoLoadCallback callback) {
        final KCloudRoute.KRouteId kRouteId = KRouteIdUtils.create(mBRouteInfo);
        // If no id can be built from the route info there is nothing to query, so the callback
        // fires at once and mRoute keeps its current value.
        if (kRouteId == null) {
            Log.e(TAG, "load no kRouteId");
            callback.onComplete();
            return;
        }

        Log.v(TAG, ">> KRouteUtils queryRouteId in load");
        KRouteUtils.queryRouteId(kRouteId, new KRouteUtils.KCloudRouteCallback() {
            @Override
            public void onComplete(@Nullable KCloudRoute kCloudRoute) {
                final boolean kCloudRouteValid = kCloudRoute != null;
                Log.ve(TAG, kCloudRouteValid, "<< KRouteUtils queryRouteId in load", ToString.ok(kCloudRouteValid), kCloudRoute);

                if (!kCloudRouteValid) { // kCloudRoute null
                    callback.onComplete();
                    return;
                }

                // The route task runs only once a cloud route exists; its onComplete keeps the
                // route only when the task produced one.
                new StdRouteTask_BuildRouteFromCloudRouteDao(TAG, kCloudRoute, false, null, false) {
                    @Override
                    protected void onComplete(StdRouteTaskResult stdRouteTaskResult) {
                        final StdRoute route = stdRouteTaskResult.getRoute();
                        if (route == null) {
                            Log.e(TAG, "load no route");
                            callback.onComplete();
                            return;
                        }
                        // mRoute is set before the callback so that getStdRoute() already returns
                        // the route inside the caller's onComplete.
                        mRoute = route;
                        callback.onComplete();
                    }
                }.start();
            }
        });
    }

    @NonNull
    public BRouteInfo getBRouteInfo() {
        return mBRouteInfo;
    }

    @Nullable
    public KCloudRoute.KRouteId getKRouteId() {
        // Rebuilt from mBRouteInfo on every call rather than cached; null in the same case where
        // load() skips the query.
        return KRouteIdUtils.create(mBRouteInfo);
    }

    @Nullable
    public StdRoute getStdRoute() {
        return mRoute;
    }


    @Override
    @NonNull
    public String toString() {
        return "StdElemntRouteInfo [" + mBRouteInfo + " " + mRoute + "]";
    }
}
