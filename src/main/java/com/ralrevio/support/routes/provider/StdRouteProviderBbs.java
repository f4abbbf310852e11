/*
 * Lists and downloads BestBikeSplit routes for subclasses that fix the provider type, working
 * through one BestBikeSplitClient. getRoute downloads a single route's JSON into a tmp folder,
 * runs the native converter on it and wraps the resulting CruxRoute in a StdRoute that keeps the
 * caller's KRoute record. getRouteSummaries downloads the route list, decodes it and turns each
 * summary into a StdRoute whose KCloudRoute is found or created from the provider type and id.
 * Both methods return null on most failures.
 */
package com.ralrevio.support.routes.provider;

import android.content.Context;

import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.crux.track.CruxUnitsUtils;
import com.ralrevio.cruxjni.crux_cloud.bestbikesplit.CruxBestbikesplitCloudCourseSummary;
import com.ralrevio.cruxjni.crux_cloud.bestbikesplit.CruxBestbikesplitCloudRouteConverter;
import com.ralrevio.cruxjni.crux_cloud.bestbikesplit.endpoints.CruxBestbikesplitCloudResponseCourses;
import com.ralrevio.cruxjni.crux_route.CruxRoute;
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.cloud.KRouteIdUtils;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.database.StdCfgUser;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.routes.model.StdRoute;
import com.ralrevio.support.share.BestBikeSplitClient;
import com.ralrevio.support.share.ShareSiteType;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply TAG() and getProviderType(). The provider type is passed to every client
 * fetch, and getRouteSummaries also uses it to choose which id and name to take from each summary.
 */
public abstract class StdRouteProviderBbs extends StdRouteProvider {

    /**
     * Used only to resolve the units string handed to the converter in getRoute.
     */
    private final Context mContext;
    
    protected final BestBikeSplitClient mClient;

    public StdRouteProviderBbs(Context context) {
        mContext = context;
        mClient = new BestBikeSplitClient(context);
    }

    @Override
    public final StdRoute getRoute(StdRoute route, File saveFile) {
        Log.v(TAG(), "getRoute", route, saveFile);

        // The provider id must parse as a long, because the client fetches by numeric id; a
        // non-numeric id returns null before any request is made.
        String providerIdStr = route.getProviderId();
        Long providerId = Convert.toLong(providerIdStr);
        if (providerId == null) {
            Log.e(TAG(), "getRoute bad providerIdStr");
            return null;
        }

        File tmpFolder = StdFileManager.get().getTmpFolder(TAG());
        if (tmpFolder == null) {
            Log.e(TAG(), "getRoute no tmpFolder");
            return null;
        }

        // The response file is named after the provider id. It is deleted before the fetch so that
        // the isFile check below reflects only this download and not a file left by an earlier
        // call.
        final File respFile = new File(tmpFolder, providerIdStr + ".json");
        FileHelper.deleteFile(respFile);
        
        // The response code is only logged; success is judged by whether the response file exists
        // afterwards.
        final int rspCode = mClient.fetchRoute(getProviderType(), respFile, providerId);
        Log.v(TAG(), "getRoute fetchRoutes rspCode=" + rspCode, respFile.length() + "bytes");

        if (!respFile.isFile()) {
            Log.e(TAG(), "getRoute fetchRoute() FAILED");
            return null;
        }

        final boolean metric = StdCfgUser.isMetric_SpeedDistance();
        // The user's metric setting picks one of two unit string ids, and the converter gets both
        // the flag and the resolved string.
        final int unitsStringId = metric ? 13 : 14;
        final String unitsString = CruxUnitsUtils.getString(mContext, unitsStringId, false);

        final CruxBestbikesplitCloudRouteConverter converter = CruxBestbikesplitCloudRouteConverter.createWrapper();
        converter.convert(respFile.getPath(), tmpFolder.getPath(), metric, unitsString);

        // The route is taken from the converter and wrapped before converter.destroy() releases
        // the converter.
        CruxRoute cruxRoute = CruxRoute.createWrapperFromOwnedInstance(converter.getRoute(true));
        converter.destroy();

        // Reusing the incoming route's KRoute ties the downloaded points to the record that was
        // already listed.
        StdRoute stdRoute = new StdRoute(route.getKRoute(), cruxRoute);
        stdRoute.addPointsComplete();

        return stdRoute;
    }

