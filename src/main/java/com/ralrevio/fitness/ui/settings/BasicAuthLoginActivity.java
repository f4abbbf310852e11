/*
 * Collects a username and password for an export destination, passes them to that destination's
 * login method, and reports the outcome. launch stores the destination's site type in the intent.
 * onCreate matches that type against DatabaseManager's export destinations to pick shareSite,
 * which supplies the title and icon. attemptLogin validates the form, swaps it for a progress
 * view, and calls ExternalLoginSite or BasicAuthShareSite depending on the site type. The site
 * answers through onLoginResult or onLoginFailed, and both close the activity.
 */
package com.ralrevio.fitness.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralrevio.common.log.Logger;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.exports.BasicAuthShareSite;
import com.ralrevio.fitness.exports.ExportDestination;
import com.ralrevio.fitness.exports.ExportSiteType;
import com.ralrevio.fitness.exports.ExternalLoginSite;
import com.ralrevio.fitness.exports.LoginCallback;
import com.ralrevio.fitness.exports.LoginCompleteListener;
import com.ralrevio.fitness.manager.DatabaseManager;
import com.ralrevio.fitness.ui.BaseActivity;

/**
 * Activity to retrieve login information for a web site
 */

public class BasicAuthLoginActivity extends BaseActivity implements LoginCallback, LoginCompleteListener {

    /**
     * Key that launch writes the site type under and onCreate reads it back from.
     */
    private static final String SHARE_SITE_TYPE_EXTRA = "com.ralrevio.fitness.extra.BASIC_SHARE_SITE_TYPE";

    private static final Logger LOG = new Logger("BasicAuthLoginActivity");

    private ExportDestination shareSite = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up the login form.
        setContentView(R.layout.basic_auth_login_activity);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = this.getIntent().getExtras();
        ExportSiteType type = null;
        if (extras.containsKey(SHARE_SITE_TYPE_EXTRA)) {
            type = (ExportSiteType) extras.get(SHARE_SITE_TYPE_EXTRA);
        }

        // The loop does not stop at a match, so if several destinations share the type, the last
        // one wins.
        for (ExportDestination share : DatabaseManager.getInstance().getExportDestinations()) {

            if (share.getSiteType() == type)
                shareSite = share;
        }

        // shareSite must have been found above; its site type supplies both the action bar title
        // and the icon.
        ExportSiteType siteType = shareSite.getSiteType();
        getActionBar().setTitle(siteType.getTitleResId());

        ImageView shareIcon = (ImageView) findViewById(R.id.bala_icon);
        shareIcon.setImageResource(siteType.getIconResId());

        // Set password handler to go ahead and log in if return is pressed
        EditText passwordView = (EditText) findViewById(R.id.bala_password);
        passwordView.setOnEditorActionListener(new PasswordActionListener(this));

        // The progress view starts hidden until showProgress makes it visible.
        findViewById(R.id.bala_login_status).setVisibility(View.GONE);
        View signInButton = findViewById(R.id.bala_sign_in_button);
        signInButton.setOnClickListener(new SignInClickListener(this));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Attempts to log in to the share site specified by the login form.
     * If there are form errors (short password, missing fields), the
     * errors are presented and no actual login attempt is made.
     */
    public void attemptLogin() {

        // Reset errors.
        EditText usernameView = (EditText) findViewById(R.id.bala_username);
        EditText passwordView = (EditText) findViewById(R.id.bala_password);

        // Errors are cleared first so each attempt shows only the current problems.
        usernameView.setError(null);
        passwordView.setError(null);

        // Store values at the time of the login attempt.
        String username = usernameView.getText().toString();
        String password = passwordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            passwordView.setError(getString(R.string.error_field_required));
            cancel = true;
            focusView = passwordView;
        } else if (password.length() < 4) {
            passwordView.setError(getString(R.string.error_invalid_password));
            cancel = true;
            focusView = passwordView;
        }
        else {
            // A valid field's view is set to null so the focus choice below considers only fields
            // with errors.
            passwordView = null;
        }

        // Check for a username.
        if (TextUtils.isEmpty(username)) {
            usernameView.setError(getString(R.string.error_field_required));
            cancel = true;
            focusView = usernameView;
        } else {
            // Same nulling as for the password.
            usernameView = null;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            if (passwordView != null)
                focusView = passwordView;
            // Username is checked last, so when both fields have errors focus goes to the
            // username.
            if (usernameView != null)
                focusView = usernameView;
            focusView.requestFocus();
        } else {
            // Show a progress spinner and start the login attempt.
            showProgress(true);

            // MAGELLANACTIVE and NIKEPLUS log in through ExternalLoginSite; every other type is
            // cast to BasicAuthShareSite, so the destination's class must match its site type.
            switch (shareSite.getSiteType()) {
                case MAGELLANACTIVE:
                case NIKEPLUS:
                    ((ExternalLoginSite)shareSite).login(this, username, password);
                    break;
                default:
                    ((BasicAuthShareSite) shareSite).login(this, username, password);
            }
        }
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    private void showProgress(final boolean show) {
        // Both views are made visible before fading so the animation can run either way; each
        // listener is given its view and the show flag.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        final View progressView = findViewById(R.id.bala_login_status);
        final View loginFormView = findViewById(R.id.bala_login_form);

        progressView.setVisibility(View.VISIBLE);
        progressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new ShowProgressListener(this, progressView, show));

        loginFormView.setVisibility(View.VISIBLE);
        loginFormView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new HideFormListener(this, loginFormView, show));
    }

    @Override
    public void onLoginResult(boolean success) {
        showProgress(false);
        finish();
        // The error toast appears only when the result is unsuccessful.
        if (!success) {
            Toast.makeText(this, R.string.error_incorrect_credentials, Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void onLoginFailed() {
        // Casts shareSite to ExternalLoginSite, so this callback assumes one of the external-login
        // site types.
        showProgress(false);
        finish();
        // Notify the user only if no access token is available
        if (((ExternalLoginSite) shareSite).getAccessToken() == null) {
            Toast.makeText(this, R.string.error_incorrect_credentials, Toast.LENGTH_LONG).show();
        }
    }

    // ///////////////////////
    // Statics
    // ///////////////////////

    public static void launch(Activity activity, ExportDestination siteType) {
        Intent intent = new Intent(activity, BasicAuthLoginActivity.class);
        // Only the site type travels in the intent; onCreate looks the destination up again from
        // the database.
        intent.putExtra(SHARE_SITE_TYPE_EXTRA, siteType.getSiteType());
        activity.startActivity(intent);
    }

    @Override
    protected Logger getLogger() {
        return LOG;
    }
}
