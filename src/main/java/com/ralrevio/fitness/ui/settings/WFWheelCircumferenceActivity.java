/*
 * Hosts the wheel circumference setting for one sensor. The sensor is identified by an int id that
 * start places under the "sensorId" extra and createFragment reads back. Up pops any stacked
 * fragment before finishing the activity.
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

public class WFWheelCircumferenceActivity extends FragmentHostActivity {
    @NonNull
    private static final String TAG = "WFWheelCircumferenceActivity";

    public static void start(@NonNull Activity activity, int sensorId) {
        Intent intent = new Intent(activity, WFWheelCircumferenceActivity.class);
        intent.putExtra("sensorId", sensorId);
        activity.startActivity(intent);
    }

    @Nullable
    @Override
    protected Fragment createFragment() {
        // With no extra, -1 is passed unchanged to the fragment as its sensor id; the key must
        // match the literal used in start.
        int sensorId = getNonNullIntent().getIntExtra("sensorId", -1);
        return WheelCircumferenceFragment.newInstance(sensorId);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            if (supportFragmentManager != null) {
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
