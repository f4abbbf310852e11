/*
 * Lists and downloads RideWithGPS routes for the shared route-provider base class.
 * getRouteSummaries first collects pinned routes through getPinnedRoutes, marking each one
 * starred, then pages through the general route list and skips any id already taken from the
 * pinned list. getRoute downloads one route by its numeric provider id into the caller's temp
 * file, decodes it, and copies the starred flag over from the summary. isUpdateRequired compares
 * the stored entity with a fresh summary to decide whether the stored record must be refreshed.
 */
package com.ralrevio.support.routes.provider;

import android.content.Context;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRouteProviderType;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.routes.factory.RWGPSFactory;
import com.ralrevio.support.routes.model.StdRoute;
import com.ralrevio.support.share.RideWithGPSClient;
import com.ralrevio.support.share.ShareSiteType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StdRouteProviderRideWithGps extends StdRouteProvider {

    private static final String TAG = "StdRouteProviderRideWithGps";

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Created once from the context and shared by summary listing, pinned listing and single-route
     * download.
     */
    private final RideWithGPSClient mClient;

    public StdRouteProviderRideWithGps(Context context) {
        mClient = new RideWithGPSClient(context);
    }

    @Override
    public int getProviderType() {
        return CruxBoltRouteProviderType.RIDE_WITH_GPS;
    }

    @Override
    public boolean isAuthenticated() {
        return mClient.isAuthorized();
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.RIDE_WITH_GPS;
    }

    /**
     * Pinned routes are fetched first; route summaries already found among them are skipped.
     */
    @Override
    protected List<StdRoute> getRouteSummaries() {
        Log.v(TAG, "getRouteSummaries");

        // One temp file is reused for every page; it is deleted first so nothing left from an
        // earlier call is decoded before the first fetch writes it.
        File tmpFile = StdFileManager.get().getTmpFile(TAG, "summaries.json");
        if (tmpFile == null) {
            Log.e(TAG, "getRouteSummaries FS error");
            return null;
        }
        FileHelper.deleteFile(tmpFile);

        List<StdRoute> routes = new ArrayList<>();
        final List<String> pinnedRouteIds = new ArrayList<>();

        // A pinned-list failure is not fatal: it is logged and listing goes on with no ids to
        // skip, so pinned routes then arrive only through the main list and are not marked starred
        // here.
        List<StdRoute> pinnedRoutes = getPinnedRoutes(mClient);
        if (pinnedRoutes != null) {
            Log.v(TAG, "getRouteSummaries getPinnedRoutes", pinnedRoutes.size(), "found");
            routes.addAll(pinnedRoutes);
            for (StdRoute route : pinnedRoutes) {
                pinnedRouteIds.add(route.getProviderId());
            }
        } else {
            Log.w(TAG, "getRouteSummaries getPinnedRoutes FAILED");
        }

        // The value is an offset, not a page index: it grows by the page size of 100, so requests
        // go 0, 100, 200. For 250 routes the third request yields 50, which is below 100, so the
        // loop stops.
        int page = 0;

        while (true) {
            Log.v(TAG, "getRouteSummaries fetchRoutes", page, 100);

            // A failed page discards everything gathered so far, pinned routes included, and the
            // whole listing returns null.
            if (!mClient.fetchRoutes(page, 100, false, tmpFile)) {
                Log.e(TAG, "getRouteSummaries fetchJsonSync FAILED");
                return null;
            }

            int cntRoutes = RWGPSFactory.decodeRoutes(tmpFile, new RWGPSFactory.RWGPSFactoryCallback() {
                @Override
                public void onRoute(StdRoute route) {

                    final String id = route.getProviderId();

                    // Paging depends on the count returned by decodeRoutes, not on how many routes
                    // are added here, so skipping pinned duplicates does not end the loop early.
                    if (pinnedRouteIds.contains(id)) {
                        Log.v(TAG, "getRouteSummaries already downloaded from pinned", id);
                    } else {
                        routes.add(route);
                    }
                }
            });

            if (cntRoutes < 100) {
                break;
            } else {
                page += 100;
            }
        }

        return routes;
    }

    /**
     * Fetches a route, populates a StdRoute.
     */
    @Override
    public StdRoute getRoute(StdRoute summaryRoute, File tmpDstGpxFile) {

        final String routeId = summaryRoute.getProviderId();
        // Provider ids must parse as a long; a non-numeric id ends the download with null before
        // any network call.
        final Long href = Convert.toLong(routeId);
        if (href == null) {
            Log.e(TAG, "getRoute invalid providerId", routeId);
            return null;

        } else {
            Log.v(TAG, "getRoute fetchRoute", href);
        }

        if (!mClient.fetchRoute(href, tmpDstGpxFile)) {
            Log.e(TAG, "getRoute fetchJsonSync FAILED");
            return null;
        }

        StdRoute route = RWGPSFactory.decodeRouteFile(tmpDstGpxFile, true);

        if (route == null) {
            Log.e(TAG, "getRoute RWGPSFactory.decodeRouteFile() FAILED");
            return null;
        }

        // The decoded route is a new object, so the starred state known from the summary (pinned
        // routes are starred) has to be copied onto it.
        route.setStarred(summaryRoute.isStarred());

        route.addPointsComplete();

        return route;
    }

    @Override
    protected boolean isUpdateRequired(KCloudRoute kCloudRouteEntity,
                                       StdRoute summaryRoute) {

            /* Update the KCloudRoute if any user facing fields have changed */

        if (isUpdateRequired("providerType", kCloudRouteEntity.getProviderType().getCode(), summaryRoute.getProviderType())) return true;
        // Checks run in order and stop at the first field that differs; the stored pinned flag is
        // compared with the summary's starred flag.
        if (isUpdateRequired("providerId", kCloudRouteEntity.getProviderId(), summaryRoute.getProviderId())) return true;
        if (isUpdateRequired("providerUpdatedAt", kCloudRouteEntity.getProviderUpdateTimeMs(), summaryRoute.getProviderUpdateTimeMs())) return true;
        if (isUpdateRequired("workoutTypeGroup", kCloudRouteEntity.getWorkoutTypeGroup().getCode(), summaryRoute.getWorkoutTypeGroup())) return true;
        if (isUpdateRequired("name", kCloudRouteEntity.getName(), summaryRoute.getName())) return true;
        if (isUpdateRequired("starred", kCloudRouteEntity.isPinned(), summaryRoute.isStarred())) return true;
        if (isUpdateRequired("deleted", kCloudRouteEntity.isDeleted2(), summaryRoute.isDeleted())) return true;

        return false;
    }

    /**
     * Uses the same offset paging as the main list, but with the pinned flag set to true. Every
     * decoded route is marked starred. The temp file is removed only when paging ends normally; on
     * a failed page null is returned and the file stays in place.
     */
    private static List<StdRoute> getPinnedRoutes(RideWithGPSClient mClient) {
        File tmpFile = StdFileManager.get().getTmpFile(TAG, "pinned.json");
        if (tmpFile == null) {
            Log.e(TAG, "getPinnedRoutes FS error");
            return null;
        }
        FileHelper.deleteFile(tmpFile);

        final List<StdRoute> pinnedRoutes = new ArrayList<>();

        int page = 0;
        while (true) {

            Log.v(TAG, "getPinnedRoutes fetchRoutes", page, 100);

            if (!mClient.fetchRoutes(page, 100, true, tmpFile)) {
                Log.e(TAG, "getPinnedRoutes fetchJsonSync FAILED");
                return null;
            }

            int cntRoutes = RWGPSFactory.decodePinnedRoutes(tmpFile, new RWGPSFactory.RWGPSFactoryCallback() {
                @Override
                public void onRoute(StdRoute route) {
                    route.setStarred(true);
                    pinnedRoutes.add(route);
                }
            });

            if (cntRoutes < 100) {
                tmpFile.delete();
                break;
            }

            page += 100;
        }

        return pinnedRoutes;
    }

}
