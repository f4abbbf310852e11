/*
 * Collects a username and password for one share-site type, tries a login against that site and
 * returns the outcome to the launching activity. launch puts the type into the intent and starts
 * this screen for a result. getShareSiteType reads the type back, and getShareSite lazily creates
 * and caches the matching ShareSite. Text watchers on both fields keep two filled flags that gate
 * the login button, and attemptLogin checks the password length before calling login with
 * authCallback. The callback hides the progress bar and finishes with a success or failure result,
 * each carrying the share-site type back.
 */
package com.ralrevio.support.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;

import com.ralrevio.common.log.Logger;
import com.ralrevio.support.share.ShareSite;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.ui.R;
import com.ralrevio.support.ui.common.UIActivity;
import com.ralrevio.support.ui.common.UIButton;

public class UIShareSiteBasicAuthLoginActivity extends UIActivity {

    @NonNull
    private static final String LOG_TAG = "UIShareSiteBasicAuthLoginActivity";

    private static final String INTENT_SHARE_SITE_TYPE = "shareSiteType";

    /**
     * Returns null both when the intent carries no extras at all and when this key is absent.
     */
    @Nullable
    private ShareSiteType getShareSiteTypeFromIntent(@NonNull Intent data) {
        Bundle extras = data.getExtras();
        return extras == null ? null : (ShareSiteType) extras.get(INTENT_SHARE_SITE_TYPE);
    }

    /**
     * The caller gets the outcome in onActivityResult under requestCode: RESULT_OK on success and
     * 1 on failure. Leaving through home finishes without setting a result, so the standard
     * canceled result arrives.
     */
    public static void launch(@NonNull Activity activity, @NonNull ShareSiteType shareSiteType, int requestCode) {
        Intent intent = new Intent(activity, UIShareSiteBasicAuthLoginActivity.class);
        intent.putExtra(UIShareSiteBasicAuthLoginActivity.INTENT_SHARE_SITE_TYPE, shareSiteType);
        activity.startActivityForResult(intent, requestCode);
    }

    @NonNull
    private TextView statusText;

    @NonNull
    private AppCompatEditText usernameField;

    @NonNull
    private AppCompatEditText passwordField;

    @NonNull
    private TextView passwordToggle;

    @NonNull
    private ProgressBar progressBar;

    @NonNull
    private UIButton loginButton;

    /**
     * One instance is reused each time the toggle masks the password again.
     */
    @NonNull
    private final PasswordTransformationMethod passwordTransformation = new PasswordTransformationMethod();

    /**
     * Starts false, so the first tap on the toggle reveals the password.
     */
    private boolean passwordVisible = false;

    /**
     * These flags are written only by the text watchers, and updateLoginButton enables login only
     * when both are true.
     */
    private boolean usernameFilled = false;

    private boolean passwordFilled = false;

