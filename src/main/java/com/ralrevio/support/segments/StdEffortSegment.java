/*
 * Wraps a stored segment record so it can act as an effort target: the achievement getters read
 * the record's PR and KOM times, and the crumb getters read a route definition that is built on
 * demand. loadStdCrumbDefn must run on a worker thread before crumbs are read. It builds the
 * crumbs from the segment's JSON when the record is a StdSegmentDao, or from a local FIT file when
 * it is a KCloudSegment, then computes their distances and caches the result in mStdCrumbDefn.
 * loadStdEffortProgressTracker feeds each crumb's distance to a tracker, loading crumbs first if
 * none are present. toJson writes the identity, the record and, for UI output, the crumb
 * coordinates.
 */
package com.ralrevio.support.segments;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.Elevation;
import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Array;
import com.ralrevio.cruxjni.crux_route.CruxRoute;
import com.ralrevio.cruxjni.crux_route.CruxRouteLocationPoint;
import com.ralrevio.kotlin_common.database.entity.KCloudSegment;
import com.ralrevio.kotlin_common.database.entity.KSegment;
import com.ralrevio.support.cloud.KSegmentUtils;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.routes.StdCrumb;
import com.ralrevio.support.routes.StdCrumbDefn;
import com.ralrevio.support.routes.StdCrumbId;
import com.ralrevio.support.routes.StdCrumbList;
import com.ralrevio.support.share.StravaLiveSegment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class creates a controller class for Segments / Routes, allowing access to the Segments
 * stored within the StdSegmentDao.
 */
public class StdEffortSegment extends StdCrumbDefn implements StdEffort {
    private static final String TAG = "StdEffortSegment";

    /**
     * Backing record for every getter; its concrete type also decides where buildStdCrumbDefn
     * reads crumbs from.
     */
    private final KSegment mKSegment;
    /**
     * Null until loadStdCrumbDefn runs. Once assigned, even with zero crumbs, later loads return
     * true at once and never rebuild it.
     */
    private StdCrumbDefn mStdCrumbDefn;

    public StdEffortSegment(KSegment kSegment) {
        mKSegment = kSegment;
    }

    @Override
    public StdEffortAchievementType getAchievementTypeToBeat() {
        // PR wins over KOM when both times are positive; null means there is nothing to beat.
        if (mKSegment.getPrDurationSec() > 0)
            return StdEffortAchievementType.PR;
        else if (mKSegment.getKomDurationSec() > 0)
            return StdEffortAchievementType.KOM;
        return null;
    }

    @Override
    public List<StdEffortAchievementType> getAvailableAchievementTypes() {
        List<StdEffortAchievementType> list = new ArrayList<>();
        // Keeps only types with a positive duration, in VALUES order; types other than PR and KOM
        // hit the default branch, which returns 0, so they are never listed.
        for (StdEffortAchievementType type : StdEffortAchievementType.VALUES) {
            if (getAchievementDurationSec(type) > 0)
                list.add(type);
        }
        return list;
    }

    @Override
    public int getAchievementDurationSec(StdEffortAchievementType type) {
        switch (type) {
            case PR:
                return mKSegment.getPrDurationSec();
            case KOM:
                return mKSegment.getKomDurationSec();
            default:
                Log.e(TAG, "getAchievementDurationSec", type, "not implemented (yet)");
                return 0;
        }
    }

    @Override
    public StdEffortAchievementType getAchievement(final double distanceM) {
        return getAchievement(distanceM, mKSegment.getKomDurationSec(), mKSegment.getPrDurationSec());
    }

    public static StdEffortAchievementType getAchievement(final double distanceM, final int komDurationSec,
                                                          final int prDurationSec) {
        if ((komDurationSec > 0) && (distanceM < komDurationSec))
            return StdEffortAchievementType.KOM;
        if ((prDurationSec > 0) && (distanceM < prDurationSec))
            return StdEffortAchievementType.PR;
        return null;
    }

