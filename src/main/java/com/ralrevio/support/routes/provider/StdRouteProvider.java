/*
 * Base for route sources that pull route summaries, download routes whose local copy is missing or
 * stale, and then delete local routes of this provider type that the source no longer lists.
 * Subclasses supply the provider type, the summary list and the per-route download. sync drives
 * them in that order and compares each summary with the stored copy through the isUpdateRequired
 * overloads. A cancel request from cancelSync is checked between steps through a shared atomic
 * flag.
 */
package com.ralrevio.support.routes.provider;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRouteProviderType;
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltRouteProviderType;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.cloud.StdProviderSyncManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.routes.model.StdRoute;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class StdRouteProvider extends StdProviderSyncManager.StdProvider {

    /**
     * Shared between cancelSync and a running sync. Each check consumes the request with
     * getAndSet(false), and sync clears the flag on entry, so a cancel sent before sync starts has
     * no effect.
     */
    private final AtomicBoolean mCancelled = new AtomicBoolean(false);

    protected abstract String TAG();

    public abstract int getProviderType();

    public abstract StdRoute getRoute(StdRoute ghostRoute, File tmpFile);

    protected abstract List<StdRoute> getRouteSummaries();

    @Override
    public void cancelSync() {
        Log.v(TAG(), "cancelSync");
        mCancelled.set(true);
    }

    @Override
    public boolean sync(Context context) { // return true if sync was successful
        mCancelled.set(false);

        final int providerType = getProviderType();

        if (!isAuthenticated()) {
            Log.v(TAG(), "sync not authorized");
            return false;
        }

        if (requiresNetwork() && !NetworkChecker.isNetworkAvailable(context)) {
            Log.w(TAG(), "sync no network");
            return false;
        }

        final File tmpFolder = StdFileManager.get().getTmpFolder();
        if (tmpFolder == null) {
            Log.e(TAG(), "sync FS error");
            return false;
        }

        Log.v(TAG(), "sync fetch route summaries");
        // A null list means the fetch failed; an empty list is a success that leaves keepRouteIds
        // empty for the deletion step.
        final List<StdRoute> remoteRoutes = getRouteSummaries();
        if (remoteRoutes == null) {
            Log.e(TAG(), "sync fetch route summaries FAILED");
            return false;
        }

        if (mCancelled.getAndSet(false)) {
            Log.w(TAG(), "sync cancelled");
            return false;
        }

        Log.v(TAG(), "sync fetch route summaries OK syncing", remoteRoutes.size(), "routes");

        final Set<KCloudRoute.KRouteId> keepRouteIds = new HashSet<>();

        for (StdRoute remoteRoute : remoteRoutes) {
            if (requiresNetwork() && !NetworkChecker.isNetworkAvailable(context)) {
                Log.w(TAG(), "sync no network, giving up mid sync");
                return false;
            }

            if (mCancelled.getAndSet(false)) {
                Log.w(TAG(), "sync cancelled");
                return false;
            }

            // The id is recorded before any update check or download, so routes that are up to
            // date, fail to download or fail to commit are still in the keep set passed to
            // deleteAll.
            keepRouteIds.add(remoteRoute.getKRouteId());

            if (!isUpdateRequired(remoteRoute)) {
                Log.v(TAG(), "sync route up-to-date", remoteRoute);
                continue;
            }

            Log.v(TAG(), "sync route stale", remoteRoute);

            // The same temporary file is reused for every route and removed before each download;
            // a failed delete is only logged, and the download still proceeds.
            File tmpFile = new File(tmpFolder, "route.tmp");

            if (tmpFile.isFile()) {
                if (!tmpFile.delete()) {
                    Log.w(TAG(), "sync delete FAILED", tmpFile, remoteRoute);
                }
            }

            Log.v(TAG(), "sync fetch route details");
            StdRoute rawRoute = getRoute(remoteRoute, tmpFile);
            // A failure on one route moves on to the next route rather than failing the whole
            // sync.
            if (rawRoute == null) {
                Log.e(TAG(), "sync fetch route details FAILED", remoteRoute);
                continue;
            }

            if (mCancelled.getAndSet(false)) {
                Log.w(TAG(), "sync cancelled");
                return false;
            }

            Log.v(TAG(), "sync saving route details");
            if (!rawRoute.commit()) {
                Log.e(TAG(), "sync route.commit() FAILED");
                continue;
            }

            Log.v(TAG(), "sync route complete");
        }

        // This step is reached only when the loop runs to the end, so a cancelled or interrupted
        // sync removes nothing; the SD folder provider is excluded from it.
        if (!(this instanceof StdRouteProviderSdFolder)) {
            KRouteUtils.deleteAll(KCruxBoltRouteProviderType.fromCode(providerType, KCruxBoltRouteProviderType.UNKNOWN), keepRouteIds,
                    TAG());
        }

        return true;
    }

    @Override
    public String toString() {
        return TAG() + " [" + CruxBoltRouteProviderType.toString(getProviderType()) + "]";
    }

    /**
     * Is the details of the remoteRoute different to the localSummary? (Do we need to download the new details?)
     *
     * @param remoteRoute
     * @return true iff the localSummary is missing, or stale, or have changes, or the local route file is missing
     */
    protected final boolean isUpdateRequired(StdRoute remoteRoute) {
        final KCloudRoute.KRouteId kRouteId = remoteRoute.getKRouteId();

        final KCloudRoute localSummary = KRouteUtils.queryRouteId(kRouteId);

        if (localSummary == null) {
            Log.v(TAG(), "isUpdateRequired no local route, update", remoteRoute);
            return true;
        }

        if (isUpdateRequired(localSummary, remoteRoute)) {
            return true;
        }

        // Reached only when the stored summary matches; a matching summary is not enough on its
        // own, because the route file must exist as well.
        File file = KRouteUtils.getRouteFile(kRouteId, true);

        if ((file == null) || !file.isFile()) {
            Log.v(TAG(), "isUpdateRequired no local file, update");
            return true;
        }

        return false;
    }

    /**
     * Is the details of the remoteRoute different to the localSummary? (Do we need to download the new details?)
     *
     * @param remoteRoute
     * @return true iff the localSummary is stale, or have changes
     */
    protected boolean isUpdateRequired(KCloudRoute localSummary,
            StdRoute remoteRoute) {
        // Fields are compared in a fixed order and the first difference returns true, so only that
        // field is logged. The type fields are compared by their codes. Subclasses may override
        // this method because it is not final.
        if (isUpdateRequired("providerType", localSummary.getProviderType().getCode(), remoteRoute.getProviderType())) return true;
        if (isUpdateRequired("providerId", localSummary.getProviderId(), remoteRoute.getProviderId())) return true;
        if (isUpdateRequired("providerUpdatedAt", localSummary.getProviderUpdateTimeMs(), remoteRoute.getProviderUpdateTimeMs())) return true;
        if (isUpdateRequired("workoutTypeGroup", localSummary.getWorkoutTypeGroup().getCode(), remoteRoute.getWorkoutTypeGroup())) return true;
        // Distance allows a 1 m gap: local 1000.4 and remote 1001.2 differ by 0.8 and need no
        // update, while 1002.0 differs by 1.6 and does.
        if (isUpdateRequired("distance", localSummary.getDistanceM(), remoteRoute.getDistanceM(), 1.0)) return true; // 1m tolerance
        if (isUpdateRequired("name", localSummary.getName(), remoteRoute.getName())) return true;
        if (isUpdateRequired("starred", localSummary.isPinned(), remoteRoute.isStarred())) return true;
        if (isUpdateRequired("deleted", localSummary.isDeleted2(), remoteRoute.isDeleted())) return true;

        return false;
    }

    protected final boolean isUpdateRequired(String attr, Object objA, Object objB) {
        // Objects.equals treats two nulls as equal and a single null as a difference.
        if (!Objects.equals(objA, objB)) {
            Log.v(TAG(), "isUpdateRequired not equal, update", attr, objA, objB);
            return true;
        }

        return false;
    }

    protected final boolean isUpdateRequired(String attr, Number numA, Number numB, double tolerance) {
        // Two nulls count as equal and a single null as a difference. Otherwise only a gap
        // strictly larger than the tolerance triggers an update, so a difference of exactly 1.0
        // with tolerance 1.0 does not.
        if ((numA == null) && (numB == null)) {
            return false;
        } else if (numA == null) {
            Log.v(TAG(), "isUpdateRequired not equal, update", attr, "null", numB);
            return true;
        } else if (numB == null) {
            Log.v(TAG(), "isUpdateRequired not equal, update", attr, numA, "null");
            return true;
        }

        if (Math.abs(numA.doubleValue() - numB.doubleValue()) > tolerance) {
            Log.v(TAG(), "isUpdateRequired not within tolerance, update", attr, numA, numB);
            return true;
        }

        return false;
    }

}
