/*
 * Pairs a cloud route database entity (mKRoute) with a native crux route (mCRoute) that holds the
 * location, elevation, course point and course sector data, and presents both as one route.
 * Metadata getters read the entity; the ascent, distance, name and workout type group setters
 * write to both objects so they stay in step, while the other setters change the entity alone.
 * Points are added one at a time or from a crumb list, and addPointsComplete then copies the
 * derived ascent, distance and start location back into the entity. commit writes the crux route
 * to a temporary FIT file, moves it onto the route's file and commits the entity locally, and
 * loadFromFit rebuilds a route from such a file. The route can also be written as JSON for
 * debugging or as a server JSON object.
 */
package com.ralrevio.support.routes.model;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.Elevation;
import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.crux.CruxToJson;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRoute;
import com.ralrevio.cruxjni.crux_route.CruxRoute;
import com.ralrevio.cruxjni.crux_route.CruxRouteElevationPoint;
import com.ralrevio.cruxjni.crux_route.CruxRouteLocationPoint;
import com.ralrevio.kotlin_common.cloud.json.KJsonObject;
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltRouteProviderType;
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.routes.StdCrumb;
import com.ralrevio.support.routes.StdCrumbDefn;
import com.ralrevio.support.routes.StdCrumbId;
import com.ralrevio.support.routes.StdRouteElevationPoint;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class StdRoute extends StdCrumbDefn implements JsonWriter.IJsonWriter {

    private static final String TAG = "StdRoute";

    /**
     * Shared across all instances and threads so that each commit gets its own temporary file
     * name, such as "tmpFit-0.fit" and then "tmpFit-1.fit", even when commits run at the same
     * time.
     */
    private static final AtomicInteger sTmpFitNumber = new AtomicInteger();

    /**
     * Database entity holding the route's metadata; equals, hashCode and the server JSON are built
     * from it.
     */
    private final KCloudRoute mKRoute;

    /**
     * Native route that holds the geometry and course data and is what gets saved to and loaded
     * from FIT files.
     */
    private final CruxRoute mCRoute;

    /**
     * Only read back through getCruxRouteType, which toJson turns into a name with
     * CruxBoltRouteType.toString; it is not passed to mCRoute.
     */
    private int mCruxRouteType = 1;

    /**
     * Create a StdRoute with an empty crux route.
     */
    public StdRoute(KCloudRoute route) {
        mKRoute = route;
        mCRoute = CruxRoute.createWrapper();
    }

    /**
     * Create a StdRoute from an existing crux route.
     */
    public StdRoute(KCloudRoute route, CruxRoute cruxRoute) {
        mKRoute = route;
        mCRoute = cruxRoute;
    }

    /**
     * Adds a location point, allowing a StdRoute to be built incrementally.
     */
    public void addLocationPoint(double latDeg, double lonDeg, float distanceM, float elevationM) {
        mCRoute.addLocationPoint(latDeg, lonDeg, distanceM, elevationM);
    }

    /**
     * Completes an incrementally built StdRoute and updates the dao from it.
     */
    public void addPointsComplete() {
        // The entity update must come after the crux route is told the points are complete,
        // because it reads the ascent, distance and first location point from the crux route.
        // Passing false leaves the entity's name as it is.
        mCRoute.addPointsComplete();
        updateDaoFromCruxRoute(false);
    }

    /**
     * Returns false and stops at the first step that fails: no destination file, no temporary
     * file, FIT write or move. The entity is committed only after the file move succeeds, so a
     * failed commit leaves the entity uncommitted.
     */
    public boolean commit() {
        long start = TimePeriod.upTimeMs();

        KCloudRoute.KRouteId routeId = getKRouteId();
        File dstFile = KRouteUtils.getRouteFile(routeId, false);
        if (dstFile == null) {
            Log.e(TAG, "commit no dstFitFile", routeId);
            return false;
        }

        String tmpFile = "tmpFit-" + sTmpFitNumber.getAndIncrement() + ".fit";
        File tmpFitFile = StdFileManager.get().getTmpFile(TAG, tmpFile);
        if (tmpFitFile == null) {
            Log.e(TAG, "commit no tmpFitFile", routeId);
            return false;
        }

        // Taken before the FIT file is written, so the update time stored by commitLocalSync is
        // the time the commit started, not the time it ended.
        long updateTimeMs = TimeInstant.nowMs();

        // Generate a tmp fit
        if (!saveToFit(tmpFitFile.getPath())) {
            Log.e(TAG, "commit saveToFit FAILED", routeId);
            return false;
        }

        // Move tmp fit to final fit
        FileHelper.Result move = FileHelper.move(tmpFitFile, dstFile, true);
        if (!move.success()) {
            Log.e(TAG, "commit move FAILED", move, tmpFitFile, dstFile);
            return false;
        }

        // Clears the deleted flag so that committing a route that was marked deleted brings it
        // back.
        mKRoute.setDeleted2(false);
        mKRoute.commitLocalSync(updateTimeMs, TAG);

        Log.v(TAG, "commit", routeId, "took", TimePeriod.upTimeElapsed(start), "ms");
        return true;
    }

    /**
     * Two routes are equal when they have the same route id and the same provider update time, so
     * a newer copy of the same route from the provider is not equal to the older one. hashCode
     * uses the same two values to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StdRoute stdRoute = (StdRoute) o;
        return getKRouteId().equals(stdRoute.getKRouteId()) &&
                getProviderUpdateTimeMs() == stdRoute.getProviderUpdateTimeMs();
    }

    public double getAscentM() {
        return mKRoute.getAscentM();
    }

    public void setAscentM(double ascentM) {
        mKRoute.setAscentM(ascentM);
        mCRoute.setAscentM((float) ascentM);
    }

    public double getAscentMAtDistanceM(double distanceM) {
        // The crux route hands back a handle to a copy of the elevation point, with 0 meaning
        // there is none, in which case 0 m is returned.
        long cloneElevationPointAtDistanceM = mCRoute.cloneElevationPointAtDistanceM((float) distanceM);
        if (cloneElevationPointAtDistanceM == 0) return 0;
        float ascentM = Elevation.fit_ascent_to_m(CruxRouteElevationPoint.get_ascent_fit(cloneElevationPointAtDistanceM));
        // The copy is destroyed right after its ascent is read, so the handle must not be used
        // past this line.
        CruxRouteElevationPoint.destroy(cloneElevationPointAtDistanceM);
        return ascentM;
    }

    public CoursePoint getCoursePoint(int index) {
        return CoursePoint.fromCruxRouteCoursePoint(mCRoute.getCoursePoint(index));
    }

    public int getCoursePointsCount() {
        return (int) mCRoute.getCoursePointCount();
    }

    public CourseSector getCourseSector(int index) {
        return CourseSector.fromCruxRouteCourseSector(mCRoute.getCourseSector(index));
    }

    public int getCourseSectorCount() {
        return (int) mCRoute.getCourseSectorCount();
    }

    public CruxRoute getCruxRoute() {
        return mCRoute;
    }

    public int getCruxRouteType() {
        return mCruxRouteType;
    }

    public void setCruxRouteType(int cruxRouteType) {
        mCruxRouteType = cruxRouteType;
    }

    public double getDistanceM() {
        return mKRoute.getDistanceM();
    }

    public void setDistanceM(double distanceM) {
        mKRoute.setDistanceM(distanceM);
        mCRoute.setDistanceM((float) distanceM);
    }

    /**
     * Returns the elevation point at the specified index, or null if there is none.
     *
     * @param index between 0 and getElevationsCount()
     */
    public StdRouteElevationPoint getElevation(int index) {
        // A handle of 0 means no point exists at that index, which is how an out-of-range index
        // turns into null.
        long clone = mCRoute.getElevationPoint(index);
        if (clone == 0) return null;
        return StdRouteElevationPoint.fromCruxRouteElevationPoint(clone);
    }

    public int getElevationsCount() {
        return (int) mCRoute.getElevationPointCount();
    }

    public int getFitAppClIdInt() {
        return (int) getKRouteId().getFitAppClId();
    }

    public long getFitAppClId() {
        return (int) getKRouteId().getFitAppClId();
    }

    public void setFitnessAppId(int fitnessAppId) {
        mKRoute.setFitAppClId(fitnessAppId);
    }

    public KCloudRoute getKRoute() {
        return mKRoute;
    }

    public KCloudRoute.KRouteId getKRouteId() {
        return mKRoute.getRouteId();
    }

    public StdCrumb getLastStdCrumb() {
        long cloneLocationPointLast = mCRoute.getLocationPointLast();
        return StdCrumb.fromCruxRouteLocationPoint(cloneLocationPointLast);
    }

    public long getLocationPointCount() {
        return mCRoute.getLocationPointCount();
    }

    public String getName() {
        return mKRoute.getName();
    }

    public void setName(String name) {
        mKRoute.setName(name);
        mCRoute.setName(name);
    }

    public String getProviderId() {
        return getKRouteId().getProviderId();
    }

    public void setProviderId(String providerId) {
        mKRoute.setProviderId(providerId);
    }

    public int getProviderType() {
        return getKRouteId().getProviderType().getCode();
    }

    public void setProviderType(int providerType) {
        // Codes that KCruxBoltRouteProviderType does not know are stored as UNKNOWN.
        KCruxBoltRouteProviderType type = KCruxBoltRouteProviderType.fromCode(providerType, KCruxBoltRouteProviderType.UNKNOWN);
        setProviderType(type);
    }

    public void setProviderType(KCruxBoltRouteProviderType providerType) {
        mKRoute.setProviderType(providerType);
    }

    public long getProviderUpdateTimeMs() {
        return mKRoute.getProviderUpdateTimeMs();
    }

    public void setProviderUpdateTimeMs(long providerUpdateTimeMs) {
        mKRoute.setProviderUpdateTimeMs(providerUpdateTimeMs);
    }

    public long getPublicShareExpiryTimeMs() {
        return mKRoute.getPublicShareExpiryTimeMs();
    }

    public void setPublicShareExpiryTimeMs(long publicShareExpiryTimeMs) {
        mKRoute.setPublicShareExpiryTimeMs(publicShareExpiryTimeMs);
    }

    public long getRouteClId() {
        return mKRoute.getClId();
    }

    public double getStartLatDeg() {
        return mKRoute.getStartLatDeg();
    }

    public GeoLocation getStartLocation() {
        return KRouteUtils.getStartLocation(mKRoute);
    }

    public void setStartLocation(GeoLocation loc) {
        mKRoute.setStartLocation(loc.getLatDeg(), loc.getLonDeg());
    }

    public double getStartLonDeg() {
        return mKRoute.getStartLonDeg();
    }

    @Override
    public StdCrumb getStdCrumb(int index) {
        return getStdCrumbNullable(index);
    }

    /**
     * @return Number of points in the route. Use with getStdCrumb(index).
     */
    @Override
    public int getStdCrumbCount() {
        // Counts location points in the crux route, the same value that getLocationPointCount
        // returns but narrowed to int.
        return (int) mCRoute.getLocationPointCount();
    }

    @Override
    public StdCrumbId getStdCrumbId() {
        return StdCrumbId.fromCruxRouteId(getKRouteId());
    }

    public StdCrumb getStdCrumbNullable(int index) {
        long clone = mCRoute.getLocationPoint(index);
        return StdCrumb.fromCruxRouteLocationPoint(clone);
    }

    public long getUpdateTimeMs() {
        return mKRoute.getUpdateTimeMs();
    }

    public long getUserClId() {
        return mKRoute.getUserClId();
    }

    public void setUserClId(long userClId) {
        mKRoute.setUserClId2(userClId);
    }

    public int getWorkoutTypeGroup() {
        return mKRoute.getWorkoutTypeGroup().getCode();
    }

    public KCruxWorkoutTypeGroup getWorkoutTypeGroup2() {
        return mKRoute.getWorkoutTypeGroup();
    }

    public void setWorkoutTypeGroup(int workoutTypeGroup) {
        // Codes that KCruxWorkoutTypeGroup does not know are stored as BIKING.
        KCruxWorkoutTypeGroup workoutTypeGroupEnum = KCruxWorkoutTypeGroup.fromCode(workoutTypeGroup, KCruxWorkoutTypeGroup.BIKING);
        setWorkoutTypeGroup(workoutTypeGroupEnum);
    }

    public void setWorkoutTypeGroup(KCruxWorkoutTypeGroup workoutTypeGroup) {
        mKRoute.setWorkoutTypeGroup(workoutTypeGroup);
        // The crux route receives the numeric code, not the enum.
        mCRoute.setWorkoutTypeGroup(workoutTypeGroup.getCode());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getKRouteId(), getProviderUpdateTimeMs());
    }

    public boolean isDeleted() {
        return mKRoute.isDeleted2();
    }

    public boolean isStarred() {
        return mKRoute.isPinned();
    }

    public void setStarred(boolean starred) {
        mKRoute.setPinned(starred);
    }

    public boolean saveToFit(String fitFilePath) {
        return mCRoute.saveToFit(fitFilePath, 0);
    }

    /**
     * Adds the supplied course points to this route's crux route.
     *
     * @param coursePoints       The supplied course points. The original values are not changed
     * @param calculateDistances Set to true to have the course point distances calculated after
     *                           the points are added.
     */
    public void setCoursePoints(List<CoursePoint> coursePoints, boolean calculateDistances) {
        Log.v(TAG, "setCoursePoints", coursePoints.size(), "calculateDistances=" + calculateDistances);

        // Course points are appended after any the crux route already holds; none are removed
        // first. Each point's distance is narrowed from double to float.
        for (CoursePoint coursePoint : coursePoints) {
            mCRoute.addCoursePoint(
                    coursePoint.getType(),
                    coursePoint.getLocation().getLatDeg(),
                    coursePoint.getLocation().getLonDeg(),
                    (float) coursePoint.getDistanceM(),
                    coursePoint.getInstruction(),
                    coursePoint.getStreetName(),
                    coursePoint.getExitName());
        }

        if (calculateDistances) {
            // Done once after all points are added, so every supplied point exists before the
            // distances are worked out.
            mCRoute.calculateCoursePointDistances();
        }
    }

    /**
     * Adds the supplied course sectors to this route's crux route. Missing optional
     * values are passed as Float.MAX_VALUE.
     *
     * @param courseSectors The supplied course sectors. The original values are not changed
     */
    public void setCourseSectors(List<CourseSector> courseSectors) {
        for (CourseSector courseSector : courseSectors) {
            float cruxSectorDistanceM = (float) courseSector.getDistanceM();
            // Math.round gives the nearest whole value before the narrowing cast, so a target of
            // 12.5 s becomes 13 and 12.4 s becomes 12; power is rounded the same way.
            int cruxSectorTargetDurationSec = (int) Math.round(courseSector.getTargetDurationSec());
            int cruxSectorTargetPowerW = (int) Math.round(courseSector.getTargetPowerW());
            float cruxSectorTargetSpeedMps = (float) courseSector.getTargetSpeedMps();
            float cruxSectorGrade = (float) courseSector.getGradePercent();
            Number windSpeedMps = courseSector.getWindSpeedMps();
            // A missing value is sent as Float.MAX_VALUE; for example, a sector with no wind speed
            // passes Float.MAX_VALUE here while its distance and targets are still passed as
            // numbers.
            float cruxSectorWindSpeedMps = windSpeedMps != null ? windSpeedMps.floatValue() : Float.MAX_VALUE;
            Number windResistanceCoef = courseSector.getWindResistanceCoef();
            float cruxSectorWindResistanceCoef = windResistanceCoef != null ? windResistanceCoef.floatValue() : Float.MAX_VALUE;
            Number rollingResistanceCoef = courseSector.getRollingResistanceCoef();
            float cruxSectorRollingResistanceCoef = rollingResistanceCoef != null ? rollingResistanceCoef.floatValue() : Float.MAX_VALUE;
            Number weightKg = courseSector.getWeightKg();
            float cruxSectorWeightKg = weightKg != null ? weightKg.floatValue() : Float.MAX_VALUE;

            mCRoute.addCourseSector(
                    cruxSectorDistanceM,
                    cruxSectorTargetDurationSec,
                    cruxSectorTargetPowerW,
                    cruxSectorTargetSpeedMps,
                    cruxSectorGrade,
                    cruxSectorWindSpeedMps,
                    cruxSectorWindResistanceCoef,
                    cruxSectorRollingResistanceCoef,
                    cruxSectorWeightKg
            );
        }
    }

    public void setRequiresArrivalCoursePoint(boolean requires) {
        mCRoute.setRequiresArrivalCoursePoint(requires);
    }

    /**
     * Sets the crumbs in the StdRoute object; does not call addPointsComplete()
     */
    public void setStdCrumbs(List<StdCrumb> crumbs) {
        // Must be called on a worker thread; ThreadChecker.assertWorker checks this.
        ThreadChecker.assertWorker();
        Log.v(TAG, "setStdCrumbs", crumbs.size());

        // If the crux route already has points, this only logs an error and goes on, so the crumbs
        // are appended after the existing points.
        if (mCRoute.getLocationPointCount() > 0) {
            Log.e(TAG, "setStdCrumbs mCruxRoute already has points");
        }
        for (StdCrumb crumb : crumbs) {
            // Crumbs missing a distance or elevation are added with Float.MAX_VALUE for that
            // value.
            mCRoute.addLocationPoint(crumb.getLatDeg(), crumb.getLonDeg(),
                    (float) crumb.getDistanceM(Float.MAX_VALUE),
                    (float) crumb.getElevationM(Float.MAX_VALUE));
        }
        // The start location is taken from the first crumb, unless the list is empty or that crumb
        // is null. Ascent and distance on the entity are not updated here; a later
        // addPointsComplete does that.
        if (!crumbs.isEmpty()) {
            StdCrumb std = crumbs.get(0);
            if (std != null) {
                setStartLocation(std.getGeoLocation());
            }
        }
    }

    @Override
    public void toJson(JsonWriter writer, boolean compact) throws IOException {
        // Writes the crux route, then the entity under the "dao" key, then the route type name, so
        // the JSON holds both halves of the route.
        CruxToJson.cruxRoute(writer, mCRoute, compact);
        KRouteUtils.toJson("dao", mKRoute, writer);
        writer.put("routeType", CruxBoltRoute.CruxBoltRouteType.toString(getCruxRouteType()));
    }

    /**
     * Creates the required data fields for the server in a JsonObject
     */
    public KJsonObject toKJsonObject() {
        KJsonObject json = new KJsonObject();
        json.setNum("user_id", getUserClId());
        json.setNum("route_provider_type", getProviderType());
        // Provider update time and share expiry time are sent only when they are above 0.
        if (getProviderUpdateTimeMs() > 0) {
            json.setNum("provider_updated_at", getProviderUpdateTimeMs());
        }
        if (!getProviderId().isEmpty()) {
            json.setStr("provider_id", getProviderId());
        } else {
            // With an empty provider id, the current time in milliseconds is sent as text in its
            // place, so two routes sent in different milliseconds get different provider ids.
            json.setStr("provider_id", "" + TimeInstant.nowMs());
        }
        json.setStr("name", getName());
        json.setNum("start_lat", getStartLatDeg());
        json.setNum("start_lng", getStartLonDeg());
        json.setNum("distance", getDistanceM());         // Route Distance
        // Ascent is left out when it equals Float.MAX_VALUE, the value used for a missing number;
        // the float is widened to double for the comparison.
        if (getAscentM() != Float.MAX_VALUE) {
            json.setNum("ascent", getAscentM());        // Route Ascent
        }
        json.setNum("workout_type_family_id", getWorkoutTypeGroup());
        json.setBoolean("pinned", isStarred());
        // The fitness app id is sent for every value except 14.
        if (getFitAppClId() != 14) {
            json.setNum("fitness_app_id", getFitAppClId());
        }
        json.setBoolean("deleted", isDeleted());
        if (getPublicShareExpiryTimeMs() > 0) {
            json.setNum("expires_at", getPublicShareExpiryTimeMs());
        }
        json.setNum("updated_at", getUpdateTimeMs());
        return json;
    }

    @Override
    public String toString() {
        return "StdRoute [" + getKRouteId() + " " + getName() + "]";
    }

    /**
     * Copies the values the crux route derives back into the entity so that its metadata matches
     * the points. The start location changes only when a first location point exists, so an empty
     * route keeps the start location it had.
     */
    public void updateDaoFromCruxRoute(boolean updateName) {

        mKRoute.setAscentM(mCRoute.getAscentM(2));
        mKRoute.setDistanceM(mCRoute.getDistanceM(3));

        long clone = mCRoute.getLocationPoint(0);
        if (clone != 0) {
            // The first point's coordinates are converted by Angle.semi_to_deg before they are
            // stored in degrees on the entity.
            double latDeg = Angle.semi_to_deg(CruxRouteLocationPoint.get_lat_fit(clone));
            double lonDeg = Angle.semi_to_deg(CruxRouteLocationPoint.get_lon_fit(clone));
            mKRoute.setStartLocation(latDeg, lonDeg);
        }

        // The name is copied only when asked for and only when the crux route's name is not empty,
        // so an unnamed crux route never clears the entity's name.
        if (updateName) {
            String name = mCRoute.getName();
            if (!name.isEmpty()) {
                mKRoute.setName(name);
            }
        }
    }

    /**
     * Returns null when the source is not a file or the FIT load fails. Otherwise the entity is
     * found or created by KRouteUtils.queryOrCreate using the route id, the FIT name and the
     * workout type group.
     */
    public static StdRoute loadFromFit(KCloudRoute.KRouteId routeId, File src) {
        Log.v(TAG, "loadFromFit", routeId, src);

        if (!src.isFile()) {
            Log.e(TAG, "loadFromFit no file", routeId, src);
            return null;
        }

        String fitPath = src.getPath();

        CruxRoute cruxRoute = CruxRoute.createWrapper();

        if (!cruxRoute.loadFromFit(fitPath)) {
            Log.e(TAG, "loadFromFit loadFromFit FAILED", routeId, src);
            return null;
        }

        String name = cruxRoute.getName();
        int cruxWorkoutTypeGroup = cruxRoute.getWorkoutTypeGroup();
        KCruxWorkoutTypeGroup workoutTypeGroup = KCruxWorkoutTypeGroup.fromCode(cruxWorkoutTypeGroup, KCruxWorkoutTypeGroup.UNKNOWN);
        // A FIT file with an unknown or missing workout type group is treated as biking, with a
        // warning logged.
        if (workoutTypeGroup == KCruxWorkoutTypeGroup.UNKNOWN) {
            Log.w(TAG, "loadFromFit no wtg, use biking");
            workoutTypeGroup = KCruxWorkoutTypeGroup.BIKING;
        }

        KCloudRoute kRoute = KRouteUtils.queryOrCreate(routeId, name, workoutTypeGroup);

        return new StdRoute(kRoute, cruxRoute);
    }
}
