/*
 * Reconciles the stored plans of one provider type against a fresh batch of plan files.
 * checkImportPlans treats every stored plan of the type as a deletion candidate and runs
 * checkImportPlan for each incoming (id, file) pair. Each id that imports successfully is struck
 * off the candidate list; whatever remains is marked deleted and its plan file removed.
 * checkImportPlan replaces the stored file only when it is missing or its CRC32 differs, then
 * creates or refreshes the record from the parsed file.
 */
package com.ralrevio.support.plan.provider;

import android.content.Context;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.crux.plan.CruxPlan;
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltPlanProviderType;
import com.ralrevio.kotlin_common.crux.gen.KCruxPlanType;
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup;
import com.ralrevio.kotlin_common.database.entity.KCloudPlan;
import com.ralrevio.kotlin_common.database.entity.KPlan;
import com.ralrevio.support.cloud.KEntityJavaUtils;
import com.ralrevio.support.cloud.KPlanUtils;
import com.ralrevio.support.cloud.StdProviderSyncManager;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public abstract class StdPlanProvider extends StdProviderSyncManager.StdProvider {
    protected abstract String TAG();

    private final Context mContext;
    /**
     * Raw code: getProviderType maps it to the enum with UNKNOWN as fallback, while
     * getProviderTypeCode returns it unchanged.
     */
    private final int mProviderType;

    protected StdPlanProvider(Context context, int providerType) {
        mContext = context;
        mProviderType = providerType;
    }

    /**
     * Final, so subclasses cannot add cancellation; a running sync only gets a warning logged.
     */
    @Override
    public final void cancelSync() {
        Log.w(TAG(), "cancelSync not implemented (yet)");
    }

    public KCruxBoltPlanProviderType getProviderType() {
        return KCruxBoltPlanProviderType.fromCode(mProviderType, KCruxBoltPlanProviderType.UNKNOWN);
    }

    public int getProviderTypeCode() {
        return mProviderType;
    }

    //
    // PROTECTED
    //

    protected Context getContext() {
        return mContext;
    }

    /**
     * Any stored plan of this type that is absent from plansToImport, or whose checkImportPlan
     * returned null, ends up deleted; an empty list therefore deletes every stored plan of the
     * type.
     */
    protected void checkImportPlans(List<PairNonNull<KCloudPlan.KPlanId, File>> plansToImport) {
        final List<KCloudPlan> plansToDelete = KPlanUtils.queryAllProviderType(getProviderType());

        Log.v(TAG(), "checkImportPlans", plansToImport.size(), "plansToImport");
        for (PairNonNull<KCloudPlan.KPlanId, File> pair : plansToImport) {
            // A null pair is reported and skipped; it strikes no id off the delete list.
            if (pair == null) {
                Log.assert_("null plansToImport entry found");
                continue;
            }

            final KCloudPlan.KPlanId planId = pair.first;
            final File srcFile = pair.second;  // .plan file which will be deleted

            // A null result, for example when no destination path exists, leaves the id on the
            // delete list, so its stored plan is removed below.
            final KCloudPlan plan = checkImportPlan(planId, srcFile);
            if (plan != null) {
                // This file was OK - don't delete
                remove(plansToDelete, planId);
            }
        }

        Log.v(TAG(), "checkImportPlans", plansToDelete.size(), "plansToDelete");
        for (KPlan plan : plansToDelete) {
            Log.v(TAG(), "checkImportPlans plan gone, deleting", plan);
            // commitLocalSync runs only when setDeleted2 returns true, while the file removal
            // below runs regardless.
            if (plan.setDeleted2(true)) {
                plan.commitLocalSync(null, TAG());
            }

            File file = KPlanUtils.getPlanFile(plan.getPlanId(), true);
            if (file != null && file.isFile()) {
                if (!file.delete()) {
                    Log.e(TAG(), "checkImportPlans delete FAILED", file);
                }
            }
        }
    }

    //
    // PRIVATE
    //

    /**
     * @param srcFile - deleted once it has been processed
     */
    private KCloudPlan checkImportPlan(KCloudPlan.KPlanId planId, File srcFile) {
        Log.v(TAG(), "checkImportPlan", planId);

        // Without a destination path nothing can be imported; returning null makes the caller
        // delete the stored record for this id.
        final File dstFile = KPlanUtils.getPlanFile(planId, false);
        if (dstFile == null) {
            Log.e(TAG(), "checkImportPlan no dstFile", planId);
            return null;
        }

        boolean shouldCopy = false;

        if (!dstFile.isFile()) {
            Log.v(TAG(), "checkImportPlan no dstFile, import", planId);
            shouldCopy = true;
        } else {
            // A null source checksum forces a copy, and so does a null destination checksum with a
            // non-null source, because equals(null) is false.
            final Long srcCrc32 = FileHelper.getCrc32(srcFile);
            final Long dstCrc32 = FileHelper.getCrc32(dstFile);

            if (srcCrc32 == null || !srcCrc32.equals(dstCrc32)) {
                Log.v(TAG(), "checkImportPlan crc mismatch, import", planId, srcCrc32, dstCrc32);
                shouldCopy = true;
            } else {
                Log.v(TAG(), "checkImportPlan crc match, skip import", planId, srcCrc32);
            }
        }

        if (shouldCopy) {
            // If this delete fails it is only logged, and the move is still attempted.
            if (dstFile.isFile()) {
                if (!dstFile.delete()) {
                    Log.e(TAG(), "checkImportPlan delete FAILED", dstFile, planId);
                }
            }

            // The move result is only logged; the record update below runs either way.
            FileHelper.Result move = FileHelper.move(srcFile, dstFile);
            Log.ve(TAG(), move.success(), "checkImportPlan move", move, ToString.path(dstFile), planId);
        }

        // Make sure KCloudPlan exists

        KCloudPlan plan = KEntityJavaUtils.queryPlanId(planId);

        // The record is written when it is missing or when new content was just moved in; an
        // unchanged file with an existing record is left alone.
        if (plan == null || shouldCopy) {
            if (plan == null) {
                Log.v(TAG(), "checkImportPlan creating", planId);
                plan = KPlanUtils.create(0, planId, KCruxPlanType.STRUCTURED_WORKOUT, TAG());
            } else {
                Log.v(TAG(), "checkImportPlan updating", plan);
            }

            // One timestamp serves as both the provider update time and the commit's sync time, so
            // the two stay equal.
            final long lastSyncedAtMs = TimeInstant.nowMs();

            // Clears a deleted flag set by an earlier reconciliation, so a plan that reappears is
            // restored.
            plan.setDeleted2(false);
            plan.setProviderUpdateTimeMs(lastSyncedAtMs);

            // Get prettyTitle and wkt group from plan file

            final int pType = planId.getProviderType().getCode();
            final String pId = planId.getProviderId();
            final long ePId = planId.getFitAppClId();

            // Parses whatever now sits at dstFile; when no copy happened, that is the existing
            // file whose checksum matched.
            final CruxPlan cruxPlan = new CruxPlan(pType, pId, ePId, dstFile, null);

            final KCruxWorkoutTypeGroup wktGroup = KCruxWorkoutTypeGroup.fromCode(cruxPlan.getWorkoutTypeGroup(), KCruxWorkoutTypeGroup.UNKNOWN);
            final TimeInstant startTime = cruxPlan.getScheduledStartTime();
            final String name = cruxPlan.getNameNonNull();
            Log.v(TAG(), "checkImportPlan name=" + name, "wtg=" + wktGroup, "starts=" + startTime);

            plan.setWorkoutTypeGroup(wktGroup);
            plan.setName(name);
            // A start instant is registered only when the plan file carries one.
            if (startTime != null) {
                KEntityJavaUtils.registerKCloudWorkoutForLocalPlan(plan.getPlanToken(), startTime.asMs());
            }

            plan.commitLocalSync(lastSyncedAtMs, TAG());
        } else {
            Log.v(TAG(), "checkImportPlan up-to-date", plan);
        }

        // The source is removed whether or not it was copied, covering the case where no move
        // happened or the move left it behind.
        if (srcFile.isFile()) {
            if (!srcFile.delete()) {
                Log.e(TAG(), "checkImportPlan delete FAILED", srcFile);
            }
        }

        return plan;
    }

    /**
     * Removes every entry whose id equals token, not just the first; the iterator makes removal
     * during the walk allowed.
     */
    private static void remove(List<KCloudPlan> plans, KCloudPlan.KPlanId token) {
        Iterator<KCloudPlan> iter = plans.iterator();
        while (iter.hasNext()) {
            KCloudPlan plan = iter.next();
            KCloudPlan.KPlanId planId = plan.getPlanId();
            if (planId.equals(token)) {
                iter.remove();
            }
        }
    }

    //
    //  END
    //
}
