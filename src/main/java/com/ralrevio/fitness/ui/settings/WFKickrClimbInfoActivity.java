/*
 * Shows the details of a climb accessory reached as a remote sensor of a trainer sensor: name,
 * firmware version, serial number, tilt range, hub height, registration state and a firmware
 * update button. start() passes a connection params id in the intent, and onCreate resolves that
 * id to the trainer sensor and its climb remote sensor, then wires the two click listeners.
 * onResume registers this screen as a client and calls refreshView, which onDataChanged also calls
 * whenever the data changes. Firmware work runs through the update button, a hidden ten-tap menu
 * on the sensor icon, and the update result delivered to onActivityResult.
 */
package com.ralrevio.fitness.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.abstraction.BtleAbstraction;
import com.ralrevio.connector.firmware.FirmwareChecker;
import com.ralrevio.connector.firmware.FirmwareVersion;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorStatus;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.BaseActivity;
import com.ralrevio.support.database.SegmentUtils;
import com.ralrevio.support.stdprocessors.DirconSensor;
import com.ralrevio.support.stdprocessors.KickrClimbProcessor;
import com.ralrevio.support.stdsensors.ConnectionRegistry;
import com.ralrevio.support.stdsensors.Sensor;
import com.ralrevio.support.stdsensors.SensorManager;
import com.ralrevio.support.ui.common.UIButton;
import com.ralrevio.support.ui.common.UIItemDetail;
import com.ralrevio.support.ui.setupdevices.UISensorDetailItem;
import com.ralrevio.support.ui.setupdevices.fwu.UIFwuActivity;
import com.ralrevio.support.ui.setupdevices.fwu.UISelectFirmwareActivity;
import com.ralrevio.support.ui.utils.SnackbarUtils;
import com.ralrevio.support.view.DialogHelper;
import com.ralrevio.support.view.ViewHelper;

import java.text.DecimalFormat;
import java.util.List;

public class WFKickrClimbInfoActivity extends BaseActivity {

    @NonNull
    private static final String LOG_TAG = "WFKickrClimbInfoActivity";

    @NonNull
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.0");

    /**
     * The "cpSetId" extra holds the connection params id, which onCreate reads back as the trainer
     * sensor id, and "animateUD" is read again in finish() so the screen slides out the way it
     * slid in.
     */
    public static void start(@NonNull Activity activity, @NonNull ConnectionParams connectionParams, boolean animateUD) {
        Intent intent = new Intent(activity, WFKickrClimbInfoActivity.class);
        intent.putExtra("cpSetId", connectionParams.getId());
        intent.putExtra("animateUD", animateUD);
        activity.startActivity(intent);
        if (animateUD) {
            activity.overridePendingTransition(R.anim.slide_bottom_to_top_in, R.anim.slide_bottom_to_top_out);
        }
    }

    /**
     * Set in onCreate; every method that uses it checks for null first.
     */
    @Nullable
    private ViewHelper viewHelper;
    /**
     * Trainer sensor resolved in onCreate; stays null if the intent has no id or the registry has
     * no matching params, and then refreshView returns at its second check without filling the
     * views.
     */
    @Nullable
    private Sensor kickrSensor;
    /**
     * Climb accessory read from the trainer sensor; onCreate finishes the activity when it is
     * missing.
     */
    @Nullable
    private DirconSensor climbSensor;

    /**
     * Counts icon taps toward the hidden firmware menu and goes back to 0 on the tenth tap.
     */
    private int tapCount = 0;
    /**
     * Set from onActivityResult after an update succeeds; refreshView then shows the remote
     * firmware version and hides the update button.
     */
    private boolean firmwareUpdated = false;
    /**
     * Lets the hidden menu start only one update check per activity instance.
     */
    private boolean firmwareCheckStarted = false;

    @NonNull
    private String formatPercent(double percent) {
        // Synchronized because DecimalFormat is not thread safe and formatters are cached in a static member
        synchronized (DECIMAL_FORMAT) {
            // The "0.0" pattern keeps one decimal, so a tilt of 12.345 becomes "12.3" and -10
            // becomes "-10.0".
            return DECIMAL_FORMAT.format(percent);
        }
    }

