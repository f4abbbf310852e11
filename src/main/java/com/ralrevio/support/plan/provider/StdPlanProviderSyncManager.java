/*
 * Holds the plan providers and removes stored plans when an account's authorization is deleted.
 * registerProviders fills the list with six providers, each sharing this manager's context. Access
 * goes through a lazily cached singleton that is looked up from StdApp.
 */
package com.ralrevio.support.plan.provider;

import android.content.Context;

import com.ralrevio.common.util.Array;
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltPlanProviderType;
import com.ralrevio.support.cloud.KPlanUtils;
import com.ralrevio.support.cloud.StdProviderSyncManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.share.ShareSiteType;

public class StdPlanProviderSyncManager extends StdProviderSyncManager {

    /**
     * Shared by get and opt; both are synchronized on the class, so only one caller fills it.
     */
    private static StdPlanProviderSyncManager sInstance;

    public StdPlanProviderSyncManager(Context context) {
        super(context, 1, "StdSyncManager-StdPlanManager");
    }

    @Override
    protected void registerProviders(Array<StdProvider> providers) {
        Context context = getContext();
        // @formatter:off
        providers.add(new StdPlanProviderTodaysPlan(context));
        providers.add(new StdPlanProviderTodaysPlanWorldTour(context));
        providers.add(new StdPlanProviderTrainingPeaks(context));
        providers.add(new StdPlanProviderTrainerRoad(context));
        providers.add(new StdPlanProviderBuiltIn(context));
        providers.add(new StdPlanProviderSdFolder(context));
        // @formatter:on
    }

    @Override
    protected void onShareSiteTypeAuthDel(ShareSiteType authType) {
        super.onShareSiteTypeAuthDel(authType);
        // The base handling runs first. Only these four site types delete their plans; any other
        // type, such as the one the SD folder provider reports, deletes nothing here.
        switch (authType) {
            case TRAINING_PEAKS: KPlanUtils.deleteAll(KCruxBoltPlanProviderType.TRAINING_PEAKS, TAG());
                break;
            case TODAYS_PLAN: KPlanUtils.deleteAll(KCruxBoltPlanProviderType.TODAYS_PLAN, TAG());
                break;
            case TRAINER_ROAD: KPlanUtils.deleteAll(KCruxBoltPlanProviderType.TRAINER_ROAD, TAG());
                break;
            case TODAYS_PLAN_WORLD_TOUR: KPlanUtils.deleteAll(KCruxBoltPlanProviderType.TODAY_PLAN_WORLD_TOUR, TAG());
                break;
        }
    }

    public static synchronized StdPlanProviderSyncManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdPlanProviderSyncManager.class);
        }
        return sInstance;
    }

    /**
     * If optManager yields null, the field stays null, so a later get or opt looks the manager up
     * again.
     */
    public static synchronized StdPlanProviderSyncManager opt() {
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdPlanProviderSyncManager.class);
        }
        return sInstance;
    }

}
