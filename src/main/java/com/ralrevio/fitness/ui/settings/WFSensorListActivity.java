/*
 * Hosts the sensor list and doubles as the onboarding host's listener. Starting or resuming
 * onboarding swaps in a fresh SensorListFragment through showFragment, the same fragment that
 * createFragment supplies, while finishing onboarding does nothing here. Up pops the fragment back
 * stack before closing.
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
import com.ralrevio.support.ui.onboarding.OnboardingHost;

public class WFSensorListActivity extends FragmentHostActivity implements OnboardingHost.Listener {

    @NonNull
    private static final String TAG = "WFSensorListActivity";

    public static void start(@NonNull Activity activity) {
        Intent intent = new Intent(activity, WFSensorListActivity.class);
        activity.startActivity(intent);
    }

    @Nullable
    @Override
    protected Fragment createFragment() {
        return new SensorListFragment();
    }

    @Override
    public void onOnboardingStart() {
        // A new instance on each call, so state from the previous list fragment is not carried
        // over.
        showFragment(createFragment());
    }

    @Override
    public void onOnboardingDone() {
    }

    @Override
    public void onOnboardingResume() {
        showFragment(createFragment());
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            FragmentManager supportFragmentManager = getSupportFragmentManager();
            if (supportFragmentManager != null) {
                // Finishing only when nothing was popped makes Up step back through pushed
                // fragments first.
                if (!supportFragmentManager.popBackStackImmediate()) {
                    finish();
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    @NonNull
    protected String getLogTag() {
        return TAG;
    }

}
