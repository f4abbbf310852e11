/*
 * Collects a trainer serial and the owner's first name, last name and email, then submits a
 * registration through ParseKickrRegistrationQuery. The host activity, reached through the Host
 * interface, supplies the connection, serial and product type. The KickrSerialCheck capability
 * from that connection drives the serial check and reports back through checkListener. updateUi
 * rebuilds view visibility from the check state, the serial and the stored details after each
 * connection change, dialog entry or submit result. Names and email are kept in private shared
 * preferences keyed by serial, so each serial keeps its own saved details.
 */
package com.ralrevio.support.parse.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.KickrSerialCheck;
import com.ralrevio.connector.conn.connections.Connection;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.support.R;
import com.ralrevio.support.managers.ManagerFragment;
import com.ralrevio.support.parse.ParseKickrRegistrationQuery;
import com.ralrevio.support.parse.ProductLookup;
import com.ralrevio.support.view.Dialogs;
import com.ralrevio.support.view.ViewHelper;

public class KickrSerialRegistrationFragment extends ManagerFragment {

	/**
	 * Each assertion guard below throws only when this is false; while it is true the guards are
	 * skipped.
	 */
	private static final boolean assertionsOff = true;

	private static final Logger2 LOG = new Logger2("KickrSerialRegistrationFragment");

	public static final int MODE_NONE = 0;
	public static final int MODE_VIEW = 1;
	public static final int MODE_EDIT = 2;

	/**
	 * Set once updateUi has started the check and registered checkListener, so start() and
	 * addListener run once per fragment instance.
	 */
	private boolean listening = false;
	/**
	 * Set by onSerialAccepted; after a successful submit, the activity is finished only if this
	 * was set.
	 */
	private boolean finishOnRegistered = false;
	@NonNull
	private KickrSerialCheck.KickrSerialCheckListener checkListener = new KickrSerialCheck.KickrSerialCheckListener() {

		@Override
		public void onRebooting() {
			// While the trainer reboots, the serial edit button and help text are shown so a
			// serial can be typed in.
			if (!assertionsOff && (viewHelper == null))
				throw new AssertionError();
			viewHelper.setVisible(R.id.ksrf_edit_serial, R.id.ksrf_helptext);
		}

		@Override
		public void onSpindownComplete() {
			// A finished spindown triggers a product lookup whose serial is handed back to the
			// check.
			lookupSerial();
		}

		@Override
		public void onBrakeStrengthRequested() {
			if (!assertionsOff && (viewHelper == null))
				throw new AssertionError();
			// Reveals the advanced spindown button, whose click goes to Host.requestSpindown.
			viewHelper.setVisible(R.id.ksrf_adv_spindown);
		}

		@Override
		public void onSerialAccepted() {
			finishOnRegistered = true;
		}

		// Errors are not acted on here; the views stay as they are until the next updateUi.
		@Override
		public void onError(@NonNull KickrSerialCheck.KickrSerialCheckErrorCode errorCode) {
		}
	};

	/**
	 * Null until onCreateView runs; updateUi finishes the activity if it is still null once the
	 * check is running.
	 */
	@Nullable
	private ViewHelper viewHelper;

