/*
 * Hosts the run calibration flow for one sensor, which is passed in as a serialized connection
 * description. onCreate starts on a selection fragment. The fragments call back through the
 * RunCalibrationListener methods, which swap in the indoor or outdoor setup fragment and then the
 * calibration fragment, storing the chosen mode for getCalibration. The sensor connection and its
 * calibration capability are looked up from the bound sensor manager on each call rather than
 * cached. While the capability reports a calibration in progress, back and up both ask for
 * confirmation first, and the screen is kept on for the whole activity.
 */
package com.ralrevio.fitness.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.WindowManager;

import com.ralrevio.calibration.run.CalibrationFragment;
import com.ralrevio.calibration.run.CalibrationLocation;
import com.ralrevio.calibration.run.CalibrationSelectFragment;
import com.ralrevio.calibration.run.IndoorCalibrationFragment;
import com.ralrevio.calibration.run.OutdoorCalibrationFragment;
import com.ralrevio.calibration.run.RunCalibrationListener;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.CapabilityType;
import com.ralrevio.connector.capabilities.RunCalibrationCapability;
import com.ralrevio.connector.capabilities.RunCalibrationMode;
import com.ralrevio.connector.conn.connections.FirmwareUpdateInfo;
import com.ralrevio.connector.conn.connections.params.SensorProduct;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.sensor.management.SensorManagerService;
import com.ralrevio.fitness.ui.BaseActivity;

public class RunCalibrationActivity extends BaseActivity implements RunCalibrationListener {

 private static final Logger logger = new Logger("RunCalibrationActivity");

 /**
  * Deserialized from the launch intent; used as the key to find the live connection in the sensor
  * manager.
  */
 private SensorProduct connectionParams;

 private CalibrationSelectFragment selectionFragment;

 private IndoorCalibrationFragment indoorFragment;

 private OutdoorCalibrationFragment outdoorFragment;

 private CalibrationFragment calibrationFragment;

 private RunCalibrationMode calibration;

 @Override
 public void setupCalibration(CalibrationLocation calibrationType) {
  logger.d("mRunCalibrationListener setupCalibration", calibrationType);

  // Both cases use the same slide animations; only the fragment swapped in differs.
  switch (calibrationType) {
   case INDOOR:
    getFragmentManager()
      .beginTransaction()
      .setCustomAnimations(R.anim.anim_in_from_right, R.anim.anim_out_to_left, R.anim.anim_in_from_left,
        R.anim.anim_out_to_right).replace(R.id.container, indoorFragment).commit();
    break;
   case OUTDOOR:
    getFragmentManager()
      .beginTransaction()
      .setCustomAnimations(R.anim.anim_in_from_right, R.anim.anim_out_to_left, R.anim.anim_in_from_left,
        R.anim.anim_out_to_right).replace(R.id.container, outdoorFragment).commit();
    break;
   default:
    throw new AssertionError("Unexpected enum constant " + calibrationType);
  }

 }

 @Override
 public void startCalibration(RunCalibrationMode calibration) {

  logger.d("mRunCalibrationListener startCalibration");

  // Stored before the fragment swap so the calibration fragment can read it through getCalibration
  // once attached.
  this.calibration = calibration;

  getFragmentManager()
    .beginTransaction()
    .setCustomAnimations(R.anim.anim_in_from_right, R.anim.anim_out_to_left, R.anim.anim_in_from_left,
      R.anim.anim_out_to_right).replace(R.id.container, calibrationFragment).commit();

 }

 @Override
 public void onBackPressed() {
  boolean isCalibrationInProgress = isCalibrationInProgress();

  logger.d("onBackPressed isCalibrationInProgress=", isCalibrationInProgress);

  if (isCalibrationInProgress) {
   // The runnable goes to the dialog's confirm button listener, so leaving is deferred until the
   // user agrees to cancel.
   showCancelDialog(new BackPressedRunnable(this));
  } else {
   super.onBackPressed();
  }
 }

 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
  boolean rv;

