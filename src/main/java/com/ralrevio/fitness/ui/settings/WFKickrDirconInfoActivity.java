/*
 * Shows the status and details of a DIRCON remote sensor reached through a KICKR proxy sensor.
 * start packs the proxy sensor id, the remote sensor id and an animation flag into the intent.
 * onCreate resolves both sensors, finishing if either is missing, wires the click listeners and
 * draws the screen through refreshView, which runs again on each onResume and onDataChanged. The
 * KICKR sensor is registered under LOG_TAG in onResume and unregistered in onDestroy. Every tenth
 * tap on the firmware version row opens a firmware selector or a debug menu, and a matching
 * firmware update result sets firmwareUpdated, which changes what refreshView shows.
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

import com.ralrevio.common.android.ActivityStatusBar;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothHelper;
import com.ralrevio.connector.firmware.FirmwareVersion;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorStatus;
import com.ralrevio.crux.codecs.bolt.CruxBoltWftnpStatus;
import com.ralrevio.crux.data_types.CruxAppProfileType;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.BaseActivity;
import com.ralrevio.support.database.SegmentUtils;
import com.ralrevio.support.database.UserDatabase;
import com.ralrevio.support.stdprocessors.DirconSensor;
import com.ralrevio.support.stdsensors.Sensor;
import com.ralrevio.support.stdsensors.SensorManager;
import com.ralrevio.support.ui.common.UIButton;
import com.ralrevio.support.ui.common.UIItemDetail;
import com.ralrevio.support.ui.sensor.UIHealthCheckDetailView;
import com.ralrevio.support.ui.setupdevices.fwu.UIFwuActivity;
import com.ralrevio.support.ui.setupdevices.fwu.UISelectFirmwareActivity;
import com.ralrevio.support.ui.utils.MenuDialog;
import com.ralrevio.support.ui.utils.SnackbarUtils;
import com.ralrevio.support.view.DialogHelper;
import com.ralrevio.support.view.ViewHelper;

import java.util.ArrayList;

/**
 * Screen showing the status and details of a DIRCON attached to a KICKR.
 */
public class WFKickrDirconInfoActivity extends BaseActivity {
    static final boolean $assertionsDisabled$ = false;
    @NonNull
    private static final String LOG_TAG = "WFKickrDirconInfoActivi";

    /**
     * The remote's sensor id.
     */
    private static final String KEY_REMOTE_SENSOR_ID = "remoteSensorId";
    /**
     * Animate bottom 2 up
     */
    private static final String KEY_ANIMATE_UD = "animateUD";

    /**
     * Created in onCreate after setContentView; refreshView logs and draws nothing while it is
     * null.
     */
    @Nullable
    private ViewHelper viewHelper;

    /**
     * Proxy sensor found through the "proxySensorId" extra. The DIRCON is looked up through it,
     * and it is registered under LOG_TAG while the screen is alive.
     */
    @Nullable
    private Sensor kickrSensor;
    /**
     * Resolved from kickrSensor with the remote sensor id carried in the intent. onCreate finishes
     * the screen when it is null, before any click listener is attached.
     */
    @Nullable
    private DirconSensor dirconSensor;

    /**
     * Tap counter for the firmware version row. It is reset to 0 only when it passes 9, so taps 1
     * to 9 do nothing and the 10th triggers the hidden action. Taps need not be consecutive.
     */
    private int easterEggTaps = 0;
    /**
     * Set only in onActivityResult and never cleared. Once true, refreshView hides the update
     * button and shows dirconSensor.getUpdatedFirmwareVersion() instead of the status version.
     */
    private boolean firmwareUpdated = false;

    /**
     * The remote id is written with populateIntent and read back in onCreate with fromIntent under
     * the same key. The proxy id uses a literal key that onCreate must match. When animateUD is
     * true, the slide-up transition is applied here and finish() applies the reverse slide by
     * reading the same flag.
     */
    public static void start(@NonNull Activity activity, int proxySensorId, @NonNull CruxBoltSensorId remoteSensorId, boolean animateUD) {
        Intent intent = new Intent(activity, WFKickrDirconInfoActivity.class);
        remoteSensorId.populateIntent(intent, KEY_REMOTE_SENSOR_ID);
        intent.putExtra("proxySensorId", proxySensorId);
        intent.putExtra(KEY_ANIMATE_UD, animateUD);
        activity.startActivity(intent);
        if (animateUD) {
            activity.overridePendingTransition(R.anim.slide_bottom_to_top_in, R.anim.slide_bottom_to_top_out);
        }
    }

