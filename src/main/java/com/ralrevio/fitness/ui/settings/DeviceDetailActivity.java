/*
 * Shows one sensor's details and settings, identified by serialized ConnectionParams taken from
 * the launch intent or from saved state. Once the sensor service binds, the activity asks it to
 * connect the sensor with itself as listener. Connection-state and capability callbacks then drive
 * updateUi, the ConnectionHandler binding, the display sender and the registration check. A Device
 * with id 0 is treated as unsaved: it shows Save instead of Forget and profiles, skips the
 * registration check and doesn't persist the wheel circumference. The sensor is disconnected when
 * the activity is destroyed.
 */
package com.ralrevio.fitness.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.SensorConnectionState;
import com.ralrevio.connector.SensorLocation;
import com.ralrevio.connector.capabilities.ActivityControl;
import com.ralrevio.connector.capabilities.ActivityType;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.SensorConnectionListener;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.util.net.KickrRegistrationChecker;
import com.ralrevio.connector.util.timing.PeriodicTask;
import com.ralrevio.display.SimpleDisplaySender;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.cloud.account.AccountSettings;
import com.ralrevio.fitness.data.model.Device;
import com.ralrevio.fitness.data.model.Profile;
import com.ralrevio.fitness.data.model.User;
import com.ralrevio.fitness.profiles.ProfileManager;
import com.ralrevio.fitness.sensor.management.SensorManagerService;
import com.ralrevio.fitness.ui.ServiceBoundActivity;
import com.ralrevio.support.view.ViewHelper;
import com.ralrevio.widget.SensorDetailView;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Sensor/Product connection detail activity.
 * 
 * <p>
 * Expects the following metadata to be populated;
 * <ul>
 * <li>{@link #CONNECTION_PARAMS_EXTRA} - connection params of the device.
 * </ul>
 */
public class DeviceDetailActivity extends ServiceBoundActivity implements DeviceListener, SensorConnectionListener {

	/**
	 * Holds the serialized ConnectionParams. launch and launchForResult write it, and onCreate
	 * reads it only when there is no saved instance state.
	 */
	private static final String CONNECTION_PARAMS_EXTRA = "com.ralrevio.fitness.extra.EXTRA_CONNECTION_PARAMS";

	final static Logger LOG = new Logger("DeviceDetailActivity");

	private final static int REQUEST_KICKR_REGISTRATION = 123;

	/**
	 * One-decimal pattern; for example 2.096 is formatted as "2.1".
	 */
	final static DecimalFormat decimalFormat = new DecimalFormat("0.0");

	/**
	 * Bound to the current connection or unbound on each updateUi call, depending on its
	 * updateConnection flag.
	 */
	private final ConnectionHandler connectionHandler = new ConnectionHandler(this);

	/**
	 * Started in onResume and stopped in onPause, so it runs only while the activity is in the
	 * foreground.
	 */
	private final PeriodicTask refreshTimer = new RefreshTask(this, 1000);

	/**
	 * Read once in onCreate from the User settings and not refreshed afterwards.
	 */
	boolean isImperial;

	private ViewHelper viewHelper;

	private SimpleDisplaySender displaySender;

	ConnectionParams connectionParams;

	Device device;

	/**
	 * Null means no check has started and the status text is hidden. It becomes CHECKING as soon
	 * as a check is requested, which stops checkKickrRegistration from requesting another.
	 */
	KickrRegistrationState kickrRegistrationState;

	/**
	 * True only between onResume and onPause.
	 */
	boolean resumed = false;

	@Override
	protected boolean isServiceRequired() {
		return true;
	}

	@Override
	protected Logger getLogger() {
		return LOG;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Result 1 marks the device registered. Results 0 and 2 clear the state, so the next
		// checkKickrRegistration call may start a fresh check. Any other result code leaves the
		// state unchanged.
		if (requestCode == DeviceDetailActivity.REQUEST_KICKR_REGISTRATION) {
			switch (resultCode) {
			case 0:
				this.kickrRegistrationState = null;
				break;
			case 1:
				this.kickrRegistrationState = KickrRegistrationState.REGISTERED;
				break;
			case 2:
				this.kickrRegistrationState = null;
				break;
			}
		} else {
			// Request codes other than the registration request are passed to the base class.
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.device_detail_activity);

		this.viewHelper = new ViewHelper(this);

		final User user = new User(this);
		isImperial = user.isImperial();

		final String connectionParamsStr;

		// Saved state takes precedence, so after recreation the params stored by
		// onSaveInstanceState under the same key are used instead of the intent extra.
		if (savedInstanceState != null) {
			connectionParamsStr = savedInstanceState.getString("mConnectionParams"); //$NON-NLS-1$
		} else {
			connectionParamsStr = getIntent().getStringExtra(DeviceDetailActivity.CONNECTION_PARAMS_EXTRA);
		}

		this.connectionParams = ConnectionParams.deserialize(connectionParamsStr);
		// Uses the stored record for these params if one exists, otherwise creates one. Either way
		// device is non-null from here on.
		this.device = Device.find(connectionParams);

		if (device == null) {
			device = Device.create(connectionParams);
		}

		viewHelper.setOnClickListener(R.id.dda_save, new SaveClickListener(this));
		viewHelper.setOnClickListener(R.id.dda_forget, new ForgetClickListener(this));

		final EditText wheeelCircEditText = (EditText) findViewById(R.id.dda_wheel_circ);
		wheeelCircEditText.setOnEditorActionListener(new WheelEditorListener(this));

		final Collection<Capability> requiredCapabilities = connectionParams.getCapabilities(this);
		final View wheelCircFm = findViewById(R.id.dda_wheel_circ_layout);

		final ProductType sensorName = connectionParams.getProductType();

		// The wheel row is shown only when the params report WheelRevs, and it is prefilled from
		// the device record.
		if (requiredCapabilities.contains(Capability.WheelRevs)) {
			wheelCircFm.setVisibility(View.VISIBLE);
			wheeelCircEditText.setText("" + device.getWheelCircumference());
		} else {
			wheelCircFm.setVisibility(View.GONE);
		}

		final View calibrateButton = findViewById(R.id.dda_calibrate);

		// The calibrate button starts disabled; updateUi enables it once a connection has
		// RunCalibration and is connected.
		if (requiredCapabilities.contains(Capability.RunCalibration)) {
			calibrateButton.setEnabled(false);
			calibrateButton.setOnClickListener(new CalibrateClickListener(this));
		} else {
			calibrateButton.setVisibility(View.GONE);
		}

		viewHelper.setOnClickListener(R.id.dda_edit_profiles, new EditProfilesClickListener(this));

		// The tutorial button is wired only for these three product types and hidden for all
		// others.
		switch (sensorName) {
		case WAHOO_TICKR:
		case WAHOO_TICKR_RUN:
		case WAHOO_TICKR_X:
			viewHelper.setOnClickListener(R.id.dda_show_tutorial, new ShowTutorialClickListener(this, sensorName));
			break;
		default:
			viewHelper.hide(R.id.dda_show_tutorial);
			break;
		}

		// The service may not be bound yet, in which case updateUi does nothing;
		// onSensorManagerServiceConnected calls it again.
		updateUi(true, true);
	}

	@Override
	protected void onDestroy() {
		LOG.d("onDestroy");
		super.onDestroy();

		stopDisplaySender();

		// Null when the service is unbound or has no connection for these params, and then nothing
		// is disconnected.
		final SensorConnection sensorConnection = getConnectedSensor();
		if (sensorConnection != null) {
			LOG.d("onDestroy disconnecting", sensorConnection);
			sensorConnection.disconnect();
		}
	}

	@Override
	protected void onPause() {
		LOG.d("onPause");
		super.onPause();

		resumed = false;

		refreshTimer.stop();

		// Persists the typed circumference on every pause, not only on Save; out-of-range or
		// unparsable text is ignored.
		commitWheelCircumference();
	}

	@Override
	protected void onResume() {
		LOG.d("onResume");
		super.onResume();

		resumed = true;

		refreshTimer.start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("mConnectionParams", connectionParams.serialize()); //$NON-NLS-1$
	}

	@Override
	protected void onSensorManagerServiceConnected(SensorManagerService sensorManagerService) {
		super.onSensorManagerServiceConnected(sensorManagerService);

		// Passing this activity as listener is what delivers the connection-state and capability
		// callbacks below.
		sensorManagerService.connectSensor(connectionParams, this);

		startDisplaySender();

		updateUi(true, true);
	}

	@Override
	protected void onStart() {
		LOG.d("onStart");
		super.onStart();

		// The radio check runs only for connection types that need a radio.
		if (connectionParams.getConnectionType().requiresRadio()) {
			checkRadioEnabled();
		}
	}

	@Override
	protected void onStop() {
		LOG.d("onStop");
		super.onStop();
	}

	@Override
	public void onDeviceLinkedProfilesChanged(Device device, Collection<Profile> addedProfiles,
			Collection<Profile> removedProfiles) {
		LOG.d("onDeviceLinkedProfilesChanged");

		// Captured before save() so that the branch below reflects whether the device was unsaved
		// on entry.
		final boolean isNewDevice = device.getId() == 0;

		device.save();

		// Each added profile gets the device and is saved; each removed profile loses it and is
		// saved.
		for (Profile fit : addedProfiles) {
			fit.addDevice(device);
			fit.save(this, true);
		}

		for (Profile fit : removedProfiles) {
			fit.removeDevice(device);
			fit.save(this, true);
		}

		if (isNewDevice) {
			final ProductType sensorName = connectionParams.getProductType();
			switch (sensorName) {
			case WAHOO_TICKR_RUN:
			case WAHOO_TICKR_X:
				TickrTutorialActivity.launch(this, sensorName);
				break;
			}

			// When started through launchForResult, DeviceDiscoveryActivity finishes itself on
			// this RESULT_OK.
			setResult(Activity.RESULT_OK);
		}

		// Profiles are redrawn, but with updateConnection false the connection handler is unbound.
		updateUi(true, false);
	}

	@Override
	public void onSensorLocationChanged(SensorConnection sensorConnection, SensorLocation sensorLocation) {
	}

	@Override
	public void onNewCapabilityDetected(SensorConnection sensorConnection, Capability capability) {
		LOG.d("onNewCapabilityDetected", capability);
		// Display-capable capabilities start the sender, and DeviceInfo triggers the registration
		// check. ActivityControl sets the activity type to RUNNING, while RunCalibration and any
		// other capability just refresh the connection part of the UI.
		if (capability == Capability.Rflkt || capability == Capability.ConfirmConnection) {
			startDisplaySender();
		} else if (capability == Capability.RunCalibration) {
			updateUi(false, true);
		} else if (capability == Capability.ActivityControl) {
			final ActivityControl activityControl = (ActivityControl) sensorConnection.getCapability(Capability.ActivityControl);
			activityControl.setActivityType(ActivityType.RUNNING);
		} else if (capability == Capability.DeviceInfo) {
			// The check needs the model number that KickrRegistrationActivity.getModelNumber reads
			// from the connection.
			checkKickrRegistration();
		} else {
			updateUi(false, true);
		}
	}

	@Override
	public void onSensorConnectionStateChanged(SensorConnection sensorConnection, SensorConnectionState sensorConnectionState) {
		LOG.d("onSensorConnectionStateChanged", sensorConnectionState);
		// Binds the handler and starts the display sender on CONNECTED; every other state stops
		// the sender.
		if (sensorConnectionState == SensorConnectionState.CONNECTED) {
			connectionHandler.bind(sensorConnection);
			startDisplaySender();
		} else {
			stopDisplaySender();
		}
		updateUi(false, true);
	}

	private void checkKickrRegistration() {
		final SensorConnection sensorConnection = getConnectedSensor();

		if (sensorConnection == null)
			return;

		if (sensorConnection.getProductType() != ProductType.WAHOO_KICKR)
			return;

		// A check is requested only when no state is set yet and the device has been saved (id not
		// 0).
		if (kickrRegistrationState == null && device.getId() != 0) {
			final String modelNumber = KickrRegistrationActivity.getModelNumber(sensorConnection);
			if (modelNumber != null) {
				KickrRegistrationChecker.check(this, modelNumber, new KickrRegistrationCallback(this, modelNumber));

				// If getModelNumber returns null the state stays null, so a later call, for
				// example from updateUi, tries again.
				kickrRegistrationState = KickrRegistrationState.CHECKING;
			}
		}
	}

	private void startDisplaySender() {
		// Does nothing while a sender is already running, when params are missing, when the
		// service is unbound, or when no connection exists.
		if (displaySender == null || !displaySender.isRunning()) {
			if (connectionParams != null) {
				final SensorManagerService sensorManagerService = getSensorManagerService();
				if (sensorManagerService != null) {
					final SensorConnection sensorConnection = sensorManagerService.getSensorConnection(connectionParams);
					if (sensorConnection != null) {
						final ProductType sensorName = sensorConnection.getProductType();
						switch (sensorName) {
						case MAGELLAN_BOISE:
						case MAGELLAN_ECHO:
						case TIMEX_M054:
						case WAHOO_RFLKT:
						case WAHOO_RFLKT_PLUS:
							// Created once with the account email, metadata id and license, then
							// reused on every later start, still tied to the connection it was
							// first created with.
							if (displaySender == null) {
								String email = AccountSettings.getEmail();
								UUID metaDataId = AccountSettings.getMetaDataId(this);
								String license = AccountSettings.getLicense(this);
								LOG.d("checkStartDisplaySender starting SimpleDisplaySender");
								displaySender = new SimpleDisplaySender(this, sensorConnection, email, metaDataId, license);
							}
							displaySender.start();
							break;
						default:
							// Do nothing
							break;
						}
					}
				}
			}
		}
	}

	private void stopDisplaySender() {
		if (displaySender != null) {
			LOG.d("stopDisplaySender stopping SimpleDisplaySender");
			// The instance is kept so startDisplaySender can restart it.
			displaySender.stop();
		}
	}

	private void updateUi(boolean updateProfiles, boolean updateConnection) {
		final SensorConnection sensorConnection = getConnectedSensor();
		// Without a connection from the service the whole update is skipped, including the
		// Save/Forget toggle and the registration text.
		if (sensorConnection != null) {

			final SensorDetailView sensorDetailView = (SensorDetailView) findViewById(R.id.dda_sensor_detail);
			sensorDetailView.setProduct(sensorConnection);

			// The calibrate button follows the connection state only when the capability exists;
			// otherwise it keeps the state set in onCreate.
			final boolean canCalibrate = sensorConnection.getCapability(Capability.RunCalibration) != null;

			if (canCalibrate) {
				final View calibrateButton = findViewById(R.id.dda_calibrate);
				if (sensorConnection.isConnected()) {
					calibrateButton.setEnabled(true);
				} else {
					calibrateButton.setEnabled(false);
				}
			}

			if (updateProfiles) {
				final List<Profile> linkedProfiles = ProfileManager.getLinkedProfiles(device);

				final LinearLayout profileIconList = (LinearLayout) findViewById(R.id.dda_profiles_list);
				// The icon list is rebuilt from scratch, with one tinted icon per linked profile.
				profileIconList.removeAllViews();

				for (Profile profile : linkedProfiles) {
					final ImageView imageView = new ImageView(this);
					imageView.setImageDrawable(getResources().getDrawable(profile.getProfileType().getIconResId()));
					imageView.setColorFilter(getResources().getColor(R.color.wahoo_blue));
					profileIconList.addView(imageView);
				}

				final TextView profilesText = (TextView) findViewById(R.id.dda_profiles_title);
				if (linkedProfiles.size() > 0) {
					profilesText.setText(getString(R.string.label_sensor_detail_workouts));
				} else {
					profilesText.setText(getString(R.string.label_sensor_detail_no_workouts));
				}
			}

			// Connection params
			if (updateConnection) {
				// True rebinds the handler to this connection, and false unbinds it.
				connectionHandler.bind(sensorConnection);
			} else {
				connectionHandler.unbind();
			}

			// Id 0 means the device is unsaved, so only Save is shown; after saving, Forget and
			// the profiles section replace it.
			if (device.getId() == 0) {
				viewHelper.show(R.id.dda_save);
				viewHelper.hide(R.id.dda_forget, R.id.dda_profiles_layout);
			} else {
				viewHelper.hide(R.id.dda_save);
				viewHelper.show(R.id.dda_forget, R.id.dda_profiles_layout);
			}

			// Both calls guard against repeats, so running them on every refresh starts at most
			// one check and one running sender.
			checkKickrRegistration();

			startDisplaySender();

			// Update KICKR Registration Status
			final TextView kickrRegTxt = (TextView) viewHelper.getView(R.id.dda_kickr_reg);

			if (kickrRegistrationState != null) {
				kickrRegTxt.setVisibility(View.VISIBLE);

				switch (kickrRegistrationState) {
				case CHECKING:
					kickrRegTxt.setText("Checking KICKR registration...");
					break;
				case CHECK_FAILED:
					kickrRegTxt.setText("Failed to check KICKR registration");
					break;
				case NOT_REGISTERED:
					kickrRegTxt.setText("KICKR not registered");
					break;
				case REGISTERED:
					kickrRegTxt.setText("KICKR registered");
					break;
				}
			} else {
				kickrRegTxt.setVisibility(View.GONE);
			}
		}
	}

	private void commitWheelCircumference() {
		LOG.d("commit");

		// Only saved devices are updated; for an unsaved device the typed value stays in the field
		// only.
		if (device != null && device.getId() != 0) {
			final EditText wheeelCircEditText = (EditText) findViewById(R.id.dda_wheel_circ);
			final String circStr = wheeelCircEditText.getText().toString();

			final Float circ = parseWheelCircumference(circStr);

			if (circ != null) {
				device.setWheelCircumference(circ);
				device.save();
			}
		}
	}

	/**
	 * Accepts values in (0, 3]. For example "2.1" returns 2.1, while "0", "3.5" and "abc" all
	 * return null.
	 */
	static Float parseWheelCircumference(String circStr) {
		Float circ = null;
		try {
			float val = Float.parseFloat(circStr);
			if (val > 0 && val <= 3) {
				circ = val;
			}
		} catch (NumberFormatException e) {
		}
		return circ;
	}

	final SensorConnection getConnectedSensor() {
		final SensorManagerService sensorManagerService = getSensorManagerService();
		// Null while the service is not bound.
		return sensorManagerService != null ? sensorManagerService.getSensorConnection(connectionParams) : null;
	}

	public static void launch(Activity activity, ConnectionParams connectionParams) {
		final Intent detailIntent = new Intent(activity, DeviceDetailActivity.class);
		detailIntent.putExtra(DeviceDetailActivity.CONNECTION_PARAMS_EXTRA, connectionParams.serialize());
		activity.startActivity(detailIntent);
	}

	/**
	 * Used by the discovery screen so that a RESULT_OK from this activity makes it finish too.
	 */
	public static void launchForResult(DeviceDiscoveryActivity activity, ConnectionParams connectionParams, int requestCode) {
		final Intent detailIntent = new Intent(activity, DeviceDetailActivity.class);
		detailIntent.putExtra(DeviceDetailActivity.CONNECTION_PARAMS_EXTRA, connectionParams.serialize());
		activity.startActivityForResult(detailIntent, requestCode);
	}

}
