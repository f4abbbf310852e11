/*
 * Shows a username and password form for one share site, named by the "shareSiteType" intent
 * extra, and checks the entries locally before passing them to that site's authorize. The site's
 * AuthorizeListener callback hides the progress spinner and finishes the activity with RESULT_OK
 * or RESULT_AUTHORIZATION_FAIL. Every result intent, including the one sent on back press, carries
 * the site type. Callers start the activity with a launch method and read the result in
 * onActivityResult; pressing back counts as a failed login but shows no error toast.
 */
package com.ralrevio.support.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;
import com.ralrevio.support.managers.StdActivity;
import com.ralrevio.support.view.StdActionBarUtils;

public class ShareSiteBasicAuthLoginActivity extends StdActivity {

	/**
	 * Equals Activity.RESULT_FIRST_USER, so it is distinct from RESULT_OK and RESULT_CANCELED. It
	 * is sent for rejected credentials and for back presses.
	 */
	public static final int RESULT_AUTHORIZATION_FAIL = 1;

	private static final String TAG = "ShareSiteBasicAuthLoginActivity";

	/**
	 * Restores the form before finishing. Failure passes wasRejected true so the
	 * incorrect-credentials toast appears.
	 */
	private final ShareSite.AuthorizeListener mAuthorizeListener = new ShareSite.AuthorizeListener() {
		@Override
		public void onAuthorize(boolean success) {
			showProgress(false);
			if (success) {
				onAuthenticationSuccess();
			} else {
				onAuthenticationFailed(true);
			}
		}
	};

	/**
	 * Created lazily by getShareSite and reused, so the authorize call and later lookups share one
	 * instance.
	 */
	private ShareSite mSite = null;

	@Override
	public void onBackPressed() {
		onAuthenticationFailed(false);
	}

	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_site_basic_auth_login_activity);

		// Builds the site here, so a missing extra fails at once with the AssertionError from
		// getShareSiteType.
		final ShareSiteType shareSiteType = getShareSite().getShareSiteType();

		final ImageView icon = (ImageView) findViewById(R.id.ssbala_icon);
		icon.setImageResource(shareSiteType.getIconId());

		final EditText email = (EditText) findViewById(R.id.ssbala_username);
		final EditText password = (EditText) findViewById(R.id.ssbala_password);

		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// Enter on a hardware keyboard arrives as IME_NULL; ssbala_login is compared as
				// the editor action ID.
				if (id == R.id.ssbala_login || id == EditorInfo.IME_NULL) {
					attemptLogin();
					return true;
				}
				return false;
			}
		});

		// The spinner starts hidden; showProgress toggles it.
		findViewById(R.id.ssbala_login_status).setVisibility(View.GONE);
		findViewById(R.id.ssbala_signin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});

		StdActionBarUtils.setTitle(this, getShareSiteType().getNameId());
	}

	/**
	 * The password is checked before the username, so when both are invalid focusView ends on the
	 * username field. For example, an empty username with password "abc" marks both fields and
	 * focuses the username. Passwords under 4 characters are rejected without contacting the site.
	 */
	private void attemptLogin() {

		final EditText email = (EditText) findViewById(R.id.ssbala_username);
		final EditText password = (EditText) findViewById(R.id.ssbala_password);

		// Clears earlier errors so only the current problems stay marked.
		email.setError(null);
		password.setError(null);

		String emailStr = email.getText().toString();
		String passwordStr = password.getText().toString();

		EditText focusView = null;

		boolean cancel = false;

		// Check for a valid password.
		if (TextUtils.isEmpty(passwordStr)) {
			password.setError(getString(R.string.share_field_required));
			focusView = password;
			cancel = true;
		} else if (passwordStr.length() < 4) {
			password.setError(getString(R.string.share_invalid_password));
			focusView = password;
			cancel = true;
		}

		// Check for a valid username.
		if (TextUtils.isEmpty(emailStr)) {
			email.setError(getString(R.string.share_field_required));
			focusView = email;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			// Show a progress spinner and start the user login attempt.
			showProgress(true);
			// The listener may fire later; until then the form stays hidden behind the spinner.
			getShareSite().authorize(emailStr, passwordStr, mAuthorizeListener);
		}
	}

	private ShareSite getShareSite() {
		if (mSite == null)
			mSite = getShareSiteType().createShareSite(this);
		return mSite;
	}

	/**
	 * Reads the extra on every call instead of caching it. getShareSiteTypeFromIntent needs an
	 * intent that has extras, because getExtras() returns null when there are none.
	 */
	private ShareSiteType getShareSiteType() {
		ShareSiteType shareSiteType = getShareSiteTypeFromIntent(getIntentNonNull());
		if (shareSiteType == null)
			throw new AssertionError("Forgot to set shareSiteType");
		return shareSiteType;
	}

	public static ShareSiteType getShareSiteTypeFromIntent(Intent intent) {
		return (ShareSiteType) intent.getExtras().get("shareSiteType");
	}

	protected void onAuthenticationFailed(boolean wasRejected) {
		Log.e(TAG, "onAuthenticationFailed");

		if (wasRejected)
			toastLong(R.string.share_username_password_incorrect);

		// The result carries the site type so a caller that launched logins for several sites can
		// tell which one failed.
		Intent data = new Intent();
		data.putExtra("shareSiteType", getShareSiteType());
		setResult(RESULT_AUTHORIZATION_FAIL, data);
		finish();
	}

	protected void onAuthenticationSuccess() {
		Log.d(TAG, "onAuthenticationSuccess");

		Intent data = new Intent();
		data.putExtra("shareSiteType", getShareSiteType());
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Shows the progress UI and hides the login form.
	 */
	private void showProgress(final boolean show) {
		// Cross-fades status and form over the platform's short animation time. Both views are
		// made visible first so the fade can be seen, and each end listener sets the final state,
		// GONE for whichever view is hidden.
		final int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

		final View loginStatusView = findViewById(R.id.ssbala_login_status);
		final View loginFormView = findViewById(R.id.ssbala_login_form);

		loginStatusView.setVisibility(View.VISIBLE);
		loginStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				loginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});

		loginFormView.setVisibility(View.VISIBLE);
		loginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
			}
		});
	}

	public static void launch(Activity activity, ShareSiteType shareSiteType, int requestCode) {
		Intent intent = new Intent(activity, ShareSiteBasicAuthLoginActivity.class);
		intent.putExtra("shareSiteType", shareSiteType);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Fragment variant, so the result is delivered to the fragment's onActivityResult.
	 */
	public static void launch(Fragment fragment, ShareSiteType shareSiteType, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(), ShareSiteBasicAuthLoginActivity.class);
		intent.putExtra("shareSiteType", shareSiteType);
		fragment.startActivityForResult(intent, requestCode);
	}
}
