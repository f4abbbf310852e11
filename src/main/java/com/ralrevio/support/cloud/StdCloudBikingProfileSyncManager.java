/*
 * Reconciles the biking profile rows stored locally for the current cloud account with the rows
 * fetched from the server. onSync loads both lists and, for each remote row, finds the local row
 * with the same token through findOrQueryLocal. getSyncAction compares update times to pick a
 * code, and the switch either overwrites the local row from the remote one or counts it as
 * matched. Every handled row is removed from the working local list, so the rows left over are the
 * local-only ones, and those are flagged deleted.
 */
package com.ralrevio.support.cloud;

import android.content.Context;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltTableType;
import com.ralrevio.support.managers.StdApp;

import java.util.List;
import java.util.Objects;

public class StdCloudBikingProfileSyncManager extends StdCloudSyncManager {
    

    /**
     * Passed to the base constructor and also used as the source tag on every commit made by
     * onSync.
     */
    private static final String TAG = "StdCloudBikingProfileSyncManager";


    /**
     * Filled lazily by get() from StdApp and reused afterwards.
     */
    private static StdCloudBikingProfileSyncManager sInstance;


    //*********************************************************************************************
    // Lifecycle
    //*********************************************************************************************

    public StdCloudBikingProfileSyncManager(Context context) {
        super(context, TAG);
    }

    @Override
    public void resetLastSyncTimeMs() {
        super.resetLastSyncTimeMs();
    }

    /**
     * Public entry point that forwards straight to the base class scheduler.
     */
    public void syncSoon(String reason, int delayMs) {
        syncSoonInternal(reason, delayMs);
    }


    //*********************************************************************************************
    // StdCloudSyncManager
    //*********************************************************************************************

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected int[] getCruxBoltTableTypes() {
        // Only the BIKING_PROFILES table type is reported.
        return TABLE_TYPES;
    }

    @Override
    protected Object onSync(String reason) {
        // Returns null on every path, including both early exits and a completed sync.
        ThreadChecker.assertWorker();

        Log.v(TAG, "onSync", reason);

        // Stats are registered before the cloudId and network checks, so an aborted sync still
        // registers an entry with no counts filled in.
        StdCloudSyncStats stats = registerSync("bikingProfiles");

        final long startMs = TimePeriod.upTimeMs();

        CloudId cloudId = CloudId.getCurrent();

        if (cloudId == null) {
            Log.w(TAG, "onSync no cloudId");
            return null;
        }

        if (!NetworkChecker.isNetworkAvailable(getContext())) {
            Log.w(TAG, "onSync no network");
            return null;
        }

        //
        // fetch localRows
        //
        List<CloudBikingProfileDao> localRows = CloudBikingProfileDao.queryUser(cloudId);
        // Counted before matching, so this is the full local list size, not the number of rows
        // later deleted.
        stats.local = localRows.size();

        //
        // fetch remoteRows
        //
        List<CloudBikingProfile> remoteRows = CloudBikingProfile.fetchAll(cloudId);
        stats.remote = remoteRows.size();

        Log.v(TAG, "onSync syncing", localRows.size(), "localRows", remoteRows.size(),
                "remoteRows");

        //
        // cross reference localRows with remoteRows
        //
        for (CloudBikingProfile remoteRow : remoteRows) {

            String remoteToken = remoteRow.getToken();

            // The result is a row from the list, a row found by a separate token query, or null
            // when neither has the token.
            CloudBikingProfileDao localRow = findOrQueryLocal(localRows, remoteToken);

            int syncAction = getSyncAction(localRow, remoteRow);

            String syncActionStr = SyncAction.toString(syncAction);

            Log.v(TAG, "onSync", syncActionStr, localRow, remoteRow);

            switch (syncAction) {
                case 4:
                case 6:
                    // localRow can only be null here for code 6, because getSyncAction returns 6
                    // exactly when no local row was found.
                    if (localRow == null) localRow = new CloudBikingProfileDao();
                    localRow.updateFrom(remoteRow);
                    // Committing with the remote update time makes the two times equal, so the
                    // next sync returns 0 for this row instead of pulling it again.
                    localRow.commit(remoteRow.getUpdateTimeMs(), TAG);
                    // Taking the row out of localRows keeps it out of the deletion pass below.
                    remove(localRow, localRows);
                    stats.pulled++;
                    break;

                case 0:
                case 8:
                case 9:
                case 11:
                case 12:
                case 13:
                case 14:
                    // getSyncAction returns 0 only when a local row exists and the times are
                    // equal, so localRow is non-null on that path.
                    remove(localRow, localRows);
                    stats.matched++;
                    break;

                // getSyncAction only ever returns 0, 4 or 6, so these codes are never reached by
                // the current logic and only log.
                case 1:
                case 2:
                case 3:
                case 5:
                case 7:
                case 10:
                    // Unexpected
                    Log.e(TAG, "onSync unexpected syncAction=" + syncActionStr);
                    break;

            }
        }

        //
        // Local-only rows must have been deleted remotely
        //
        Log.v(TAG, "onSync deleting", localRows.size(), "localRows");
        // Rows still here had no remote row with a matching token.
        for (CloudBikingProfileDao localRow : localRows) {
            Log.v(TAG, "onSync deleting", localRow);
            // setDeleted reports whether the flag actually changed, so rows already marked deleted
            // are not committed again.
            boolean changed = localRow.setDeleted(true);
            if (changed) {
                localRow.commit(-1L, TAG);
            }
        }

        Log.v(TAG, "onSync took", TimePeriod.upTimeElapsedMs(startMs), "ms");

        return null;
    }

    //*********************************************************************************************
    // get()
    //*********************************************************************************************

    public static StdCloudBikingProfileSyncManager get() {
        if (sInstance == null)
            sInstance = StdApp.getManager(StdCloudBikingProfileSyncManager.class);
        return sInstance;
    }

    //*********************************************************************************************
    // Impl
    //*********************************************************************************************

    private static final int[] TABLE_TYPES = new int[] {
            CruxBoltTableType.BIKING_PROFILES,
    };


    private static CloudBikingProfileDao findOrQueryLocal(List<CloudBikingProfileDao> localRows,
                                                          String token) {
        // Objects.equals tolerates null tokens on either side.
        for (CloudBikingProfileDao localRow : localRows) {
            if (Objects.equals(localRow.getToken(), token))
                return localRow;
        }
        // Falls back to a database lookup for rows that exist locally but were not in the
        // queryUser result.
        return CloudBikingProfileDao.queryForToken(token);
    }

    // Any difference in update time pulls the remote row
    private static int getSyncAction(CloudDao localRow, CloudObject remoteRow) {
        // For example, local 1000 and remote 2000 returns 4, local 3000 and remote 2000 also
        // returns 4, equal times return 0, and no local row returns 6.
        if (localRow != null) {
            long localUpdateTimeMs = localRow.getUpdateTimeMs();
            long remoteUpdateTimeMs = remoteRow.getUpdateTimeMs();
            if (localUpdateTimeMs > remoteUpdateTimeMs)
                return 4;
            if (localUpdateTimeMs < remoteUpdateTimeMs)
                return 4;

            return 0;
        } else {
            return 6;
        }
    }
}
