/*
 * Syncs the user's starred Strava segments into local segment records. sync runs on a worker
 * thread: it checks authorization and network, re-fetches the athlete to detect segments newly
 * becoming allowed (broadcast through Listener), and decides from a stored timestamp whether live
 * segment data must be force-fetched. fetchAllSegmentData then pages through starred segments,
 * filters them, and populates and commits one StdSegmentDao per kept segment. After a fully
 * successful pass, sync calls StdSegmentDao.deleteAll with the instant captured at the start of
 * the sync. The timestamp sits in a Prefs store that the static forceFetchLiveSegmentsOnNextSync
 * clears, so the next sync forces a refetch.
 */
package com.ralrevio.support.segments.provider;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.segments.StdEffortId;
import com.ralrevio.support.segments.StdSegmentDao;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.share.StravaAthlete;
import com.ralrevio.support.share.StravaClient;
import com.ralrevio.support.share.StravaLiveSegment;
import com.ralrevio.support.share.StravaSegment;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class StdEffortProviderStrava extends StdEffortProvider {

    private static final String TAG = "StdEffortProviderStrava";

    /**
     * Epoch milliseconds of the last successful forced fetch; an absent key is read as -1, which
     * forces the next sync.
     */
    private static final String KEY_LAST_FORCE_FETCH_TIME = "lastForceFetchSyncTimeMs";

    /**
     * Segments are kept only when their activity type equals this, ignoring case.
     */
    private static final String TYPE_RIDE = "Ride";

    private final Context mContext;
    
    private final Prefs mPrefs;
    
    private final StravaClient mClient;
    
    public StdEffortProviderStrava(Context context) {
        mContext = context;
        mClient = new StravaClient(context);
        // Uses the same getPrefs store that the static forceFetchLiveSegmentsOnNextSync clears.
        mPrefs = getPrefs(context);
    }

    @Override
    public void cancelSync() {
        Log.w(TAG, "cancelSync not implemented (yet)");
    }

    /**
     * Removing the key makes the next sync read -1 and force-fetch live segments.
     */
    public static void forceFetchLiveSegmentsOnNextSync(Context context) {
        Log.v(TAG, "forceFetchLiveSegmentsOnNextSync");
        final Prefs prefs = getPrefs(context);
        prefs.remove(KEY_LAST_FORCE_FETCH_TIME);
    }
    
    //*********************************************************************************************
    // StdProvider
    //*********************************************************************************************

    @Override
    public int getProviderType() {
        return StdEffortProviderType.STRAVA;
    }
    
    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.STRAVA;
    }
    
    @Override
    public boolean isAuthenticated() {
        return mClient.isAuthorized();
    }

    @Override
    public boolean isAllowed() {
        // Needs both authorization and a cached athlete that allows segments; with no cached
        // athlete the result is false, and no network call is made.
        if (!mClient.isAuthorized()) return false;
        final StravaAthlete stravaAthlete = StravaAthlete.getCachedStravaAthlete(mContext);
        return stravaAthlete != null ? stravaAthlete.isSegmentsAllowed() : false;
    }

    @Override
    public boolean sync(Context context) {
        ThreadChecker.assertWorker();
        // Captured before any fetching and later passed to StdSegmentDao.deleteAll; the uptime
        // value only feeds the duration log.
        final TimeInstant timeInstant = TimeInstant.now();
        final long uptimeMs = TimePeriod.upTimeMs();

        Log.v(TAG, "sync");
        
        // Read from the cached athlete before the re-fetch below, so that a change from not
        // allowed to allowed can be detected afterwards.
        final boolean allowed = isAllowed();
        
        if (!isAuthenticated()) {
            Log.e(TAG, "sync not authenticated");
            return false;
        }
        
        if (!NetworkChecker.isNetworkAvailable(mContext)) {
            Log.e(TAG, "sync no network");
            return false;
        }
        
        // Re-fetch the athlete before proceeding
        Log.v(TAG, "sync StravaAthlete.fetchSync...");
        // A failed fetch does not stop the sync; it only makes isAllowed false, so no ALLOWED
        // broadcast is sent.
        final StravaAthlete athlete = StravaAthlete.fetchSync(mContext, 0L);
        final boolean gotAthlete = athlete != null;
        Log.ve(TAG, gotAthlete, "sync StravaAthlete.fetchSync", ToString.ok(gotAthlete), athlete);
        
        final boolean isAllowed = athlete != null ? athlete.isSegmentsAllowed() : false;
        // Broadcasts only on the transition from not allowed to allowed; losing permission sends
        // nothing.
        if (!allowed && isAllowed) {
            Listener.notifyAllowed(context);
        }

        boolean isForceFetchSync = false;
        final long now = TimeInstant.nowMs();
        final long lastForceFetchSyncTimeMs = mPrefs.getLong(KEY_LAST_FORCE_FETCH_TIME, -1L);
        if (lastForceFetchSyncTimeMs < 0) {
            Log.v(TAG, "sync no lastForceFetchLiveSegmentsTimeMs");
            
            isForceFetchSync = true;
            
        } else {
            final long msSinceLastForceFetchLiveSegments = now - lastForceFetchSyncTimeMs;
            Log.v(TAG, "sync msSinceLastForceFetchLiveSegments=" + msSinceLastForceFetchLiveSegments);
            
            // A negative gap (clock moved back) or more than 12 hours (43,200,000 ms) forces a
            // fetch; e.g. last forced at 08:00 and now 21:00 gives 13 h, which forces, while 19:00
            // gives 11 h, which does not.
            if ((msSinceLastForceFetchLiveSegments < 0) || (msSinceLastForceFetchLiveSegments > TimeUnit.HOURS.toMillis(12))) {
                isForceFetchSync = true;
            }
        }
        
        Log.v(TAG, "sync fetchAllSegmentData forceFetchLiveSegments=" + isForceFetchSync, "...");
        final boolean ok = fetchAllSegmentData(isForceFetchSync);
        Log.ve(TAG, ok, "sync fetchAllSegmentData", ToString.ok(ok));
        
        // Stored only on success, so a failed forced sync forces again next time.
        if (ok && isForceFetchSync) {
            mPrefs.putLong(KEY_LAST_FORCE_FETCH_TIME, now);
        }
        
        if (!ok) {
            return false;
        }

        // Reached only after every page was fetched; the start-of-sync instant is passed, not the
        // current time.
        StdSegmentDao.deleteAll(0, timeInstant, TAG);

        Log.v(TAG, "sync took", TimePeriod.upTimeElapsedMs(uptimeMs), "ms");
        
        return true;
    }
    
    //*********************************************************************************************
    // Object
    //*********************************************************************************************

    @Override
    public String toString() {
        return "StdEffortProviderStrava []";
    }

    //*********************************************************************************************
    // Implementation
    //*********************************************************************************************

    /**
     * @return true if the entire sync succeeded
     */
    private boolean fetchAllSegmentData(boolean forceFetchLiveSegments) {
        ThreadChecker.assertWorker();
        int downloadedCount = 0;
        
        // Pages are 1-based with 10 per page, and a page with fewer than 10 ends the loop; e.g. 23
        // starred segments give pages of 10, 10 and 3, while exactly 20 needs a third, empty page
        // to stop.
        int page = 1;
        boolean more = true;
        
        while (more) {
            Log.v(TAG, "fetchAllSegmentData fetch starred segments...");
            List<StravaSegment> stravaSegments = mClient.fetchStarredSegments(page, 10);

            // A failed page aborts the whole pass with false, but segments committed from earlier
            // pages are kept.
            if (stravaSegments == null) {
                Log.e(TAG, "fetchAllSegmentData fetch starred segments FAILED");
                return false;
            }
            
            Log.v(TAG, "fetchAllSegmentData fetch starred segments OK", stravaSegments.size());

            final int size = stravaSegments.size();

            // The page counter and loop flag are settled before the segments are processed, since
            // processing never leaves the loop early.
            if (size < 10) {
                Log.v(TAG, "fetchAllSegmentData", size, "segments, last");
                more = false;
            } else {
                Log.v(TAG, "fetchAllSegmentData", size, "segments, more");
                page++;
            }

            for (int i = 0; i < size; i++) {
                StravaSegment stravaSegment = stravaSegments.get(i);
                Log.v(TAG, "fetchAllSegmentData processing segment", i, stravaSegment);
                String type = stravaSegment.getActivityTypeStr();
                
                // A null or non-ride type skips only this segment.
                if (type == null || !type.equalsIgnoreCase(TYPE_RIDE)) {
                    Log.w(TAG, "fetchAllSegmentData invalid type", type, stravaSegment);
                    continue;
                }
                
                String stravaSegmentId = stravaSegment.getId();

                Boolean hazardous = stravaSegment.isHazardous();
                // A null hazardous flag counts as not hazardous.
                if (hazardous != null && hazardous) {
                    Log.w(TAG, "fetchAllSegmentData skipping segment as hazardous", stravaSegment);
                    continue;
                }

                // A missing grade defaults to 0.0 and is kept; e.g. -0.3 is skipped, while -0.2 is
                // kept.
                double gradeAvg = stravaSegment.getGradeAvgPercent(0.0);
                if (gradeAvg < -0.25) {
                    Log.w(TAG, "fetchAllSegmentData skipping segment as grade less than -0.25 avgGrade=", gradeAvg);
                    continue;
                }
                
                // The force flag from sync is passed through; a null result skips this segment
                // without failing the sync.
                StravaLiveSegment stravaLiveSegment = StravaLiveSegment.loadOrFetch(mContext, stravaSegmentId, forceFetchLiveSegments);

                if (stravaLiveSegment == null) {
                    Log.w(TAG, "fetchAllSegmentData fetch StravaLiveSegment failed", stravaSegment);
                    continue;
                } else {
                    Log.v(TAG, "fetchAllSegmentData fetch KOM effort success");                    
                }
                
                // Always true here, because a null result has already continued the loop.
                if (stravaLiveSegment != null) {
                    stravaLiveSegment.decodeEffortData();
                }

                StdEffortId segmentId = stravaSegment.getSegmentId();

                // An existing record is repopulated in place; otherwise a new one is created under
                // the same segment id.
                StdSegmentDao segmentDao = StdSegmentDao.query(segmentId);
                
                if (segmentDao != null) {
                    Log.v(TAG, "fetchAllSegmentData StdSegmentDao exists");
                } else {
                    Log.v(TAG, "fetchAllSegmentData StdSegmentDao not found, creating");
                    segmentDao = new StdSegmentDao(segmentId);
                }
                
                segmentDao.populate(stravaSegment, stravaLiveSegment);
                // The commit is not awaited, so downloadedCount counts commits issued, not ones
                // completed.
                segmentDao.commitAsync();
                downloadedCount++;
            }
        }
        
        Log.v(TAG, "fetchAllSegmentData download count", downloadedCount);

        return true;
    }
    
    /**
     * Builds a new Prefs on each call with a fixed store name that differs from the class name, so
     * the instance field and the static method reach the same store.
     */
    private static Prefs getPrefs(Context context) {
        return new Prefs(context, "StdSegmentProviderStrava");
    }

    //*********************************************************************************************
    // Listener
    //*********************************************************************************************
    
    public static class Listener extends LocalIntentListener {
        
        /**
         * notifyAllowed is private, so only sync within this class fires ALLOWED; receivers
         * subclass Listener and override onAllowed.
         */
        private static final String PREFIX = "StdEffortProviderStrava.";
        
        private static final String ALLOWED = PREFIX + "ALLOWED";

        private static void notifyAllowed(Context context) {
            sendLocalBroadcast(context, new Intent(ALLOWED));
        }

        @Override
        protected void onReceive(String action, Intent intent) {
            // populateFilter registers only ALLOWED, so any other action reaching here is logged
            // as an error.
            switch (action) {
                case ALLOWED:
                    onAllowed();
                    return;
                default: 
                    Log.e(TAG, "onReceive", action, "FAILED");
                    return;
            }
        }

        @Override
        protected void populateFilter(IntentFilter intentFilter) {
            intentFilter.addAction(ALLOWED);
        }
        
        /**
         * No-op by default; subclasses override it to react when segments become allowed.
         */
        protected void onAllowed() {
        }
    }
}
