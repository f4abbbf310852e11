/*
 * Lists the sensors known to SensorRegistry on the ANT, ANT_SHIMANO, BTLE and SIM networks, sorted
 * by rank with the highest first, and shows one status banner for BTLE and one for ANT based on
 * the Discoverer result codes. Sensor events, Bluetooth on/off changes, permission results and
 * onResume all lead to restartDiscovery or refreshView, which rebuild the shared sensors list that
 * the adapter and row clicks read by position. Listeners are registered in onStart and removed in
 * onStop, which also stops discovery with the same static listener that started it. Each banner's
 * last rendered result code is stored as a view tag, and the banner's about dialog reads it back.
 */
package com.ralrevio.fitness.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralrevio.common.intents.BluetoothIntentListener;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult.DiscoveryResultCode;
import com.ralrevio.connector.util.ant.ANTChecker;
import com.ralrevio.connector.util.btle.BTLEChecker;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.BaseActivity;
import com.ralrevio.support.ant.AntCheckActivity;
import com.ralrevio.support.permissions.PermissionHelper;
import com.ralrevio.support.sensor.Discoverer;
import com.ralrevio.support.sensor.DiscoveryListener;
import com.ralrevio.support.sensor.Sensor;
import com.ralrevio.support.sensor.SensorFilter;
import com.ralrevio.support.sensor.SensorRegistry;
import com.ralrevio.support.view.ActivityStyle;
import com.ralrevio.support.view.Dialogs;
import com.ralrevio.support.view.StdSensorDetailView;
import com.ralrevio.support.view.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Scans for and displays Bluetooth and ANT devices.
 */
public class WFDeviceDiscoveryActivity extends BaseActivity {
    /**
     * Static and shared by every instance. Network types not named here never reach the list,
     * because reloadSensors asks the registry only for sensors that match this filter.
     */
    @NonNull private static final SensorFilter networkFilter =
            new SensorFilter().withDefaults().setNetworkTypes(NetworkType.ANT, NetworkType.ANT_SHIMANO, NetworkType.BTLE,
                    NetworkType.SIM);

    private final static Logger2 logger = new Logger2("WFDeviceDiscoveryActivity");

    /**
     * Uses plain startActivity, so the caller receives no result from this screen.
     */
    public static void start(@NonNull Activity activity) {
        activity.startActivity(new Intent(activity, WFDeviceDiscoveryActivity.class));
    }

    /**
     * These values only need to differ from each other, because onActivityResult tells the two
     * requests apart by comparing against them.
     */
    private static final int REQUEST_DEVICE_DETAILS = 2344;
    private static final int REQUEST_BLUETOOTH_ENABLE = 4322;

    /**
     * Holds no data of its own. It reads the outer sensors list, so that list must only change
     * together with a notifyDataSetChanged call.
     */
    @NonNull
    private final DeviceListAdapter adapter = new DeviceListAdapter();
    /**
     * Rebuilt in place by reloadSensors. The adapter and openDeviceDetails both index into it by
     * list position, so its order must match what the ListView shows.
     */
    @NonNull
    final List<Sensor> sensors = new ArrayList<>();

    @NonNull
    private final Sensor.StdSensorListener stdSensorListener = new Sensor.StdSensorListener() {
        @Override
        protected void onAvailabilityChanged(int sensorId, boolean availability) {
            logger.debug("<< StdSensor onAvailabilityChanged", sensorId, availability);
            refreshView(true);
        }

        @Override
        protected void onConnectionStateChanged(int sensorId, @NonNull SensorConnectionState sensorConnectionState) {
            logger.debug("<< StdSensor onConnectionStateChanged", sensorId, sensorConnectionState);
            refreshView(true);
        }

        @Override
        protected void onMerged(int sensorId) {
            logger.debug("<< StdSensor onMerged", sensorId);
            refreshView(true);
        }

        @Override
        protected void onRequestedStateChanged(int sensorId, boolean requested) {
            logger.debug("<< StdSensor onRequestedStateChanged", sensorId, requested);
            refreshView(true);
        }
    };

