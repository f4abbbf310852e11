/*
 * Creates, queries, deduplicates and converts stored plan entities (KCloudPlan) and the plan files
 * behind them (CruxPlan). Query methods forward to KEntityJavaUtils, which reports through an
 * onPreComplete and onComplete pair. The wrappers that build lists fill their list in
 * onPreComplete and pass that same list to onComplete, ignoring its argument. loadCruxPlan turns
 * an entity into a CruxPlan: it resolves the plan file from the plan id through getPlansFolder and
 * the native path allocator, loads it with the plan manager's config, and copies in the scheduled
 * start time. createCPlan, updateFrom and toJson copy data between the two forms.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.crux.plan.CruxPlan;
import com.ralrevio.crux.plan.CruxPlanId;
import com.ralrevio.cruxjni.crux.plan.CruxPlanCfg;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPlan;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPlanProviderType;
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltPlanProviderType;
import com.ralrevio.kotlin_common.crux.gen.KCruxPlanType;
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutLocationType;
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup;
import com.ralrevio.kotlin_common.database.KDatabaseManager;
import com.ralrevio.kotlin_common.database.entity.KCloudPlan;
import com.ralrevio.kotlin_common.database.entity.KCloudWorkout;
import com.ralrevio.kotlin_common.database.entity.KEntityType;
import com.ralrevio.kotlin_common.database.entity.KPlan;
import com.ralrevio.kotlin_common.platform.file.KFileManager;
import com.ralrevio.support.database.StdCfgUser;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.plan.StdPlanManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KPlanUtils {

    private static final String TAG = "KPlanUtils";

    // =======================================================================================
    // CREATE
    // =======================================================================================

    /**
     * @deprecated use create(long, KPlanId, KCruxPlanType, String)
     */
    @Deprecated
    public static @NonNull KPlan create(long userClId, @NonNull CruxPlanId cPlanId,
                                        int cPlanType, @NonNull String creator) {
        // Converts the old id and int plan type to their K forms and delegates; an unknown plan
        // type code becomes KCruxPlanType.UNKNOWN instead of failing.
        final KCloudPlan.KPlanId kPlanId = KPlanIdUtils.create(cPlanId);
        final KCruxPlanType kCruxPlanType = KCruxPlanType.fromCode(Integer.valueOf(cPlanType), KCruxPlanType.UNKNOWN);
        return create(userClId, kPlanId, kCruxPlanType, creator);
    }

    public static @NonNull KCloudPlan create(long userClId, @NonNull KCloudPlan.KPlanId kPlanId,
                                             @NonNull KCruxPlanType kCruxPlanType, @NonNull String creator) {
        // The cast assumes that the database manager creates a KCloudPlan for KEntityType.PLAN;
        // any other type would throw ClassCastException here.
        KCloudPlan kPlan = (KCloudPlan) KDatabaseManager.Companion.get().createEntity(KEntityType.PLAN, null);

        kPlan.setPlanType(kCruxPlanType);
        kPlan.setProviderType(kPlanId.getProviderType());
        kPlan.setProviderId(kPlanId.getProviderId());
        kPlan.setFitAppClId(kPlanId.getFitAppClId());
        kPlan.setUserClId2(userClId);
        // The creator is stored under the "#creator" key, where the other create overload stores
        // it too.
        kPlan.setStr("#creator", creator);

        return kPlan;
    }

    /**
     * Create plan with unknown plan id.
     */
    public static @NonNull KPlan create(@NonNull String creator) {
        // Unlike the id-based create, this sets no provider id, plan type or user; only the
        // provider type, fitness app id 14, workout type group and creator are filled in.
        KCloudPlan kPlan = (KCloudPlan) KDatabaseManager.Companion.get().createEntity(KEntityType.PLAN, null);

        kPlan.setProviderType(KCruxBoltPlanProviderType.UNKNOWN);
        kPlan.setFitAppClId(14L);
        kPlan.setWorkoutTypeGroup(KCruxWorkoutTypeGroup.OTHER);
        kPlan.setStr("#creator", creator);

        return kPlan;
    }

    // =======================================================================================
    // DELETE
    // =======================================================================================

    /**
     * Delete ALL plans with providerType and providerId.
     */
    public static void deleteAll(KCruxBoltPlanProviderType providerType, String providerId) {
        // Removes every stored plan that matches both values, not only the first.
        KEntityJavaUtils.deleteAll(providerType, providerId);
    }

    // =======================================================================================
    // QUERY
    // =======================================================================================

    public static @NonNull List<KCloudPlan> queryAll() {
        // The raw query can return several entities with the same plan id, so the result passes
        // through dedup before callers see it.
        final List<KCloudPlan> kPlans = KEntityJavaUtils.queryAllPlans();
        return dedup(kPlans, "queryAll");
    }

    public static @NonNull List<KCloudPlan> queryAllProviderType(KCruxBoltPlanProviderType providerType) {
        final List<KCloudPlan> kPlans = KEntityJavaUtils.queryAllProviderType(providerType);
        return dedup(kPlans, "queryAllProviderType");
    }

    public static void queryForBtleSync(long clId, long fitAppClId, boolean forLeft,
                                        @NonNull final KPlansCallback callback) {
        // Shared between the two callbacks: filled once in onPreComplete and handed again
        // unchanged to onComplete. If onComplete ran without onPreComplete, the caller would get
        // an empty list.
        final List<KPlan> dedupKPlans = new ArrayList<>();
        KEntityJavaUtils.queryForBtleSync(clId, fitAppClId, forLeft,
                new KEntityJavaUtils.KCloudPlansCallback() {
                    @Override
                    public void onPreComplete(List<KCloudPlan> result) {
                        dedupKPlans.addAll(dedup(result, "queryForBtleSync"));
                        callback.onPreComplete(dedupKPlans);
                    }

                    @Override
                    public void onComplete(List<KCloudPlan> result) {
                        callback.onComplete(dedupKPlans);
                    }
                });
    }

    public static void queryAllForList(long userClId, boolean showDevPlans,
                                       @NonNull KCruxWorkoutTypeGroup wtg,
                                       @NonNull final CruxPlansCallback callback) {
        final List<CruxPlan> dedupCPlans = new ArrayList<>();
        KEntityJavaUtils.queryAllForList(userClId, showDevPlans, wtg,
                new KEntityJavaUtils.KCloudPlansCallback() {
                    @Override
                    public void onPreComplete(List<KCloudPlan> result) {
                        // Each deduplicated plan is loaded from its file; a plan whose file is
                        // missing or fails to resolve is logged and left out, so the result can be
                        // shorter than the query result.
                        final List<KCloudPlan> kPlans = dedup(result, "queryAllForList");
                        for (KCloudPlan kPlan : kPlans) {
                            final CruxPlan cPlan = loadCruxPlan(kPlan);
                            if (cPlan == null) {
                                Log.e(TAG, "queryAllForList loadCruxPlan FAILED", kPlan);
                            } else {
                                dedupCPlans.add(cPlan);
                            }
                        }
                        callback.onPreComplete(dedupCPlans);
                    }

                    @Override
                    public void onComplete(List<KCloudPlan> result) {
                        callback.onComplete(dedupCPlans);
                    }
                });
    }

    // =======================================================================================
    // QUERY (CRUX PLAN)
    // =======================================================================================

    public static void queryCruxPlan(@Nullable KCloudPlan.KPlanId kPlanId,
                                     @NonNull final CruxPlanCallback callback) {
       queryPlanId(kPlanId, new KPlanCallback() {

            // Field of the anonymous callback, so the plan loaded in onPreComplete survives to
            // onComplete; it stays null when no entity was found or loading failed.
            CruxPlan cPlan;

            @Override
            public void onPreComplete(@Nullable KPlan kPlan) {
                if (kPlan != null) {
                    cPlan = loadCruxPlan(kPlan);
                }
                callback.onPreComplete(cPlan);
            }

            @Override
            public void onComplete(@Nullable KPlan kPlan) {
                callback.onComplete(cPlan);
            }
        });
    }

    public static void queryScheduled(@NonNull final CruxPlansCallback callback) {
        // Read once before the query starts, so every workout in this pass is checked against the
        // same subscription status.
        final boolean isWahooSubscriber = StdCfgUser.isWahooCloudSubscriptionStatusValid();
        final List<CruxPlan> cPlans = new ArrayList<>();
        // Get the currently scheduled workouts
        KEntityJavaUtils.queryScheduled(new KEntityJavaUtils.KCloudWorkoutsCallback() {

            @Override
            public void onPreComplete(@NonNull List<KCloudWorkout> kWorkouts) {
                Log.v(TAG, "queryScheduled kWorkouts=" + kWorkouts.size());
                for (KCloudWorkout kWorkout : kWorkouts) {
                    final Set<Long> planClIds = kWorkout.getPlanClIds();
                    Log.v(TAG, "queryScheduled", kWorkout, "planClIds=" + planClIds);
                    // Each plan id is looked up one at a time inside the callback. Plans are not
                    // deduplicated here, so a plan that two scheduled workouts reference is added
                    // twice.
                    for (Long planClId : planClIds) {
                        // get the plans referenced by the scheduled workouts
                        final KCloudPlan kPlan = KEntityJavaUtils.queryPlanClId(planClId);
                        if (kPlan == null) {
                            Log.e(TAG, "queryScheduled no kPlan planClId=" + planClId, kWorkout);
                        } else if ((kPlan.getProviderType() == KCruxBoltPlanProviderType.WAHOO) &&
                                !isWahooSubscriber && kPlan.isPremium()) {
                            Log.e(TAG, "queryScheduled skip (premium)", kPlan, kWorkout);
                        } else {
                            final KCruxWorkoutTypeGroup wtg = kPlan.getWorkoutTypeGroup();
                            // Only biking plans pass this check, and the next one keeps only
                            // outdoor plans; a plan already run today or whose file fails to load
                            // is also dropped.
                            if (wtg != KCruxWorkoutTypeGroup.BIKING) {
                                Log.v(TAG, "queryScheduled skip (wtg)", wtg, kPlan, kWorkout);
                            } else {

                                final KCruxWorkoutLocationType wlt = kPlan.getLocationType();
                                if (wlt != KCruxWorkoutLocationType.OUTDOOR) {
                                    Log.v(TAG, "queryScheduled skip (wlt)", wlt, kPlan, kWorkout);
                                } else {
                                    if (StdPlanManager.get().hasPlanBeenRunToday(kPlan.getPlanId())) {
                                        Log.v(TAG, "queryScheduled skip (already run)", kPlan, kWorkout);
                                    } else {
                                        final CruxPlan cPlan = KPlanUtils.loadCruxPlan(kPlan);
                                        if (cPlan != null) {
                                            cPlans.add(cPlan);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                callback.onPreComplete(cPlans);
            }

            @Override
            public void onComplete(@NonNull List<KCloudWorkout> kWorkouts) {
                callback.onComplete(cPlans);
            }
        });
    }

    public static void queryCustomAlerts(long userClId, KCruxBoltPlanProviderType providerType,
                                         KCruxWorkoutTypeGroup wtg,
                                         @NonNull final KPlansCallback callback) {
        final List<KPlan> dedupKPlans = new ArrayList<>();
        KEntityJavaUtils.queryCustomAlerts(userClId, providerType, wtg, new KEntityJavaUtils.KCloudPlansCallback() {
            @Override
            public void onPreComplete(List<KCloudPlan> result) {
                // The provider type and group go into the caller label only, so the dedup warning
                // shows which query produced duplicates.
                dedupKPlans.addAll(dedup(result, "queryCustomAlerts " + providerType + " " + wtg));
                callback.onPreComplete(dedupKPlans);
            }

            @Override
            public void onComplete(List<KCloudPlan> result) {
                callback.onComplete(dedupKPlans);
            }
        });
    }

    // =======================================================================================
    // QUERY (K PLAN)
    // =======================================================================================

    public static void queryPlanId(@Nullable KCloudPlan.KPlanId kPlanId, @NonNull final KPlanCallback callback) {
        // Adapts the entity callback to KPlanCallback and forwards both results unchanged, so a
        // missing plan arrives as null in both calls.
        KEntityJavaUtils.queryPlanId(kPlanId, new KEntityJavaUtils.KCloudPlanCallback() {
            @Override
            public void onPreComplete(@Nullable KCloudPlan result) {
                callback.onPreComplete(result);
            }

            @Override
            public void onComplete(@Nullable KCloudPlan result) {
                callback.onComplete(result);
            }
        });
    }

    /**
     * Synchronous form that returns the entity directly; the overload below reports the result
     * through callbacks.
     */
    public static @Nullable KPlan queryToken(@Nullable String token) {
        return KEntityJavaUtils.queryPlanToken(token);
    }

    public static void queryToken(@Nullable String token, @NonNull final KPlanCallback callback) {
        KEntityJavaUtils.queryToken(token, new KEntityJavaUtils.KCloudPlanCallback() {
            @Override
            public void onPreComplete(@Nullable KCloudPlan result) {
                callback.onPreComplete(result);
            }

            @Override
            public void onComplete(@Nullable KCloudPlan result) {
                callback.onComplete(result);
            }
        });
    }

    // =======================================================================================
    // C PLAN
    // =======================================================================================

    /**
     * Create a cPlan with data copied from kPlan.
     */
    public static @NonNull CruxBoltPlan createCPlan(@NonNull KPlan kPlan, boolean addSteps) {
        // Only KCloudPlan carries the data that KEntityJavaUtils copies, so any other KPlan
        // subtype throws IllegalArgumentException instead of giving an empty plan.
        if (!(kPlan instanceof KCloudPlan)) {
            throw new IllegalArgumentException("createCPlan unexpected class " + kPlan);
        }
        return KEntityJavaUtils.createCPlan((KCloudPlan) kPlan, addSteps);
    }

    public static @Nullable CruxPlan loadCruxPlan(@NonNull KPlan kPlan) {
        final KCloudPlan.KPlanId kPlanId = kPlan.getPlanId();

        // mustExist is true, so a plan whose file was never written returns null here instead of
        // giving an empty CruxPlan.
        final File planFile = getPlanFile(kPlanId, true);
        if (planFile == null) {
            Log.e(TAG, "loadCruxPlan no planFile", kPlanId);
            return null;
        }

        // opt can give no plan manager; the plan is then built with a null config.
        final StdPlanManager planManager = StdPlanManager.opt();

        final CruxPlanCfg cPlanCfg;
        if (planManager == null) {
            cPlanCfg = null;
        } else {
            cPlanCfg = planManager.getCruxPlanCfg();
        }

        CruxPlan cPlan =
                new CruxPlan(kPlanId.getProviderType().getCode(), kPlanId.getProviderId(), kPlanId.getFitAppClId(), planFile, cPlanCfg);
        cPlan.load();

        // Only a plan linked to a workout gets a scheduled start time; otherwise the value set by
        // load is left as it is.
        KCloudWorkout kWorkout = KEntityJavaUtils.queryWorkoutForPlan(kPlan);
        if (kWorkout != null) {
            cPlan.setScheduledStartTimeMs(kWorkout.getStartTimeMs());
        }

        return cPlan;
    }

    /**
     * Update kPlan with the cPlan data.
     */
    public static void updateFrom(@NonNull KPlan kPlan, @NonNull CruxBoltPlan cPlan) {
        // A KPlan that is not a KCloudPlan is silently left unchanged. The entity receives the
        // JSON returned by cloneJson.
        if (kPlan instanceof KCloudPlan) {
            ((KCloudPlan) kPlan).updateFrom(cPlan.cloneJson());
        }
    }

    // =======================================================================================
    // JSON
    // =======================================================================================

    public static void toJson(@Nullable CruxPlan cPlan, @NonNull String key, @NonNull JsonWriter writer) throws IOException {
        if (cPlan == null) {
            return;
        }
        // Nests the id under "id" inside the key, for example {"plan": {"id": {"providerType":
        // ..., "providerId": ..., "fitnessAppId": ...}}}, unlike KPlanIdUtils.toJson, which writes
        // the three fields directly under the key.
        writer.beginObject(key);
        writer.beginObject("id");
        writer.put("providerType", CruxBoltPlanProviderType.toString(cPlan.getProviderType()));
        writer.put("providerId", cPlan.getProviderId());
        writer.put("fitnessAppId", cPlan.getFitAppClId());
        writer.endObject();
        writer.endObject();
    }
    
    // =======================================================================================
    // INTERNAL METHODS
    // =======================================================================================

    private static @NonNull List<KCloudPlan> dedup(@Nullable List<KCloudPlan> kPlans, @NonNull String caller) {
        // Keeps the first entity for each plan id and keeps the input order, relying on KPlanId
        // equality and hashing; a null list gives an empty list. Ids A, B, A yield A and B,
        // dupCount 1, and one warning.
        List<KCloudPlan> dedupKPlans = new ArrayList<>();
        if (kPlans != null) {
            int dupCount = 0;
            Set<KCloudPlan.KPlanId> planIds = new HashSet<>();
            for (KCloudPlan kPlan : kPlans) {
                if (planIds.add(kPlan.getPlanId())) {
                    dedupKPlans.add(kPlan);
                } else {
                    dupCount++;
                }
            }
            if (dupCount > 0) {
                Log.w(TAG, caller, "dedup skipped " + dupCount + " entities (dup planId)");
            }
        }
        return dedupKPlans;
    }

    @Nullable
    public static File getPlanFile(@NonNull KCloudPlan.KPlanId kPlanId, boolean mustExist) {
        final File plansFolder = getPlansFolder();
        if (plansFolder == null) {
            Log.e(TAG, "getPlanFile no folder", kPlanId);
            return null;
        }

        final File planFile = getPlanFile(plansFolder, kPlanId);
        if (planFile == null) {
            Log.e(TAG, "getPlanFile no file", kPlanId);
            return null;
        }

        // Readers pass true and need an existing regular file; writers pass false, and the parent
        // folders are created so that the caller can create the file.
        if (mustExist) {
            if (!planFile.isFile()) {
                Log.e(TAG, "getPlanFile file not exist", kPlanId, ToString.path(planFile));
                return null;
            }
        } else {
            FileHelper.mkdirsForFile(planFile);
        }

        return planFile;
    }

    @Nullable
    public static File getPlansFolder() {
        // Converts the platform file manager's plans folder into a java.io.File; a null result
        // makes getPlanFile fail early.
        return StdFileManager.toFile(KFileManager.Companion.get().getPlansFolder());
    }

    private static @Nullable File getPlanFile(@NonNull File plansFolder, @NonNull KCloudPlan.KPlanId kPlanId) {
        final KCruxBoltPlanProviderType providerType = kPlanId.getProviderType();
        final String providerId = kPlanId.getProviderId();
        final long fitnessAppId = kPlanId.getFitAppClId();

        String filePath = com.ralrevio.cruxjni.crux.plan.CruxPlanId.alloc_file_path_v3(
                plansFolder.getPath(),
                providerType.getCode(),
                providerId,
                (int) fitnessAppId);
        // The native allocator signals failure with an empty path, which becomes null here so that
        // callers can log and skip the plan.
        if (filePath.isEmpty()) {
            Log.e(TAG, "getPlansFile alloc_file_path_v3() FAILED", kPlanId);
            return null;
        }

        return new File(filePath);
    }

    // =======================================================================================
    // CALLBACKS
    // =======================================================================================

    public static class KPlanCallback extends StdDatabaseManager.StdDatabaseResultCallback<KPlan> {
        // KPlan onPreComplete() and onComplete()
    }

    /**
     * Named subclasses fix the generic result type: the Results variants carry a list, the Result
     * variants a single nullable item, for KPlan and CruxPlan respectively.
     */
    public static class KPlansCallback extends StdDatabaseManager.StdDatabaseResultsCallback<KPlan> {
        // KPlan onPreComplete() and onComplete()
    }

    public static class CruxPlanCallback extends StdDatabaseManager.StdDatabaseResultCallback<CruxPlan> {
        // CruxPlan onPreComplete() and onComplete()
    }

    public static class CruxPlansCallback extends StdDatabaseManager.StdDatabaseResultsCallback<CruxPlan> {
        // CruxPlan onPreComplete() and onComplete()
    }
}