    /**
     * Maps an effort achievement code to its StdEffortAchievementType, or null if unknown.
     */
    public static StdEffortAchievementType getStdSegmentEffortType(int stravaCode) {
        switch (stravaCode) {
            case 5:
            case 6:
                return StdEffortAchievementType.KOM;
            case 7:
                return StdEffortAchievementType.PR;
            case 12:

                return StdEffortAchievementType.LAST;
            default:
                return null;
        }
    }

    @Override
    public String getName() {
        return mKSegment.getName();
    }

    @Override
    public double getDistanceM() {
        return mKSegment.getDistanceM();
    }

    @Override
    public double getAscentM() {return 0;}

    @Override
    public float getGradePerc() {
        return 0;
    }

    @Override
    public float getMaxElevationM() {
        return 0;
    }

    public String getProviderId() {
        return mKSegment.getProviderId();
    }

    public int getProviderType() {
        return 0;
    }

    public double getStartLat() {
        return mKSegment.getStartLatDeg();
    }

    public double getStartLon() {
        return mKSegment.getStartLonDeg();
    }

    @Override
    public StdCrumb getStdCrumb(int index) {
        // Before loading, an assertion is logged and a placeholder crumb at 0,0 is returned, so
        // callers never receive null.
        if (mStdCrumbDefn != null) {
            return mStdCrumbDefn.getStdCrumb(index);
        }
        Log.assert_("Forgot to call load()");
        return new StdCrumb(new GeoLocation(0.0, 0.0, null), true);
    }

    @Override
    public int getStdCrumbCount() {
        if (mStdCrumbDefn != null) {
            return mStdCrumbDefn.getStdCrumbCount();
        }
        Log.assert_("Forgot to call load()");
        return 0;
    }

    @Override
    public StdCrumbId getStdCrumbId() {
        // Derived from the effort id, so the same provider type and id always map to the same
        // crumb id.
        return StdCrumbId.fromStdEffortId(getStdEffortId());
    }

    @Override
    public StdEffortId getStdEffortId() {
        return new StdEffortId(getProviderType(), getProviderId());
    }

    /**
     * Load our crumbs, on a worker thread.
     *
     * @return True if succeeded.
     */
    public boolean loadStdCrumbDefn() {
        // Building may parse a JSON or FIT file, so this must not run on the caller's UI thread.
        ThreadChecker.assertWorker();
        if (mStdCrumbDefn != null)
            return true;

        final long tstart = TimePeriod.upTimeMs();

        mStdCrumbDefn = buildStdCrumbDefn();

        final int crumbCount = mStdCrumbDefn.getStdCrumbCount();
        // Success means at least one crumb; on failure the empty definition stays cached.
        final boolean ok = crumbCount > 0;
        Log.ve(TAG, ok, "loadStdCrumbDefn", crumbCount, "crumbs took", TimePeriod.upTimeElapsedMs(tstart), "ms");

        return ok;
    }

    @Override
    public StdEffortProgressTracker loadStdEffortProgressTracker() {
        ThreadChecker.assertWorker();

        final long tstart = TimePeriod.upTimeMs();

        final StdEffortProgressTracker tracker = StdEffortProgressTracker.create(mKSegment);

        // A zero count means the crumbs are not loaded yet or are empty, so a load is tried and
        // the count read again.
        int crumbCount = getStdCrumbCount();

        if (crumbCount == 0) {
            Log.v(TAG, "loadStdEffortProgressTracker loading crumbs");
            loadStdCrumbDefn();
            crumbCount = getStdCrumbCount();
        }

        for (int crumbIndex = 0; crumbIndex < crumbCount; crumbIndex++) {
            StdCrumb crumb = getStdCrumb(crumbIndex);
            // This distance comes from StdCrumb.calculateDistances, which buildStdCrumbDefn runs
            // after collecting the points.
            double crumbDistanceM = crumb.getDistanceM(0);
            tracker.addAllDistanceM(crumbIndex, crumbDistanceM);
        }

        // Passes the segment's stored length so the tracker can scale the crumb distances against
        // it.
        tracker.scaleDistances(getDistanceM());

        Log.v(TAG, "loadStdEffortProgressTracker took", TimePeriod.upTimeElapsedMs(tstart), "ms", tracker);

        return tracker;
    }

