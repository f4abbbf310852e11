/*
 * Imports plan files that the user drops into an external "plans" folder. On each sync, every file
 * in that folder is copied or converted into a temporary folder as a .plan file, and gets an id
 * taken from its file name. The collected id and file pairs go to the inherited checkImportPlans,
 * and then the temporary folder is removed. The provider always reports itself authenticated and
 * never needs the network, but sync must run on a worker thread.
 */
package com.ralrevio.support.plan.provider;

import android.content.Context;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.crux.plan.CruxPlanConverterErgMrc;
import com.ralrevio.crux.plan.CruxPlanConverterFit;
import com.ralrevio.crux.plan.CruxPlanErgMrcConversionResult;
import com.ralrevio.crux.plan.CruxPlanFitConversionResult;
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltPlanProviderType;
import com.ralrevio.kotlin_common.database.entity.KCloudPlan.KPlanId;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.share.ShareSiteType;

import java.io.File;

public class StdPlanProviderSdFolder extends StdPlanProvider {

    private final static String TAG = "StdPlanProviderSdFolder";

    public StdPlanProviderSdFolder(Context context) {
        // The value 3 goes to the same superclass constructor that StdPlanProviderTodaysPlan feeds
        // its providerTypeCode.
        super(context, 3);
    }

    @Override
    public boolean isAuthenticated() {
        return true;
    }

    @Override
    public boolean requiresNetwork() {
        return false;
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.WAHOO_CLOUD;
    }

    @Override
    public boolean sync(Context context) {
        ThreadChecker.assertWorker();

        final StdFileManager fs = StdFileManager.get();

        File plansFolder = fs.getExternalFolder("plans", true);
        File tmpFolder = fs.getTmpFolder("StdPlanProviderSdFolderTmpFolder");

        if ((plansFolder == null) || (tmpFolder == null)) {
            Log.e(TAG, "sync FS error");
            return false;
        }

        // The temp folder is cleared before copying so that files left from an earlier run are not
        // imported along with the current ones.
        FileHelper.deleteFolder(tmpFolder, false);

        final Array<PairNonNull<KPlanId, File>> plans = new Array<>();

        // A file that can't be used is logged and skipped, so one bad file doesn't stop the rest,
        // and sync still returns true when nothing was imported.
        for (File file : FileHelper.listFiles(plansFolder)) {
            PairNonNull<KPlanId, File> plan = copyPlanFileToFolderWithConvertCheck(file, tmpFolder);
            if (plan != null) {
                plans.add(plan);
            } else {
                Log.w(TAG, "sync copyPlanFileToFolderWithConvertCheck FAILED", file);
            }
        }

        checkImportPlans(plans);

        FileHelper.deleteFolder(tmpFolder, true);

        return true;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public String toString() {
        return "StdPlanProviderSdFolder []";
    }

    /**
     * Copies or converts the given file into the folder as a .plan file.
     *
     * @return the plan id and converted file, or null if the file could not be used.
     */
    private static PairNonNull<KPlanId, File> copyPlanFileToFolderWithConvertCheck(File file,
            File folder) {
        final String name = file.getName();
        // The output keeps the full original name, so "ride.erg" becomes "ride.erg.plan" while its
        // plan id becomes "ride".
        final File newFile = new File(folder, name + ".plan");
        String providerPlanIdStr = null;

        if (name.endsWith(".plan")) {
            Log.v(TAG, "sync copying", file, newFile);
            providerPlanIdStr = name.replaceAll("\\.plan$", "").replaceAll("\\.PLAN$", "");
            FileHelper.copy(file, newFile);

        } else if (CruxPlanConverterErgMrc.isFormat(file)) {
            Log.v(TAG, "sync convert erg/mrc to plan", name);
            providerPlanIdStr = name.replaceAll("\\.erg$", "")
                                    .replaceAll("\\.ERG$", "")
                                    .replaceAll("\\.mrc$", "")
                                    .replaceAll("\\.MRC$", "");
            CruxPlanErgMrcConversionResult result = CruxPlanConverterErgMrc.convertToPlan(file,
                    newFile);
            Log.ve(TAG, result.success(), "sync convert erg/mrc to plan", name, result);

        } else if (name.endsWith(".fit")) {
            Log.v(TAG, "sync convert fit to plan", name);
            providerPlanIdStr = name.replaceAll("\\.fit$", "").replaceAll("\\.FIT$", "");
            CruxPlanFitConversionResult result = CruxPlanConverterFit.convertToPlan(file, newFile);
            Log.ve(TAG, result.success(), "sync convert fit to plan", name, result);
        }

        // Success is judged by whether the output file exists, not by the converter result. A name
        // matching no branch leaves the id null, so null is returned.
        if (newFile.isFile() && (providerPlanIdStr != null)) {
            final KPlanId providerPlanId = new KPlanId(KCruxBoltPlanProviderType.SD_FOLDER, providerPlanIdStr,
                    14);
            return new PairNonNull<>(providerPlanId, newFile);
        } else {
            Log.e(TAG, "checkImportSdPlan convert FAILED", newFile);
            return null;
        }
    }
}
