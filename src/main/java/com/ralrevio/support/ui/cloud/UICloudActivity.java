package com.ralrevio.support.ui.cloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ralrevio.common.android.ActivityStatusBar;
import com.ralrevio.support.database.AppDatabase;
import com.ralrevio.support.ui.R;
import com.ralrevio.support.ui.common.BaseActivity;

/**
 * UICloudActivity is used to launch the various Cloud related screens that rely on an Activity
 * @see #onCreate(Bundle)
 */

public class UICloudActivity extends BaseActivity 
implements WelcomeFragment.WelcomeListener,
		   LogInFragment.LogInListener,
		   EmailEntryFragment.EmailEntryListener,
		   SignUpFragment.SignUpListener,
		   ModalFragment.ModalListener {

    @SuppressWarnings("unused")
    @NonNull
    private static final String TAG = "UICloudActivity";

    /**
     * Launch flags. The flags are checked in this order (log in, sign up, modal) in start,
     * onCreate, onBackPressed and createFragment.
     */
    public static final String EXTRA_LAUNCH_LOG_IN = "launch_log_in";
    public static final String EXTRA_LAUNCH_SIGN_UP = "launch_sign_up";
    public static final String EXTRA_LAUNCH_MODAL = "launch_modal";

    // Activity result returned to parent activity as feedback for destroying the CloudActivity
    public static final int RESULT_FINISH = 99;

    /**
     * Mode - each mode is used to render a specific look for the activity chrome (window color and status bar)
     */
    private int currentMode = 0;
    /**
     * Values are ordered so that rewindMode can step back by subtracting one, for example email
     * entry (2) to log in (1) and log in (1) to root (0). Renumbering them changes back
     * navigation.
     */
    private static final int MODE_ROOT = 0;
    private static final int MODE_LOG_IN = 1;
    private static final int MODE_EMAIL_ENTRY = 2;
    private static final int MODE_SIGN_UP = 3;
    private static final int MODE_SHOW_MODAL = 4;
    private static final int MODE_RESET_PASSWORD = 5;

    /**
     * Null and false both mean the flag is unset. Only the first true flag is put, so log in beats
     * sign up and sign up beats modal. A non-null requestCode starts for result, so the caller can
     * receive RESULT_FINISH.
     */
    public static void start(@NonNull Activity activity, @Nullable Boolean launchLogin, @Nullable Boolean launchSignUp, @Nullable Boolean launchModal, @Nullable Integer requestCode) {
        Intent intent = new Intent(activity, UICloudActivity.class);
        if (launchLogin != null && launchLogin) {
            intent.putExtra(EXTRA_LAUNCH_LOG_IN, true);
        } else if (launchSignUp != null && launchSignUp) {
            intent.putExtra(EXTRA_LAUNCH_SIGN_UP, true);
        } else if (launchModal != null && launchModal) {
            intent.putExtra(EXTRA_LAUNCH_MODAL, true);
        }

        if(requestCode != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }


    /**
     * Updates the status bar and the toolbar for the current mode
     */
    private void updateChrome() {
        // Root mode gets the welcome status bar colour with setLightStatusBar, and every other
        // mode gets the cloud colour with setDarkStatusBar. Account type 7 then overrides the icon
        // style from night mode.
        Window window = getWindow();
        if (currentMode == MODE_ROOT) {

            setToolbarOptions(false, true);

            window.setStatusBarColor(ContextCompat.getColor(this, R.color.cloud_welcome_status_bar));
            ActivityStatusBar.setLightStatusBar(this);

            // For account type 7 the status bar follows the night mode
            int themeResId = AppDatabase.getInstance().getAccountType();
            if (themeResId == 7) {
                Configuration conf = getResources().getConfiguration();
                // In root mode, night mode gives setDarkStatusBar. The non-root branch below maps
                // night mode the other way round.
                if (conf != null && (conf.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    // Dark status bar
                    ActivityStatusBar.setDarkStatusBar(this);
                } else {
                    // Light status bar
                    ActivityStatusBar.setLightStatusBar(this);
                }
            }

        } else {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.cloud_status_bar));
            ActivityStatusBar.setDarkStatusBar(this);

            // Set the toolbar for the current mode
            switch (currentMode) {
                case MODE_LOG_IN:
                    setToolbarOptions(true, true);
                    setToolbarTitle(getString(R.string.cloud_log_in_title));
                    break;
                case MODE_EMAIL_ENTRY:
                    setToolbarOptions(true, true);
                    setToolbarTitle(getString(R.string.cloud_email_entry_title));
                    break;
                case MODE_SIGN_UP:
                    setToolbarOptions(true, true);
                    setToolbarTitle(getString(R.string.cloud_sign_up_title));
                    break;
                case MODE_SHOW_MODAL:
                    // The modal is the only mode shown without hide-on-scroll.
                    setToolbarOptions(true, false);
                    setToolbarTitle(getString(R.string.cloud_modal_title));
                    break;
                case MODE_RESET_PASSWORD:
                    setToolbarOptions(true, true);
                    // Only this title is upper-cased in code.
                    setToolbarTitle(getString(R.string.cloud_reset_password_title).toUpperCase());
                    break;
                // Root is handled above, so only an unknown mode reaches here, and it hides the
                // bar.
                default:
                    setToolbarOptions(false, true);
                    break;
            }

            // For account type 7 the status bar follows the night mode
            int themeResId = AppDatabase.getInstance().getAccountType();
            if (themeResId == 7) {
                Configuration conf = getResources().getConfiguration();
                if (conf != null && (conf.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    // Light status bar
                    ActivityStatusBar.setLightStatusBar(this);

                } else {
                    // Dark Status Bar
                    ActivityStatusBar.setDarkStatusBar(this);
                }
            }
        }
    }

    private void setToolbarTitle(@NonNull String title) {
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar, the title is dropped without error.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * When canGoUp is false, the whole action bar is hidden, not only the Up arrow.
     */
    @SuppressLint("RestrictedApi")
    private void setToolbarOptions(boolean canGoUp, boolean hideOnScroll) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.u0(false);
            actionBar.m0(true);
            actionBar.Y(hideOnScroll);
            if (canGoUp) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    /**
     * Steps the mode back to the mode of the previous screen
     * @param launchPoint true if the activity was launched with the modal; every mode but email entry then rewinds to the modal
     */
    private void rewindMode(boolean launchPoint) {
        // Examples: sign up (3) goes to root (0), reset password (5) goes to log in (1), and email
        // entry (2) goes to log in (1) even when launched with the modal.
        if (currentMode == MODE_ROOT) {
            // Do nothing
        } else if (launchPoint && currentMode != MODE_EMAIL_ENTRY) {
            // Rewind to the modal
            currentMode = MODE_SHOW_MODAL;
        } else if (currentMode == MODE_SIGN_UP) {
            currentMode = MODE_ROOT;
        } else if (currentMode == MODE_RESET_PASSWORD) {
            currentMode = MODE_LOG_IN;
        } else {
            // Reached by log in, email entry and the modal; each steps to the mode numbered one
            // lower.
            currentMode -= 1;
        }
    }

    /**
     * Exits the whole Cloud flow with {@link #RESULT_FINISH}
     */
    @Override
    public void onWelcomeDismissed() {
        setResult(RESULT_FINISH);
        finish();
    }

    /**
     * Exits the whole Cloud flow with {@link #RESULT_FINISH}
     */
    @Override
    public void onModalDismissed() {
        setResult(RESULT_FINISH);
        finish();
    }

    /**
     * Show the reset password screen.
     */
    @Override
    public void onResetPasswordRequested(@NonNull String prefilledEmail) {
        // The mode must be set before updateChrome, which reads it to pick the title and colours.
        showFragment(ResetPasswordFragment.newInstance(prefilledEmail), ResetPasswordFragment.TAG, true);
        currentMode = MODE_RESET_PASSWORD;
        updateChrome();
    }

    /**
     * Show the sign up screen.
     */
    @Override
    public void onSignUpRequested() {
        // This uses the same fragment tag as onLogInRequested.
        showFragment(SignUpFragment.newInstance(), "UICloudLogInFragment", true);
        currentMode = MODE_SIGN_UP;
        updateChrome();
    }

    /**
     * Show the log in screen.
     */
    @Override
    public void onLogInRequested() {
        showFragment(LogInFragment.newInstance(), "UICloudLogInFragment", true);
        currentMode = MODE_LOG_IN;
        updateChrome();
    }
    
    @Override
    public void onEmailEntryRequested() {
    	showFragment(EmailEntryFragment.newInstance(), EmailEntryFragment.TAG, true);
    	currentMode = MODE_EMAIL_ENTRY;
        updateChrome();
    }

    /**
     * Step backwards through the screens, one step at a time
     * If launched directly into log in or sign up, the mode is only rewound from email entry
     *
     * @see #rewindMode(boolean)
     */
    @Override
    public void onBackPressed() {
        // The flags are read on every press because currentMode alone does not record how the flow
        // was entered.
        Intent intent= getIntentNonNull();
        boolean launchLogin = intent.getBooleanExtra(EXTRA_LAUNCH_LOG_IN, false);
        boolean launchSignup = intent.getBooleanExtra(EXTRA_LAUNCH_SIGN_UP, false);
        boolean launchModal = intent.getBooleanExtra(EXTRA_LAUNCH_MODAL, false);

        // Back is ignored on the modal it was launched with
        if (launchModal && currentMode == MODE_SHOW_MODAL) {
            // Returning before super leaves the activity and its modal in place.
            return;
        }

        // Launched directly into log in or sign up: keep the mode unless on email entry
        if ((launchLogin || launchSignup) && currentMode != MODE_EMAIL_ENTRY) {
            // fall through
        } else {
            // The mode is rewound and the chrome updated before super, so the chrome already
            // matches the screen being returned to.
            rewindMode(launchModal);
            updateChrome();
        }

        // The keyboard is hidden so it does not stay open over the previous screen or the caller.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Keep these checks in the same order as createFragment so the starting mode matches the
        // starting fragment.
        if (getIntentNonNull().getBooleanExtra(EXTRA_LAUNCH_LOG_IN, false)) {
            currentMode = MODE_LOG_IN;  // Directly begin the login flow
        } else if (getIntentNonNull().getBooleanExtra(EXTRA_LAUNCH_SIGN_UP, false)) {
            currentMode = MODE_SIGN_UP;  // Directly begin the signup flow
        } else if (getIntentNonNull().getBooleanExtra(EXTRA_LAUNCH_MODAL, false)) {
            currentMode = MODE_SHOW_MODAL;  // Show the modal
        } else {
            currentMode = MODE_ROOT;  // Show the welcome screen
        }
        // This runs before super.onCreate; the toolbar helpers skip a null action bar, and the
        // window colour still applies.
        updateChrome();

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up runs the same back handling, so the mode rewinds and the keyboard closes here as
        // well.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Nullable
	@Override
	protected Fragment createFragment() {

		// A new fragment is built on each call; the flag order matches onCreate.
		if (getIntentNonNull().getBooleanExtra(EXTRA_LAUNCH_LOG_IN, false)) {
			return LogInFragment.newInstance();
		} else if (getIntentNonNull().getBooleanExtra(EXTRA_LAUNCH_SIGN_UP, false)) {
			return SignUpFragment.newInstance();
		} else if (getIntentNonNull().getBooleanExtra(EXTRA_LAUNCH_MODAL, false)) {
			return ModalFragment.newInstance();
		} else {
			 return new WelcomeFragment();
		}
	}

	@NonNull
	@Override
	protected String getLogTag() {
		return TAG;
	}

    /**
     * Unlike the dismiss callbacks, this finishes without setting RESULT_FINISH.
     */
    @Override
    public void onFinishRequested() {
        finish();
    }
}
