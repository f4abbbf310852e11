/*
 * Converts a TCX file into a CruxRoute through the native CruxFitTcxRouteConverter, and returns
 * null instead of a route that holds no location points.
 */
package com.ralrevio.support.routes.factory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.fit.CruxFitTcxRouteConverter;
import com.ralrevio.cruxjni.crux_route.CruxRoute;

import java.io.File;

public class TCXFactory {

    private static final String TAG = "TCXFactory";

    @Nullable
    public static CruxRoute fromFile(@NonNull File file) {
        CruxRoute cruxRoute;
        CruxFitTcxRouteConverter cruxFitTcxRouteConverter = CruxFitTcxRouteConverter.createWrapper();
        cruxFitTcxRouteConverter.load(file.getPath());
        // The route is taken out of the converter before the converter is destroyed, so the caller
        // is left responsible for destroying only the returned route.
        cruxRoute = CruxRoute.createWrapperFromOwnedInstance(cruxFitTcxRouteConverter.takeRoute());
        cruxFitTcxRouteConverter.destroy();
        // A route with zero points is destroyed before null is returned, so callers get either a
        // route with points or null.
        if (cruxRoute.getLocationPointCount() == 0) {
            Log.e(TAG, "fromFile no location points", cruxRoute);
            cruxRoute.destroy();
            cruxRoute = null;
        }
        return cruxRoute;
    }
}
