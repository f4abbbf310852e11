/*
 * Drives a calibration flow for one sensor through three fragments: mode selection, the running
 * calibration and its result. The activity is the listener for each fragment. It swaps the next
 * fragment in with replaceFragment, tracks progress in mode and resultShown, and hands the
 * fragments the sensor's CalibrationProcessor and id. onCreate resolves the sensor from the intent
 * id and finishes if none exists. Leaving while the processor reports a calibration in progress
 * goes through a confirmation dialog that cancels the calibration and closes; otherwise Up closes
 * and Back steps toward mode selection.
 */
package com.ralrevio.fitness.ui.tickr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.Calibration;
import com.ralrevio.fitness.R;
import com.ralrevio.support.stdprocessors.CalibrationProcessor;
import com.ralrevio.support.stdsensors.Sensor;
import com.ralrevio.support.stdsensors.SensorManager;
import com.ralrevio.support.ui.common.BaseActivity;
import com.ralrevio.support.view.ConfirmDialog;

public class WFTickrCalibrationActivity extends BaseActivity
        implements ModeSelectFragment.Listener, CalibrationFragment.Listener, ResultFragment.Listener {
    @SuppressWarnings({"UnusedDeclaration", "CanBeFinal"})
    @NonNull
    private static final String TAG = "WFTickrCalibrationActiv";

    private static final String EXTRA_SENSOR_ID = "sensorId";

    /**
     * @param activity from which to start
     * @param sensorId of TICKR sensor
     */
    public static void start(@NonNull Activity activity, int sensorId) {
        Intent intent = new Intent(activity, WFTickrCalibrationActivity.class);
        intent.putExtra(EXTRA_SENSOR_ID, sensorId);
        activity.startActivity(intent);
    }

    /**
     * Set in onCreate from the intent id; null only when onCreate found no sensor and called
     * finish.
     */
    @Nullable
    private Sensor sensor;

    /**
     * Becomes true once the result fragment is shown, after which Back closes instead of returning
     * to mode selection.
     */
    private boolean resultShown;

    /**
     * Null means the mode-selection fragment is on screen; onBackPressed uses this to choose
     * between default Back handling and the cancel path.
     */
    @Nullable
    private Integer mode; // Set once mode selected

    /**
     * Runs the action only when no calibration is in progress. Otherwise the dialog's positive
     * choice cancels the processor and finishes the activity directly, so the runnable is never
     * run on that path.
     */
    private void confirmCancelThen(@NonNull Runnable runnable) {
        final CalibrationProcessor calibrationProcessor = sensor.getProcessor(CalibrationProcessor.class);

        if ((calibrationProcessor != null) && calibrationProcessor.isInProgress()) {

            ConfirmDialog.show(WFTickrCalibrationActivity.this,
                    0,
                    R.string.calib_cancel_dlg_title,
                    R.string.calib_cancel_dlg_desc,
                    R.string.calib_cancel_dlg_pos,
                    ContextCompat.getColor(WFTickrCalibrationActivity.this, R.color.uibutton_text_light_red),
                    R.string.calib_cancel_dlg_neg,
                    null,
                    new ConfirmDialog.Callback() {
                        @Override
                        protected void onPositiveClick() {
                            calibrationProcessor.cancel();
                            WFTickrCalibrationActivity.this.finish();
                        }
                    });

        } else {
            // runOnUiThread runs the action at once when already on the UI thread, and posts it
            // otherwise.
            runOnUiThread(runnable);
        }
    }

    @Override
    @NonNull
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected boolean usesSensorLayout() {
        return true;
    }

    @Nullable
    @Override
    protected Fragment createFragment() {
        return new ModeSelectFragment();
    }

    @Override
    @Nullable
    public CalibrationProcessor getCalibrationProcessor() {
        // A null sensor is logged and gives null; otherwise the processor lookup may itself return
        // null.
        if (sensor == null) {
            Logger.e(TAG, "getRunCalibrationProcessor std sensor is null");
            return null;
        } else {
            return sensor.getProcessor(CalibrationProcessor.class);
        }
    }

    @Override
    public int getSensorId() {
        if (sensor == null) {
            Logger.e(TAG, "getSensorId std sensor is null");
            // 0 matches the default id that onCreate uses when the extra is missing.
            return 0;
        } else {
            return sensor.getId();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.m0(true);
            actionBar.Y(true);
            Drawable drawable = getDrawable(R.drawable.ic_cancel);
            if (drawable != null) {
                drawable.setTint(ContextCompat.getColor(this, R.color.grey_1));
                actionBar.l0(drawable);
            }
        }

        Intent intent = getNonNullIntent();
        // A missing extra gives 0, which is passed to getSensorById like any other id.
        int sensorId = intent.getIntExtra(EXTRA_SENSOR_ID, 0);

        sensor = SensorManager.getInstance().getSensorById(sensorId);

        if (sensor == null) {
            Logger.e(TAG, "onCreate no std sensor");
            // finish does not stop onCreate; the method ends here with sensor left null.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            confirmCancelThen(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Three cases: on mode selection, default Back applies; with the result shown, the
        // activity closes; during calibration, a running calibration is confirmed first, then the
        // flow returns to mode selection.
        if (mode == null) {
            // No mode selected yet
            super.onBackPressed();
        } else {
            if (resultShown) {
                finish();
            } else {
                confirmCancelThen(new Runnable() {
                    @Override
                    public void run() {
                        // Restores the generic title that a mode replaced, clears mode, then pops
                        // back to the mode-selection fragment through the base Back handling.
                        setTitle(R.string.Calibration);
                        mode = null; // Back to mode selection
                        WFTickrCalibrationActivity.super.onBackPressed();
                    }
                });
            }
        }
    }

    @Override
    public void onCalibrationCompleted(@NonNull Calibration.Result result) {
        resultShown = true;
        // Added to the back stack like the calibration fragment, but resultShown makes Back close
        // the activity rather than pop it.
        replaceFragment(ResultFragment.newInstance(result), "WFTickrCalibrationResultFragment", true);
    }

    @Override
    public void onCalibrationRetry() {
        // Retry starts a fresh activity for the same sensor, so mode, resultShown and fragments
        // all start over.
        finish();
        start(this, sensor.getId());
    }

    @Override
    public void onModeSelected(int modeIndex) {
        // Configure actionbar title
        if (modeIndex == 0) {
            setTitle(R.string.calib_outdoor_title);
        } else if (modeIndex == 1) {
            setTitle(R.string.calib_indoor_title);
        }

        mode = modeIndex;

        // Start calibration stage
        replaceFragment(CalibrationFragment.newInstance(modeIndex), "WFTickrCalibrationFragment", true);
    }

    @Override
    public void onResultDone() {
        finish();
    }

}
