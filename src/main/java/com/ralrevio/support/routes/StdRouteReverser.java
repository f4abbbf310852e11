/*
 * Builds a reversed copy of a route by reversing its Crux route natively and wrapping the result
 * in a new StdRoute whose name gets a localized suffix, which StdRouteManager's constructor
 * supplies.
 */
package com.ralrevio.support.routes;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.cruxjni.crux_route.CruxRoute;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.routes.model.StdRoute;

public class StdRouteReverser {

    private static final String TAG = "StdRouteReverser";

    public static void setLocalizedReversedStr(String localizedReversedStr) {
        StdRouteReverser.sLocalizedReversedStr = localizedReversedStr;
    }

    static String sLocalizedReversedStr;

    @Nullable
    public static StdRoute reverseRoute(@NonNull StdRoute origStdRoute) {
        CruxRoute cruxRoute = origStdRoute.getCruxRoute();

        // A zero handle means the native reverse produced nothing, and the method returns null.
        long cruxRouteRevCPtr = cruxRoute.reverse();

        if (cruxRouteRevCPtr == 0) {
            Log.e(TAG, "reverseRoute no cruxRouteRevCPtr");
            return null;
        }

        // The wrapper is created from an owned instance and takes the new native route as its own.
        CruxRoute reversedCruxRoute = CruxRoute.createWrapperFromOwnedInstance(cruxRouteRevCPtr);

        String localizedName = sLocalizedReversedStr;
        if (localizedName == null) {
            Log.e(TAG, "reverseRoute forgot to call setLocalizedReversedStr()");
            localizedName = "reversed";
        }

        // Example: 'Hill Loop' with the suffix 'reversed' becomes 'Hill Loop reversed'.
        String name = String.format(LocaleUtils.getDefault(), "%s %s", origStdRoute.getName(), localizedName);

        KCloudRoute cloudRoute = KRouteUtils.queryOrCreate(origStdRoute.getKRouteId(), name, origStdRoute.getWorkoutTypeGroup2());

        StdRoute reversedStdRoute = new StdRoute(cloudRoute, reversedCruxRoute);
        reversedStdRoute.setName(name);
        reversedStdRoute.setCruxRouteType(origStdRoute.getCruxRouteType());
        reversedStdRoute.addPointsComplete();

        return reversedStdRoute;
    }
}
