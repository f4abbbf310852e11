/*
 * Collects a first name, last name and email for a KICKR serial number, stores each in preferences
 * keyed by that serial, and submits them through ParseKickrRegistrationQuery.register. onCreate
 * validates the launch extras and wires each field's click handler to an input dialog. Every
 * change then redraws the screen through updateViews. The submitInProgress flag links submit, back
 * handling and the view state: it locks edits and blocks leaving until the request's callback
 * clears it. Result codes tell the caller whether setup failed, the screen was shown, or
 * registration succeeded.
 */
package com.ralrevio.fitness.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.common.prefs.AppPreferences;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.BaseActivity;
import com.ralrevio.support.parse.ParseKickrRegistrationQuery;
import com.ralrevio.support.sensor.Sensor;
import com.ralrevio.support.stdprocessors.StdSensorInfoProcessor;
import com.ralrevio.support.view.Dialogs;
import com.ralrevio.support.view.ViewHelper;

/**
 * Registers a KICKR by its serial number.
 */
public class KickrRegistrationActivity extends BaseActivity {

	private final static Logger2 LOG = new Logger2("KickrRegistrationActivity");

	/**
	 * Has the same value, 0, as the platform's Activity.RESULT_CANCELED; set when the launch
	 * extras are unusable.
	 */
	public static final int RESULT_CANCELED = 0;

	public static final int RESULT_REGISTERED = 1;

	/**
	 * Set once both extras are valid, so leaving without registering reports 2 rather than 0.
	 */
	public static final int RESULT_PREPARED = 2;

	@NonNull
	private AppPreferences preferences;

	private ViewHelper views;

	/**
	 * Prefix of every preference key, for example serial "ABC" stores the email under "ABC-email",
	 * so each serial keeps its own saved details.
	 */
	@NonNull
	private String serialNumber = "";

	private ProductType productType;

	/**
	 * True from the submit click until the registration callback runs; it disables submit and the
	 * edit rows and blocks back navigation.
	 */
	private boolean submitInProgress = false;

