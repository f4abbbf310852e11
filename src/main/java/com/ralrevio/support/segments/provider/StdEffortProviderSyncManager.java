/*
 * Registers the Strava effort provider with the generic provider sync manager and reacts to Strava
 * deauthorization by deleting segment records and clearing the forced-fetch timestamp, so a later
 * sync refetches live data. get returns a process-wide instance looked up from StdApp.
 */
package com.ralrevio.support.segments.provider;

import android.content.Context;

import com.ralrevio.common.util.Array;
import com.ralrevio.support.cloud.StdProviderSyncManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.segments.StdSegmentDao;
import com.ralrevio.support.share.ShareSiteType;

/**
 * Responsible for managing all effort providers.
 */
public class StdEffortProviderSyncManager extends StdProviderSyncManager {
    
    public StdEffortProviderSyncManager(Context context) {
        super(context, 2, "SegmentSyncManager");
    }

    public void forceFetchLiveSegmentsOnNextSync() {
        StdEffortProviderStrava.forceFetchLiveSegmentsOnNextSync(getContext());
    }
    
    @Override
    protected void onShareSiteTypeAuthDel(ShareSiteType shareSiteType) {
        // The base handling runs first, then the Strava-specific cleanup; other site types get
        // only the base behaviour.
        super.onShareSiteTypeAuthDel(shareSiteType);
        
        switch (shareSiteType) {
            case STRAVA:
                StdEffortProviderStrava.forceFetchLiveSegmentsOnNextSync(getContext());
                // Provider type 0 and a null instant are passed, unlike sync, which passes its
                // start instant.
                StdSegmentDao.deleteAll(0, null, TAG());
                break;
            default:
        }
    }

    @Override
    protected void registerProviders(Array<StdProviderSyncManager.StdProvider> providers) {
        final Context context = getContext();
        providers.add(new StdEffortProviderStrava(context));
    }

    private static StdEffortProviderSyncManager sInstance;

    /**
     * Synchronized lazy lookup; a null result is not cached, so the lookup repeats on the next
     * call.
     */
    public synchronized static StdEffortProviderSyncManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdEffortProviderSyncManager.class);
        }
        
        return sInstance;
    }
}
