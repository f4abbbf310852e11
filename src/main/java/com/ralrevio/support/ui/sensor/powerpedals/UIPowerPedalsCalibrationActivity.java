/*
 * Hosts the power pedals calibration screen for one sensor. start() puts the sensor id in the
 * launch intent under "sensorId", and createFragment reads it back to build the
 * PowerPedalsCalibrationFragment, which reports progress through the Listener methods below. The
 * activity closes on the toolbar home button or when the fragment reports that calibration
 * finished.
 */
package com.ralrevio.support.ui.sensor.powerpedals;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralrevio.common.log.Logger;
import com.ralrevio.support.ui.common.BaseActivity;

public class UIPowerPedalsCalibrationActivity extends BaseActivity implements PowerPedalsCalibrationFragment.Listener {

    @NonNull
    private static final String TAG = "UIPowerPedalsCalibratio";

    /**
     * Callers must use the same "sensorId" key that createFragment reads, and an id of -1 would be
     * treated as missing.
     */
    public static void start(@NonNull Activity activity, int sensorId) {
        Intent intent = new Intent(activity, UIPowerPedalsCalibrationActivity.class);
        intent.putExtra("sensorId", sensorId);
        activity.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected @Nullable Fragment createFragment() {
        // -1 is the default when the extra is absent, so a missing id finishes the activity and
        // supplies no fragment.
        int sensorId = getIntentNonNull().getIntExtra("sensorId", -1);
        if (sensorId == -1) {
            Logger.e(TAG, "createFragment sensor Id is invalid");
            finish();
            return null;
        }

        return PowerPedalsCalibrationFragment.newInstance(sensorId);
    }

    @Override
    protected @NonNull String getTagName() {
        return TAG;
    }

    // PowerPedalsCalibrationFragment.Listener methods

    @Override
    public void onCalibrationStarted() {
        // NOP
    }

    @Override
    public boolean canExit() {
        return false;
    }

    @Override
    public void onCalibrationFinished() {
        finish();
    }
}