	@Override
	public void onBackPressed() {
		handleBackRequest();
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		switch (item.getItemId()) {
			default:
				return super.onOptionsItemSelected(item);
			case android.R.id.home:
				handleBackRequest();
				return true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = new AppPreferences(this, "KickrRegistrationActivity");

		setContentView(R.layout.activity_kickr_registration);

		Intent intent = getLaunchIntent();

		String serialNumber = intent.getStringExtra("serialNumber");
		// Exiting here happens before views is created, so any later updateViews call returns at
		// once.
		if (serialNumber == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		this.serialNumber = serialNumber;

		// A missing extra is read as -1; any code for which fromCode yields null ends the screen
		// with RESULT_CANCELED.
		productType = ProductType.fromCode(intent.getIntExtra("productType", -1));
		if (productType == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		setResult(RESULT_PREPARED);

		views = new ViewHelper(this);
		views.setOnClickListener(R.id.edit_firstname, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialogs.showTextInputDialog(KickrRegistrationActivity.this, 0, R.string.kickr_reg_first_name, null, getFirstName(), R.string.kickr_reg_first_name, new Dialogs.TextInputCallback() {
					@Override
					public void onTextEntered(@NonNull String name) {
						LOG.debug("name=", name);
						// Trimming means whitespace-only input is stored as empty, which keeps
						// submit disabled.
						setFirstName(name.trim());
						updateViews();
					}
				});
			}
		});
		views.setOnClickListener(R.id.edit_lastname, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialogs.showTextInputDialog(KickrRegistrationActivity.this, 0, R.string.kickr_reg_last_name, null, getLastName(), R.string.kickr_reg_last_name, new Dialogs.TextInputCallback() {
					@Override
					public void onTextEntered(@NonNull String lastName) {
						LOG.debug("name=", lastName);
						setLastName(lastName.trim());
						updateViews();
					}
				});
			}
		});
		views.setOnClickListener(R.id.edit_email, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialogs.showTextInputDialogWithType(KickrRegistrationActivity.this, 0, R.string.kickr_reg_email, null, getEmail(), R.string.kickr_reg_email, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
						new Dialogs.TextInputCallback() {
							@Override
							public void onTextEntered(@NonNull String emailIn) {
								String email = emailIn.trim();
								if (email.matches("^[\\w\\.+=-]+@[\\w\\.-]+\\.[\\w]{2,}$")) {
									LOG.debug("email=", email, "valid");
									setEmail(email);
									updateViews();
								} else {
									LOG.warn("email=", email, "invalid");
									Dialogs.showMessageDialog(KickrRegistrationActivity.this, 0, "Invalid Email", "The email address you entered is invalid", null, "OK", null);
								}
							}
						});
			}
		});

		views.setOnClickListener(R.id.submit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LOG.debug("submit clicked");
				// Set before the request starts so the updateViews call after register shows
				// progress and locks the fields.
				submitInProgress = true;
				ParseKickrRegistrationQuery.register(KickrRegistrationActivity.this.serialNumber, getFirstName(), getLastName(), getEmail(), productType, new ParseKickrRegistrationQuery.RegistrationCallback() {
					@Override
					public void onComplete(boolean success) {
						// Cleared on both outcomes. On failure the redraw re-enables submit so the
						// user can retry; on success the activity finishes with RESULT_REGISTERED.
						submitInProgress = false;
						if (success) {
							LOG.debug("register OK");
							showInfo("KICKR Registered");
							setResult(RESULT_REGISTERED);
							finish();
						} else {
							LOG.error("register FAILED");
							showError("KICKR Registration Failed. Check network availability");
							updateViews();
						}
					}
				});
				updateViews();
			}
		});

		updateViews();
	}

	@NonNull
	protected String getEmail() {
		// Each getter returns an empty string for a field never stored for this serial.
		return preferences.getString(serialNumber + "-email", "");
	}

	protected void setEmail(@NonNull String email) {
		preferences.putString(serialNumber + "-email", email);
	}

	@NonNull
	protected String getFirstName() {
		return preferences.getString(serialNumber + "-firstname", "");
	}

	protected void setFirstName(@NonNull String firstName) {
		preferences.putString(serialNumber + "-firstname", firstName);
	}

	@NonNull
	protected String getLastName() {
		return preferences.getString(serialNumber + "-lastname", "");
	}

	protected void setLastName(@NonNull String lastName) {
		preferences.putString(serialNumber + "-lastname", lastName);
	}

	private void handleBackRequest() {
		if (submitInProgress) {
			Dialogs.showMessageDialog(
					this,
					0,
					"Submit In Progress",
					"Please wait until the submit procedure is complete before leaving",
					null,
					"OK",
					null);
		} else {
			// Calls the inherited back handling directly, since calling this class's onBackPressed
			// would loop back into handleBackRequest.
			super.onBackPressed();
		}
	}

	private void updateViews() {
		if (views == null)
			return;

		String firstName = getFirstName();
		String lastName = getLastName();
		String email = getEmail();

		views.setText(R.id.serial, serialNumber);
		views.setText(R.id.firstname, firstName);
		views.setText(R.id.lastname, lastName);
		views.setText(R.id.email, email);

		// Submit is enabled only when all three fields are non-empty and no request is running.
		if (firstName.isEmpty() || lastName.isEmpty() || email.isEmpty() || submitInProgress) {
			views.disable(R.id.submit);
		} else {
			views.enable(R.id.submit);
		}

		if (submitInProgress) {
			views.show(R.id.progress);
			views.disable(R.id.edit_firstname, R.id.edit_lastname, R.id.edit_email);
		} else {
			views.hide(R.id.progress);
			views.enable(R.id.edit_firstname, R.id.edit_lastname, R.id.edit_email);
		}
	}

	// STATIC METHODS

	@Nullable
	public static String getKickrSerialNumber(@NonNull Sensor kickr) {
		// Returns null if the sensor is not a KICKR, lacks a StdSensorInfoProcessor, or has no
		// serial number in its device info; otherwise it returns the reported serial.
		ProductType productType = kickr.getProductType();
		if (!productType.isKickr()) {
			LOG.debug("getKickrSerialNumber wrong ProductType", productType);
			return null;
		}

		StdSensorInfoProcessor stdSensorInfoProcessor = kickr.getProcessor(StdSensorInfoProcessor.class);
		if (stdSensorInfoProcessor == null) {
			LOG.debug("getKickrSerialNumber DeviceInfo capability no found");
			return null;
		}

		String kickrSerial = stdSensorInfoProcessor.getDeviceInfo(DeviceInfo.Type.SERIAL_NUMBER);
		if (kickrSerial == null) {
			LOG.debug("getKickrSerialNumber DeviceInfo capability doesn't know serial number");
			return null;
		}

		LOG.debug("getKickrSerialNumber serialNumber=", kickrSerial);
		return kickrSerial;
	}

	/**
	 * Launch the KickrRegistrationActivity - Activity.startActivityForResult will be called with
	 * the requestCode.
	 */
	public static void launch(
			@NonNull Activity activity,
			@NonNull String kickrSerialNumber,
			@NonNull ProductType productType,
			int requestCode) {

		LOG.debug("launch");
		// The extra keys must match the ones onCreate reads; the product type travels as its int
		// code and is decoded with ProductType.fromCode.
		Intent i = new Intent(activity, KickrRegistrationActivity.class);
		i.putExtra("serialNumber", kickrSerialNumber);
		i.putExtra("productType", productType.getCode());
		activity.startActivityForResult(i, requestCode);
	}

}