    /**
     * The root view is needed only for the snackbar, so with no window an empty version list
     * produces no feedback at all.
     */
    private void openFirmwareSelector() {
        Window window = getWindow();
        View rootView = null;
        if (window != null) {
            rootView = window.getDecorView().getRootView();
        }
        // An empty list of available versions shows the error instead of opening a selector with
        // nothing to choose.
        if (dirconSensor.getAvailableFirmwareVersions().size() <= 0) {
            if (rootView != null) {
                SnackbarUtils.show(WFKickrDirconInfoActivity.this, rootView,
                    getString(R.string.ff_error_no_versions_found), null, null);
            }
        } else {
            // The DIRCON id goes first and the KICKR id second, the opposite order to
            // UIFwuActivity.startFwuWithSensor below.
            UISelectFirmwareActivity.start(this, dirconSensor.getSensorId(), kickrSensor.getId());
        }
    }

    /**
     * Runs when the update button is clicked. If Bluetooth is off, it only offers to enable it and
     * returns, so the user must press the button again once Bluetooth is on.
     */
    private void startFirmwareUpdate() {
        if (kickrSensor == null || dirconSensor == null) {
            Logger.e(LOG_TAG, "onFirmwareUpdateClicked kickr or dircon sensor is null");
            return;
        }
        BluetoothHelper hwManager = BluetoothHelper.get();
        if (!hwManager.isEnabled(this)) {
            DialogHelper.showConfirm(this, 0, null, R.string.Onboarding_enable_bluetooth_request, R.string.ALLOW, R.string
                .CANCEL, new DialogHelper.ConfirmListener() {

                @Override
                public void onConfirm() {
                    BluetoothHelper hwManager = BluetoothHelper.get();
                    hwManager.requestEnable(WFKickrDirconInfoActivity.this);
                }
            });
            return;
        }

        // The KICKR id goes first and the DIRCON id second.
        UIFwuActivity.startFwuWithSensor(this, kickrSensor.getId(), dirconSensor.getSensorId());
    }

