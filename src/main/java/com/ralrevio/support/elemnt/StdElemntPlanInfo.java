/*
 * Holds a plan id and, once loaded, the matching CruxPlan. load queries the plan by id. The
 * query's onPreComplete converts the returned KPlan into a CruxPlan, and onComplete stores it in
 * mCruxPlan and notifies the caller. getCruxPlan returns null until that completion has run.
 */
package com.ralrevio.support.elemnt;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.plan.CruxPlan;
import com.ralrevio.crux.plan.CruxPlanId;
import com.ralrevio.kotlin_common.database.entity.KPlan;
import com.ralrevio.support.cloud.KPlanIdUtils;
import com.ralrevio.support.cloud.KPlanUtils;

public class StdElemntPlanInfo {

    private static final String TAG = "StdElemntPlanInfo";

    private final CruxPlanId mCruxPlanId;
    private CruxPlan mCruxPlan;

    public StdElemntPlanInfo(CruxPlanId cruxPlanId) {
        mCruxPlanId = cruxPlanId;
    }

    public CruxPlan getCruxPlan() {
        return mCruxPlan;
    }

    public CruxPlanId getCruxPlanId() {
        return mCruxPlanId;
    }

    /**
     * With a null id it logs and returns without ever calling the callback, so callers waiting on
     * onComplete get no signal.
     */
    public void load(@NonNull final StdElemntPlanInfoLoadCallback callback) {
        if (mCruxPlanId == null) {
            Log.e(TAG, "load trying to load unselected plan");
            return;
        }

        Log.v(TAG, ">> KPlanUtils queryPlanId in load");
        KPlanUtils.queryPlanId(KPlanIdUtils.create(mCruxPlanId), new KPlanUtils.KPlanCallback() {
            // Carries the converted plan from onPreComplete to onComplete, so the result depends
            // on onPreComplete running first.
            CruxPlan cPlan;

            @Override
            public void onComplete(@Nullable KPlan KPlan) {
                Log.ve(TAG, cPlan != null, "<< KPlanUtils queryPlanId onComplete in load", cPlan);
                // Stored even when null, for example when the query found no plan, which replaces
                // any earlier loaded plan.
                mCruxPlan = cPlan;
                callback.onComplete();
            }

            @Override
            public void onPreComplete(@Nullable KPlan KPlan) {
                Log.ve(TAG, KPlan != null, "<< KPlanUtils queryPlanId onPreComplete in load", KPlan);
                if (KPlan == null) return;
                cPlan = KPlanUtils.loadCruxPlan(KPlan);
            }
        });
    }

    public interface StdElemntPlanInfoLoadCallback {
        void onComplete();
    }
}
