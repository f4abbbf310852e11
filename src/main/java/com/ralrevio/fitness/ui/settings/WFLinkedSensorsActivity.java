/*
 * Hosts LinkedSensorsFragment for a single workout profile. start stores the profile id in the
 * intent, and createFragment reads it back, with -1 when absent, to build the fragment.
 */
package com.ralrevio.fitness.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralrevio.fitness.ui.FragmentHostActivity;

public class WFLinkedSensorsActivity extends FragmentHostActivity {
    @NonNull
    private static final String LOG_TAG = "WFLinkedSensorsActivity";

    @NonNull
    @Override
    protected String getScreenName() {
        return LOG_TAG;
    }

    public static void start(@NonNull Activity activity, int profileId) {
        Intent intent = new Intent(activity, WFLinkedSensorsActivity.class);
        intent.putExtra("com.ralrevio.fitness.extra.WORKOUT_PROFILE_ID", profileId);
        activity.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            FragmentManager fm = getSupportFragmentManager();
            // The home button first pops a pushed fragment and finishes only when the back stack
            // had nothing to pop.
            if (fm != null && !fm.popBackStackImmediate()) {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    protected Fragment createFragment() {
        Intent intent = getActivityIntent();
        // This key must match the one written in start.
        int id = intent.getIntExtra("com.ralrevio.fitness.extra.WORKOUT_PROFILE_ID", -1);
        return LinkedSensorsFragment.newInstance(id);
    }
}