  switch (item.getItemId()) {
   case android.R.id.home:

    // Same check as onBackPressed, but the deferred action navigates up instead of going back.
    if (isCalibrationInProgress()) {
     showCancelDialog(new NavigateUpRunnable(this));
    } else {
     NavUtils.navigateUpFromSameTask(this);
    }

    rv = true;
    break;
   default:
    rv = super.onOptionsItemSelected(item);
    break;
  }

  return rv;
 }

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  logger.d("onCreate");

  super.onCreate(savedInstanceState);

  setContentView(R.layout.activity_run_calibration);

  String connectionParamsStr = getIntent().getStringExtra("connectionParamsStr");
  // If deserialize returns null, onCreate fails fast with an AssertionError, since every later
  // connection lookup depends on these params.
  connectionParams = SensorProduct.deserialize(connectionParamsStr);
  if (connectionParams == null) {
   throw new AssertionError("onCreate failed to create ConnectionParams from " + connectionParamsStr);
  }

  // New fragment instances are made on every onCreate, but the selection fragment is added only on
  // a fresh start; after a restore the fragment manager brings back whatever was showing.
  selectionFragment = new CalibrationSelectFragment();
  indoorFragment = new IndoorCalibrationFragment();
  outdoorFragment = new OutdoorCalibrationFragment();
  calibrationFragment = new CalibrationFragment();

  if (savedInstanceState == null) {
   getFragmentManager().beginTransaction().add(R.id.container, selectionFragment).commit();
  }

  // Keeps the display awake for as long as this activity's window is shown, not just during a
  // calibration.
  getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
 }

 private void showCancelDialog(final Runnable task) {
  AlertDialog.Builder builder = new AlertDialog.Builder(this);

  builder.setTitle(getString(R.string.calib_cancel_dlg_title));
  builder.setMessage(getString(R.string.calib_cancel_dlg_desc));

  builder.setPositiveButton(getString(R.string.calib_cancel_dlg_pos), new CancelCalibrationListener(this, task));
  // Back also closes the dialog without running the task.
  builder.setCancelable(true);
  builder.setNegativeButton(getString(R.string.calib_cancel_dlg_neg), new DismissDialogListener(this));

  Dialog dialog = builder.create();
  dialog.show();
 }

 @Override
 public RunCalibrationMode getCalibration() {
  return calibration;
 }

 @Override
 public RunCalibrationCapability getRunCalibrationCapability() {
  // Stays null when no connection is found; the cast assumes the capability registered under
  // RunCalibration has this type.
  RunCalibrationCapability rcc = null;

  FirmwareUpdateInfo connection = getSensorConnection();
  if (connection != null) {
   rcc = (RunCalibrationCapability) connection.getCapability(CapabilityType.RunCalibration);
  } else {
   logger.e("getRunCalibrationCapability getSensorConnection() returned null");
  }

  return rcc;
 }

 @Override
 public FirmwareUpdateInfo getSensorConnection() {
  FirmwareUpdateInfo connection = null;

  SensorManagerService sensorManager = getSensorManager();
  if (sensorManager != null) {
   connection = sensorManager.getSensorConnection(connectionParams);
  } else {
   logger.e("getSensorConnection mSensorManager is null");
  }

  return connection;
 }

 @Override
 protected Logger getLogger() {
  return logger;
 }

 /**
  * A missing capability counts as not in progress, so back and up then leave without asking.
  */
 private boolean isCalibrationInProgress() {
  boolean inProgress = false;

  RunCalibrationCapability rcc = getRunCalibrationCapability();
  if (rcc != null) {
   inProgress = rcc.isInProgress();
  } else {
   logger.e("isCalibrationInProgress getRunCalibrationCapability() returned null");
  }

  return inProgress;
 }

 @Override
 protected boolean shouldRequireSensor() {
  return true;
 }

 public static void launch(Activity activity, FirmwareUpdateInfo connection) {
  logger.d("launch");

  Intent intent = new Intent(activity, RunCalibrationActivity.class);

  intent.putExtra("connectionParamsStr", connection.getConnectionParams().serialize());

  activity.startActivity(intent);
 }
}