    protected StdCrumbDefn buildStdCrumbDefn() {
        ThreadChecker.assertWorker();

        final Array<StdCrumb> crumbs;
        // The record's concrete type picks the source; any other type yields an empty list, so
        // loadStdCrumbDefn reports failure.
        if (mKSegment instanceof StdSegmentDao) {
            crumbs = StravaLiveSegment.loadCrumbsFromJson((StdSegmentDao) mKSegment);
        } else if (mKSegment instanceof KCloudSegment) {
            crumbs = loadCrumbsFromFit((KCloudSegment) mKSegment);
        } else {
            crumbs = new Array<>();
        }

        // Distances are computed only once every point has been added, because each crumb's
        // distance depends on the points before it.
        StdCrumb.calculateDistances(crumbs);

        return new StdCrumbList(getStdCrumbId(), crumbs);
    }

    private static Array<StdCrumb> loadCrumbsFromFit(KCloudSegment cloudSegment) {
        Array<StdCrumb> crumbs = new Array<>();

        // A null file means there is no local copy; an empty list is returned and the load counts
        // as failed.
        File file = StdFileManager.toFile(cloudSegment.getLocalFile());

        if (file == null) {
            Log.e(TAG, "loadCrumbsFromFit no file", cloudSegment);
            return crumbs;
        } else {

            // The native wrapper parses the FIT file, and each point is then read back by index as
            // a handle.
            CruxRoute data = CruxRoute.createWrapper();
            data.loadFromFit(file.getPath());
            for (int i = 0; i < data.getLocationPointCount(); i++) {
                long lp = data.getLocationPoint(i);
                // FIT stores positions as semicircles, which are converted to degrees before a
                // crumb is built.
                double latDeg = Angle.semi_to_deg(CruxRouteLocationPoint.get_lat_fit(lp));
                double lonDeg = Angle.semi_to_deg(CruxRouteLocationPoint.get_lon_fit(lp));
                StdCrumb crumb = new StdCrumb(latDeg, lonDeg, null, null);
                crumbs.add(crumb);

                // 65535 marks an invalid FIT elevation
                int elevG = CruxRouteLocationPoint.get_elevation_fit(lp);
                if (elevG != 65535) {
                    float elevM = Elevation.fit_to_m(elevG);
                    // Reads back the crumb just appended at index i; a null entry means the list
                    // size and the loop index have drifted apart, and it is only logged.
                    StdCrumb entry = crumbs.get(i);
                    if (entry != null) {
                        entry.setElevationM(elevM);
                    } else {
                        Log.e(TAG, "loadCrumbsFromFit crumb count mismatch", i, crumbs.size());
                    }
                }
            }
        }

        return crumbs;
    }

    @Override
    public String toString() {
        return "StdEffortSegment [" + getName() + "]";
    }

    @Override
    public void toJson(JsonWriter jsonWriter, boolean addUi) throws IOException {
        jsonWriter.put("effortId", getStdEffortId(), addUi);
        jsonWriter.put("name", getName());
        KSegmentUtils.toJson("segment", mKSegment, jsonWriter);
        // Reports 0 when crumbs have not been loaded.
        jsonWriter.put("crumbsLen", mStdCrumbDefn != null ? mStdCrumbDefn.getStdCrumbCount() : 0);

        if (addUi) {
            jsonWriter.beginObject("coordinates");
            jsonWriter.beginArray("locations");
            // The null check in the loop condition leaves the array empty when crumbs are
            // unloaded; each location is written as [lon, lat], the GeoJSON order.
            for (int i=0; mStdCrumbDefn != null && i<mStdCrumbDefn.getStdCrumbCount(); i++) {
                StdCrumb crumb = mStdCrumbDefn.getStdCrumb(i);
                jsonWriter.beginArray();
                jsonWriter.put(crumb.getLonDeg());
                jsonWriter.put(crumb.getLatDeg());
                jsonWriter.endArray();
            }
            jsonWriter.endArray();
            jsonWriter.endObject();
        }
    }
}
