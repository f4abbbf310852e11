/*
 * Lists and downloads Komoot tours through synchronous HTTP requests that carry a bearer token
 * from KomootClient. getRouteSummaries resolves the user name, pages through planned, unlocked
 * tours 100 at a time into one reused tmp JSON file, and builds a summary-only StdRoute for each
 * tour with createStdRoute(long, CruxRoute). getRoute fetches one tour, with directions and
 * coordinates embedded, into the caller's file, and createStdRoute(File) converts it natively into
 * a StdRoute that carries both the summary fields and the route points. After each request, the
 * result is passed to checkRegisterAuthError before success is checked.
 */
package com.ralrevio.support.routes.provider;

import android.content.Context;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Elevation;
import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetRequest;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.util.net.UrlBuilder;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRouteProviderType;
import com.ralrevio.cruxjni.crux_cloud.komoot.CruxKomootCloudRouteConverter;
import com.ralrevio.cruxjni.crux_cloud.komoot.CruxKomootCloudTourSummary;
import com.ralrevio.cruxjni.crux_cloud.komoot.endpoints.CruxKomootCloudResponseTours;
import com.ralrevio.cruxjni.crux_route.CruxRoute;
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.cloud.KRouteIdUtils;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.routes.model.StdRoute;
import com.ralrevio.support.share.KomootClient;
import com.ralrevio.support.share.ShareSiteType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StdRouteProviderKomoot extends StdRouteProvider {

    private static final String TAG = "StdRouteProviderKomoot";

    /**
     * Supplies the access token, the user name and the authorization state.
     */
    private final KomootClient mClient;

    public StdRouteProviderKomoot(Context context) {
        mClient = new KomootClient(context);
    }

    @Override
    public StdRoute getRoute(StdRoute route, File saveFile) {
        final String providerId = route.getProviderId();

        Log.v(TAG, "getRoute providerId=" + providerId, "savePath=" + saveFile);

        // The tour id must parse as a long because it becomes part of the request path; otherwise
        // null is returned without a request.
        Long tourId = Convert.toLong(providerId);
        if (tourId == null) {
            Log.e(TAG, "getRoute invalid providerId", providerId);
            return null;
        }

        UrlBuilder ub = new UrlBuilder().setUrl("https://external-api.komoot.de/v007/" + "tours/" + tourId);
        // Asks for directions and coordinates to be embedded in the tour response.
        ub.addQuery("_embedded", "directions,coordinates");
        final String getUrl = ub.buildUrl();

        final StdFileManager fm = StdFileManager.get();

        // Runs on the calling thread. The body is written to saveFile, and the tmp output file is
        // named after the tour id.
        NetResult netResult = new NetRequest(3, getUrl, 2, TAG) {

            @Override
            protected File getOutputFile() {
                return saveFile;
            }

            @Override
            protected File getOutputTmpFile() {
                return fm.getTmpFile(TAG, tourId + ".json", true);
            }

            @Override
            protected Map<String, String> getRequestProperties() {
                Map<String, String> properties = new HashMap<>();
                // The token is read when the request is built, so each request uses the client's
                // current token.
                String accessToken = mClient.getAccessToken();
                properties.put("Authorization", "Bearer " + accessToken);
                return properties;
            }

        }.executeSync();

        // Called before the success check, so an authorization failure is reported to the client
        // even when this method then returns null.
        mClient.checkRegisterAuthError(netResult);

        if (!netResult.success()) {
            Log.e(TAG, "getRoute NetRequest.executeSync() FAILED", netResult);
            return null;
        }

        StdRoute stdRoute = createStdRoute(saveFile);

        Log.v(TAG, "getRoute", stdRoute);

        return stdRoute;
    }

    /**
     * Converts a downloaded tour file and builds the StdRoute from the converter's summary and
     * route. The StdRoute is built before converter.destroy(), while the summary pointer is still
     * being read. A zero summary or an empty id gives null.
     */
    public static StdRoute createStdRoute(File respFile) {
        final CruxKomootCloudRouteConverter converter = CruxKomootCloudRouteConverter.createWrapper();
        converter.convert(respFile.getPath(), "", true);

        CruxRoute cruxRoute = CruxRoute.createWrapperFromOwnedInstance(converter.getRoute(true));
        StdRoute stdRoute = createStdRoute(converter.getSummary(), cruxRoute);

        converter.destroy();

        return stdRoute;
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.KOMOOT;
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

        // The user name is part of the listing path; without it no request is made and null is
        // returned.
        String userName = mClient.fetchUserNameSync();

        if (userName == null) {
            Log.e(TAG, "getRouteSummaries no userName");
            return null;
        }

        // One tmp file serves every page. Each request overwrites it, and it is deleted once
        // paging ends.
        final File jsonFile = StdFileManager.get().getTmpFile(TAG, "tours.json", true);

        if (jsonFile == null) {
            Log.e(TAG, "getRouteSummaries FS error");
            return null;
        }

        List<StdRoute> stdRoutes = new ArrayList<>();

        // Pages are numbered from zero.
        int page = 0;
        for (;;) {
            UrlBuilder ubForTours = new UrlBuilder().setUrl("https://external-api.komoot.de/v007/" + "users/" + userName + "/tours/");
            ubForTours.addQuery("limit", String.valueOf(100));
            ubForTours.addQuery("page", String.valueOf(page));
            ubForTours.addQuery("type", "tour_planned");
            ubForTours.addQuery("only_unlocked", "true");
            final String getToursUrl = ubForTours.buildUrl();

            Log.v(TAG, ">> NetRequest sync in getRouteSummaries page=" + page);

            NetResult netResult = new NetRequest(3, getToursUrl, 2, TAG) {

                @Override
                protected File getOutputFile() {
                    return jsonFile;
                }

                @Override
                protected Map<String, String> getRequestProperties() {
                    Map<String, String> properties = new HashMap<>();
                    String accessToken = mClient.getAccessToken();
                    properties.put("Authorization", "Bearer " + accessToken);
                    return properties;
                }

            }.executeSync();

            mClient.checkRegisterAuthError(netResult);

            // A failed page stops paging but keeps what has been collected. For example, if page 2
            // fails after two full pages, 200 routes are returned rather than null.
            if (!netResult.success()) {
                Log.e(TAG, "getRouteSummaries netRequest.sync FAILED", netResult);
                break;
            }

            CruxKomootCloudResponseTours response = CruxKomootCloudResponseTours.createWrapper();

            response.decodeFile(jsonFile.getPath());

            int toursOnPage = response.getSummariesLen();

            for(int i = 0; i < toursOnPage; i++) {
                long summaryCPtr = response.getSummary(i);

                // Passing a null route gives a summary-only StdRoute. Entries with a zero pointer
                // or an empty id come back null and are skipped.
                StdRoute stdRoute = createStdRoute(summaryCPtr, null);
                
                if (stdRoute == null) {
                    continue;
                }

                stdRoutes.add(stdRoute);
            }

            Log.v(TAG, "getRouteSummaries", toursOnPage, "tours on this page");

            // A page shorter than the page size is the last one
            if (toursOnPage != 100) {
                // On the last page the response is released before leaving the loop; on a full
                // page it is released below, after the page counter moves on.
                response.destroy();
                break;
            } else {
                // A full page of 100 leads to another request. With exactly 200 tours, page 2
                // returns 0 entries and ends the loop.
                page++;
            }

            response.destroy();
        }

        // Runs whether paging ended normally or after a failed request.
        jsonFile.delete();

        Log.v(TAG, "getRouteSummaries", stdRoutes.size(), "routes total");

        return stdRoutes;
    }

    /**
     * Shared by the listing path and the single-tour path. It returns null for a zero pointer or
     * an empty id. Each FIT field is applied only when it differs from its invalid marker.
     */
    public static StdRoute createStdRoute(long summaryCPtr, CruxRoute cruxRoute) {
        if (summaryCPtr == 0L) {
            Log.e(TAG, "createStdRoute no summaryCPtr");
            return null;
        }

        String providerId = CruxKomootCloudTourSummary.get_id(summaryCPtr);

        if (providerId.isEmpty()) {
            Log.e(TAG, "createStdRoute no providerId");
            return null;
        }

        int ascentFit = CruxKomootCloudTourSummary.get_ascent_fit(summaryCPtr);
        int startLatFit = CruxKomootCloudTourSummary.get_start_lat_fit(summaryCPtr);
        int startLonFit = CruxKomootCloudTourSummary.get_start_lon_fit(summaryCPtr);
        // The tour's workout type is reduced to a group code; a code that KCruxWorkoutTypeGroup
        // does not know becomes UNKNOWN.
        int cruxGroupCode = CruxWorkoutType_.get_group_from_workout(CruxKomootCloudTourSummary.get_wt(summaryCPtr));

        KCruxWorkoutTypeGroup workoutGroup = KCruxWorkoutTypeGroup.fromCode(cruxGroupCode, KCruxWorkoutTypeGroup.UNKNOWN);
        long distanceFit = CruxKomootCloudTourSummary.get_distance_fit(summaryCPtr);
        long updateAbsTimeMs = CruxKomootCloudTourSummary.get_update_abs_time_ms(summaryCPtr);
        String name = CruxKomootCloudTourSummary.get_name(summaryCPtr);

        // Records are keyed by the Komoot provider type plus the tour id, so a tour seen again
        // reuses its stored record.
        KCloudRoute kRoute = KRouteUtils.queryOrCreate(KRouteIdUtils.create(CruxBoltRouteProviderType.KOMOOT, providerId),
                name, workoutGroup);

        StdRoute stdRoute;

        if (cruxRoute != null) {
            stdRoute = new StdRoute(kRoute, cruxRoute);
        } else {
            stdRoute = new StdRoute(kRoute);
        }

        stdRoute.setName(name);
        stdRoute.setProviderUpdateTimeMs(updateAbsTimeMs);

        // 0xFFFFFFFF marks an invalid unsigned 32-bit FIT value, and 0xFFFF marks an invalid
        // unsigned 16-bit value; in either case the field is left unset.
        if (distanceFit != 0xFFFFFFFFL) {
            stdRoute.setDistanceM(Distance.fit_to_m(distanceFit));
        }
        if (ascentFit != 0xFFFF) {
            stdRoute.setAscentM(Elevation.fit_ascent_to_m(ascentFit));
        }
        // Both coordinates must be valid, since 0x7FFFFFFF is FIT's invalid signed 32-bit value.
        // One valid coordinate alone sets no start location.
        if (startLatFit != 0x7FFFFFFF && startLonFit != 0x7FFFFFFF) {
            // Semicircles map 2^31 to 180 degrees, so for example 2^30 semicircles becomes 90
            // degrees.
            stdRoute.setStartLocation(new GeoLocation(Angle.semi_to_deg(startLatFit), Angle.semi_to_deg(startLonFit)));
        }

        return stdRoute;
    }

    @Override
    public int getProviderType() {
        return CruxBoltRouteProviderType.KOMOOT;
    }

}