    @Override
    public final ShareSiteType getShareSiteType() {
        return ShareSiteType.BEST_BIKE_SPLIT;
    }

    @Override
    public final boolean isAuthenticated() {
        return mClient.isAuthorized();
    }

    @Override
    public final boolean requiresNetwork() {
        return true;
    }

    @Override
    protected final List<StdRoute> getRouteSummaries() {
        // A fixed file name means each call overwrites the previous summary download. Deleting it
        // first keeps the isFile check honest for this call.
        final File jsonFile = StdFileManager.get().getTmpFile(TAG(), "summaries.json");
        if (jsonFile == null) {
            Log.e(TAG(), "getRouteSummaries no jsonFile");
            return null;
        }

        FileHelper.deleteFile(jsonFile);
        
        final int rspCode = mClient.fetchRoutes(getProviderType(), jsonFile);
        Log.v(TAG(), "getRouteSummaries fetchRoutes rspCode=" + rspCode, jsonFile.length() + "bytes");

        // The 404 check comes before the file check, so a not-found reply yields an empty list
        // rather than null.
        if (rspCode == HttpURLConnection.HTTP_NOT_FOUND) {
            // A 404 is treated as an empty route list
            return new ArrayList<>();
        }

        if (!jsonFile.isFile()) {
            Log.e(TAG(), "getRouteSummaries fetchCourses() FAILED");
            return null;
        }

        List<StdRoute> stdRoutes = new ArrayList<>();

        CruxBestbikesplitCloudResponseCourses response = CruxBestbikesplitCloudResponseCourses.createWrapper();

        response.decodeFile(jsonFile.getPath());

        for(int i = 0; i < response.getSummariesLen(); i++) {
            long summaryCPtr = response.getSummary(i);

            // A zero summary pointer is logged and skipped, and the rest of the list is still
            // processed.
            if (summaryCPtr == 0) {
                Log.e(TAG(), "getRouteSummaries no cptr", i);
                continue;
            }

            long courseId = CruxBestbikesplitCloudCourseSummary.get_course_id(summaryCPtr);
            long raceId = CruxBestbikesplitCloudCourseSummary.get_race_id(summaryCPtr);
            String courseName = CruxBestbikesplitCloudCourseSummary.get_course_name(summaryCPtr);
            String raceName = CruxBestbikesplitCloudCourseSummary.get_race_name(summaryCPtr);
            long distanceFit = CruxBestbikesplitCloudCourseSummary.get_distance_fit(summaryCPtr);
            long updateAbsTimeMs = CruxBestbikesplitCloudCourseSummary.get_updated_abs_time_ms(summaryCPtr);

            String name = courseName;
            String providerId = null;

            // Type 1002 takes the race id and race name, and type 1003 takes the course id and
            // keeps the course name. Any other type leaves providerId null, so the summary is
            // skipped. For example, raceId 42 becomes providerId "42".
            switch (getProviderType()) {
                case 1002:
                    providerId = ""+raceId;
                    name = raceName;
                    break;
                case 1003:
                    providerId = ""+courseId;
                    break;
            }

            if (providerId == null) {
                Log.e(TAG(), "getRouteSummaries no providerId");
                continue;
            }

            // An existing record with the same provider type and id is reused, so listing again
            // updates it instead of duplicating it.
            KCloudRoute kRoute = KRouteUtils.queryOrCreate(KRouteIdUtils.create(getProviderType(), providerId), name, KCruxWorkoutTypeGroup.BIKING);

            kRoute.setProviderUpdateTimeMs(updateAbsTimeMs);
            // Clears the deleted flag on every route that appears in the listing.
            kRoute.setDeleted2(false);
            kRoute.setWorkoutTypeGroup(KCruxWorkoutTypeGroup.BIKING); // Always BIKE for BBS

            // The all-ones value is FIT's invalid marker for an unsigned 32-bit field; in that
            // case the stored distance is left unchanged.
            if (distanceFit != 0xFFFFFFFFL) {
                kRoute.setDistanceM(Distance.fit_to_m(distanceFit));
            }

            StdRoute stdRoute = new StdRoute(kRoute);
            stdRoute.setName(name);

            stdRoutes.add(stdRoute);
        }
        // Released only after the loop, because every summary pointer is read from this response.
        response.destroy();


        return stdRoutes;
    }

}