    /**
     * Rebuilds every field from the DIRCON's current state, so it can be called repeatedly. It
     * decides update button, health check and header visibility from firmwareUpdated, isLinked and
     * the WFTNP state. It then fills the network fields, versions, serial and registration row.
     */
    private void refreshView() {
        if (viewHelper == null) {
            Logger.e(LOG_TAG, "refreshView view helper is null");
            return;
        }
        if (kickrSensor == null) {
            Logger.e(LOG_TAG, "refreshView kickr std sensor is null");
            return;
        }
        if (dirconSensor == null) {
            Logger.e(LOG_TAG, "refreshView dircon remote sensor is null");
            return;
        }

        View header = viewHelper.findView(R.id.wf_kdia_header);
        UIHealthCheckDetailView headthCheckView = (UIHealthCheckDetailView) viewHelper.findView(R
            .id.wf_kdia_healthcheck_status);
        UIButton updateButton = (UIButton) viewHelper.findView(R.id.wf_kdia_update_firmware);
        View updateIcon = viewHelper.findView(R.id.wf_kdia_update_firmware_icon);
        UIItemDetail firmwareVersion = (UIItemDetail) viewHelper.findView(R.id
            .wf_kdia_firmwate_version);
        UIItemDetail ipAddress = (UIItemDetail) viewHelper.findView(R.id.wf_kdia_ip_address);
        UIItemDetail hostname = (UIItemDetail) viewHelper.findView(R.id.wf_kdia_hostname);
        UIItemDetail macAddress = (UIItemDetail) viewHelper.findView(R.id.wf_kdia_mac_address);
        UIItemDetail serial = (UIItemDetail) viewHelper.findView(R.id.wf_kdia_serial);
        UIItemDetail hardwareVersion = (UIItemDetail) viewHelper.findView(R.id
            .wf_kdia_hardware_version);
        UIItemDetail registration = (UIItemDetail) viewHelper.findView(R.id.wf_kdia_registration);

        CruxBoltSensorStatus sensorStatus = dirconSensor.getSensorStatus();

        // May be null. In that case the health check stays hidden and the IP, hostname and MAC
        // rows show the loading placeholder.
        CruxBoltWftnpStatus wtfnpStatus = dirconSensor.getWftnpStatus();

        boolean dirconLinked = dirconSensor.isLinked();

        //If the firmware has been update we should not show the update option!
        if (firmwareUpdated) {
            // The update button shows only when no update has completed and the DIRCON is linked.
            // Every other combination hides it.
            viewHelper.hide(updateButton, updateIcon);
        } else if (dirconLinked) {
            viewHelper.show(updateButton, updateIcon);
        } else {
            viewHelper.hide(updateButton, updateIcon);

        }
        // Stays false for state 4, for any state outside 0 to 5 and for a null status, which hides
        // the health check view below.
        boolean showHealthCheck = false;
        if (wtfnpStatus != null) {
            switch (wtfnpStatus.getWftnpState()) {
                case 0:
                    showHealthCheck = true;
                    headthCheckView.showStatus(getString(R.string
                            .system_health_check_dircon_connecting), getString(R.string
                            .system_health_check_dircon_connecting_desc), R.drawable
                            .ic_sensor_dircon,
                        R.color.grey_1, null, null);
                    break;
                case 1:
                    showHealthCheck = true;
                    headthCheckView.showStatus(getString(R.string
                            .system_health_check_dircon_discoverable_on_network), getString(R
                            .string.system_health_check_dircon_discoverable_on_network_desc),
                        R.drawable.ic_sensor_dircon, R.color.wahoo_blue, null, null);
                    break;
                case 2:
                    showHealthCheck = true;
                    headthCheckView.showStatusWithLink(getString(R.string
                            .system_health_check_dircon_no_network_access), getString(R.string
                            .system_health_check_dircon_no_network_access_desc), R.drawable
                            .ic_sensor_dircon,
                        R.color.wahoo_blue, null, null, true);
                    break;
                case 3:
                    showHealthCheck = true;
                    // When the KICKR's app info check passes, the "paired to this application"
                    // texts are shown and the final flag is false. Otherwise the generic paired
                    // texts are shown and the flag is true.
                    if (kickrSensor.getDevice().getAppInfo().isWahoo()) {
                        headthCheckView.showStatusWithLink(getString(R.string
                                .system_health_check_dircon_paired_to_application_Wahoo),
                            getString(R.string.system_health_check_dircon_paired_to_this_application_desc),
                            R.drawable.ic_sensor_dircon,
                            R.color.crux_bolt_theme_color_green, null, null, false);
                    } else {
                        headthCheckView.showStatusWithLink(getString(R.string
                                .system_health_check_dircon_paired_to_application),
                            getString(R.string.system_health_check_dircon_paired_to_application_desc),
                            R.drawable.ic_sensor_dircon,
                            R.color.crux_bolt_theme_color_green, null, null, true);
                    }
                    break;
                // State 4 shows no health check.
                case 4:
                    break;
                case 5:
                    showHealthCheck = true;
                    headthCheckView.showStatus(getString(R.string
                            .system_health_check_dircon_device_error),
                        getString(R
                            .string.system_health_check_dircon_device_error_desc),
                        R.drawable.ic_report, R.color.zone_orange, null, null);
                    break;
            }
        }

        // Add spacing below the health check when the update button is shown under it
        if (showHealthCheck) {
            this.viewHelper.show(headthCheckView);
            // The condition is the inverse of the update button rule above: no padding when the
            // button is hidden, 16 dp when it sits below the view.
            if (firmwareUpdated || !dirconLinked) {
                headthCheckView.setPadding(0, 0, 0, 0);
            } else {
                headthCheckView.setPadding(0, 0, 0, ActivityStatusBar.dpToPx(this, 16));
            }
        } else {
            this.viewHelper.hide(headthCheckView);
        }

        // The header shows if either the health check or the update button is visible. For
        // example, a linked, not-updated DIRCON in state 4 still gets a header because of the
        // button. A hidden header is replaced by the spacer.
        boolean showHeader = (showHealthCheck || (!firmwareUpdated && dirconLinked));
        if (showHeader) {
            this.viewHelper.show(header);
            this.viewHelper.hideById(R.id.wf_kdia_header_spacer);
        } else {
            this.viewHelper.hide(header);
            this.viewHelper.showById(R.id.wf_kdia_header_spacer);
        }

        // Starts empty so that a null status falls into the loading branch. The hostname and MAC
        // rows follow the same pattern.
        String ipAddressStr = "";
        if (wtfnpStatus != null) {
            ipAddressStr = wtfnpStatus.getIPv4Address();
        }
        // An empty value is shown as the loading text in grey_3, and a real value in grey_1.
        if (ipAddressStr.isEmpty()) {
            ipAddress.setValue(R.string.Loading_ellipsis, false);
            ipAddress.setValueColor(R.color.grey_3);
        } else {
            ipAddress.setValueColor(R.color.grey_1);
            ipAddress.setValue(ipAddressStr, false);
        }

        String hostnameStr = "";
        if (wtfnpStatus != null) {
            hostnameStr = wtfnpStatus.getHostname();
        }
        if (hostnameStr.isEmpty()) {
            hostname.setValue(R.string.Loading_ellipsis, false);
            hostname.setValueColor(R.color.grey_3);
        } else {
            hostname.setValueColor(R.color.grey_1);
            hostname.setValue(hostnameStr, false);
        }

        String macAddressStr = "";
        if (wtfnpStatus != null) macAddressStr = wtfnpStatus.getMacAddress();
        if (macAddressStr.isEmpty()) {
            macAddress.setValue(R.string.Loading_ellipsis, false);
            macAddress.setValueColor(R.color.grey_3);
        } else {
            macAddress.setValueColor(R.color.grey_1);
            macAddress.setValue(macAddressStr, false);
        }
        String fw = sensorStatus.getFirmwareVersion();

        // After a completed update the version recorded by dirconSensor is shown rather than the
        // version in the sensor status.
        firmwareVersion.setValue((firmwareUpdated ? dirconSensor.getUpdatedFirmwareVersion() : fw), false);
        serial.setValue(sensorStatus.getCorrectedSerialNumber(), false);
        hardwareVersion.setValue(sensorStatus.getHardwareVersion(), false);

        // SegmentUtils.findId is called with a null first argument, and any result other than -1
        // counts as registered. The row's parent is toggled so the whole row container hides.
        if (SegmentUtils.findId(null, dirconSensor.getSensorId()) != -1) {
            viewHelper.show(((View) registration.getParent()));
            registration.setValue(R.string.Registered, false);
        } else {
            viewHelper.hide(((View) registration.getParent()));
        }
    }


