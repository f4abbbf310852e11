/*
 * Loads a route file into a StdRoute, choosing the decoder by StdRouteFileType. fromFile takes an
 * explicit type, or for UNKNOWN derives one from the filename suffix and, failing that, probes
 * GPX, TCX and FIT by calling itself. JSON types go to StravaFactory, RWGPSFactory or
 * StdRouteProviderKomoot. GPX and TCX are converted natively and paired with a KCloudRoute.
 */
package com.ralrevio.support.routes.factory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRouteProviderType;
import com.ralrevio.cruxjni.crux_route.CruxRoute;
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.cloud.KRouteIdUtils;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.routes.model.StdRoute;
import com.ralrevio.support.routes.provider.StdRouteProviderKomoot;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StdRouteFactory {

    private static final String TAG = "StdRouteFactory";

    /**
     * Each constant pairs a numeric code, looked up by fromCode, with a lower-case filename
     * suffix, matched by fromFilename; no constant has code 6, so fromCode(6) yields UNKNOWN.
     */
    public enum StdRouteFileType {
        UNKNOWN         (0, ""),
        GPX             (1, "gpx"),
        TCX             (2, "tcx"),
        FIT             (3, "fit"),
        STRAVA_JSON     (4, "strava.v3.json"),
        RWGPS_JSON      (5, "rwgps.v3.json"),
        KOMOOT_JSON     (7, "komoot.v7.json"),
        ;

        /**
         * Cached so lookups do not clone the values array on each call. It must stay above the
         * static block, because static fields initialize in source order and the loop reads it.
         */
        public static final StdRouteFileType[] VALUES = values();

        private static final Map<String, StdRouteFileType> KEY_LOOKUP = new HashMap<>();

        static {
            for (StdRouteFileType v : VALUES) {
                if (KEY_LOOKUP.put(v.key, v) != null) {
                    Log.assert_("Non unique key");
                }
            }
        }

        private final int code;
        private final String key;

        StdRouteFileType(int code, String key) {
            this.code = code;
            this.key = key;
        }

        public int getCode() {
            return code;
        }

        @NonNull
        public static StdRouteFileType fromCode(int code) {
            for (StdRouteFileType v : VALUES) {
                if (v.code == code)
                    return v;
            }
            return UNKNOWN;
        }

        @NonNull
        public static StdRouteFileType fromFilename(@NonNull String filename) {
            for (StdRouteFileType v : VALUES) {
                if (v != UNKNOWN) {
                    if (filename.toLowerCase(LocaleUtils.US).endsWith(v.key)) {
                        return v;
                    }
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Returns null when no decoder yields a route. providerType and providerId feed only the route
     * id for GPX, TCX and FIT; they are not passed to the JSON decoders.
     */
    @Nullable
    public static StdRoute fromFile(@NonNull File file,
                                    int providerType,
                                    long providerId,
                                    @NonNull StdRouteFileType fileType) {

        StdRoute route;
        String srfn;

        Log.d(TAG, "fromFile", file, CruxBoltRouteProviderType.toString(providerType), fileType);

        if (fileType == StdRouteFileType.UNKNOWN) {
            fileType = StdRouteFileType.fromFilename(file.getAbsolutePath());

            Log.d(TAG, "fromFile getting fileType from filename", fileType);
        }

        switch (fileType) {
            // Reached only when no suffix matched. Each probe passes a concrete type, so the
            // recursion goes one level deep. The first decoder to return a route wins; for
            // example, an extensionless TCX file is accepted as TCX only after the GPX probe
            // returns null.
            case UNKNOWN:
                Log.w(TAG, "fromFile fileType still unknown, checking GPX");
                route = fromFile(file, providerType, providerId, StdRouteFileType.GPX);
                if (route != null) {
                    Log.w(TAG, "fromFile fileType is GPX");
                    return route;
                }
                Log.w(TAG, "fromFile fileType still unknown, checking TCX");
                route = fromFile(file, providerType, providerId, StdRouteFileType.TCX);
                if (route != null) {
                    Log.w(TAG, "fromFile fileType is TCX");
                    return route;
                }
                Log.w(TAG, "fromFile fileType still unknown, checking FIT");
                route = fromFile(file, providerType, providerId, StdRouteFileType.FIT);
                if (route != null) {
                    Log.v(TAG, "fromFile fileType is FIT");
                    return route;
                }
                Log.e(TAG, "fromFile fileType is neither GPX nor TCX nor FIT");
                return null;
            case STRAVA_JSON:
                // StravaFactory works on a JSONObject, so the file is parsed here, and a null
                // result ends the load with null.
                JSONObject stravaJson = JsonHelper.fromFile(file);
                if (stravaJson == null) {
                    Log.e(TAG, "fromFile JsonHelper.fromFile() FAILED", file);
                    return null;
                }
                route = StravaFactory.fromJson(stravaJson);
                return route;
            case RWGPS_JSON:
                route = RWGPSFactory.decodeRouteFile(file, true);
                return route;
            case KOMOOT_JSON:
                route = StdRouteProviderKomoot.createStdRoute(file);
                return route;
            case GPX:
                srfn = FileHelper.getFilenameNoExt(file);
                // The route id combines providerType, the file name without its extension and
                // providerId. The same name is passed to queryOrCreate, and the group is fixed to
                // BIKING.
                KCloudRoute kCloudRoute = KRouteUtils.queryOrCreate(KRouteIdUtils.create(providerType, srfn, providerId), srfn, KCruxWorkoutTypeGroup.BIKING);
                CruxRoute cruxRoute = GPXFactory.fromFile(file);
                if (cruxRoute == null) {
                    Log.w(TAG, "fromFile GPX conversion failed", file);
                    return null;
                }
                route = new StdRoute(kCloudRoute, cruxRoute);
                route.updateDaoFromCruxRoute(true);
                return route;
            case TCX:
                srfn = FileHelper.getFilenameNoExt(file);
                kCloudRoute = KRouteUtils.queryOrCreate(KRouteIdUtils.create(providerType, srfn, providerId), srfn, KCruxWorkoutTypeGroup.BIKING);
                cruxRoute = TCXFactory.fromFile(file);
                if (cruxRoute == null) {
                    Log.w(TAG, "fromFile TCX conversion failed", file);
                    return null;
                }
                route = new StdRoute(kCloudRoute, cruxRoute);
                route.updateDaoFromCruxRoute(true);
                return route;
            case FIT:
                // The id part comes from the file name with ".fit" removed, so "ride.fit" gives
                // "ride"; a probed file with another suffix keeps its full name.
                String tn = file.getName().replace(".fit", "");
                route = StdRoute.loadFromFit(KRouteIdUtils.create(providerType, tn, providerId), file);
                return route;
        }

        // Reached only if a constant has no case above; every present constant is handled.
        Log.assert_(fileType);
        return null;
    }

}
