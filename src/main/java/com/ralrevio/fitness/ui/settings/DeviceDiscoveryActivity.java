/*
 * Lists devices found by discovery run through the bound SensorManagerService, with a status
 * banner for each radio. The mode comes from the "mode" intent extra. In DISCOVER mode the
 * required capabilities are also parsed from the semicolon-joined string built by
 * launchDiscoveryMode. Discovery restarts whenever the service connects and stops in onPause,
 * which also drops the paired-device cache. The activity finishes when the detail screen returns
 * RESULT_OK or the user refuses to enable Bluetooth.
 */
package com.ralrevio.fitness.ui.settings;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.discovery.radio.DiscoveryListener;
import com.ralrevio.connector.discovery.radio.DiscoveryResult;
import com.ralrevio.connector.discovery.radio.RadioStatus;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.config.AppConfig;
import com.ralrevio.fitness.data.model.Device;
import com.ralrevio.fitness.sensor.management.SensorManagerService;
import com.ralrevio.fitness.ui.ServiceBoundActivity;
import com.ralrevio.support.view.ViewHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Activity that discovers and displays a list of Sensor/Products.<br>
 * Clicking on a list item shows more details about the device i.e.
 * {@link DeviceDetailActivity}.
 * 
 */
public class DeviceDiscoveryActivity extends ServiceBoundActivity {

	final static Logger LOG = new Logger("DeviceDiscoveryActivity");

	/**
	 * A RESULT_OK from the detail screen under this code finishes discovery as well.
	 */
	private final static int REQUEST_DEVICE_DETAILS = 2344;

	/**
	 * Any result other than RESULT_OK under this code finishes the activity.
	 */
	private final static int REQUEST_BT_ENABLE = 4322;

	private final static int UPDATE_INTERVAL_MS = 2000;

	/**
	 * Name of intent param to identify a discovered device.
	 */
	public static final String DISCOVERED_DEVICE_INTENT_KEY = "DISCOVERED_DEVICE_INTENT_KEY"; //$NON-NLS-1$

	DiscoveryMode mode;

	/**
	 * Filled only in DISCOVER mode; it stays null in PAIR mode.
	 */
	Collection<Capability> requiredCapabilities;

	ViewHelper viewHelper;

	/**
	 * Its devices list is cleared on each restart and drives the empty-view and progress logic in
	 * updateStatusViews.
	 */
	final DeviceAdapter deviceAdapter = new DeviceAdapter(this);

	/**
	 * Result of the latest startDiscovery call; null until the service first connects.
	 */
	private RadioStatus radioStatus;

	private final BroadcastReceiver bluetoothStateReceiver = new BluetoothStateReceiver(this);

	private final DiscoveryListener discoveryListener = new DiscoveryListenerImpl(this);

	/**
	 * Set when the activity instance is created; restartDiscovery doesn't reset it.
	 */
	long discoveryStartTime = System.currentTimeMillis();

	/**
	 * Null until getDiscoveredDevices builds it, and reset to null in onPause.
	 */
	private List<ConnectionParams> discoveredDevices = null;

