/*
 * Hosts the screen for enabling a stored workout page configuration. start sends only the
 * configuration's id. createFragment reloads the record from WFDatabase by that id and gives it to
 * WorkoutPageCfgEnablerFragment, or logs the id and returns null if no record matches. Up pops
 * stacked fragments before closing.
 */
package com.ralrevio.fitness.ui.settings.pageconfig;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralrevio.common.log.Logger;
import com.ralrevio.fitness.db.WFDatabase;
import com.ralrevio.fitness.db.pages.WFWorkoutPageCfg;
import com.ralrevio.fitness.ui.FragmentHostActivity;

public class WFWorkoutPageCfgEnablerActivity extends FragmentHostActivity {

    private static final String EXTRA_PAGE_CONFIGURATION_ID = "com.ralrevio.fitness.extra.PAGE_CONFIGURATION_ID";

    @SuppressWarnings("unused")
    @NonNull
    private static final String TAG = "WFWorkoutPageCfgEnablerActivity";

    public static void start(@NonNull Activity activity, @NonNull WFWorkoutPageCfg workoutPageCfg) {
        Intent intent = new Intent(activity, WFWorkoutPageCfgEnablerActivity.class);
        intent.putExtra(EXTRA_PAGE_CONFIGURATION_ID, workoutPageCfg.getId());
        activity.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (!getSupportFragmentManager().popBackStackImmediate()) {
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    protected Fragment createFragment() {
        // With no extra the id reads as -1, which the error log below reports if no record
        // matches.
        int workoutPageConfigId = getNonNullIntent().getIntExtra(EXTRA_PAGE_CONFIGURATION_ID, -1);

        WFDatabase db = WFDatabase.getInstance();

        // The record is read from the database at creation time rather than passed in the intent,
        // so the fragment gets the stored state.
        WFWorkoutPageCfg workoutPageCfg = db.getWorkoutPageCfg(workoutPageConfigId);
        if (workoutPageCfg != null) {
            return WorkoutPageCfgEnablerFragment.newInstance(workoutPageCfg);
        } else {
            Logger.e(TAG, "createFragment workoutPageCfg is null for workoutPageConfigId: " + workoutPageConfigId);
            return null;
        }
    }

    @Override
    @NonNull
    protected String getLogTag() {
        return TAG;
    }

}
