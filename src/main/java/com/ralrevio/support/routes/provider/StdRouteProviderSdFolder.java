/*
 * Treats the files in a local external "routes" folder as routes, so it needs no network, always
 * reports itself authenticated, and uses the Wahoo provider type and the Wahoo cloud share site.
 * During listing, each regular file is parsed into a complete route, and its file name without
 * extension becomes the provider id, so getRoute only hands back the summary. The update check
 * compares the current user first and then defers to the base class.
 */
package com.ralrevio.support.routes.provider;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRouteProviderType;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.routes.factory.StdRouteFactory;
import com.ralrevio.support.routes.model.StdRoute;
import com.ralrevio.support.share.ShareSiteType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StdRouteProviderSdFolder extends StdRouteProvider {

    private static final String TAG = "StdRouteProviderSdFolder";

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public int getProviderType() {
        return CruxBoltRouteProviderType.WAHOO;
    }

    @Override
    public boolean isAuthenticated() {
        return true;
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.WAHOO_CLOUD;
    }

    @Override
    public boolean requiresNetwork() {
        return false;
    }

    @Override
    protected List<StdRoute> getRouteSummaries() {
        List<StdRoute> routes = new ArrayList<>();

        final File extRoutesFolder = getRouteExtImportFolder();

        // A missing folder or a failed directory listing yields an empty list rather than null, so
        // the caller sees no routes instead of a failure.
        if (extRoutesFolder == null) {
            Log.e(TAG, "getRouteSummaries no extRoutesFolder");
            return routes;
        }

        final File[] extFiles = extRoutesFolder.listFiles();

        if (extFiles == null) {
            Log.e(TAG, "getRouteSummaries listFiles FAILED", extRoutesFolder);
            return routes;
        }
        for (File file : extFiles) {

            if (file == null) continue;
            // Directories and other non-file entries are skipped; files that cannot be parsed are
            // logged and skipped without stopping the scan.
            if (!file.isFile()) continue;

            StdRoute stdRoute = StdRouteFactory.fromFile(file,
                    12,
                    14L,
                    StdRouteFactory.StdRouteFileType.UNKNOWN);

            if (stdRoute == null) {
                Log.e(TAG, "getRouteSummaries StdRouteFactory.fromFile FAILED", file);
                continue;
            }

            // The id is the file name without its extension, so two files that differ only by
            // extension get the same provider id.
            String routeId = FileHelper.getFilenameNoExt(file);
            stdRoute.setProviderId(routeId);

            Log.d(TAG, "getRouteSummaries adding route", stdRoute);
            routes.add(stdRoute);
        }

        return routes;
    }

    @Override
    public StdRoute getRoute(StdRoute summaryRoute, File tmpDstGpxFile) {
        return summaryRoute; // Full route received
    }

    /**
     * Update if the current user has changed, otherwise defer to the base check.
     */
    @Override
    protected boolean isUpdateRequired(KCloudRoute kCloudRouteEntity,
                                       StdRoute summaryRoute) {

        // This user-id check runs before the base comparison, so a route stored under a different
        // user always needs an update.
        final long curUserId = CloudId.getCurrentUserClId();

        if (isUpdateRequired("userClId", kCloudRouteEntity.getUserClId(), curUserId)) return true;

        return super.isUpdateRequired(kCloudRouteEntity, summaryRoute);
    }

    private static File getRouteExtImportFolder() {
        return StdFileManager.get().getExternalFolder("routes", true);
    }

}
