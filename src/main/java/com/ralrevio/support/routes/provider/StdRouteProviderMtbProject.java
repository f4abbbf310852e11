/*
 * Lists and downloads MTB Project routes through MTBProjectClient. getRouteSummaries fetches a
 * JSON array and maps each object to a StdRoute with MTBProjectFactory, skipping entries that
 * fail. getRoute downloads one route into the caller's file, parses it as GPX and binds the result
 * to the existing KRoute record before updating that record from the parsed route.
 */
package com.ralrevio.support.routes.provider;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Convert;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRouteProviderType;
import com.ralrevio.cruxjni.crux_route.CruxRoute;
import com.ralrevio.support.routes.factory.GPXFactory;
import com.ralrevio.support.routes.factory.MTBProjectFactory;
import com.ralrevio.support.routes.model.StdRoute;
import com.ralrevio.support.share.MTBProjectClient;
import com.ralrevio.support.share.ShareSiteType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StdRouteProviderMtbProject extends StdRouteProvider {

    private static final String TAG = "StdRouteProviderMtbProject";

    private final MTBProjectClient mClient;

    public StdRouteProviderMtbProject(Context context) {
        mClient = new MTBProjectClient(context);
    }

    @Override
    public StdRoute getRoute(StdRoute stdRoute, File dstFile) {
        // The fetch below is a synchronous network call, so this method must run on a worker
        // thread.
        ThreadChecker.assertWorker();

        final String providerId = stdRoute.getProviderId();

        // The provider id must parse as a long before the client can fetch it; otherwise null is
        // returned.
        Long routeID = Convert.toLong(providerId);
        if (routeID == null) {
            Log.e(TAG, "getRoute invalid providerId", providerId);
            return null;
        }

        Log.v(TAG, "getRoute", routeID);
        
        NetResult netResult = mClient.fetchRouteSync(routeID, dstFile);
        if (!netResult.success()) {
            Log.e(TAG, "getRoute fetchRouteSync FAILED", netResult);
            return null;
        }

        // The downloaded file is read as GPX; if parsing fails the method returns null even though
        // the download succeeded.
        CruxRoute route = GPXFactory.fromFile(dstFile);
        if (route == null) {
            Log.e(TAG, "getRoute GPXFactory.fromFile FAILED", providerId);
            return null;
        }

        // Keeping the incoming KRoute ties the parsed points to the record that was already
        // listed, and the next call copies route data back into that record.
        StdRoute result = new StdRoute(stdRoute.getKRoute(), route);
        result.updateDaoFromCruxRoute(false);

        return result;
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.MTB_PROJECT;
    }

    @Override
    public boolean isAuthenticated() {
        return mClient.isAuthorized();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected List<StdRoute> getRouteSummaries() {
        List<StdRoute> stdRoutes = new ArrayList<>();

        Log.v(TAG, "getRouteSummaries fetchRoutes");
        
        JSONArray routesJSON = mClient.fetchRoutes();
        // A null array means the fetch failed and gives null, which is distinct from an empty list
        // when the user has no routes.
        if (routesJSON == null) {
            Log.e(TAG, "getRouteSummaries fetchRoutes FAILED");
            return null;
        }
        int len = routesJSON.length();

        Log.v(TAG, "getRouteSummaries fetchRoutes OK", len);

        // Each entry is parsed in its own try block, so a malformed or unmappable entry is logged
        // and skipped while the others are still added. The result can therefore be shorter than
        // len.
        for (int i = 0; i < len; i++) {
            try {
                JSONObject object = routesJSON.getJSONObject(i);
                StdRoute stdRoute = MTBProjectFactory.fromJson(object);
                if (stdRoute != null) {
                    Log.v(TAG, "getRouteSummaries adding route", stdRoute);
                    stdRoutes.add(stdRoute);
                } else {
                    Log.e(TAG, "getRouteSummaries fromJson FAILED");
                }
            } catch (JSONException e) {
                Log.e(TAG, "getRouteSummaries JSONException", e);
                e.printStackTrace();
            }
        }

        return stdRoutes;
    }

    @Override
    public int getProviderType() {
        return CruxBoltRouteProviderType.MTB_PROJECT;
    }
}