    /**
     * Restarts discovery only when the new state is DISABLED or ENABLED. Every other state falls
     * to the default branch and is ignored, so the banner updates once Bluetooth settles.
     */
    @NonNull
    private final BluetoothIntentListener bluetoothListener =
            new BluetoothIntentListener() {
                @Override
                protected void onStateChanged(@NonNull BtleState newState, @NonNull BtleState oldState) {
                    logger.debug("<< BluetoothIntentListener onBtleStateChanged from", oldState,
                            "to", newState);

                    switch (newState) {
                        case DISABLED:
                        case ENABLED:
                            restartDiscovery();
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * One instance is passed to both startDiscovery and stopDiscovery, so the stop in onStop
     * matches the earlier starts. getTimeoutMs returns null rather than a number of milliseconds.
     */
    @NonNull
    private static final DiscoveryListener discoveryListener =
            new DiscoveryListener() {

                @Nullable
                @Override
                public Long getTimeoutMs() {
                    return null;
                }

                @Override
                public String toString() {
                    return "WFDeviceDiscoveryActivity";
                }
            };

    /**
     * Assigned in onCreate; refreshView and showBtStatusDialog assert it is set. Besides finding
     * views, it stores the cached result code of each status banner as that banner's tag.
     */
    private ViewHelper viewHelper;

    /**
     * Item ids are list positions, so an id refers to a different sensor after any reload that
     * changes the order.
     */
    private class DeviceListAdapter extends BaseAdapter {

        public Sensor getSensor(int index) {
            return sensors.get(index);
        }

        @Override
        public int getCount() {
            return sensors.size();
        }

        @Override
        public Object getItem(int position) {
            return getSensor(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView by casting it to StdSensorDetailView. This works because getView is
         * the only place row views are created, so every row has that type.
         */
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            StdSensorDetailView stdSensorDetailView;

            if (convertView != null) {
                stdSensorDetailView = (StdSensorDetailView) convertView;
            } else {
                stdSensorDetailView = new StdSensorDetailView(WFDeviceDiscoveryActivity.this);
            }

            Sensor stdSensor = sensors.get(position);
            assert stdSensor != null;
            stdSensorDetailView.setSensor(stdSensor);

            return stdSensorDetailView;
        }

        /**
         * Clears and refills the list from the registry, then sorts it in reverse rank order. For
         * ranks 3 and 5, compareSensors returns 3 - 5 = -2, and reverseOrder flips that so the
         * rank 5 sensor comes first. Collections.sort is stable, so sensors with equal rank keep
         * the registry's order.
         */
        void reloadSensors() {
            sensors.clear();
            sensors.addAll(SensorRegistry.getInstance().getSensors(networkFilter));
            Collections.sort(sensors, Collections.reverseOrder(new Comparator() {
                @Override
                public int compare(@NonNull Object o1, @NonNull Object o2) {
                    return compareSensors((Sensor) o1, (Sensor) o2);
                }

                public int compareSensors(@NonNull Sensor stdSensor1, @NonNull Sensor stdSensor2) {
                    return stdSensor1.getRank() - stdSensor2.getRank();
                }
            }));
            logger.info("recreateItems", sensors.size(), "items");
            // Without this call the ListView keeps its old count and rows, while clicks would
            // already index into the new list.
            notifyDataSetChanged();
        }
    }

    /*
     * Overridden Methods.
     */

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        logger.debug("onRequestPermissionsResult", requestCode, Arrays.toString(permissions));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        restartDiscovery();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        logger.debug("onActivityResult requestCode=", requestCode, "resultCode=", resultCode);

        // An OK result from the detail screen closes this list as well. Any other result leaves
        // the user on the list.
        if (requestCode == REQUEST_DEVICE_DETAILS) {
            if (resultCode == RESULT_OK) {
                logger.debug("onActivityResult back from DeviceDetails, result OK");
                finish();
            } else {
                logger.debug("onActivityResult back from DeviceDetails, result NOK");
            }
        } else if (requestCode == REQUEST_BLUETOOTH_ENABLE) {
            if (resultCode == RESULT_OK) {
                logger.debug("onActivityResult back from BT Request, result OK");
            } else {
                // If the Bluetooth request is refused, the screen closes instead of showing a list
                // that cannot find BTLE devices.
                logger.error("onActivityResult back from BT Request, result NOK");
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debug("onCreate");

        super.onCreate(savedInstanceState);
        ActivityStyle.apply(this);

        setContentView(R.layout.device_discovery_activity);

        viewHelper = new ViewHelper(this);

        ListView discoveredDevicesList = (ListView) viewHelper.findView(R.id.dda_listview);
        assert discoveredDevicesList != null;
        discoveredDevicesList.setAdapter(adapter);
        discoveredDevicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDeviceDetails(position);
            }
        });

        // Both banners start gone and their tags start as null. The first refreshView, reached
        // through onResume, therefore always finds a code that differs from the cache and draws
        // each banner.
        viewHelper.setGone(R.id.dda_bt_status, R.id.dda_ant_status);
        viewHelper.setOnClickListener(R.id.dda_bt_status_about, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBtStatusDialog();
            }
        });
        viewHelper.setOnClickListener(R.id.dda_bt_status_dismiss, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss hides the banner but leaves its tag in place. refreshView only touches
                // the banner when the code changes, so it stays hidden until the BTLE result code
                // becomes a different value.
                viewHelper.hide(R.id.dda_bt_status);
            }
        });
        viewHelper.setOnClickListener(R.id.dda_ant_status_about, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAntStatusDialog();
            }
        });
        viewHelper.setOnClickListener(R.id.dda_ant_status_dismiss, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewHelper.hide(R.id.dda_ant_status);
            }
        });
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // Passes false, so the rows are redrawn from the current list without asking the registry
        // again.
        refreshView(false);
    }

    @Override
    protected void onResume() {
        logger.debug("onResume");
        super.onResume();
        // Running on every resume means that returning from location settings, or from another
        // screen, checks the discovery result codes again.
        restartDiscovery();
    }

    @Override
    protected void onStart() {
        logger.debug("onStart");
        super.onStart();
        // Sensor events from this point call refreshView, which needs viewHelper from onCreate to
        // be already set.
        stdSensorListener.register(this);
        // start() also refreshes the Bluetooth state.
        bluetoothListener.start(this);
    }

    @Override
    protected void onStop() {
        logger.debug("onStop");
        super.onStop();
        stdSensorListener.unregister();
        bluetoothListener.stop();
        // Stops with the same listener instance that restartDiscovery passed to startDiscovery.
        Discoverer.getInstance().stopDiscovery(discoveryListener);
    }

    /**
     * Chooses a dialog from five ANT checks. With built-in hardware, having both the plugin and
     * the radio service means ANT+ only needs enabling, so an OK dialog is shown; otherwise a
     * Setup button opens AntCheckActivity. Without built-in hardware but with USB host, all three
     * services present leads to a dongle notice, and any one missing offers Setup. For example,
     * USB host with the USB service missing shows Not Supported with Setup. Without USB host, a
     * plain Not Supported dialog is shown.
     */
    private void showAntStatusDialog() {
        boolean antHwSupported = ANTChecker.isAntHardwareSupported(this);
        boolean antPluginSupported = ANTChecker.isAntPlusPluginEnabled(this);
        boolean antRadioSupported = ANTChecker.isAntServiceEnabled(this);
        boolean antUsbSupported = ANTChecker.isUsbServiceEnabled(this);
        boolean usbHostSupported = ANTChecker.hasUsbHost(this);

        logger.debug("ANTChecker builtIn", antHwSupported);
        logger.debug("ANTChecker dongleSupported", usbHostSupported);
        logger.debug("ANTChecker pluginsInstalled", antPluginSupported);
        logger.debug("ANTChecker radioInstalled", antRadioSupported);
        logger.debug("ANTChecker usbInstalled", antUsbSupported);

        if (antHwSupported) {
            if (antPluginSupported && antRadioSupported) {
                Dialogs.show(this, 0, R.string.ant_ANTp_Not_Enabled,
                        R.string.ant_Please_enable_ANTp, R.string.OK);
            } else {
                // Captured in a final local because inside the anonymous ButtonListener, this
                // refers to the listener and not the activity.
                final Activity activity = this;
                Dialogs.show(this, 0, R.string.ant_ANTp_Software_Required,
                        R.string.ant_ANTp_is_supported_by_your_device_but_need_sw_more,
                        R.string.Setup, R.string.Cancel, new Dialogs.ButtonListener() {
                            @Override
                            public void onConfirm() {
                                AntCheckActivity.launch(activity);
                            }
                        });
            }
        } else {
            if (usbHostSupported) {
                if (antPluginSupported && antRadioSupported && antUsbSupported) {
                    Dialogs.show(this, 0, R.string.ant_ANTp_Not_Enabled,
                            R.string.ant_ANTp_is_supported_by_your_device_but_need_dongle_more,
                            R.string.OK);
                } else {
                    final Activity activity = this;
                    Dialogs.show(this, 0, R.string.ant_ANTp_Not_Supported,
                            R.string.ant_ANTp_is_supported_by_your_device_but_need_dongle_more,
                            R.string.Setup, R.string.Cancel, new Dialogs.ButtonListener() {
                                @Override
                                public void onConfirm() {
                                    AntCheckActivity.launch(activity);
                                }
                            });
                }
            } else {
                Dialogs.show(this, 0, R.string.ant_ANTp_Not_Supported,
                        R.string.ant_ANTp_is_not_supported_by_your_device, R.string.OK);
            }
        }
    }

    private void showBtStatusDialog() {
        // Reads the code that refreshView last drew on the banner, so the dialog always matches
        // the banner text. The tag is null until refreshView has run at least once.
        assert viewHelper != null;

        DiscoveryResultCode discoveryResultCode =
                (DiscoveryResultCode) viewHelper.getTag(R.id.dda_bt_status);
        if (discoveryResultCode == null) {
            logger.error("onBtStatusAboutClicked no result");
            return;
        }

        switch (discoveryResultCode) {
            // For these codes refreshView hides the about button, so a click here is only logged.
            case DISCOVERY_ALREADY_IN_PROGRESS:
            case FAILED:
            case SUCCESS:
                logger.error("onClick unexpected", discoveryResultCode, "button should be hidden");
                break;
            case HARDWARE_NOT_ENABLED:
                Dialogs.show(this, 0, "Enable Bluetooth",
                        "Enable Bluetooth to scan for Bluetooth devices", "Enable",
                        getString(R.string.Cancel), new Dialogs.ButtonListener() {
                            @Override
                            public void onConfirm() {
                                // When Bluetooth turns on, bluetoothListener sees ENABLED and
                                // restarts discovery, which redraws the banner.
                                BTLEChecker.enableBluetooth();
                            }
                        });
                break;
            case HARDWARE_NOT_SUPPORTED:
                Dialogs.show(this, 0, "Bluetooth Not Supported",
                        "Bluetooth Low Energy is not supported by your device", getString(R.string.OK));
                break;
            case INSUFFICIENT_PERMISSIONS:
                Dialogs.show(this, 0, "Enable Bluetooth",
                        "Bluetooth discovery requires additional permissions", "Enable",
                        getString(R.string.Cancel), new Dialogs.ButtonListener() {
                            @Override
                            public void onConfirm() {
                                // Asks for ACCESS_FINE_LOCATION with request code 0. The answer
                                // arrives in onRequestPermissionsResult, which restarts discovery
                                // whatever the outcome.
                                PermissionHelper.requestPermissions(
                                        WFDeviceDiscoveryActivity.this, 0,
                                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}
                                );
                            }
                        });
                break;
            case LOCATION_SERVICES_DISABLED:
                Dialogs.show(
                        this, 0, "Enable Bluetooth",
                        "Bluetooth discovery requires location services", "Enable",
                        getString(R.string.Cancel),
                        new Dialogs.ButtonListener() {
                            @Override
                            public void onConfirm() {
                                // Opens the system location settings. Coming back triggers
                                // onResume, which restarts discovery and checks the location state
                                // again.
                                WFDeviceDiscoveryActivity.this.startActivity(
                                        new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS
                                        )
                                );
                            }
                        });
                break;
        }
    }

    private void openDeviceDetails(int position) {
        // The position maps directly to an index in sensors, which is kept in the same order as
        // the rows by reloadSensors.
        Sensor stdSensor = sensors.get(position);
        assert stdSensor != null;
        logger.debug("onItemClicked", position, stdSensor);
        // Passes only the sensor id along with REQUEST_DEVICE_DETAILS, so the result comes back to
        // onActivityResult.
        WFDeviceDetailActivity.launch(this, stdSensor.getId(), REQUEST_DEVICE_DETAILS);
    }

    private void refreshView(boolean recreateItems) {
        assert viewHelper != null;

        if (recreateItems)
            adapter.reloadSensors();
        else
            adapter.notifyDataSetChanged();

        Discoverer discoverer = Discoverer.getInstance();

        // The empty placeholder appears only while discovery is running and no sensor is listed.
        // When discovery is not running it stays hidden even if the list is empty.
        if (discoverer.isDiscovering()) {
            if (sensors.isEmpty()) {
                viewHelper.show(R.id.dda_empty);
            } else {
                viewHelper.hide(R.id.dda_empty);
            }
        } else {
            viewHelper.hide(R.id.dda_empty);
        }

        /*
         * BT Status
         */

        DiscoveryResultCode btCachedStatus = (DiscoveryResultCode)
                viewHelper.getTag(R.id.dda_bt_status);

        DiscoveryResultCode btResultCode =
                discoverer.getResultCode(NetworkType.BTLE);

        // A missing code is treated as FAILED, so the banner reads "BTLE Error" and the equals
        // call below never runs on null.
        if (btResultCode == null)
            btResultCode = DiscoveryResultCode.FAILED;

        // Views change only when the code differs from the cached tag. For example, if
        // HARDWARE_NOT_ENABLED is cached and the user dismisses the banner, a refresh with the
        // same code skips this block and the banner stays hidden. A later SUCCESS differs, so the
        // banner shows again with "BTLE Discovering...".
        if (!btResultCode.equals(btCachedStatus)) {
            switch (btResultCode) {
                case DISCOVERY_ALREADY_IN_PROGRESS:
                case SUCCESS:
                    viewHelper.show(R.id.dda_bt_status);
                    viewHelper.setGone(R.id.dda_bt_status_about);
                    viewHelper.setText(R.id.dda_bt_status_txt, "BTLE Discovering...");
                    break;
                case FAILED:
                    viewHelper.show(R.id.dda_bt_status);
                    viewHelper.setGone(R.id.dda_bt_status_about);
                    viewHelper.setText(R.id.dda_bt_status_txt, "BTLE Error");
                    break;
                case HARDWARE_NOT_ENABLED:
                    viewHelper.show(R.id.dda_bt_status);
                    viewHelper.setVisible(R.id.dda_bt_status_about);
                    viewHelper.setText(R.id.dda_bt_status_txt, "BTLE Not Enabled");
                    break;
                case HARDWARE_NOT_SUPPORTED:
                    viewHelper.show(R.id.dda_bt_status);
                    viewHelper.setVisible(R.id.dda_bt_status_about);
                    viewHelper.setText(R.id.dda_bt_status_txt, "BTLE Not Supported");
                    break;
                case INSUFFICIENT_PERMISSIONS:
                    viewHelper.show(R.id.dda_bt_status);
                    viewHelper.setVisible(R.id.dda_bt_status_about);
                    viewHelper.setText(R.id.dda_bt_status_txt, "BTLE Not Permitted");
                    break;
                case LOCATION_SERVICES_DISABLED:
                    viewHelper.show(R.id.dda_bt_status);
                    viewHelper.setVisible(R.id.dda_bt_status_about);
                    viewHelper.setText(R.id.dda_bt_status_txt, "BTLE Needs Location");
                    break;
            }
            viewHelper.setTag(R.id.dda_bt_status, btResultCode);
        }

        /*
         * ANT Status
         */

        DiscoveryResultCode antCachedStatus = (DiscoveryResultCode)
                viewHelper.getTag(R.id.dda_ant_status);

        // Only NetworkType.ANT is queried, so the ANT banner does not reflect ANT_SHIMANO
        // discovery.
        DiscoveryResultCode antResultCode =
                discoverer.getResultCode(NetworkType.ANT);

        if (antResultCode == null)
            antResultCode = DiscoveryResultCode.FAILED;

        if (!antResultCode.equals(antCachedStatus)) {
            switch (antResultCode) {
                case DISCOVERY_ALREADY_IN_PROGRESS:
                case SUCCESS:
                    viewHelper.show(R.id.dda_ant_status);
                    viewHelper.setGone(R.id.dda_ant_status_about);
                    viewHelper.setText(R.id.dda_ant_status_txt,
                            R.string.ant_ANTp_Discovering_ddd);
                    break;
                case FAILED:
                    viewHelper.show(R.id.dda_ant_status);
                    viewHelper.setGone(R.id.dda_ant_status_about);
                    viewHelper.setText(R.id.dda_ant_status_txt, R.string.ant_ANTp_Error);
                    break;
                case HARDWARE_NOT_ENABLED:
                    viewHelper.show(R.id.dda_ant_status);
                    viewHelper.setVisible(R.id.dda_ant_status_about);
                    viewHelper.setText(R.id.dda_ant_status_txt,
                            R.string.ant_ANTp_Not_Enabled);
                    break;
                case HARDWARE_NOT_SUPPORTED:
                    viewHelper.show(R.id.dda_ant_status);
                    viewHelper.setVisible(R.id.dda_ant_status_about);
                    viewHelper.setText(R.id.dda_ant_status_txt,
                            R.string.ant_ANTp_Not_Supported);
                    break;
                case INSUFFICIENT_PERMISSIONS:
                // These two codes only produce a log entry for ANT and change no views. The tag is
                // still set below, so the same code is logged only once until it changes.
                case LOCATION_SERVICES_DISABLED:
                    logger.error("refreshView unexpected for ANT+", antResultCode);
            }
            viewHelper.setTag(R.id.dda_ant_status, antResultCode);
        }
    }

    private void restartDiscovery() {
        logger.info("restartDiscovery");
        // Discovery is started before the refresh so that isDiscovering and the result codes read
        // by refreshView reflect this new attempt.
        Discoverer.getInstance().startDiscovery(discoveryListener);
        refreshView(true);
    }
}