	@Override
	protected Logger getLogger() {
		return DeviceDiscoveryActivity.LOG;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		LOG.d("onActivityResult requestCode=", Integer.valueOf(requestCode), "resultCode=", Integer.valueOf(resultCode));
		if (requestCode == DeviceDiscoveryActivity.REQUEST_DEVICE_DETAILS) {
			if (resultCode == Activity.RESULT_OK) {
				LOG.d("onActivityResult back from DeviceDetails, result OK");
				finish();
			} else {
				LOG.d("onActivityResult back from DeviceDetails, result NOK");
			}
		} else if (requestCode == DeviceDiscoveryActivity.REQUEST_BT_ENABLE) {
			if (resultCode == Activity.RESULT_OK) {
				LOG.d("onActivityResult back from BT Request, result OK");
			} else {
				LOG.d("onActivityResult back from BT Request, result NOK");
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes super.onCreate
		// and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.device_discovery_activity);

		viewHelper = new ViewHelper(this);

		final String modeStr = getIntent().getStringExtra("mode");
		// This early finish returns before the receiver is registered, so onDestroy may find it
		// unregistered.
		if (modeStr == null) {
			LOG.e("onCreate mode not found in intent");
			finish();
			return;
		}

		// Enum.valueOf throws IllegalArgumentException for a name that isn't a DiscoveryMode
		// constant.
		this.mode = Enum.valueOf(DiscoveryMode.class, modeStr);

		if (mode == DiscoveryMode.DISCOVER) {
			requiredCapabilities = new HashSet<Capability>();
			final String capabilitiesStr = getIntent().getStringExtra("requiredCapabilities");
			// launchDiscoveryMode always ends the string with ";", so "WheelRevs;RunCalibration;"
			// yields two names. With no capabilities the string is "", which splits to a single
			// empty piece that is skipped.
			for (String capabilityStr : capabilitiesStr.split(";")) {
				if (!capabilityStr.isEmpty()) {
					Capability capability = Enum.valueOf(Capability.class, capabilityStr);
					requiredCapabilities.add(capability);
				}
			}
		}

		LOG.i("onCreate", mode);

		final ListView deviceListView = (ListView) viewHelper.getView(R.id.dda_listview);
		deviceListView.setAdapter(deviceAdapter);
		deviceListView.setOnItemClickListener(itemClickListener);

		// Both radio banners start hidden until updateStatusViews has a RadioStatus.
		viewHelper.hide(R.id.dda_bt_status, R.id.dda_ant_status);
		viewHelper.setOnClickListener(R.id.dda_bt_status_about, new BtAboutListener(this));
		viewHelper.setOnClickListener(R.id.dda_bt_status_dismiss, new BtDismissListener(this));
		viewHelper.setOnClickListener(R.id.dda_ant_status_about, new AntAboutListener(this));
		viewHelper.setOnClickListener(R.id.dda_ant_status_dismiss, new AntDismissListener(this));

		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Registered for the activity's whole lifetime and unregistered in onDestroy.
		registerReceiver(bluetoothStateReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver that was never registered throws, as on the early-finish path
		// in onCreate, so the exception is caught.
		try {
			unregisterReceiver(bluetoothStateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		LOG.d("onPause");
		super.onPause();

		SensorManagerService sensorManagerService = getSensorManagerService();
		if (sensorManagerService != null) {
			// Discovery runs only in the foreground; it is started again from
			// onSensorManagerServiceConnected via restartDiscovery.
			sensorManagerService.stopDiscovery();
		}

		this.discoveredDevices = null;
	}

	@Override
	protected void onSensorManagerServiceConnected(SensorManagerService sensorManagerService) {
		super.onSensorManagerServiceConnected(sensorManagerService);

		restartDiscovery();
	}

	private final AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

	final List<ConnectionParams> getDiscoveredDevices() {
		// Built only when AppConfig.hidePairedDevices() is true, from the params of every stored
		// Device; otherwise this returns null. Once built it is reused until onPause clears it.
		if (discoveredDevices == null && AppConfig.hidePairedDevices()) {
			discoveredDevices = new ArrayList<ConnectionParams>();
			for (Device device : Device.getAll()) {
				discoveredDevices.add(device.getConnectionParams());
			}

		}
		return discoveredDevices;
	}

	final void updateStatusViews() {

		final SensorManagerService sensorManagerService = getSensorManagerService();
		// While discovering, the empty view shows only when no device has been found, and the
		// progress indicator only once at least one has. When not discovering, both are hidden.
		if (sensorManagerService != null && sensorManagerService.isDiscovering()) {

			if (deviceAdapter.devices.isEmpty()) {
				viewHelper.setVisible(R.id.dda_empty);
				setProgressBarIndeterminateVisibility(false);
			} else {
				viewHelper.setInvisible(R.id.dda_empty);
				setProgressBarIndeterminateVisibility(true);
			}
		} else {
			viewHelper.setInvisible(R.id.dda_empty);
			setProgressBarIndeterminateVisibility(false);
		}

		if (radioStatus != null) {

			// The last drawn result is kept as the banner's view tag, so the banner is rebuilt
			// only when the result changes. On the first call the tag is null, equals returns
			// false, and the banner is drawn.
			final DiscoveryResult prevBtState = (DiscoveryResult) viewHelper.getTag(R.id.dda_bt_status);
			final DiscoveryResult newBtState = radioStatus.getBtleResult();
			if (!newBtState.equals(prevBtState)) {
				switch (newBtState) {
				case HARDWARE_NOT_ENABLED:
					viewHelper.setVisible(R.id.dda_bt_status);
					viewHelper.show(R.id.dda_bt_status_about);
					viewHelper.setText(R.id.dda_bt_status_txt, "BTLE Not Enabled");
					break;
				case HARDWARE_NOT_SUPPORTED:
					viewHelper.setVisible(R.id.dda_bt_status);
					viewHelper.show(R.id.dda_bt_status_about);
					viewHelper.setText(R.id.dda_bt_status_txt, "BTLE Not Supported");
					break;
				case DISCOVERY_ALREADY_IN_PROGRESS:
				case SUCCESS:
					viewHelper.setVisible(R.id.dda_bt_status);
					viewHelper.hide(R.id.dda_bt_status_about);
					viewHelper.setText(R.id.dda_bt_status_txt, "BTLE Discovering...");
					break;
				case FAILED:
					viewHelper.setVisible(R.id.dda_bt_status);
					viewHelper.hide(R.id.dda_bt_status_about);
					viewHelper.setText(R.id.dda_bt_status_txt, "BTLE Error");
					break;
				}
				viewHelper.setTag(R.id.dda_bt_status, newBtState);
			}

			final DiscoveryResult prevAntState = (DiscoveryResult) viewHelper.getTag(R.id.dda_ant_status);
			final DiscoveryResult newAntState = radioStatus.getAntResult();
			if (!newAntState.equals(prevAntState)) {
				switch (newAntState) {
				case HARDWARE_NOT_ENABLED:
					viewHelper.setVisible(R.id.dda_ant_status);
					viewHelper.show(R.id.dda_ant_status_about);
					viewHelper.setText(R.id.dda_ant_status_txt, R.string.ant_not_enabled_title);
					break;
				case HARDWARE_NOT_SUPPORTED:
					viewHelper.setVisible(R.id.dda_ant_status);
					viewHelper.show(R.id.dda_ant_status_about);
					viewHelper.setText(R.id.dda_ant_status_txt, R.string.ant_not_supported);
					break;
				case DISCOVERY_ALREADY_IN_PROGRESS:
				case SUCCESS:
					viewHelper.setVisible(R.id.dda_ant_status);
					viewHelper.hide(R.id.dda_ant_status_about);
					viewHelper.setText(R.id.dda_ant_status_txt, R.string.ant_discovering);
					break;
				case FAILED:
					viewHelper.setVisible(R.id.dda_ant_status);
					viewHelper.hide(R.id.dda_ant_status_about);
					viewHelper.setText(R.id.dda_ant_status_txt, R.string.ant_error);
					break;
				}
				viewHelper.setTag(R.id.dda_ant_status, newAntState);
			}
		} else {
			// Without a RadioStatus both banners are made invisible.
			viewHelper.setInvisible(R.id.dda_bt_status, R.id.dda_ant_status);
		}
	}

	final void restartDiscovery() {
		final SensorManagerService sensorManagerService = getSensorManagerService();
		if (sensorManagerService != null) {
			// The list is cleared and discovery stopped before the new start, so results from the
			// old run are not mixed into the new list.
			deviceAdapter.devices.clear();
			sensorManagerService.stopDiscovery();

			radioStatus = sensorManagerService.startDiscovery(discoveryListener);
			LOG.d("restartDiscovery", radioStatus);
			deviceAdapter.notifyDataSetChanged();
			updateStatusViews();
		}
	}

	/**
	 * The resultCode argument is passed to startActivityForResult as the request code.
	 */
	public static void launchDiscoveryMode(Activity activity, int resultCode, Capability... requiredCapabilities) {
		LOG.d("launchDiscoveryMode");
		Intent intent = new Intent(activity, DeviceDiscoveryActivity.class);
		intent.putExtra("mode", DiscoveryMode.DISCOVER.name());
		String capabilities = "";
		// For example, WheelRevs and RunCalibration become "WheelRevs;RunCalibration;", which
		// onCreate splits back into names.
		for (Capability capability : requiredCapabilities) {
			capabilities += capability.name() + ";";
		}
		intent.putExtra("requiredCapabilities", capabilities);
		activity.startActivityForResult(intent, resultCode);
	}

	public static void launchPairMode(Activity activity) {
		LOG.d("launchPairMode");
		Intent intent = new Intent(activity, DeviceDiscoveryActivity.class);
		intent.putExtra("mode", DiscoveryMode.PAIR.name());
		activity.startActivity(intent);
	}

}
