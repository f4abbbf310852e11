/*
 * Turns a recorded activity FIT file into a route. build parses the file synchronously, adding a
 * breadcrumb for each record message that carries both a position and an altitude, and keeping the
 * sport and sub-sport codes from the last sport message. If no crumbs are collected it returns
 * type 5. Otherwise it derives a workout type group from the sport codes, queries or creates a
 * cloud route record keyed on a temporary provider type and the workout number, sets its start
 * location from the first crumb, and wraps it in a StdRoute with the given name and route type.
 * The route then goes through StdRouteCache like the other build tasks.
 */
package com.ralrevio.support.routes;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.crux.fit.CruxFitParser;
import com.ralrevio.crux.fit.ICruxFitRecordMesg;
import com.ralrevio.crux.fit.ICruxFitSportMesg;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRoute;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRouteProviderType;
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.cloud.KRouteIdUtils;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.routes.model.StdRoute;
import com.ralrevio.support.stdworkout.StdFitFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class StdRouteTask_GenerateRouteFromActivity extends StdRouteTask {

    private static final String TAG = "StdRouteTask_GenerateRouteFromActivity";

    @Override
    public void toJson(JsonWriter out, boolean verbose) throws IOException {
        super.toJson(out, verbose);
        out.put("tag", TAG);
        // The route type is written by its toString name, not as the raw int.
        out.put("routeType", CruxBoltRoute.CruxBoltRouteType.toString(mCruxRouteType));
        out.put("name", mName);
        out.put("reverse", mReverse);
        out.put("stdFitFile", mStdFitFile, false);
        out.put("tbtGenerator", mTbtGenerator != null);
    }

    /**
     * Create a standard route with the selected crux route type, name and reverse flag from the given std fit file
     * and (optionally) perform turn by turn generation and apply the generated instructions to the route.
     *
     * @param stdFitFile        see {@link StdFitFile}.
     * @param cruxRouteType     selected crux route type
     * @param name              name of the route
     * @param reverse           true iff we will be reversing the route relative to how it was created
     * @param tbtGenerator      turn by turn generator, or null to not generate TBT
     * @param calculateClimbs   if true we will calculate route climbs
     */

    protected StdRouteTask_GenerateRouteFromActivity(
            String tag,
            StdFitFile stdFitFile,
            String name,
            int cruxRouteType,
            boolean reverse,
            StdRouteTurnByTurnGenerator tbtGenerator,
            boolean calculateClimbs
    ) {
        super(tag, "StdRouteTask_GenerateRouteFromActivity", calculateClimbs);
        mCruxRouteType = cruxRouteType;
        mStdFitFile = stdFitFile;
        mReverse = reverse;
        mName = name;
        mTbtGenerator = tbtGenerator;
    }

    @Override
    protected StdRouteTaskResult onBuildRoute() {
        return build(mStdFitFile, mName, mCruxRouteType, mReverse, mTbtGenerator);
    }

    private static StdRouteTaskResult build(
            final StdFitFile stdFitFile,
            String name,
            int cruxRouteType,
            boolean reverse,
            StdRouteTurnByTurnGenerator tbtGenerator
    ) {

        Log.v(TAG, "build", stdFitFile, name, CruxBoltRoute.CruxBoltRouteType.toString(cruxRouteType), "reverse=" + reverse);

        // Asserted after the first log line; the parse below runs on this thread.
        ThreadChecker.assertWorker();

        final List<StdCrumb> crumbs = new ArrayList<>();
        final String filePath = stdFitFile.getFile().getPath();
        // One-element arrays act as mutable holders, because the anonymous parser subclass can
        // capture only effectively final locals; both stay 0 if no sport message is seen.
        final int[] sportCode = new int[1];
        final int[] subSportCode = new int[1];

        // The collected crumbs and codes are read as soon as parseSync returns.
        new CruxFitParser(filePath) {
            @Override
            protected void onRecordMesg(ICruxFitRecordMesg mesg) {
                Integer lat = mesg.getPositionLat();
                Integer lng = mesg.getPositionLong();
                Double latDeg = null;
                Double lngDeg = null;
                // Angles are converted with semi_to_deg only when both coordinates are present; a
                // record with just one of them is dropped.
                if ((lat != null) && (lng != null)) {
                    latDeg = Angle.semi_to_deg(lat);
                    lngDeg = Angle.semi_to_deg(lng);
                }
                Float altitude = mesg.getAltitude();
                // Checking latDeg alone is enough because it is only ever set together with
                // lngDeg; records lacking an altitude are skipped too.
                if ((latDeg != null) && (altitude != null)) {
                    crumbs.add(new StdCrumb(latDeg, lngDeg, Double.valueOf(altitude), null));
                }
            }

            @Override
            protected void onSportMesg(ICruxFitSportMesg mesg) {
                // Each sport message overwrites the previous values, so the last one in the file
                // wins.
                sportCode[0] = mesg.getSportCode();
                subSportCode[0] = mesg.getSubSportCode();
            }
        }.parseSync();

        // Example: a file whose records all lack altitude yields no crumbs and returns type 5 with
        // no route, before any record is queried or created.
        if (crumbs.isEmpty()) {
            Log.e(TAG, "build no crumbs");
            return new StdRouteTaskResult(5, 0, null);
        }

        Log.v(TAG, "build", crumbs.size(), "crumbs");

        // The first crumb gives the start location; the list cannot be empty here because of the
        // check above.
        final GeoLocation geoLocation = crumbs.get(0).getGeoLocation();
        // The workout number, as a string, becomes the provider-side part of the route id.
        final String fitAppPkAsString = stdFitFile.getWorkoutNum() + "" ;
        // Unrecognised group codes fall back to UNKNOWN; with no sport message, both codes passed
        // in are 0.
        final KCruxWorkoutTypeGroup workoutTypeGroup = KCruxWorkoutTypeGroup.fromCode(CruxWorkoutType_.group_from_fit_sport(sportCode[0], subSportCode[0]), KCruxWorkoutTypeGroup.UNKNOWN);

        // The id depends only on the temporary provider type and the workout number, so one
        // workout always maps to the same id.
        KCloudRoute.KRouteId id = KRouteIdUtils.create(CruxBoltRouteProviderType.WAHOO_TMP, fitAppPkAsString);
        KCloudRoute route = KRouteUtils.queryOrCreate(id, name, workoutTypeGroup);
        // The start location is set on the record before it is wrapped in a StdRoute.
        route.setStartLocation(geoLocation.getLatDeg(), geoLocation.getLonDeg());

        // Unlike the file-based builds, crumbs are set directly rather than parsed from a route
        // file, and the route type comes from the caller rather than from reverse.
        StdRoute stdRoute = new StdRoute(route);
        stdRoute.setName(name);
        stdRoute.setCruxRouteType(cruxRouteType);
        stdRoute.setStdCrumbs(crumbs);
        // As in the other builds, points are finalized after the crumbs are set and before
        // caching.
        stdRoute.addPointsComplete();

        // reverse affects only the cache call here; the route type was already set from
        // cruxRouteType.
        return StdRouteCache.getRoute(stdRoute, reverse, tbtGenerator);
    }

    /**
     * All set once in the constructor and read by onBuildRoute and toJson; mStdFitFile must be
     * non-null because build reads its file path and workout number.
     */
    private final StdFitFile mStdFitFile;
    private final String mName;
    private final int mCruxRouteType;
    private final boolean mReverse;
    private final StdRouteTurnByTurnGenerator mTbtGenerator;
}
