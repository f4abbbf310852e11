/*
 * Presents segments from two stores as one KSegment list: local StdSegmentDao rows from the
 * standard database and cloud KCloudSegment entities fetched through KEntityJavaUtils. The list
 * queries put local rows first, then append cloud segments, skipping those whose isDeleted2 is
 * set. The async variant chains the two queries, starting the cloud query only after the local one
 * completes, and fills one list shared by both nested callbacks. Lookup by database id instead
 * picks a single store from a flag. createCSegment and toJson work on single segments, with
 * createCSegment accepting only cloud segments.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltSegment;
import com.ralrevio.kotlin_common.database.entity.KCloudSegment;
import com.ralrevio.kotlin_common.database.entity.KSegment;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.segments.StdSegmentDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Cloud Segment methods.
 */
public class KSegmentUtils {
    private static final String TAG = "KSegmentUtils";

    /**
     * Only cloud segments can be converted; a local StdSegmentDao or a null argument fails the
     * instanceof test and throws IllegalArgumentException.
     */
    public static CruxBoltSegment createCSegment(KSegment kSegment, boolean fromCloud) {
        if (kSegment instanceof KCloudSegment) {
            return 
                    KEntityJavaUtils.INSTANCE.createCSegment((KCloudSegment) kSegment, fromCloud);
        } else {
            throw new IllegalArgumentException("createCSegment unexpected class " + kSegment);
        }
    }
    

    /**
     * Blocking counterpart of queryAllAsync: the result holds every local row followed by the
     * cloud segments for clId that are not marked deleted.
     */
    public static List<KSegment> queryAll(int clId) {
        List<KSegment> rv = new ArrayList<>();

        // First - local segments.
        StdDatabase db = StdDatabaseManager.db();
        List<StdSegmentDao> stdSegments = db.queryAll(StdSegmentDao.class);
        rv.addAll(stdSegments);

        // Second - cloud segments.
        List<KCloudSegment> cloudSegments = KEntityJavaUtils.INSTANCE.queryAllSegments(clId);
        for (KCloudSegment cloudSegment : cloudSegments) {
            // Deleted cloud segments stay in the cloud store but are hidden from callers here and
            // in queryAllAsync.
            if (!cloudSegment.isDeleted2()) {
                rv.add(cloudSegment);
            }
        }

        return rv;
    }

    public static void queryAllAsync(long clId, KSegmentsCallback callback) {

        StdDatabaseManager.get().query(StdSegmentDao.class, TAG, new StdSegmentDao.StdSegmentDaosCallback() {
            // Field of the anonymous callback, created fresh per queryAllAsync call and shared
            // with the nested cloud callback, so local and cloud results end up in one list.
            final List<KSegment> kSegments = new ArrayList<>();

            @Override
            public void onComplete(List<StdSegmentDao> results) {
                kSegments.addAll(results);
                // The cloud query starts inside the local onComplete, which fixes the order: local
                // rows are always in the list before any cloud segment.
                KEntityJavaUtils.INSTANCE.queryAll(clId, new KEntityJavaUtils.KCloudSegmentsCallback() {
                    @Override
                    public void onPreComplete(List<KCloudSegment> results) {
                        for (KCloudSegment segment : results) {
                            if (!segment.isDeleted2()) {
                                kSegments.add(segment);
                            }
                        }
                        // The caller's pre-complete result is the combined list: all local rows
                        // plus the non-deleted cloud segments.
                        callback.onPreComplete(kSegments);
                    }

                    @Override
                    public void onComplete(List<KCloudSegment> results) {
                        // The final cloud results are not re-read; the caller receives the list
                        // already built during onPreComplete.
                        callback.onComplete(kSegments);
                    }
                });
            }
        }, null);
    }

    public static int queryCount(long clId) {
        StdDatabaseManager db = StdDatabaseManager.get();
        int cntLocalSegment = db.getCount(StdSegmentDao.class);
        // The total adds the full local row count to whatever querySegmentsCount reports for the
        // false argument; it is not computed from the filtered lists queryAll builds.
        int cntCloud = KEntityJavaUtils.INSTANCE.querySegmentsCount(clId, false);
        return cntLocalSegment + cntCloud;
    }

    /**
     * isCloudId chooses the store; the callback receives either a KCloudSegment or a
     * StdSegmentDao, both typed as KSegment.
     */
    public static void queryForDbId(long id, boolean isCloudId, KSegmentCallback callback) {
        if (isCloudId) {
            KEntityJavaUtils.INSTANCE.queryDbId(id, new KEntityJavaUtils.KCloudSegmentCallback() {
                @Override
                public void onPreComplete(KCloudSegment result) {
                    callback.onPreComplete(result);
                }

                @Override
                public void onComplete(KCloudSegment result) {
                    callback.onComplete(result);
                }
            });
        } else {
            // The local store takes an int id, so the long id is narrowed with a cast before the
            // lookup.
            StdDatabaseManager.get().queryDbId(StdSegmentDao.class, TAG, (int) id, new StdDatabaseManager.StdDatabaseResultCallback<StdSegmentDao>() {
                @Override
                public void onPreComplete(StdSegmentDao result) {
                    callback.onPreComplete(result);
                }

                @Override
                public void onComplete(StdSegmentDao result) {
                    callback.onComplete(result);
                }
            });
        }
    }

    /**
     * The two achievement durations are written under keys with -KOM and -PR suffixes, alongside
     * the segment's distance, name, provider id and start coordinates.
     */
    public static void toJson(String k, KSegment kSegment, JsonWriter w) throws IOException {
        w.beginObject(k);
        w.put("distanceM", kSegment.getDistanceM());
        w.put("achievementDurationSec-KOM", kSegment.getKomDurationSec());
        w.put("achievementDurationSec-PR", kSegment.getPrDurationSec());
        w.put("name", kSegment.getName());
        w.put("providerId", kSegment.getProviderId());
        w.put("startLatDeg", kSegment.getStartLatDeg());
        w.put("startLonDeg", kSegment.getStartLonDeg());
        w.endObject();
    }

    /**
     * Typed callback classes let both local and cloud results be delivered as KSegment through the
     * database manager's callback types.
     */
    public static class KSegmentsCallback extends StdDatabaseManager.StdDatabaseResultsCallback<KSegment> { }

    public static class KSegmentCallback extends StdDatabaseManager.StdDatabaseResultCallback<KSegment> { }

}