    private void startFirmwareUpdate() {
        // Both sensors are needed because the update screen is opened with the trainer sensor id
        // and the climb bolt sensor id.
        if ((kickrSensor == null) || (climbSensor == null)) {
            Logger.w(LOG_TAG, "onFirmwareUpdateClicked kickr or climb sensor is null");
            return;
        }

        final BtleAbstraction btle = BtleAbstraction.getInstance();
        // With Bluetooth off the update is not started; the user is asked to enable it and has to
        // tap the button again afterwards.
        if (!btle.isEnabled(WFKickrClimbInfoActivity.this)) {
            // Ask the user to enable Bluetooth
            DialogHelper.showDialog(this, 0, null, R.string.Onboarding_enable_bluetooth_request, R.string.ALLOW, R.string.CANCEL,
                    new DialogHelper.OnPositiveClickListener() {
                        @Override
                        public void onPositiveClick() {
                            BtleAbstraction.getInstance().requestEnable(WFKickrClimbInfoActivity.this);
                        }
                    });
        } else {
            UIFwuActivity.startFwuWithSensor(this, kickrSensor.getSensorId(), climbSensor.getBoltSensorId());
        }
    }

    /**
     * Fills every detail item from the climb sensor status and the trainer's KickrClimbProcessor;
     * it runs on each resume and each data change, so it has to be repeatable.
     */
    private void refreshView() {
        if (viewHelper == null) {
            Logger.w(LOG_TAG, "refreshView view helper is null");
            return;
        }

        if (kickrSensor == null) {
            Logger.w(LOG_TAG, "refreshView kickr std sensor is null");
            return;
        }

        // When the trainer no longer has a climb processor there is nothing to show, so the screen
        // is closed instead of left half filled.
        final KickrClimbProcessor processor = kickrSensor.getProcessor(KickrClimbProcessor.class);
        if (processor == null) {
            finish();
            return;
        }

        if (climbSensor == null) {
            Logger.w(LOG_TAG, "refreshView climb remote sensor is null");
            return;
        }

        // Sensor name item
        final UISensorDetailItem sensorDescItem = (UISensorDetailItem) viewHelper.getView(R.id.wf_kcia_sensor_desc);
        // The sensor firmware version item
        final UIItemDetail firmwareVersionItem = (UIItemDetail) viewHelper.getView(R.id.wf_kcia_firmwate_version);
        // The sensor ant id item
        final UIItemDetail antIdItem = (UIItemDetail) viewHelper.getView(R.id.wf_kcia_ant_id);
        // The sensor serial number item
        final UIItemDetail serialItem = (UIItemDetail) viewHelper.getView(R.id.wf_kcia_serial);
        // The minimum tilt item
        final UIItemDetail minimumTiltItem = (UIItemDetail) viewHelper.getView(R.id.wf_kcia_minimum_tilt);
        // The maximum tilt item
        final UIItemDetail maximumTiltItem = (UIItemDetail) viewHelper.getView(R.id.wf_kcia_maximum_tilt);
        // The hub height item
        final UIItemDetail hubHeightItem = (UIItemDetail) viewHelper.getView(R.id.wf_kcia_hub_height);

        // The registration item
        final UIItemDetail registrationItem = (UIItemDetail) viewHelper.getView(R.id.wf_kcia_registration);

        // The parent view of the update firmware button
        final UIButton updateFirmwareButton = (UIButton) viewHelper.getView(R.id.wf_kcia_update_firmware);
        // The button's parent is shown or hidden so the whole update row toggles, not only the
        // button.
        final View viewGroup = (View) updateFirmwareButton.getParent();

        final String naString = getString(R.string.n_a);

        // The KICKR climb sensor status
        final CruxBoltSensorStatus sensorStatus = climbSensor.getStatus();

        // Update the description view
        sensorDescItem.refreshFromProcessor(climbSensor);

        // Update the firmware version
        String firmwareVersion = sensorStatus.getFirmwareVersion();
        // After a reported update the status may still hold the old version, so the remote
        // firmware version is shown instead.
        firmwareVersionItem.setValue(firmwareUpdated ? climbSensor.getRemoteFirmwareVersion() : firmwareVersion, false);
        antIdItem.setValue(String.valueOf(climbSensor.getAntId()), false);
        // The ANT id is written to its item, but its layout is hidden on every refresh.
        viewHelper.hideView(R.id.wf_kcia_ant_id_layout);

        // Update the serial number
        serialItem.setValue(sensorStatus.getCorrectedSerialNumber(), false);

        // Update the minimum tilt value
        final Double minTilt = processor.getMinimumTilt();
        // Processor values are nullable; a null tilt shows the n/a string instead of a number.
        if (minTilt != null) {
            minimumTiltItem.setValue(formatPercent(minTilt) + "%", false);
        } else {
            minimumTiltItem.setValue(naString, false);
        }

        // Update the maximum tilt value
        final Double maxTilt = processor.getMaximumTilt();
        if (maxTilt != null) {
            maximumTiltItem.setValue(formatPercent(maxTilt) + "%", false);
        } else {
            maximumTiltItem.setValue(naString, false);
        }

        // Update the hub height
        final Integer hubHeight = processor.getHubHeight();
        if (hubHeight != null) {
            // The height is shown as a whole number with an "mm" suffix, e.g. 650 becomes "650mm".
            hubHeightItem.setValue(hubHeight + "mm", false);
        } else {
            hubHeightItem.setValue(naString, false);
        }

        // Update the registration item
        if (SegmentUtils.findSegmentIndex(null, climbSensor.getBoltSensorId()) != -1) {
            viewHelper.show(registrationItem);
            registrationItem.setValue(R.string.Registered, false);
        } else {
            viewHelper.hide(registrationItem);
        }

        // Update the firmware update layout
        if (firmwareUpdated) {
            viewHelper.hide(viewGroup);
        } else if (climbSensor.supportsFirmwareUpdate()) {
            viewHelper.show(viewGroup);
        } else {
            viewHelper.hide(viewGroup);
        }
    }

