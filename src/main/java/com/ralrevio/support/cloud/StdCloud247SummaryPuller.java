/*
 * Keeps recent 24/7 day summaries in local Cloud247DaySummaryDao rows, pulling them from the cloud
 * and, when no cloud id is available, storing a provisional summary for today built locally.
 * onPollBg decides when to sync by comparing the last sync time with a period held in ML, and the
 * base class's sync machinery then calls onSync, which tries the pull and falls back to the
 * provisional summary. The period starts at one hour, drops to 10 seconds after
 * syncSoonWithEaseBackRetry, doubles after each pull that changes nothing, and resets to one hour
 * once a pull changes a summary. ML is read and written only inside synchronized blocks, because
 * polling, syncing and retry requests all touch the period.
 */
package com.ralrevio.support.cloud;

import android.content.Context;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.NumberUtils;
import com.ralrevio.crux._247.Crux247DaySummary;
import com.ralrevio.crux._247.Crux247Utils;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.util.Std247Utils;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Retrieves the 247 day summaries from the cloud. If that fails, a provisional day summary
 * is created locally.
 */
public class StdCloud247SummaryPuller extends StdCloudSyncManager {

    private static final String TAG = "StdCloud247SummaryPuller";

    private static StdCloud247SummaryPuller sInstance;

    private static final long _1HR_AS_MS = TimeUnit.HOURS.toMillis(1);

    /**
     * Holds the mutable sync period; every read and write of syncPeriodMs in this class is inside
     * synchronized (ML).
     */
    private static class MustLock {
        long syncPeriodMs = _1HR_AS_MS;
    }

    private final MustLock ML = new MustLock();

    public StdCloud247SummaryPuller(Context context) {
        super(context, TAG);
    }

