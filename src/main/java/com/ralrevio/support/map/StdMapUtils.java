package com.ralrevio.support.map;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.cruxjni.crux_route.CruxRoute;
import com.ralrevio.cruxjni.crux_route.CruxRouteLocationPoint;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.stdworkout.StdWorkoutId;

/**
 * Ids of the paths shown on maps, and routes turned into map paths.
 */
public class StdMapUtils {

    public interface StdMapPathCallback {
        /**
         * @param stdMapPath the path, or null if the route has no points
         */
        void onStdMapPath(@Nullable StdMapPath stdMapPath);
    }

    /** The map id of a workout's session, or of the whole workout for session -1. */
    @NonNull
    public static String getMapId(@NonNull StdWorkoutId stdWorkoutId, int sessionIndex) {
        return "workout-" + stdWorkoutId.getAppToken() + "-" + stdWorkoutId.getWorkoutNum() + "-" + sessionIndex;
    }

    @NonNull
    public static String getMapId(@NonNull KCloudRoute.KRouteId kRouteId) {
        return "route-" + kRouteId.getProviderType().getCode() + "-" + kRouteId.getProviderId();
    }

    /**
     * @return the route's points as a path, or null if it has none
     */
    @WorkerThread
    @Nullable
    public static StdMapPath convertCruxRouteToStdMapPathSync(@NonNull CruxRoute cruxRoute) {
        StdMapPath.Builder builder = new StdMapPath.Builder();
        long count = cruxRoute.getLocationPointCount();
        for (long i = 0; i < count; i++) {
            long locationPoint = cruxRoute.getLocationPoint(i);
            // The route keeps FIT semicircles.
            builder.add(Angle.semi_to_deg(CruxRouteLocationPoint.get_lat_fit(locationPoint)),
                    Angle.semi_to_deg(CruxRouteLocationPoint.get_lon_fit(locationPoint)));
        }
        return builder.build();
    }

    /**
     * Converts on a background thread and calls back on the main thread.
     */
    public static void convertCruxRouteToStdMapPathASync(@NonNull CruxRoute cruxRoute, @NonNull StdMapPathCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            StdMapPath stdMapPath = convertCruxRouteToStdMapPathSync(cruxRoute);
            mainHandler.post(() -> callback.onStdMapPath(stdMapPath));
        }, "StdMapUtils").start();
    }
}
