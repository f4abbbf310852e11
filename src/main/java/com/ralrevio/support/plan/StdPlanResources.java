/*
 * Turns a plan's provider type into a display name from string resources and picks the plan's
 * display name. getNames returns the plan name first and the provider name second. Provider type 8
 * looks up a fitness app by id in the database cache.
 */
package com.ralrevio.support.plan;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.crux.plan.CruxPlan;
import com.ralrevio.kotlin_common.database.KDatabaseCache;
import com.ralrevio.kotlin_common.database.entity.KCloudFitnessApp;
import com.ralrevio.support.R;

public class StdPlanResources {
    private static final String TAG = "StdPlanResources";

    public static PairNonNull<String, String> getNames(@NonNull Context context, @NonNull CruxPlan plan) {
        final String providerType = getProviderTypeName(context, plan.getProviderType(), plan.getFitAppClId());

        String planName = plan.getName();

        // For type 3 the file's name always replaces the plan's own name, even when that name is
        // non-null.
        if (plan.getProviderType() == 3) {
            planName = plan.getFile().getName();
        }

        if (planName == null) {
            // A plan with no name and a provider name of X becomes "X Plan".
            planName = providerType + " Plan";
        }

        return new PairNonNull<>(planName, providerType);
    }

    private static String getProviderTypeName(@NonNull Context context, int providerType, long fitAppClId) {

        switch (providerType) {
            case 0:
                return context.getString(R.string.Wahoo);

            case 1:
                return context.getString(R.string.share_site_trainingpeaks);

            case 2:
                return context.getString(R.string.share_site_todaysplan);

            case 3:
                return context.getString(R.string.SD_CARD);

            case 5:
                return context.getString(R.string.product_type_wahoo_systm);

            case 6:
                return context.getString(R.string.share_site_trainerroad);

            case 7:
                return context.getString(R.string.share_site_todaysplan_world_tour);

            case 8:
                // A null cache is logged and reported with the unknown string.
                KDatabaseCache cache = KDatabaseCache.opt();
                if (cache == null) {
                    Log.e(TAG, "getProviderTypeName no cache");
                    return context.getString(R.string.UNKNOWN);
                }
                KCloudFitnessApp fitApp = cache.getFitAppClId(fitAppClId);
                if (fitApp == null) {
                    Log.e(TAG, "getProviderTypeName no fitApp", fitAppClId);
                    return context.getString(R.string.UNKNOWN);
                }
                String name = fitApp.getName();
                // An app with an empty name also gets the unknown string.
                return name.isEmpty() ? context.getString(R.string.UNKNOWN) : name;

            case 9:
            case 255:
                return context.getString(R.string.UNKNOWN);
        }

        // Any type outside the switch, such as 4, triggers the assert and then falls back to the
        // SD card string.
        Log.assert_("Invalid providerType=" + providerType);
        return context.getString(R.string.SD_CARD);
    }
}
