/*
 * Lists and downloads SingleTracks routes. getRouteSummaries makes one request for the whole list
 * and decodes it through a native response wrapper. For each summary it looks up or creates the
 * stored cloud route, keyed by provider type and id, refreshes that record's name and update time,
 * and wraps it in a StdRoute. getRoute must run on a worker thread: it downloads the route's GPX
 * into a temp file named after the id, parses it, and builds a new StdRoute from the stored entity
 * and the parsed route, keeping the summary's name.
 */
package com.ralrevio.support.routes.provider;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Convert;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRouteProviderType;
import com.ralrevio.cruxjni.crux_cloud.singletracks.endpoints.CruxSingletracksCloudResponseMaps;
import com.ralrevio.cruxjni.crux_cloud.singletracks.endpoints.CruxSingletracksCloudRouteSummary;
import com.ralrevio.cruxjni.crux_route.CruxRoute;
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.cloud.KRouteIdUtils;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.routes.factory.GPXFactory;
import com.ralrevio.support.routes.model.StdRoute;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.share.SingleTracksClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StdRouteProviderSingleTracks extends StdRouteProvider {

    private static final String TAG = "StdRouteProviderSingleTracks";

    @Override
    protected String TAG() {
        return TAG;
    }

    private final SingleTracksClient mClient;

    public StdRouteProviderSingleTracks(Context context) {
        mClient = new SingleTracksClient(context);
    }

    @Override
    public int getProviderType() {
        return CruxBoltRouteProviderType.SINGLE_TRACKS;
    }

    @Override
    public boolean isAuthenticated() {
        return mClient.isAuthorized();
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.SINGLE_TRACKS;
    }

    @Override
    protected List<StdRoute> getRouteSummaries() {
        List<StdRoute> routes = new ArrayList<>();
        Log.v(TAG, "getRouteSummaries fetchRoutes");

        // The list comes from a single request with no paging; a null file means the fetch failed,
        // and the listing returns null.
        final File srcFile = mClient.fetchRoutesSync();
        if (srcFile == null) {
            Log.e(TAG, "getRouteSummaries fetchRoutes FAILED");
            return null;
        }

        final CruxSingletracksCloudResponseMaps responseMapCPtr = CruxSingletracksCloudResponseMaps.createWrapper();
        responseMapCPtr.decodeFile(srcFile.getPath());

        // Each summary is read through a native pointer taken from the decoded response, by index
        // from 0 to the reported summary count.
        for (int i = 0; i < responseMapCPtr.getSummariesLen(); i++) {
            long routeCPtr = responseMapCPtr.getSummary(i);
            String providerId = CruxSingletracksCloudRouteSummary.get_id(routeCPtr);
            String name = CruxSingletracksCloudRouteSummary.get_name(routeCPtr);
            long providerUpdateTimeMs = CruxSingletracksCloudRouteSummary.get_updated_abs_time_ms(routeCPtr);

            KCloudRoute.KRouteId kCloudRouteId = KRouteIdUtils.create(CruxBoltRouteProviderType.SINGLE_TRACKS, providerId);
            // New records are created with the BIKING group. The name and update time are set
            // afterwards so the returned entity holds the fetched values whether it was found or
            // created.
            KCloudRoute kCloudRoute = KRouteUtils.queryOrCreate(kCloudRouteId, name, KCruxWorkoutTypeGroup.BIKING);
            kCloudRoute.setName(name);
            kCloudRoute.setProviderUpdateTimeMs(providerUpdateTimeMs);

            StdRoute route = new StdRoute(kCloudRoute);
            Log.v(TAG, "getRouteSummaries", route);

            routes.add(route);
        }

        return routes;
    }

    @Override
    public StdRoute getRoute(StdRoute route, File tmpDstGpxFile) {

        // The method blocks on network and file work, so it asserts that it is not running on the
        // main thread.
        ThreadChecker.assertWorker();

        String providerId = route.getProviderId();
        // Provider ids must parse as a long, because the download request and the temp file name
        // use the numeric form.
        Long encodedId = Convert.toLong(providerId);
        if (encodedId == null) {
            Log.e(TAG, "getRoute invalid providerId", providerId);
            return null;

        } else {
            Log.v(TAG, "getRoute", encodedId);
        }

        // TMP name
        final File dstGpxFile = StdFileManager.get().getTmpFile(TAG, encodedId + ".gpx");
        if (dstGpxFile == null) {
            Log.e(TAG, "getRoute no dstGpxFile", encodedId);
            return null;
        }

        // A failed NetResult is logged together with the id and turns into a null route.
        NetResult result = mClient.fetchRouteSync(encodedId, dstGpxFile);
        if (!result.success()) {
            Log.e(TAG, "getRoute fetchRouteSync FAILED", encodedId, result);
            return null;
        }

        // The summary's name is captured before the rebuild and set again on the new route
        // afterwards, so it is the name the caller ends up with whatever the parsed GPX data
        // holds.
        final String routeName = route.getName();
        final CruxRoute cruxRoute = GPXFactory.fromFile(dstGpxFile);
        if (cruxRoute == null) {
            Log.e(TAG, "getRoute GPXFactory.fromFile FAILED", providerId);
            return null;
        }

        // The new StdRoute shares the summary's stored entity, and updateDaoFromCruxRoute fills
        // that entity from the parsed route before the name is restored.
        final StdRoute stdRoute = new StdRoute(route.getKRoute(), cruxRoute);
        stdRoute.updateDaoFromCruxRoute(false);
        stdRoute.setName(routeName);

        return stdRoute;
    }

}