	// Listeners
	@NonNull
	private View.OnClickListener firstNameListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The dialog is prefilled with the stored value, and the trimmed entry is saved under
			// the current serial's key before the views refresh.
			Dialogs.showTextInput(getNonNullActivity(), 0, R.string.kickr_reg_first_name, null, getFirstName(),
					R.string.kickr_reg_first_name, new Dialogs.TextInputCallback() {
				@Override
				public void onTextEntered(@NonNull String text) {
					LOG.debug("name=", text);
					saveFirstName(text.trim());
					updateUi();
				}
			});
		}
	};

	@NonNull
	private View.OnClickListener lastNameListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Dialogs.showTextInput(getNonNullActivity(), 0, R.string.kickr_reg_last_name, null, getLastName(),
					R.string.kickr_reg_last_name, new Dialogs.TextInputCallback() {
				@Override
				public void onTextEntered(@NonNull String text) {
					LOG.debug("name=", text);
					saveLastName(text.trim());
					updateUi();
				}
			});
		}
	};

	@NonNull
	private View.OnClickListener emailListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Dialogs.showTextInput(getNonNullActivity(), 0, R.string.kickr_reg_email, null, getEmail(), R.string.kickr_reg_email,
					InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, new Dialogs.TextInputCallback() {
				@Override
				public void onTextEntered(@NonNull String text) {

					String email = text.trim();

					if (email.matches("^[\\w.+=-]+@[\\w.-]+\\.[\\w]{2,}$")) {
						LOG.debug("email=", email, "valid");
						saveEmail(email);
						updateUi();
					} else {
						LOG.warn("email=", email, "invalid");
						Dialogs.showDialog(getNonNullActivity(), 0, "Invalid Email", "The email address you entered is invalid",
								null, "OK", null);
					}
				}
			});
		}
	};

	@NonNull
	private View.OnClickListener serialListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Unlike the name dialogs, the serial dialog always starts empty.
			Dialogs.showTextInput(getNonNullActivity(), 0, R.string.kickr_reg_serial, R.string.kickr_reg_dlg_serial_number_hint,
					"", R.string.kickr_reg_serial, new Dialogs.TextInputCallback() {
				@Override
				public void onTextEntered(@NonNull String text) {
					String serial = text.trim();

					// Only exactly six characters after trimming are accepted. The check gets the
					// entry with "16" in front and the host gets it with "16TR20" in front, so
					// 123456 becomes 16123456 and 16TR20123456.
					if (serial.length() == 6) {
						LOG.debug("serial=", serial, "valid");
						KickrSerialCheck kickrSerialCheck = getSerialCheck();
						if (!assertionsOff && (kickrSerialCheck == null))
							throw new AssertionError();
						kickrSerialCheck.setSerial("16" + serial);
						applySerial("16TR20" + serial);
						updateUi();
					} else {
						LOG.warn("serial=", serial, "invalid");
						Dialogs.showDialog(getNonNullActivity(), 0, "Invalid Serial", "The serial number you entered is invalid",
								null, "OK", null);
					}
				}
			});
		}
	};

	private boolean submitting = false;
	private boolean submitted = false;
	@NonNull
	private View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			LOG.debug("submit clicked");
			// submitting is set before the request and updateUi runs at the end of onClick, so the
			// progress views show while the request is pending; the callback clears the flag.
			submitting = true;
			ParseKickrRegistrationQuery.register(getSerial(), getFirstName(),
					getLastName(), getEmail(), getProductType(), new ParseKickrRegistrationQuery.RegistrationCallback() {
				@Override
				public void onComplete(boolean success) {
					submitting = false;
					Activity activity = getNonNullActivity();
					if (success) {
						LOG.debug("register OK");
						Toast.makeText(activity, "KICKR Registered", Toast.LENGTH_SHORT).show();
						// The caller's result is set to RESULT_FIRST_USER, and submitted makes
						// later updateUi calls relabel and disable the submit button.
						activity.setResult(Activity.RESULT_FIRST_USER);
						submitted = true;

						if (finishOnRegistered) {
							activity.finish();
						}
					} else {
						LOG.error("register FAILED");
						Toast.makeText(activity, "KICKR Registration Failed. Check network availability",
								Toast.LENGTH_LONG).show();
						// After a failure submitting is already false, so this refresh can hide
						// the progress views again when the check is READY.
						updateUi();
					}
				}
			});
			updateUi();
		}
	};

	// Listeners
	@NonNull
	private View.OnClickListener spindownListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			requestSpindown();
		}
	};

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.kickr_serial_registration_fragment, container,
				false);
		if (!assertionsOff && (view == null))
			throw new AssertionError();

		viewHelper = new ViewHelper(view);

		String serial = getSerial();

		if (!assertionsOff && (serial == null))
			throw new AssertionError();

		// A real, non-placeholder serial skips serial entry and goes straight to showing the name
		// and email rows.
		if ((serial != null) && !isPlaceholderSerial(serial)) {
			viewHelper.setText(R.id.ksrf_serial, serial);
			viewHelper.setGone(R.id.ksrf_helptext, R.id.ksrf_edit_serial);
			viewHelper.setVisible(R.id.ksrf_layout_email, R.id.ksrf_layout_firstname,
					R.id.ksrf_layout_lastname);
		}

		viewHelper.setOnClickListener(R.id.ksrf_edit_serial, serialListener);
		viewHelper.setOnClickListener(R.id.ksrf_edit_email, emailListener);
		viewHelper.setOnClickListener(R.id.ksrf_edit_firstname, firstNameListener);
		viewHelper.setOnClickListener(R.id.ksrf_edit_lastname, lastNameListener);
		viewHelper.setOnClickListener(R.id.ksrf_submit, submitListener);
		viewHelper.setOnClickListener(R.id.ksrf_adv_spindown, spindownListener);

		return view;
	}

	@Override
	public void onConnectionChanged() {
		updateUi();
	}

	public void updateUi() {
		KickrSerialCheck kickrSerialCheck = getSerialCheck();

		// With no connection or no capability yet, nothing is touched; a later onConnectionChanged
		// tries again.
		if (kickrSerialCheck == null) { // Capability not ready
			return;
		}

		KickrSerialCheck.KickrSerialCheckState state = kickrSerialCheck.getState();
		if (state == KickrSerialCheck.KickrSerialCheckState.READY) { // Start listening

			// The first call that sees READY only starts the check and registers the listener,
			// then returns without updating the views.
			if (!listening) {
				kickrSerialCheck.start();
				kickrSerialCheck.addListener(checkListener);
				listening = true;
				return;
			}

		}

		if (viewHelper == null) {
			LOG.error("error with ViewHelper");
			getNonNullActivity().finish();
			return;
		}
		String serial = getSerial(); // can be a placeholder

		// With no serial at all, only the serial edit button is made visible.
		if ((serial == null) || serial.isEmpty()) {
			viewHelper.setVisible(R.id.ksrf_edit_serial);
		} else {

			if (!isPlaceholderSerial(serial)) {
				viewHelper.setText(R.id.ksrf_serial, serial);
				viewHelper.setVisible(R.id.ksrf_layout_email, R.id.ksrf_layout_firstname,
						R.id.ksrf_layout_lastname);
				viewHelper.setGone(R.id.ksrf_edit_serial);

				String firstName = getFirstName();
				String lastName = getLastName();
				String email = getEmail();

				viewHelper.setText(R.id.ksrf_serial, serial);
				viewHelper.setText(R.id.ksrf_firstname, firstName);
				viewHelper.setText(R.id.ksrf_lastname, lastName);
				viewHelper.setText(R.id.ksrf_email, email);

				// Submit is shown only when all three stored fields are non-empty; because the
				// getters default to "", a missing key counts as empty.
				if (!firstName.equals("") && !lastName.equals("") && !email.equals("")) {
					viewHelper.setVisible(R.id.ksrf_submit);
				}
			} else {

				// A placeholder serial hides the detail rows, and serial entry is offered only
				// while the check is awaiting serial input.
				viewHelper.setGone(R.id.ksrf_layout_email, R.id.ksrf_layout_firstname,
						R.id.ksrf_layout_lastname);

				if (state.equals(KickrSerialCheck.KickrSerialCheckState.AWAITING_SERIAL_INPUT)) {
					viewHelper.setVisible(R.id.ksrf_edit_serial, R.id.ksrf_helptext);
				}
			}
		}

		// The progress and help views hide only when the check is READY and no submit is pending.
		// Otherwise they show, and the help text is set to the wait message unless serial input is
		// awaited.
		if (state.equals(KickrSerialCheck.KickrSerialCheckState.READY) && !submitting) {
			viewHelper.setGone(R.id.ksrf_progress, R.id.ksrf_helptext);
		} else {
			viewHelper.setVisible(R.id.ksrf_progress, R.id.ksrf_helptext);
			if (!state.equals(KickrSerialCheck.KickrSerialCheckState.AWAITING_SERIAL_INPUT)) {
				viewHelper.setText(R.id.ksrf_helptext, R.string.kickr_reg_helptext_plswait);
			}
		}

		if (submitted) {
			viewHelper.setText(R.id.ksrf_submit, R.string.kickr_reg_submitted);
			viewHelper.disable(R.id.ksrf_submit);

		}

	}

	/**
	 * Looks up the host's current serial; a non-null result's serial goes to the check, and a null
	 * result is ignored.
	 */
	private void lookupSerial() {

		String serial = getSerial();
		if (!assertionsOff && (serial == null))
			throw new AssertionError();

		ProductLookup.lookup(serial, new ProductLookup.ProductLookupCallback() {
			@Override
			public void onResult(ProductLookup result) {
				if (result != null) {
					KickrSerialCheck kickrSerialCheck = getSerialCheck();
					if (!assertionsOff && (kickrSerialCheck == null))
						throw new AssertionError();
					kickrSerialCheck.setSerial(result.getSerial());
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The check is aborted and the listener removed only if the connection still yields the
		// capability at destroy time.
		KickrSerialCheck kickrSerialCheck = getSerialCheck();
		if (kickrSerialCheck != null) {
			kickrSerialCheck.abort();
			kickrSerialCheck.removeListener(checkListener);
		}
	}

	/**
	 * The activity must implement Host; any other activity makes this cast throw
	 * ClassCastException.
	 */
	@NonNull
	private Host getHost() {
		return (Host) getNonNullActivity();
	}

	@Nullable
	private Connection getConnection() {
		return getHost().getConnection();
	}

	@Nullable
	private String getSerial() {
		return getHost().getSerial();
	}

	@Nullable
	private ProductType getProductType() {
		return getHost().getProductType();
	}

	private void requestSpindown() {
		getHost().requestSpindown();
	}

	private void applySerial(@NonNull String serial) {
		getHost().setSerial(serial);
	}

	@Nullable
	private KickrSerialCheck getSerialCheck() {
		Connection connection = getConnection();
		if (connection == null) { // Capability not ready - try again later
			return null;
		} else {
			// The capability is looked up again on every call rather than cached, so it always
			// follows the current connection.
			return (KickrSerialCheck) connection.getCapability(Capability.CapabilityType.KickrSerialCheck);
		}
	}

	public static boolean isPlaceholderSerial(@NonNull String serial) {
		// Matching is exact on two fixed strings; any other value, including an empty one, counts
		// as a real serial.
		return serial.equals("94TR20967295") || serial.equals("94TRNR967295");
	}

	/**
	 * Runs onReady at once when there is no connection, no capability, or a state other than
	 * REBOOTING or ADV_SPINDOWN. REBOOTING shows a wait dialog with only a cancel button and never
	 * runs it. ADV_SPINDOWN runs it only after the user confirms.
	 */
	public static void runWhenReady(@NonNull Context context, @Nullable Connection connection,
	                                @NonNull final Runnable onReady) {
		if (connection == null) {
			onReady.run();
			return;
		}

		KickrSerialCheck kickrSerialCheck = (KickrSerialCheck) connection
				.getCapability(Capability.CapabilityType.KickrSerialCheck);
		if (kickrSerialCheck != null) {
			if (kickrSerialCheck.getState() == KickrSerialCheck.KickrSerialCheckState.REBOOTING) {
				Dialogs.showDialog(context, 0, null, R.string.kickr_reg_helptext_plswait,
						R.string.kickr_reg_dlg_cancel, null, null);
				return;
			}
			if (kickrSerialCheck.getState() == KickrSerialCheck.KickrSerialCheckState.ADV_SPINDOWN) {
				Dialogs.showDialog(context, 0, null, R.string.kickr_reg_fact_spindown_desc,
						R.string.kickr_reg_dlg_continue, R.string.kickr_reg_dlg_cancel,
						new Dialogs.ButtonListener() {
							@Override
							public void onConfirmed() {
								onReady.run();
							}
						});
				return;
			}
		}
		onReady.run();
	}

	// !!! UTILITY METHODS !!!

	@Nullable
	private static SharedPreferences getPrefs(@NonNull Context context) {
		// One private preferences file, named after this class, holds the details for every
		// serial.
		return context.getSharedPreferences(KickrSerialRegistrationFragment.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	protected void saveEmail(@NonNull String email) {
		// Keys are the serial followed by a suffix, so serial 16TR20123456 stores
		// 16TR20123456-email, and a null serial gives the key null-email.
		getPrefs(getNonNullActivity()).edit().putString(getSerial() + "-email", email).apply();
	}

	protected void saveFirstName(@NonNull String firstName) {
		getPrefs(getNonNullActivity()).edit().putString(getSerial() + "-firstname", firstName)
		              .apply();
	}

	protected void saveLastName(@NonNull String lastName) {
		getPrefs(getNonNullActivity()).edit().putString(getSerial() + "-lastname", lastName).apply();
	}

	@NonNull
	protected String getEmail() {

		SharedPreferences prefs = getPrefs(getNonNullActivity());
		if (!assertionsOff && (prefs == null))
			throw new AssertionError();
		// Defaults to "" so callers never get null for a field that was never saved.
		return prefs.getString(getSerial() + "-email", "");
	}

	@NonNull
	protected String getFirstName() {

		SharedPreferences prefs = getPrefs(getNonNullActivity());
		if (!assertionsOff && (prefs == null))
			throw new AssertionError();
		return prefs.getString(getSerial() + "-firstname", "");
	}

	@NonNull
	protected String getLastName() {

		SharedPreferences prefs = getPrefs(getNonNullActivity());
		if (!assertionsOff && (prefs == null))
			throw new AssertionError();
		return prefs.getString(getSerial() + "-lastname", "");
	}

	/**
	 * Implemented by the hosting activity; it owns the connection and serial that this fragment
	 * reads and updates.
	 */
	public interface Host {

		Connection getConnection();

		String getSerial();

		ProductType getProductType();

		void setSerial(@NonNull String serial);

		void requestSpindown();
	}
}
