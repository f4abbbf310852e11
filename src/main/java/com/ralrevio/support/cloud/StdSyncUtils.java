/*
 * Reports whether HTTP sync work for a numeric table type is running now or pending, by asking
 * each sync manager tied to that table. A single static method switches on the type, fetches each
 * relevant manager through its accessor, counts a missing manager as idle, and ORs the flags
 * together. Nothing is stored between calls, so each answer reflects the managers' state at that
 * moment. Types with no matching case are logged as errors and read as not syncing.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltTableType;
import com.ralrevio.kotlin_common.cloud.manager.KCloudFitnessAppSyncManager;
import com.ralrevio.kotlin_common.cloud.manager.KCloudFitnessProfileSyncManager;
import com.ralrevio.kotlin_common.cloud.manager.KCloudPlanSyncManager;
import com.ralrevio.kotlin_common.cloud.manager.KCloudRouteSyncManager;
import com.ralrevio.kotlin_common.cloud.manager.KCloudSavedLocationSyncManager;
import com.ralrevio.kotlin_common.cloud.manager.KCloudSegmentSyncManager;
import com.ralrevio.kotlin_common.cloud.manager.KCloudWorkoutProfileSyncManager;
import com.ralrevio.kotlin_common.cloud.manager.KCloudWorkoutSyncManager;
import com.ralrevio.support.plan.provider.StdPlanProviderSyncManager;
import com.ralrevio.support.routes.provider.StdRouteProviderSyncManager;

// Best guess of whether a table type is currently (or soon) syncing over HTTP,
// based on the sync managers responsible for it
public class StdSyncUtils {

    /**
     * Tag passed to both the verbose log in the ROUTES case and the error log in the default case.
     */
    private static final String TAG = "StdSyncUtils";

    /**
     * Returns true when at least one manager mapped to tableType reports syncing. Returns false
     * when none does or none exists, and also for POI and any type without a case.
     */
    public static boolean isHttpSyncing(int tableType) {
        switch (tableType) {

            case CruxBoltTableType.ROUTES:
                StdRouteProviderSyncManager providerSyncMgr = StdRouteProviderSyncManager.opt();
                KCloudRouteSyncManager cloudSyncMgr = KCloudRouteSyncManager.opt();

                // Each flag is false when opt() returned null, and the && keeps isSyncing from
                // being called on a null reference. The provider side uses isSyncing while the
                // cloud side uses isSyncingNowOrSoon, so only the cloud side counts a sync that is
                // merely scheduled.
                final boolean routeProviderSyncing = providerSyncMgr != null && providerSyncMgr.isSyncing();
                final boolean routeCloudSyncing = cloudSyncMgr != null && cloudSyncMgr.isSyncingNowOrSoon();

                // Only this case logs its flags. Both are computed before the OR, so the log shows
                // each one independently; for example, an idle provider and a pending cloud sync
                // log false, true and return true.
                Log.v(TAG, "isHttpSyncing", routeProviderSyncing, routeCloudSyncing);
                return routeProviderSyncing || routeCloudSyncing;

            case CruxBoltTableType.PLANS:
                StdPlanProviderSyncManager providerSyncManager = StdPlanProviderSyncManager.opt();
                KCloudPlanSyncManager cloudPlanSyncManager = KCloudPlanSyncManager.opt();
                // This is the same workout manager the WORKOUTS case checks, so a pending workout
                // sync also reports plans as syncing.
                KCloudWorkoutSyncManager cloudWorkoutSyncManager = KCloudWorkoutSyncManager.opt();

                final boolean planProviderSyncing = providerSyncManager != null && providerSyncManager.isSyncing();
                final boolean planCloudSyncing = cloudPlanSyncManager != null && cloudPlanSyncManager.isSyncingNowOrSoon();
                final boolean cloudWorkoutSyncing = cloudWorkoutSyncManager != null && cloudWorkoutSyncManager.isSyncingNowOrSoon();

                return planProviderSyncing
                        || planCloudSyncing
                        || cloudWorkoutSyncing;

            // POWER_ZONE_CFGS and HEARTRATE_ZONE_CFGS share one check; splitting them needs a
            // separate case for each.
            case CruxBoltTableType.POWER_ZONE_CFGS: // fall thru
            case CruxBoltTableType.HEARTRATE_ZONE_CFGS:
                // Either manager being busy makes both zone config types report true.
                StdCloudUserSyncManager cloudUserSyncMgr = StdCloudUserSyncManager.opt();
                KCloudWorkoutProfileSyncManager cloudProfileSyncMgr = KCloudWorkoutProfileSyncManager.opt();

                final boolean userSyncing = cloudUserSyncMgr != null && cloudUserSyncMgr.isSyncingNowOrSoon();
                final boolean profileSyncing = cloudProfileSyncMgr != null && cloudProfileSyncMgr.isSyncingNowOrSoon();

                return userSyncing
                        || profileSyncing;

            case CruxBoltTableType.WORKOUT_PROFILES: // fall thru
            case CruxBoltTableType.ALERTS:
                // This is a different manager from the KCloudWorkoutSyncManager that the WORKOUTS
                // and PLANS cases query.
                StdCloudWorkoutSyncManager cloudWorkoutSyncMgr = StdCloudWorkoutSyncManager.opt();
                // The workout profile manager is also checked for POWER_ZONE_CFGS and
                // HEARTRATE_ZONE_CFGS, so one pending profile sync marks all four types as syncing.
                KCloudWorkoutProfileSyncManager cloudWorkoutProfileMgr = KCloudWorkoutProfileSyncManager.opt();

                final boolean stdWorkoutSyncing = cloudWorkoutSyncMgr != null && cloudWorkoutSyncMgr.isSyncingNowOrSoon();
                final boolean workoutProfileSyncing = cloudWorkoutProfileMgr != null && cloudWorkoutProfileMgr.isSyncingNowOrSoon();

                return stdWorkoutSyncing
                        || workoutProfileSyncing;

            case CruxBoltTableType.SAVED_LOCATIONS:
                KCloudSavedLocationSyncManager savedLocationSyncManager = KCloudSavedLocationSyncManager.opt();
                // In the single-manager cases, an absent manager gives the same false result as an
                // idle one.
                return savedLocationSyncManager != null && savedLocationSyncManager.isSyncingNowOrSoon();

            case CruxBoltTableType.FITNESS_PROFILES:
                KCloudFitnessProfileSyncManager fitnessProfileSyncManager = KCloudFitnessProfileSyncManager.opt();
                return fitnessProfileSyncManager != null && fitnessProfileSyncManager.isSyncingNowOrSoon();

            case CruxBoltTableType.FITNESS_APPS:
                KCloudFitnessAppSyncManager fitnessAppSyncManager = KCloudFitnessAppSyncManager.opt();
                return fitnessAppSyncManager != null && fitnessAppSyncManager.isSyncingNowOrSoon();

            case CruxBoltTableType.BIKING_PROFILES:
                // Unlike the other cases, this uses get() and calls isSyncingNowOrSoon on its
                // result directly, with no null check.
                return StdCloudBikingProfileSyncManager.get().isSyncingNowOrSoon();

            case CruxBoltTableType.WORKOUTS:
                KCloudWorkoutSyncManager workoutManager = KCloudWorkoutSyncManager.opt();
                return workoutManager != null
                        && workoutManager.isSyncingNowOrSoon();

            case CruxBoltTableType.SEGMENTS:
                KCloudSegmentSyncManager segmentManager = KCloudSegmentSyncManager.opt();
                return segmentManager != null
                        && segmentManager.isSyncingNowOrSoon();

            // POI returns false without the error log that the default case writes.
            case CruxBoltTableType.POI:
                return false;

            default:
                // The unmatched value goes into the log, but the caller still receives false, so
                // an unexpected type reads as not syncing.
                Log.e(TAG, "isHttpSyncing unexpected tableType=" + tableType);
                return false;
        }
    }

}