    @Nullable
    private ShareSite shareSite = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_site_basic_auth_login_activity);

        statusText = findViewById(R.id.share_site_login_status);

        usernameField = findViewById(R.id.share_site_login_username);
        usernameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Ignored
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    String usernameText = s.toString();
                    // Only the exact one-space string counts as empty: "" and " " leave the flag
                    // false, while "  " (two spaces) or " a" set it true.
                    usernameFilled = !usernameText.isEmpty() && !usernameText.equals(" ");
                    updateLoginButton();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Ignored
            }
        });

        passwordField = findViewById(R.id.share_site_login_password);
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Ignored
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    String passwordText = s.toString();
                    passwordFilled = !passwordText.isEmpty() && !passwordText.equals(" ");

                    // The toggle shows only while there is a password to reveal; clearing the
                    // field hides it but keeps the current masked or shown state.
                    if (passwordFilled) {
                        passwordToggle.setVisibility(View.VISIBLE);
                    } else {
                        passwordToggle.setVisibility(View.GONE);
                    }

                    updateLoginButton();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Ignored
            }
        });

        passwordToggle = findViewById(R.id.share_site_login_password_toggle);
        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Masking works by swapping the transformation method: the shared password
                // transformation hides the characters and null shows plain text, with the label
                // switched to match.
                if (passwordVisible) {
                    String hideText = getString(R.string.password_hidden_toggle_label);
                    passwordToggle.setText(hideText);
                    passwordField.setTransformationMethod(passwordTransformation);
                } else {
                    String showText = getString(R.string.password_shown_toggle_label);
                    passwordToggle.setText(showText);
                    passwordField.setTransformationMethod(null);
                }

                // Flipped after the change, so the flag describes the state just applied.
                passwordVisible = !passwordVisible;
            }
        });

        loginButton = findViewById(R.id.share_site_login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        progressBar = findViewById(R.id.share_site_login_progress);

        // Without an action bar only the title step is skipped; the fields and buttons are already
        // wired.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            Logger.warn(LOG_TAG, "onCreate no actionBar");
            return;
        }

        final ShareSiteType shareSiteType;

        // This also creates and caches the ShareSite early, so attemptLogin reuses the same
        // instance.
        ShareSite shareSite = getShareSite();
        if (shareSite != null) {
            shareSiteType = shareSite.getShareSiteType();
        } else {
            shareSiteType = null;
        }

        if (shareSiteType == null) {
            Logger.warn(LOG_TAG, "onCreate no shareSiteType");
            return;
        }

        // Reached only when both the action bar and the share-site type exist.
        actionBar.z0(shareSiteType.getTitleResId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both watchers call this after each edit, so the button follows the latest state of both
     * fields.
     */
    private void updateLoginButton() {
        loginButton.setEnabled(usernameFilled && passwordFilled);
    }

    @NonNull
    @Override
    protected String getScreenName() {
        return LOG_TAG;
    }

    private void attemptLogin() {
        // Clears any earlier message first, so an attempt that passes the checks leaves no stale
        // error; INVISIBLE keeps the view's layout space.
        statusText.setText(null);
        statusText.setVisibility(View.INVISIBLE);

        Editable usernameEditable = usernameField.getText();
        String username = usernameEditable != null ? usernameEditable.toString() : "";

        Editable passwordEditable = passwordField.getText();
        String password = passwordEditable != null ? passwordEditable.toString() : "";

        // Only the password is length-checked here. For example, "abc" (3 characters) shows the
        // too-short message and moves focus without contacting the site, while "abcd" passes. The
        // username has only the button gate.
        if (password.length() < 4) {
            statusText.setText(getString(R.string.share_site_login_password_too_short));
            statusText.setVisibility(View.VISIBLE);
            passwordField.requestFocus();
            return;
        }

        ShareSite shareSite = getShareSite();
        // If no site can be created the attempt stops with just a log, and the progress bar is
        // never shown.
        if (shareSite == null) {
            Logger.warn(LOG_TAG, "attemptLogin no shareSite");
            return;
        }

        // bringToFront keeps the spinner drawn above sibling views while the request runs.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();

        // The outcome arrives in authCallback, which hides the progress bar again.
        shareSite.login(username, password, authCallback);
    }

    @NonNull
    private final ShareSite.AuthCallback authCallback = new ShareSite.AuthCallback() {
        @Override
        public void onAuthResult(boolean success) {
            progressBar.setVisibility(View.GONE);
            if (success) {
                finishWithSuccess();
            } else {
                finishWithFailure(true);
            }
        }
    };

    @Nullable
    private ShareSite getShareSite() {
        // Created at most once per activity instance; while the type is missing, each call logs
        // and returns null again.
        if (shareSite == null) {
            ShareSiteType shareSiteType = getShareSiteType();
            if (shareSiteType != null) {
                shareSite = shareSiteType.createShareSite(this);
            } else {
                Logger.warn(LOG_TAG, "getShareSite no shareSiteType");
            }
        }
        return shareSite;
    }

    @Nullable
    private ShareSiteType getShareSiteType() {
        // Read from the launching intent on every call; a missing type logs an assertion failure
        // but still returns null.
        ShareSiteType shareSiteType = getShareSiteTypeFromIntent(getIntentNonNull());
        if (shareSiteType == null) {
            Logger.assertFailed("Forgot to set " + INTENT_SHARE_SITE_TYPE);
        }
        return shareSiteType;
    }

    protected void finishWithFailure(boolean showErrMsg) {
        Logger.warn(LOG_TAG, "onAuthenticationFailed");
        if (showErrMsg) {
            showToast(R.string.share_site_auth_failed);
        }

        Intent data = new Intent();
        // The type goes back in the result so the caller can read which site the outcome is for.
        data.putExtra(INTENT_SHARE_SITE_TYPE, getShareSiteType());
        // Result code 1 differs from RESULT_OK and from the canceled code, letting the caller tell
        // an auth failure from success or a plain exit.
        setResult(1, data);
        finish();
    }

    protected void finishWithSuccess() {
        Logger.i(LOG_TAG, "onAuthenticationSuccess");

        Intent data = new Intent();
        data.putExtra(INTENT_SHARE_SITE_TYPE, getShareSiteType());
        // Same payload as the failure path; only the result code differs.
        setResult(Activity.RESULT_OK, data);
        finish();
    }

}
