/*
 * Turns a route's provider type code into a display name for where the route came from. Most codes
 * map directly to a fixed string resource. Codes 0 and 14 instead look up the linked fitness app
 * in the database cache and use its name. A failed lookup falls back to an unknown label, and so
 * does any unlisted code.
 */
package com.ralrevio.support.routes;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.kotlin_common.database.KDatabaseCache;
import com.ralrevio.kotlin_common.database.entity.KCloudFitnessApp;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.R;

public class CruxRouteProviderTypeUtils {
    private static final String TAG = "CruxRouteProviderTypeUtils";

    public static String getProviderTypeName(Context context, @NonNull KCloudRoute.KRouteId routeId) {
        // Each case returns, so there is no fall-through between labels except for the grouped
        // codes 12, 13 and 15, and 0 and 14.
        switch (routeId.getProviderType().getCode()) {
            case 8:
                return context.getString(R.string.route_provider_strava);
            case 11:
                return context.getString(R.string.route_provider_ridewithgps);
            case 18:
                return context.getString(R.string.route_provider_komoot);
            case 32:
                return context.getString(R.string.route_provider_singletracks);
            case 33:
                return context.getString(R.string.route_provider_mtb);
            case 12:
            case 13:
            case 15:
                return context.getString(R.string.route_provider_wahoo);
            case 0:
            case 14: {
                // A missing cache, a missing app for the route's fitness-app id, or an app with no
                // name all give R.string.UNKNOWN.
                KDatabaseCache databaseCache = KDatabaseCache.opt();
                if (databaseCache == null) {
                    Log.e(TAG, "getProviderTypeName no cache");
                    return context.getString(R.string.UNKNOWN);
                }
                KCloudFitnessApp fitnessApp = databaseCache.getFitAppClId(routeId.getFitAppClId());
                if (fitnessApp == null) {
                    Log.e(TAG, "getProviderTypeName no fitApp", routeId);
                    return context.getString(R.string.UNKNOWN);
                }
                String name = fitnessApp.getName();
                if (name == null) {
                    return context.getString(R.string.UNKNOWN);
                }
                return name;
            }
            case 1002:
                return context.getString(R.string.route_provider_bestbikesplit_race);
            case 1003:
                return context.getString(R.string.route_provider_bestbikesplit_course);
            default:
                // Unlisted codes use R.string.Unknown, which is a different resource from the
                // R.string.UNKNOWN used on the fitness-app path.
                return context.getString(R.string.Unknown);
        }
    }
}
