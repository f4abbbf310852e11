/*
 * Lists and loads Strava routes. getRouteSummaries pages through the route list at 200 entries per
 * page, and createRoutes decodes each page file through a native wrapper into StdRoutes backed by
 * stored cloud routes. getRoute fetches the point streams for one route and appends them to the
 * passed route in place through addLocationPointsToRoute. The two static helpers work only on a
 * file and a target route, with no client state.
 */
package com.ralrevio.support.routes.provider;

import android.content.Context;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Elevation;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRouteProviderType;
import com.ralrevio.cruxjni.crux_cloud.strava.CruxStravaCloud;
import com.ralrevio.cruxjni.crux_cloud.strava.endpoints.CruxStravaCloudResponseDataRoute;
import com.ralrevio.cruxjni.crux_cloud.strava.endpoints.CruxStravaCloudResponseDataRouteRoute;
import com.ralrevio.cruxjni.crux_cloud.strava.endpoints.CruxStravaCloudResponseDataRouteStreams;
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.cloud.KRouteIdUtils;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.routes.model.StdRoute;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.share.StravaClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StdRouteProviderStrava extends StdRouteProvider {

    private static final String TAG = "StdRouteProviderStrava";

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public int getProviderType() {
        return CruxBoltRouteProviderType.STRAVA;
    }

    private final StravaClient mClient;

    public StdRouteProviderStrava(Context context) {
        mClient = new StravaClient(context);
    }

    @Override
    public boolean isAuthenticated() {
        return mClient.isAuthorized();
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.STRAVA;
    }

    @Override
    protected List<StdRoute> getRouteSummaries() {
        // Called once before paging starts; its outcome is not checked, so paging goes ahead
        // either way.
        mClient.refreshSynchronously();

        final List<StdRoute> routesList = new ArrayList<>();

        boolean more = true;

        // Pages are numbered from 1, and the loop stops once a page has fewer than 200 entries.
        // For 450 routes the pages hold 200, 200 and 50, so three requests are made; for exactly
        // 400 a fourth request returns 0 entries and ends the loop. A failed page discards earlier
        // pages and returns null.
        for (int page = 1; more; page++) {
            Log.v(TAG, "getRouteSummaries fetch routes");

            int activitiesPerPage = 200;

            final File jsonFile = mClient.fetchRoutes(page, activitiesPerPage);
            if (jsonFile == null) {
                Log.e(TAG, "getRouteSummaries fetchRoutes() FAILED");
                return null;
            }

            Log.v(TAG, "getRouteSummaries fetch routes OK", jsonFile.length());

            // This counts raw entries on the page, so entries skipped in createRoutes do not
            // lower it.
            int routesCreated = createRoutes(jsonFile, routesList);

            if (routesCreated < activitiesPerPage) {
                more = false;
                Log.v(TAG, "getRouteSummaries", routesCreated, "routes, last");
            } else {
                Log.v(TAG, "getRouteSummaries", routesCreated, "routes, more");
            }
        }

        return routesList;
    }

    /**
     * Adds the page's routes to routes and returns the number of raw entries on the page.
     */
    static int createRoutes(File jsonFile, List<StdRoute> routes) {
        // The native wrapper holds the decoded page until destroy is called at the end of this
        // method.
        final CruxStravaCloudResponseDataRoute responseCPtr = CruxStravaCloudResponseDataRoute.createWrapper();
        responseCPtr.decodeFile(jsonFile.getPath());

        for (int i = 0; i < responseCPtr.getRouteCount(); ++i) {
            long routeCPtr = responseCPtr.getRoute(i);
            // An entry with a zero pointer is logged and skipped but still counts toward the
            // returned total.
            if (routeCPtr == 0L) {
                Log.e(TAG, "decodeRoutes no routeCPtr");

            } else {
                String providerId = CruxStravaCloudResponseDataRouteRoute.get_id_str(routeCPtr);

                // When the string id is empty, the numeric id is converted to decimal text
                // instead; an entry with no usable id is skipped.
                if (providerId.isEmpty()) {
                    providerId = "" + CruxStravaCloudResponseDataRouteRoute.get_id(routeCPtr);

                    if (providerId.isEmpty()) {
                        Log.e(TAG, "getRouteSummaries no providerId");
                        continue;
                    }
                }

                final String name = CruxStravaCloudResponseDataRouteRoute.get_name(routeCPtr);

                int routeType = CruxStravaCloudResponseDataRouteRoute.get_route_type(routeCPtr);
                int routeSubType = CruxStravaCloudResponseDataRouteRoute.get_route_sub_type(routeCPtr);
                // The route type and subtype map to a workout type and then to a group; a group
                // code that KCruxWorkoutTypeGroup does not know becomes UNKNOWN.
                int workoutType = CruxStravaCloud.get_workout_type_from_route_type_v2(routeType, routeSubType);
                int workoutTypeGroup = CruxWorkoutType_.get_group_from_workout(workoutType);
                KCruxWorkoutTypeGroup boltWorkoutTypeGroup = KCruxWorkoutTypeGroup.fromCode(workoutTypeGroup, KCruxWorkoutTypeGroup.UNKNOWN);

                KCloudRoute.KRouteId kCloudRouteId = KRouteIdUtils.create(CruxBoltRouteProviderType.STRAVA, providerId);
                long providerUpdateTimeMs = CruxStravaCloudResponseDataRouteRoute.get_update_abs_time_ms(routeCPtr);
                boolean starred = CruxStravaCloudResponseDataRouteRoute.get_is_starred(routeCPtr);
                float distanceM = CruxStravaCloudResponseDataRouteRoute.get_distance_m(routeCPtr);
                float ascentM = CruxStravaCloudResponseDataRouteRoute.get_ascent_m(routeCPtr);

                // The stored entity is found or created with the page's name and group. Name,
                // starred flag, distance, ascent and update time are then set on the StdRoute
                // wrapper.
                KCloudRoute kCloudRoute = KRouteUtils.queryOrCreate(kCloudRouteId, name, boltWorkoutTypeGroup);

                StdRoute cloudRoute = new StdRoute(kCloudRoute);
                cloudRoute.setName(name);
                cloudRoute.setStarred(starred);
                cloudRoute.setDistanceM(distanceM);
                cloudRoute.setAscentM(ascentM);
                cloudRoute.setProviderUpdateTimeMs(providerUpdateTimeMs);

                routes.add(cloudRoute);
            }
        }

        // The count is read before destroy releases the wrapper, since it cannot be queried
        // afterwards.
        final int entryCount = (int) responseCPtr.getRouteCount();
        responseCPtr.destroy();

        return entryCount;
    }

    @Override
    public StdRoute getRoute(StdRoute route, File tmpDstGpxFile) {
        final String providerId = route.getProviderId();
        // The id must parse as a long for the streams request; otherwise the method returns null
        // without a network call.
        Long encodedId = Convert.toLong(providerId);

        if (encodedId == null) {
            Log.e(TAG, "getRoute invalid providerId", providerId);
            return null;
        }

        File jsonFile = mClient.fetchRouteStreams(encodedId);
        if (jsonFile == null) {
            Log.e(TAG, "getRoute fetchRouteStreams() FAILED", encodedId);
            return null;

        } else {
            Log.v(TAG, "getRoute fetchRoute() OK", encodedId);
            // The passed route is changed in place and returned, so points are added to the same
            // object the caller holds.
            addLocationPointsToRoute(route, jsonFile);
            return route;
        }
    }

    /**
     * Each stream point arrives in FIT encoding: altitude and distance are converted to metres,
     * and latitude and longitude from semicircles to degrees, before being appended in stream
     * order. addPointsComplete runs even when there are no points, and the native wrapper is
     * destroyed last, after every value has been read.
     */
    static void addLocationPointsToRoute(StdRoute route, File jsonFile) {
        final CruxStravaCloudResponseDataRouteStreams routeData = CruxStravaCloudResponseDataRouteStreams.createWrapper();
        routeData.decodeFile(jsonFile.getPath());

        long numPts = routeData.getValueCount();

        // lat/lon
        for (int i = 0; i < numPts; i++) {
            int altitudeFit = routeData.getAltitudeFit(i);
            long distanceFit = routeData.getDistanceFit(i);
            int latSemi = routeData.getLatFit(i);
            int lonSemi = routeData.getLonFit(i);

            float altitudeM = Elevation.fit_to_m(altitudeFit);
            float distanceM = Distance.fit_to_m(distanceFit);
            double latDeg = Angle.semi_to_deg(latSemi);
            double lonDeg = Angle.semi_to_deg(lonSemi);

            route.addLocationPoint(latDeg, lonDeg, distanceM, altitudeM);
        }

        route.addPointsComplete();

        routeData.destroy();
    }

}