    /**
     * Opens the firmware selection screen on every tenth icon tap, or starts an update check when
     * no selectable firmware is known yet.
     */
    private void showEasterEggMenuFirmwareUpgrade() {
        if (kickrSensor == null) {
            Logger.w(LOG_TAG, "showEasterEggMenuFirmwareUpgrade kickr std sensor is null");
            return;
        }

        if (climbSensor == null) {
            Logger.w(LOG_TAG, "showEasterEggMenuFirmwareUpgrade climb remote sensor is null");
            return;
        }

        // Count tap events up to 10 for an easter egg menu for firmware management
        tapCount++;
        // Taps 1 to 9 only count; the tenth tap goes on and resets the counter, so the next menu
        // needs ten more taps.
        if (tapCount <= 9) {
            return; // 10 taps
        }

        // Reset to 0
        tapCount = 0;

        // The decor view and its root view
        final Window activityWindow = getWindow();
        // The decor view's root is used as the anchor for the snackbars below.
        final View window = activityWindow != null ? activityWindow.getDecorView().getRootView() : null;
        if (window == null) {
            Logger.w(LOG_TAG, "showEasterEggMenuFirmwareUpgrade view is null");
            return;
        }
        // The firmware list
        final List<FirmwareVersion> firmwareList = climbSensor.getAvailableFirmware();
        // The firmware checker object
        final FirmwareChecker firmwareChecker = climbSensor.getFirmwareChecker();
        if (firmwareChecker == null) {
            Logger.w(LOG_TAG, "showEasterEggMenuFirmwareUpgrade firmware checker is null");
            return;
        }
        // When checking is allowed, a list with a single entry does not count as available firmware
        final int defaultFwSize = (climbSensor != null && FirmwareChecker.isCheckingAllowed()) ? 1 : 0;
        if (firmwareList.size() <= defaultFwSize) {
            // The check runs once; later empty results after it started only show the error
            // snackbar.
            if ((defaultFwSize != 0) && !firmwareCheckStarted) {
                final String firmwareVersion = climbSensor.getSoftwareVersion();
                final String bootloaderVersion = climbSensor.getBootloaderVersion();
                final String revisionVersion = climbSensor.getHardwareVersion();
                // Without software or bootloader versions no check can run, and
                // firmwareCheckStarted stays false, so ten more taps try again.
                if (firmwareVersion.isEmpty() || bootloaderVersion.isEmpty()) {
                    SnackbarUtils.showSnackbar(this, window, getString(R.string.ff_error_no_versions_found), null, null);
                } else {
                    firmwareChecker.checkForUpdate(firmwareVersion, bootloaderVersion, revisionVersion, true);
                    firmwareCheckStarted = true;
                    SnackbarUtils.showSnackbar(this, window, getString(R.string.firmware_upgrade_checking), null, null);
                }
            } else {
                SnackbarUtils.showSnackbar(this, window, getString(R.string.ff_error_no_versions_found), null, null);
            }
            return;
        }

        // Order of ids here is bolt sensor first, the reverse of startFirmwareUpdate.
        UISelectFirmwareActivity.startWithSensor(this, climbSensor.getBoltSensorId(), kickrSensor.getSensorId());
    }

