/*
 * Sync manager for route providers. It registers seven cloud route providers and, when a share
 * site's authorization is removed, deletes that site's stored routes. A single instance is reached
 * through get or opt, which cache the manager obtained from the app's manager registry.
 */
package com.ralrevio.support.routes.provider;

import android.content.Context;

import com.ralrevio.common.util.Array;
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltRouteProviderType;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.cloud.StdProviderSyncManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.share.ShareSiteType;

public class StdRouteProviderSyncManager extends StdProviderSyncManager {

    public StdRouteProviderSyncManager(Context context) {
        super(context, 0, "RouteSyncManager");
    }

    @Override
    protected void onShareSiteTypeAuthDel(ShareSiteType shareSiteType) {
        super.onShareSiteTypeAuthDel(shareSiteType);

        // The base handler runs first. Best Bike Split covers two provider types, course and race,
        // so both are cleared. Share site types not listed here keep their stored routes.
        switch (shareSiteType) {
            case STRAVA:
                KRouteUtils.deleteAll(KCruxBoltRouteProviderType.STRAVA, null, TAG());
                break;
            case KOMOOT:
                KRouteUtils.deleteAll(KCruxBoltRouteProviderType.KOMOOT, null, TAG());
                break;
            case BEST_BIKE_SPLIT:
                KRouteUtils.deleteAll(KCruxBoltRouteProviderType.BBS_COURSE, null, TAG());
                KRouteUtils.deleteAll(KCruxBoltRouteProviderType.BBS_RACE, null, TAG());
                break;
            case SINGLE_TRACKS:
                KRouteUtils.deleteAll(KCruxBoltRouteProviderType.SINGLE_TRACKS, null, TAG());
                break;
            case MTB_PROJECT:
                KRouteUtils.deleteAll(KCruxBoltRouteProviderType.MTB_PROJECT, null, TAG());
                break;
            case RIDE_WITH_GPS:
                KRouteUtils.deleteAll(KCruxBoltRouteProviderType.RIDE_WITH_GPS, null, TAG());
                break;
        }
    }

    @Override
    protected void registerProviders(Array<StdProvider> providers) {
        final Context context = getContext();
        providers.add(new StdRouteProviderStrava(context));
        providers.add(new StdRouteProviderRideWithGps(context));
        providers.add(new StdRouteProviderBbsRace(context));
        providers.add(new StdRouteProviderBbsCourse(context));
        providers.add(new StdRouteProviderKomoot(context));
        providers.add(new StdRouteProviderSingleTracks(context));
        providers.add(new StdRouteProviderMtbProject(context));
    }

    //**********************************************************************************************
    // Singleton Lifecycle
    //**********************************************************************************************

    private static StdRouteProviderSyncManager sInstance = null;

    /**
     * get uses getManager and opt uses optManager, sharing one class-level lock and one cached
     * field. Once any call has stored a non-null instance, both return it without asking again; a
     * null result from opt leaves the field empty, so the next call asks the registry again.
     */
    public synchronized static StdRouteProviderSyncManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdRouteProviderSyncManager.class);
        }
        return sInstance;
    }

    public synchronized static StdRouteProviderSyncManager opt() {
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdRouteProviderSyncManager.class);
        }
        return sInstance;
    }

}