    @NonNull
    @Override
    protected String getScreenName() {
        return LOG_TAG;
    }

    /**
     * The layout is set before ViewHelper so that findView works. Each missing sensor logs,
     * finishes and returns before any listener is wired or refreshView runs.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wf_kickr_dircon_info_activity);

        viewHelper = new ViewHelper(this);

        Intent intent = getActivityIntent();

        // A missing extra becomes -1 and is passed to getSensor as is. Only a null result ends the
        // screen.
        final int proxySensorId = intent.getIntExtra("proxySensorId", -1);
        kickrSensor = SensorManager.get().getSensor(proxySensorId);
        if (kickrSensor == null) {
            Logger.e(LOG_TAG, "onCreate kickr std sensor is null");
            finish();
            return;
        }

        CruxBoltSensorId remoteSensorId = CruxBoltSensorId.fromIntent(intent, KEY_REMOTE_SENSOR_ID);

        if (remoteSensorId == null) {
            Logger.e(LOG_TAG, "onCreate dircon remote id is null");
            finish();
            return;
        }
        // The DIRCON exists only as a remote sensor of this KICKR, so both lookups must succeed.
        dirconSensor = kickrSensor.getRemoteSensor(remoteSensorId);
        if (dirconSensor == null) {
            Logger.e(LOG_TAG, "onCreate dircon sensor is null");
            finish();
            return;
        }
        // The firmware version row doubles as the target for the hidden tap sequence.
        UIItemDetail firmwareVersion = (UIItemDetail) viewHelper.findView(R.id.wf_kdia_firmwate_version);
        firmwareVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEasterEggTap();
            }
        });

        UIButton updateButton = (UIButton) viewHelper.findView(R.id.wf_kdia_update_firmware);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFirmwareUpdate();
            }
        });

        refreshView();
    }

    /**
     * kickrSensor is not null-checked here because an onCreate that calls finish() does not reach
     * onResume. Registration happens on every resume, while unregistration happens once in
     * onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();

        kickrSensor.register(LOG_TAG);
        refreshView();
    }

    /**
     * Each data change notification redraws the whole screen.
     */
    @Override
    protected void onDataChanged() {
        refreshView();
    }

    /**
     * The null check covers an onCreate that finished before kickrSensor was found.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (kickrSensor != null) {
            kickrSensor.unregister(LOG_TAG);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Going through finish() applies the reverse slide animation when the screen was opened
        // with animateUD.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both sensors are required. On the 10th tap the counter resets and the app profile decides
     * the level: a dev profile gives level 2 and the debug menu, any other gives level 1 and the
     * firmware selector directly.
     */
    private void onEasterEggTap() {
        if (kickrSensor == null) {
            Logger.e(LOG_TAG, "showEasterEggMenuFirmwareUpgrade kickr std sensor is null");
            return;
        }
        if (dirconSensor == null) {
            Logger.e(LOG_TAG, "showEasterEggMenuFirmwareUpgrade dircon remote sensor is null");
            return;
        }

        if (++easterEggTaps > 9) {
            easterEggTaps = 0;

            // Easter Egg to upgrade firmware AND check firmware versions
            int level = CruxAppProfileType.isDev(UserDatabase.get().getAppProfileType(null)) ? 2 : 1;

            // level is only ever 1 or 2, so this branch means a dev profile.
            if (level > 1) {
                showDebugMenu(level);
            } else {
                openFirmwareSelector();
            }
        }
    }