    public void syncSoonWithEaseBackRetry(String reason) {
        Log.d(TAG, "syncSoonWithEaseBackRetry reason=" + reason);
        // Requests an immediate sync, then shortens the period so later polls keep re-checking
        // every 10 seconds until a pull with no change starts doubling it again.
        syncSoon("syncSoonWithEaseBackRetry-" + reason, -1);
        synchronized (ML) {
            ML.syncPeriodMs = TimeUnit.SECONDS.toMillis(10);
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onPollBg(long elapsedMs) {
        super.onPollBg(elapsedMs);

        // The check runs only when elapsedMs is a multiple of 10, and the waiting log below only
        // on multiples of 60, which keeps per-poll work light.
        if ((elapsedMs % 10) == 0) {

            if (isSyncScheduled() || isSyncing()) {
                return; // don't want to double schedule
            }

            CloudId cloudId = CloudId.getCurrent();

            if (cloudId != null) {

                synchronized (ML) {
                    long lastSyncTimeMs = getLastSyncTimeMs(cloudId);
                    // Example: last sync at T with a one-hour period and now T plus 40 minutes
                    // gives 20 minutes remaining, so only a log line; at T plus 61 minutes the
                    // value is negative and a sync is scheduled with delay 0.
                    long timeTillNextSyncMs = lastSyncTimeMs + ML.syncPeriodMs - TimeInstant.nowMs();
                    TimePeriod timeTillNextSync = TimePeriod.fromMs(timeTillNextSyncMs);
                    TimePeriod syncPeriod = TimePeriod.fromMs(ML.syncPeriodMs);

                    if (timeTillNextSyncMs > 0) {
                        if ((elapsedMs % 60) == 0) {
                            Log.v(TAG, "onPollBg timeTillNextSync=" + timeTillNextSync, "syncPeriod=" + syncPeriod);
                        }
                    } else {
                        Log.v(TAG, "onPollBg timeout reached", syncPeriod);
                        syncSoon("onPollBg " + syncPeriod, 0);
                    }
                }
            }
        }
    }

    @Override
    protected Object onSync(String reason) {
        Log.v(TAG, "onSync", reason);

        // In the shown code the pull reports failure only when there is no current cloud id, so
        // the provisional path then runs with a null cloudId.
        if (pullOfficialDaySummariesFromCloud()) {

            Log.v(TAG, "onSync pullOfficialDaySummariesFromCloud OK");

        } else {

            Log.v(TAG, "onSync pullOfficialDaySummariesFromCloud FAILED, create provisional");

            createProvisionalDaySummary();
        }

        return null;
    }

    private void createProvisionalDaySummary() {
        long startMs = TimePeriod.upTimeMs();

        Log.v(TAG, "createProvisionalDaySummary");

        int dayCodeNow = Crux247Utils.getDayCodeNow();
        CloudId cloudId = CloudId.getCurrent();
        // A null result means nothing can be built for today, and nothing is stored.
        Crux247DaySummary provisionalDaySummary = Std247Utils.createProvisionalDaySummary(dayCodeNow, cloudId, -1);

        if (provisionalDaySummary == null) {
            Log.d(TAG, "createProvisionalDaySummary no daySummary created");
            return;
        }

        // Today's existing row is reused, so repeated provisional runs update one row per day code
        // instead of adding rows.
        Cloud247DaySummaryDao provisionalDao = Cloud247DaySummaryDao.queryDayCode(dayCodeNow, cloudId);

        if (provisionalDao == null) {
            provisionalDao = new Cloud247DaySummaryDao(dayCodeNow);
        }

        // Provisional rows are written with -1 as their cloud id and a user id of 0 when no one is
        // logged in.
        provisionalDao.updateFrom(provisionalDaySummary, -1, cloudId != null ? cloudId.getUserClIdInt() : 0);
        provisionalDao.commit(-1, TAG);

        Log.v(TAG, "createProvisionalDaySummary took", TimePeriod.upTimeElapsedMs(startMs), "ms");
    }

    /**
     * @return true if sync was successful (sync stored), false if failed (provisional sync should be attempted)
     */
    private boolean pullOfficialDaySummariesFromCloud() {
        Log.v(TAG, "pullOfficialDaySummariesFromCloud");

        CloudId cloudId = CloudId.getCurrent();

        if (cloudId == null) {
            Log.v(TAG, "pullOfficialDaySummariesFromCloud no cloudId");
            return false;
        }

        TimeInstant now = TimeInstant.now();
        long nowMs = now.asMs();
        // Only summaries from the last 7 days are requested, measured back from now.
        long lastNDaysMs = now.subtract(TimePeriod.fromDays(7)).asMs();
        List<Cloud247DaySummary> daySummaries = Cloud247DaySummary.fetchAll(cloudId, lastNDaysMs);

        Log.v(TAG, "pullOfficialDaySummariesFromCloud", daySummaries.size(), "daySummaries");

        boolean change = false;

        for (Cloud247DaySummary daySummary : daySummaries) {
            int daySummaryClId = daySummary.getClIdInt();
            int userClId = daySummary.getUserClIdInt();
            int dayCode = daySummary.getDayCode();

            // Rows are matched by the summary's cloud id, not by day code; a missing match creates
            // a new row for that day code.
            Cloud247DaySummaryDao dao = Cloud247DaySummaryDao.queryCloudId(daySummaryClId);

            if (dao == null) {
                Log.v(TAG, "pullOfficialDaySummariesFromCloud creating dao for", daySummary);
                dao = new Cloud247DaySummaryDao(dayCode);
            } else {
                Log.v(TAG, "pullOfficialDaySummariesFromCloud updating dao for", daySummary);
            }

            // Before and after values both pass through NumberUtils.roundDownTo with 10, so only
            // differences that survive that rounding count as a change.
            int pre = NumberUtils.roundDownTo(dao.getDaySeconds(), 10);

            dao.updateFrom(daySummary, daySummaryClId, userClId);
            dao.commit(nowMs, TAG);

            int post = NumberUtils.roundDownTo(dao.getDaySeconds(), 10);

            if (pre != post) {
                Log.v(TAG, "pullOfficialDaySummariesFromCloud change detected", dao, "daySecondsPre=", pre);
                change = true;
            }
        }

        // Recorded even when the cloud returned no summaries, so the next poll waits a full
        // period; the no-cloud-id failure path never reaches this.
        setLastSyncTimeMs(cloudId, nowMs);

        synchronized (ML) {
            if (change) {
                Log.d(TAG, "pullOfficialDaySummariesFromCloud changed, go back to 1h polling");
                ML.syncPeriodMs = _1HR_AS_MS;
            } else {
                // With no change the period doubles up to one hour: starting at 10 s it goes 20,
                // 40, 80, 160, 320, 640, 1280, 2560 s, then caps at 3600 s.
                ML.syncPeriodMs = Math.min(_1HR_AS_MS, 2 * ML.syncPeriodMs);
                Log.d(TAG, "pullOfficialDaySummariesFromCloud no change, check again in", TimePeriod.fromMs(ML.syncPeriodMs));
            }
        }

        // Success means the fetch loop ran, even if zero summaries came back or none changed.
        return true;
    }

    /**
     * Looks up the manager from StdApp on first use and caches it in sInstance for later calls.
     */
    public static StdCloud247SummaryPuller get() {
        if (sInstance == null)
            sInstance = StdApp.getManager(StdCloud247SummaryPuller.class);

        return sInstance;
    }

    /**
     * Public entry so other code can request a sync on this manager through the base class's
     * syncSoonInternal.
     */
    public void syncSoon(String reason, int delayS) {
        super.syncSoonInternal(reason, delayS);
    }


}
