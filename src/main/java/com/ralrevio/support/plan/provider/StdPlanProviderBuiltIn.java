/*
 * Provider that seeds plans bundled as app assets. sync runs once per instance on a worker thread.
 * With the static switch off, it marks every stored built-in plan deleted. Otherwise it copies
 * each listed asset into a temporary folder and passes the (id, file) pairs to checkImportPlans,
 * which moves changed files into place, updates records and deletes stored plans missing from the
 * batch. setBuiltInPlansEnabled must therefore be called before an instance's first sync to take
 * effect.
 */
package com.ralrevio.support.plan.provider;

import android.content.Context;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltPlanProviderType;
import com.ralrevio.kotlin_common.database.entity.KCloudPlan;
import com.ralrevio.kotlin_common.database.entity.KPlan;
import com.ralrevio.support.cloud.KPlanUtils;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.share.ShareSiteType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class StdPlanProviderBuiltIn extends StdPlanProvider {
    private static final String TAG = "StdPlanProviderBuiltIn";

    /**
     * Set by the first sync call and never cleared, so later calls on the same instance return
     * true at once, even after a first call that returned false.
     */
    private final AtomicBoolean mSynced = new AtomicBoolean(false);

    public StdPlanProviderBuiltIn(Context context) {
        super(context, 0);
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.WAHOO_CLOUD;
    }

    @Override
    public boolean sync(Context context) {
        // Must run off the main thread, since it copies files and writes records.
        ThreadChecker.assertWorker();

        if (mSynced.getAndSet(true)) {
            Log.v(TAG, "sync skip, already done");
            return true;
        }

        // The count includes only plans whose setDeleted2 call returned true, the same ones that
        // get committed.
        if (!sBuiltInPlansEnabled) {
            int deleted = 0;
            for (KPlan plan : KPlanUtils.queryAllProviderType(KCruxBoltPlanProviderType.WAHOO_BUILT_IN)) {
                if (plan.setDeleted2(true)) {
                    plan.commitLocalSync(null, TAG);
                    deleted++;
                }
            }
            Log.v(TAG, "sync", deleted, "built-in plans deleted (disabled)");
            return true;
        }

        StdFileManager fileManager = StdFileManager.get();

        // A null folder aborts with false before any import, leaving stored plans untouched.
        File tmpFolder = fileManager.getTmpFolder("StdPlanProviderBuiltInTestsTmpFolder");
        if (tmpFolder == null) {
            Log.e(TAG, "sync FS error");
            return false;
        }
        // Called with false before the copies; the call after the import passes true.
        FileHelper.deleteFolder(tmpFolder, false);

        Array<PairNonNull<KCloudPlan.KPlanId, File>> plansToImport = new Array<>();
        // A failed asset copy leaves that id out of the batch, so checkImportPlans will delete the
        // stored plan for it.
        for (KCloudPlan.KPlanId planId : getBuiltInPlanIds()) {
            PairNonNull<KCloudPlan.KPlanId, File> pair = copyPlanAssetFileToFolder(planId, tmpFolder);
            if (pair != null) {
                Log.v(TAG, "sync registering check for", planId);
                plansToImport.add(pair);
            } else {
                Log.e(TAG, "sync copyPlanAssetFileToFolder FAILED", planId);
            }
        }

        // Must run before the temporary folder is deleted below, because it moves files out of
        // that folder.
        checkImportPlans(plansToImport);

        FileHelper.deleteFolder(tmpFolder, true);

        return true;
    }

    @Override
    public String toString() {
        return "StdPlanProviderBuiltIn []";
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    private PairNonNull<KCloudPlan.KPlanId, File> copyPlanAssetFileToFolder(KCloudPlan.KPlanId planId, File folder) {
        Log.v(TAG, "copyPlanAssetFileToFolder", planId);

        // Worked example: provider id "X.v1" maps to the file "X.v1.plan", read from the asset
        // path "plans/X.v1.plan".
        final String filename = planId.getProviderId() + ".plan";

        final File dstFile = new File(folder, filename);

        // A stale file of the same name is removed first; if that fails, this id is left out of
        // the batch.
        if (dstFile.isFile()) {
            if (!dstFile.delete()) {
                Log.e(TAG, "copyPlanAssetFileToFolder delete FAILED", dstFile);
                return null;
            }
        }

        if (!FileHelper.copyAssetFile(getContext(), "plans/" + filename, dstFile)) {
            Log.e(TAG, "copyPlanAssetFileToFolder copyAssetFile FAILED", planId);
            return null;
        }

        return new PairNonNull<>(planId, dstFile);
    }

    /**
     * Fixed list of seventeen ids, all sharing one provider type and client id. Each entry needs a
     * matching asset file, and dropping an entry makes the next enabled sync delete that stored
     * plan.
     */
    private List<KCloudPlan.KPlanId> getBuiltInPlanIds() {
        List<KCloudPlan.KPlanId> ids = new ArrayList<>();

        final long fitAppClientId = 14L;

        ids.add(new KCloudPlan.KPlanId(KCruxBoltPlanProviderType.WAHOO_BUILT_IN, "Wahoo_8min_FTP.v1", fitAppClientId));
        ids.add(new KCloudPlan.KPlanId(KCruxBoltPlanProviderType.WAHOO_BUILT_IN, "Wahoo_20min_FTP.v1", fitAppClientId));
        ids.add(new KCloudPlan.KPlanId(KCruxBoltPlanProviderType.WAHOO_BUILT_IN, "Wahoo_Climbing.v1", fitAppClientId));
        ids.add(new KCloudPlan.KPlanId(KCruxBoltPlanProviderType.WAHOO_BUILT_IN, "Wahoo_Sprinting.v1", fitAppClientId));
        ids.add(new KCloudPlan.KPlanId(KCruxBoltPlanProviderType.WAHOO_BUILT_IN, "Wahoo_Mixed.v1", fitAppClientId));

        ids.add(new KCloudPlan.KPlanId(KCruxBoltPlanProviderType.WAHOO_BUILT_IN, "rival_bike_2_sets_6x1.v1", fitAppClientId));
        ids.add(new KCloudPlan.KPlanId(KCruxBoltPlanProviderType.WAHOO_BUILT_IN, "rival_bike_3_sets_8x40_20.v1", fitAppClientId));
        ids.add(new KCloudPlan.KPlanId(KCruxBoltPlanProviderType.WAHOO_BUILT_IN, "rival_bike_5x5min_100_ftp.v1", fitAppClientId));
        ids.add(new KCloudPlan.KPlanId(KCruxBoltPlanProviderType.WAHOO_BUILT_IN, "rival_bike_2x_20_95_ftp.v1", fitAppClientId));

        ids.add(new KCloudPlan.KPlanId(KCruxBoltPlanProviderType.WAHOO_BUILT_IN, "rival_run_2_sets_4x400.v1", fitAppClientId));
        ids.add(new KCloudPlan.KPlanId(KCruxBoltPlanProviderType.WAHOO_BUILT_IN, "rival_run_5x1k.v1", fitAppClientId));
        ids.add(new KCloudPlan.KPlanId(KCruxBoltPlanProviderType.WAHOO_BUILT_IN, "rival_run_22min_fartlek.v1", fitAppClientId));
        ids.add(new KCloudPlan.KPlanId(KCruxBoltPlanProviderType.WAHOO_BUILT_IN, "rival_run_track_speed_pyramid.v1", fitAppClientId));

        ids.add(new KCloudPlan.KPlanId(KCruxBoltPlanProviderType.WAHOO_BUILT_IN, "rival_swim_1k_pyramid.v1", fitAppClientId));
        ids.add(new KCloudPlan.KPlanId(KCruxBoltPlanProviderType.WAHOO_BUILT_IN, "rival_swim_10x50_speed.v1", fitAppClientId));
        ids.add(new KCloudPlan.KPlanId(KCruxBoltPlanProviderType.WAHOO_BUILT_IN, "rival_swim_pace_200s.v1", fitAppClientId));
        ids.add(new KCloudPlan.KPlanId(KCruxBoltPlanProviderType.WAHOO_BUILT_IN, "rival_swim_speedchange_300s.v1", fitAppClientId));


        return ids;
    }

    //
    // BUILT IN
    //

    private static boolean sBuiltInPlansEnabled = false;

    /**
     * Static and read only at the start of sync, so a change after an instance has synced has no
     * effect on that instance.
     */
    public static void setBuiltInPlansEnabled(boolean enabled) {
        sBuiltInPlansEnabled = enabled;
    }

    /**
     * Assets need no account or connection, so the provider reports itself as authenticated and
     * not needing the network.
     */
    @Override
    public boolean isAuthenticated() {
        return true;
    }

    @Override
    public boolean requiresNetwork() {
        return false;
    }
}
