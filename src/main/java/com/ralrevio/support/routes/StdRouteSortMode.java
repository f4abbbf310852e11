/*
 * Defines the route-list sort modes, gives each one a list position and an empty-list message, and
 * applies a mode to a list of cloud routes. getSortedRoutes sorts the given list in place for the
 * alphabetical, date and length modes. For the starred and proximity modes it returns a new
 * filtered or reordered list instead.
 */
package com.ralrevio.support.routes;

import android.location.Location;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.R;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.routes.provider.StdRouteProviderSyncManager;
import com.ralrevio.support.share.ShareSiteType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StdRouteSortMode {

    public static final int AZ = 0;
    public static final int PROXIMITY = 1;
    public static final int DATE = 2;
    public static final int STARRED = 3;
    public static final int LENGTH = 4;

    @IntDef({
            AZ,
            PROXIMITY,
            DATE,
            STARRED,
            LENGTH
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface StdRouteSortModeEnum {
    }

    /**
     * Positions differ from the constant values: PROXIMITY 0, DATE 1, LENGTH 2, STARRED 3, AZ 4;
     * unknown modes assert and map to 0.
     */
    public static int getPositionForSortMode(@StdRouteSortModeEnum int sortMode) {
        switch (sortMode) {
            case AZ:
                return 4;
            case DATE:
                return 1;
            case STARRED:
                return 3;
            case LENGTH:
                return 2;
            case PROXIMITY:
                return 0;
            default: {
                Log.assert_(sortMode);
                return 0;
            }
        }
    }

    /**
     * Only STARRED has its own empty message; every other mode, including unknown ones after the
     * assert, uses the generic no-routes string.
     */
    public static int getSortModeEmptyString(@StdRouteSortModeEnum int sortMode) {
        switch (sortMode) {
            case PROXIMITY:
            case AZ:
            case LENGTH:
            case DATE:
                return R.string.routes_no_routes;
            case STARRED:
                return R.string.No_starred_routes_found;
            default: {
                Log.assert_(sortMode);
                return R.string.routes_no_routes;
            }
        }
    }

    /**
     * True when either of the two checked share-site providers is authenticated.
     */
    public static boolean allowStarredSort() {
        StdRouteProviderSyncManager srpsMgr = StdRouteProviderSyncManager.get();
        return srpsMgr.isProviderAuthenticated(ShareSiteType.STRAVA) ||
                srpsMgr.isProviderAuthenticated(ShareSiteType.RIDE_WITH_GPS);
    }


    /**
     * For AZ, DATE and LENGTH the caller's list is modified and returned; for an unknown mode it
     * is returned unchanged.
     */
    public static List<KCloudRoute> getSortedRoutes(@Nullable Location location, @NonNull List<KCloudRoute> routes, @StdRouteSortModeEnum int sortMode) {
        switch (sortMode) {
            case AZ:
                Collections.sort(routes, new Comparator<KCloudRoute>() {
                    @Override
                    public int compare(KCloudRoute route1, KCloudRoute route2) {
                        // Case-insensitive: both names are lowercased with the default locale
                        // before comparing.
                        return route1.getName().toLowerCase().compareTo(route2.getName().toLowerCase());
                    }
                });
                break;
            case DATE:
                Collections.sort(routes, new Comparator<KCloudRoute>() {
                    @Override
                    public int compare(KCloudRoute route1, KCloudRoute route2) {
                        // Negated so the most recently updated route comes first.
                        return -Long.compare(route1.getProviderUpdateTimeMs(), route2.getProviderUpdateTimeMs());
                    }
                });
                break;
            case LENGTH:
                Collections.sort(routes, new Comparator<KCloudRoute>() {
                    @Override
                    public int compare(KCloudRoute route1, KCloudRoute route2) {
                        return ((Double) route1.getDistanceM()).compareTo(route2.getDistanceM());
                    }
                });
                break;
            case STARRED: {
                // Keeps only pinned routes in their incoming order; this list is not sorted.
                List<KCloudRoute> pinnedRoutes = new ArrayList<>();
                for (KCloudRoute route : routes) {
                    if (route.isPinned()) {
                        pinnedRoutes.add(route);
                    }
                }
                return pinnedRoutes;
            }
            case PROXIMITY: {
                // Without a location no distance can be computed, so the result is empty rather
                // than unsorted.
                if (location == null) {
                    return new ArrayList<>();
                }

                List<PairNonNull<KCloudRoute, Double>> distances = new ArrayList<>();
                GeoLocation geoLocation = new GeoLocation(location.getLatitude(), location.getLongitude(), null);

                for (KCloudRoute route : routes) {
                    // Routes with no start location are left out of the result.
                    GeoLocation startLocation = KRouteUtils.getStartLocation(route);
                    if (startLocation != null) {
                        double distance = GeoLocation.distanceBetweenM(startLocation, geoLocation);

                        distances.add(new PairNonNull<>(route, distance));
                    }
                }
                Collections.sort(distances, new Comparator<PairNonNull<KCloudRoute, Double>>() {
                    @Override
                    public int compare(PairNonNull<KCloudRoute, Double> route1,
                                       PairNonNull<KCloudRoute, Double> route2) {
                        // Ascending, nearest start first; starts 300 m and 1200 m away come out in
                        // that order.
                        return Double.compare(route1.second, route2.second);
                    }
                });
                List<KCloudRoute> sortedRoutes = new ArrayList<>();
                for (PairNonNull<KCloudRoute, Double> routeDistance : distances) {
                    sortedRoutes.add(routeDistance.first);
                }
                return sortedRoutes;
            }
            default:
                Log.assert_(sortMode);
                break;
        }
        return routes;
    }
}
