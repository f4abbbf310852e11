/*
 * Activity that runs the calibration of a running sensor for one device connection. launch writes
 * the connection's serialized parameters into the intent, and onCreate reads them back, shows a
 * splash fragment and keeps the screen on. The fragments drive the flow through the
 * IRunCalibrationActivity methods: setCalibrationType shows the indoor or outdoor screen, and
 * setCalibrationListener keeps a listener and shows the progress screen. The connection and its
 * RunCalibration capability are looked up again on each use instead of being cached. Back and Up
 * ask the user to confirm before they cancel a calibration in progress.
 */
package com.ralrevio.fitness.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ae;
import android.view.MenuItem;
import android.view.WindowManager;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.RunCalibration;
import com.ralrevio.connector.capabilities.RunCalibrationListener;
import com.ralrevio.connector.conn.connections.Connection;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.BaseActivity;
import com.ralrevio.support.calibration.IRunCalibrationActivity;
import com.ralrevio.support.calibration.RunCalibrationIndoorFragment;
import com.ralrevio.support.calibration.RunCalibrationOutdoorFragment;
import com.ralrevio.support.calibration.RunCalibrationProgressFragment;
import com.ralrevio.support.calibration.RunCalibrationSplashFragment;
import com.ralrevio.support.managers.ConnectorManager;

public class WFRunCalibrationActivity extends BaseActivity implements IRunCalibrationActivity {

    private static final Logger2 LOG = new Logger2("WFRunCalibrationActivity");

    /**
     * The progress fragment, shown once a calibration listener is set.
     */
    private RunCalibrationProgressFragment startFragment;

    private RunCalibrationIndoorFragment indoorFragment;

    private RunCalibrationOutdoorFragment outdoorFragment;

    private ConnectionParams connectionParams;

    /**
     * Set by setCalibrationListener and returned by getCalibrationListener; it is null until the
     * first call.
     */
    private RunCalibrationListener calibrationCapability;

    @Override
    public void setCalibrationType(@NonNull CalibrationType calibrationType) {
        LOG.d("mRunCalibrationListener setupCalibration", calibrationType);

        android.app.FragmentTransaction ft;
        switch (calibrationType) {
            case INDOOR:
                // Each switch replaces the fragment in the container with slide animations in both
                // directions, so going forward and going back on the stack animate in opposite
                // directions.
                ft = getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.anim_in_from_right, R.animator.anim_out_to_left, R.animator.anim_in_from_left, R.animator.anim_out_to_right)
                        .replace(R.id.container, indoorFragment);
                ft.commit();
                break;

            case OUTDOOR:
                ft = getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.anim_in_from_right, R.animator.anim_out_to_left, R.animator.anim_in_from_left, R.animator.anim_out_to_right)
                        .replace(R.id.container, outdoorFragment);
                ft.commit();
                break;

            default:
                // Any enum constant other than INDOOR and OUTDOOR is treated as a programming
                // error.
                throw new AssertionError("Unexpected enum constant " + calibrationType);
        }
    }

    @Override
    public void setCalibrationListener(RunCalibrationListener calibrationCapability) {
        LOG.d("mRunCalibrationListener startCalibration");

        this.calibrationCapability = calibrationCapability;

        android.app.FragmentTransaction ft;
        ft = getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.anim_in_from_right, R.animator.anim_out_to_left, R.animator.anim_in_from_left, R.animator.anim_out_to_right)
                .replace(R.id.container, startFragment);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        final boolean isCalibrationInProgress = isCalibrationInProgress();

        LOG.d("onBackPressed isCalibrationInProgress=", isCalibrationInProgress);

        // If the connection or capability is missing, isCalibrationInProgress returns false, so
        // back acts normally. The cancel in the dialog is guarded the same way.
        if (isCalibrationInProgress) {
            showCancelDialog(new Runnable() {
                @Override
                public void run() {
                    final RunCalibration runCalibration = getRunCalibration();
                    if (runCalibration != null) runCalibration.cancelCalibration();
                    finish();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Only the Up (home) item is handled here; the return of true marks it as consumed.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        if (isCalibrationInProgress()) {
            showCancelDialog(new Runnable() {
                @Override
                public void run() {
                    final RunCalibration runCalibration = getRunCalibration();
                    if (runCalibration != null) runCalibration.cancelCalibration();
                    ae.a(WFRunCalibrationActivity.this);
                }
            });
        } else {
            ae.a(this);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOG.d("onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_calibration);

        // The extra key must match the one written in launch; the string is deserialized into the
        // parameters used for every connection lookup.
        String connectionParamsStr = getLaunchIntent().getStringExtra("connectionParamsStr");
        assert (connectionParamsStr != null);

        connectionParams = ConnectionParams.deserialize(connectionParamsStr);

        if (connectionParams == null) {
            throw new AssertionError("onCreate failed to create ConnectionParams from " + connectionParamsStr);
        }

        // The fragments are created again on every onCreate. The splash fragment is added only on
        // a fresh start, because on recreation the fragment manager restores the fragments it had.
        final RunCalibrationSplashFragment splashFragment = new RunCalibrationSplashFragment();
        indoorFragment = new RunCalibrationIndoorFragment();
        outdoorFragment = new RunCalibrationOutdoorFragment();
        startFragment = new RunCalibrationProgressFragment();

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, splashFragment)
                    .commit();
        }

        // Keeps the screen on while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Confirm dismisses the dialog and then runs onConfirm. Cancel and the back key only close the
     * dialog.
     */
    private void showCancelDialog(@NonNull final Runnable onConfirm) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.calib_cancel_dlg_title));
        alertDialogBuilder.setMessage(getString(R.string.calib_cancel_dlg_desc));
        alertDialogBuilder.setPositiveButton(getString(R.string.calib_cancel_dlg_pos), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                dialog.dismiss();
                onConfirm.run();
            }
        });
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setNegativeButton(getString(R.string.calib_cancel_dlg_neg), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.create().show();
    }

    @Override
    @Nullable
    public RunCalibration getRunCalibration() {
        // Returns null and logs an error when there is no connection for the stored parameters.
        final Connection connection = getConnection();
        if (connection != null) return (RunCalibration) connection.getCapability(Capability.CapabilityType.RunCalibration);
        LOG.error("getRunCalibrationCapability getSensorConnection() returned null");
        return null;
    }

    @Override
    public Connection getConnection() {
        // Looks the connection up from the stored parameters on each call, so the result follows
        // the connection manager's current state.
        return ConnectorManager.get().getConnectionManager().getConnection(connectionParams);
    }

    private boolean isCalibrationInProgress() {
        final RunCalibration runCalibration = getRunCalibration();

        if (runCalibration != null) {
            return runCalibration.isCalibrationInProgress();
        }
        LOG.error("isCalibrationInProgress getRunCalibrationCapability() returned null");
        return false;
    }

    public static void launch(@NonNull Activity activity, @NonNull Connection connection) {
        LOG.d("launch");

        final Intent intent = new Intent(activity, WFRunCalibrationActivity.class);
        // Passes the connection as a serialized string under the key that onCreate reads.
        intent.putExtra("connectionParamsStr", connection.getConnectionParams().serialize());
        activity.startActivity(intent);
    }

    @Override
    @Nullable
    public RunCalibrationListener getCalibrationListener() {
        return calibrationCapability;
    }
}