    /**
     * The short ids 1 and 2 given to the items are what onItemSelected switches on. "Firmware
     * Versions" is added only at level 2 or higher, and this class calls the method only with 2.
     */
    private void showDebugMenu(int level) {
        ArrayList<MenuDialog.Item> items = new ArrayList<>();

        items.add(new MenuDialog.Item(R.drawable.ic_settings_firmware, "Firmware Upgrade", 1));

        if (level >= 2) items.add(new MenuDialog
            .Item(R.drawable.ic_cloud_download_blue, "Firmware Versions", 2));

        MenuDialog.show(getSupportFragmentManager(), "Debug Menu", items, new MenuDialog.Listener() {
            @Override
            public void onItemSelected(int shortId) {
                switch (shortId) {
                    case 1:
                        openFirmwareSelector();
                        break;

                    case 2:
                        // Returns without feedback if the DIRCON is gone.
                        if (dirconSensor == null) return;
                        Window window = getWindow();
                        View rootView = null;
                        if (window != null) {
                            rootView = window.getDecorView().getRootView();
                        }
                        // This local list shadows the outer one and builds a read-only listing:
                        // every row has id 0 and the dialog gets a null listener.
                        ArrayList<MenuDialog.Item> items = new ArrayList<>();
                        if (dirconSensor.getFirmwareChecker() == null) {
                            if (rootView != null) {
                                SnackbarUtils.show(WFKickrDirconInfoActivity.this, rootView,
                                    "No Firmware Checker", null, null);
                            }
                            return;
                        }

                        items.add(new MenuDialog.Item(R.drawable.ic_sensor_dircon,
                            "CURRENT: " + dirconSensor.getFirmwareVersion(), 0));

                        FirmwareVersion currFwVersion = null;
                        // Each version is labelled with "*" when current and "(B)" when beta, so a
                        // current beta "2.0" reads "2.0*(B)".
                        for (FirmwareVersion fwVersion : dirconSensor.getFirmwareChecker().getFirmwareVersions()) {
                            String debug = fwVersion.getVersion();
                            if (fwVersion.isCurrent()) {
                                debug += "*";
                                // If several versions report current, the last one in the list is
                                // used for the match check.
                                currFwVersion = fwVersion;
                            }
                            if (fwVersion.isBeta()) {
                                debug += "(B)";
                            }
                            items.add(new MenuDialog.Item(R.drawable.ic_sensor_dircon, debug, 0));
                        }

                        if (currFwVersion == null) {
                            items.add(new MenuDialog.Item(R.drawable.ic_sensor_dircon,
                                "Current FirmwareVersion is NULL", 0));
                        } else {
                            // The last row reports whether that current version matches the
                            // version the sensor itself reports.
                            boolean isMatched = currFwVersion.matches(dirconSensor.getFirmwareVersion());
                            int isMatchedIcon = isMatched ? R.drawable.ic_check : R.drawable
                                .ic_close_black_48dp;
                            String isMatchedStr = isMatched ? "Current FW matches Sensor FW" :
                                "Current FW does NOT match Sensor FW";
                            items.add(new MenuDialog.Item(isMatchedIcon, isMatchedStr, 0));
                        }

                        MenuDialog.show(getSupportFragmentManager(), "Firmware Versions", items, null);
                        break;
                }
            }
        });
    }

    /**
     * The transition is set right after super.finish() so it applies to this close. It reverses
     * the slide used in start when KEY_ANIMATE_UD was true.
     */
    @Override
    public void finish() {
        super.finish();
        Intent intent = getActivityIntent();
        boolean animateBottomToTop = intent.getBooleanExtra(KEY_ANIMATE_UD, false);
        if (animateBottomToTop) {
            overridePendingTransition(R.anim.slide_top_to_bottom_in, R.anim.slide_top_to_bottom_out);
        }
    }

    /**
     * This result is delivered before onResume, so the refreshView in onResume already sees the
     * new firmwareUpdated value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Firmware update screen reported a completed update
        if (requestCode == 10003) {
            if (resultCode == 1) {
                firmwareUpdated = true;
            }
        }
    }
}