    @Override
    public void finish() {
        super.finish();

        // Plays the reverse slide only when start() opened the screen with the upward slide.
        if (getActivityIntent().getBooleanExtra("animateUD", false)) {
            overridePendingTransition(R.anim.slide_top_to_bottom_in, R.anim.slide_top_to_bottom_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 10003:
                // Only request code 10003 with result code 1 marks the update as done; Android
                // delivers this before onResume, so the refresh that follows already sees the
                // flag.
                if (resultCode == 1) {
                    // The firmware was updated, so the sensor item can show the new version right away
                    firmwareUpdated = true;
                }
                break;
        }
    }

    //
    // LIFECYCLE
    //

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.wf_kickr_climb_info_activity);

        viewHelper = new ViewHelper(this);

        // The id written by start() under "cpSetId".
        final String kickrSensorId = getActivityIntent().getStringExtra("cpSetId");
        if (kickrSensorId == null) {
            return;
        }

        final ConnectionParams connectionParams = ConnectionRegistry.getInstance().findConnectionParams(kickrSensorId);
        if (connectionParams == null) {
            return;
        }

        kickrSensor = SensorManager.getInstance().getSensor(connectionParams);
        if (kickrSensor == null) {
            Logger.w(LOG_TAG, "onCreate kickr sensor is null");
            finish();
            return;
        }

        // The climb accessory comes from the trainer sensor, so it can only be reached while that
        // trainer sensor is known.
        climbSensor = kickrSensor.getRemoteSensor(ProductType.WAHOO_KICKR_CLIMB);
        if (climbSensor == null) {
            Logger.w(LOG_TAG, "onCreate climb remote sensor is null");
            finish();
            return;
        }

        // The sensor name item
        UISensorDetailItem uiSensorDesc = (UISensorDetailItem) viewHelper.getView(R.id.wf_kcia_sensor_desc);
        // Icon taps feed the hidden ten-tap firmware menu.
        uiSensorDesc.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEasterEggMenuFirmwareUpgrade();
            }
        });

        // The firmware update button
        UIButton uiButton = (UIButton) viewHelper.getView(R.id.wf_kcia_update_firmware);
        uiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFirmwareUpdate();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (kickrSensor != null) {
            // Removes the client added under LOG_TAG in onResume.
            kickrSensor.removeClient(LOG_TAG);
        }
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
    protected void onResume() {
        super.onResume();

        if (kickrSensor != null) {
            // addClient runs before refreshView, so the first refresh happens with this screen
            // already added as a client.
            kickrSensor.addClient(LOG_TAG);
        }

        refreshView();
    }

    @NonNull
    @Override
    protected String getScreenName() {
        return LOG_TAG;
    }

    @Override
    protected void onDataChanged() {
        // Each data change rebuilds the whole view through the same path as onResume.
        refreshView();
    }

}
