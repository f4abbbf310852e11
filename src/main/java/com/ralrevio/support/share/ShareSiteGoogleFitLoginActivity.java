/*
 * Signs the user in to Google Fit through a GoogleApiClient that GoogleFitClient builds, instead
 * of the web login the base activity offers. Each onStart checks Google Play services, asks in one
 * batch for any Fit permissions not yet granted, and connects the client once all are held. A
 * successful connection records access on GoogleFitClient, returns a success result and closes. A
 * connection failure that has a resolution starts the system resolution flow, whose outcome
 * returns in onActivityResult; a failure without one shows an error dialog fragment, and
 * dismissing it closes the screen. mResolvingError is shared by these callbacks and saved across
 * recreation so that only one resolution runs at a time.
 */
package com.ralrevio.support.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.legacy.app.ActivityCompat;
import androidx.legacy.app.FragmentCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;

import java.util.ArrayList;
import java.util.List;

public class ShareSiteGoogleFitLoginActivity extends ShareSiteOAuthLoginActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, FragmentCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = "ShareSiteGoogleFitLoginActivity";

    private static final String DIALOG_ERROR = "dialog_error";
    /**
     * Request code for the batched runtime permission request; onRequestPermissionsResult passes
     * any other code to the superclass.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Shared by startResolutionForResult and the Play services error dialog, so onActivityResult
     * handles both outcomes in one branch.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;

    private static final String STATE_RESOLVING_ERROR = "resolving_error";

    private GoogleApiClient mGoogleApiClient;

    private GoogleFitClient mGoogleFitClient;

    /**
     * True while a resolution activity is pending, and onConnectionFailed ignores failures while
     * it is set. Resolution results, dialog dismissal, suspension and a failed resolution intent
     * all clear it.
     */
    private boolean mResolvingError = false;

    /**
     * Every Fit permission the client needs, filled in onCreate; requestPermissions copies only
     * the ones not yet granted into mReqPermissionsList.
     */
    private final List<String> mFitPermissionList = new ArrayList<>();

    private List<String> mReqPermissionsList = new ArrayList<>();

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "onConnected");

        // Access is recorded before the success result is set. The client is then disconnected
        // here instead of waiting for onStop.
        mGoogleFitClient.setAccessAuth();
        onAuthenticationSuccess();
        disconnectClient(mGoogleApiClient);
        finish();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        boolean hasResolution = result.hasResolution();
        Log.e(TAG, "onConnectionFailed", result, "mResolvingError=" + mResolvingError, "hasResolution=" + hasResolution);

        // While a resolution screen is open the client may keep failing, and starting a second
        // resolution would stack another system screen.
        if (mResolvingError) { // Already attempting to resolve an error.
            // Ignore callbacks while we're resolving an error
            return;
        }

        // If no resolution is available, display an error dialog
        if (!hasResolution) {
            showErrorDialog(result.getErrorCode());
            return;
        }

        try {
            // Set before starting the resolution so that failures arriving while it is shown are
            // ignored.
            mResolvingError = true;
            result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
        } catch (IntentSender.SendIntentException e) {
            // There was an error with the resolution intent. Try again
            Log.e(TAG, "onConnectionFailed SendIntentException", e);
            e.printStackTrace();
            // The flag is cleared before the retry, so a repeated failure from connect() enters
            // this method again and can try another resolution.
            mResolvingError = false;
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e(TAG, "onConnectionSuspended, Error code provided is ", cause);
        // A suspended connection ends the login without reconnecting, and no result is set here.
        mResolvingError = false;
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        // Restores the flag so that a resolution already running before recreation is not started
        // again.
        mResolvingError = savedInstanceState != null && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);
        mGoogleFitClient = new GoogleFitClient(this);

        mFitPermissionList.clear();
        mFitPermissionList.addAll(mGoogleFitClient.getPermissions());

        // Callbacks are registered on the built client, but it is not connected here; connect
        // comes later from requestPermissions or from the permission result.
        mGoogleApiClient = mGoogleFitClient.buildFitnessClient(this);

        mGoogleApiClient.registerConnectionCallbacks(this);
        mGoogleApiClient.registerConnectionFailedListener(this);
    }

    /* Create a fragment for the error dialog */
    public static class ErrorDialogFragment extends DialogFragment {
        private static final String TAG = "ShareSiteGoogleFitLoginActivity - ErrorDialogFragment";

        /**
         * Fragments are recreated by the framework through this no-argument constructor, so the
         * error code travels in the arguments bundle and not in a field.
         */
        public ErrorDialogFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Log.d(TAG, "onCreateDialog");

            // Get the error code and retrieve the appropriate dialog
            final int errorCode = getArguments().getInt(DIALOG_ERROR);

            Log.v(TAG, "onCreateDialog, errorCode is ", errorCode);

            // The dialog is created for the host activity with REQUEST_RESOLVE_ERROR, so any
            // resolution it starts reports back to onActivityResult.
            return GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), errorCode, REQUEST_RESOLVE_ERROR);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            Log.d(TAG, "onDismiss");

            // The activity is null once the fragment is detached; the cast assumes the host is
            // always this activity.
            if (getActivity() != null) {
                Log.v(TAG, "onDismiss, getActivity() != null");
                ((ShareSiteGoogleFitLoginActivity) getActivity()).onDialogDismissed();
            }

        }
    }

    /**
     * Dismissing the error dialog always ends the login, whether the error came from the Play
     * services check or from a connection failure.
     */
    public void onDialogDismissed() {
        Log.d(TAG, "onDialogDismissed");

        mResolvingError = false;
        finish();
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        Log.d(TAG, "onRequestPermissionsResult, requestCode is ", requestCode);

        if (requestCode != REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        } else {

            Log.v(TAG, "onRequestPermissionsResult, requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS");

            boolean permissionsGranted = true;

            // A single denial fails the whole request: with two permissions asked for and one
            // denied, the screen shows the toast and closes.
            for (int i = 0; i < permissions.length; i++) {

                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "onRequestPermissionsResult, Permission not granted for ", permissions[i]);
                    permissionsGranted = false;
                }
            }

            Log.v(TAG, "onRequestPermissionsResult, permissionsGranted = ", permissionsGranted);

            if (permissionsGranted) {
                // If all the permissions were granted, connect to Google Fit
                mGoogleApiClient.connect();

            } else {
                // The client implementation does not take care of disconnecting the API client here,
                // since in case the required permissions are not granted the Google fit api is not
                // being connected at all

                // Close the sign in screen since the user has denied required fit permissions
                toastShort(R.string.user_permission_denied);
                finish();
            }
        }
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();

        // Runs on every start, so returning to the screen checks permissions again and reconnects;
        // onStop disconnects to match.
        requestPermissions();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        // Pairs with the connect that onStart triggers, so the client is not left connected while
        // the activity is stopped.
        disconnectClient(mGoogleApiClient);
    }

    @NonNull
    @Override
    protected ShareSiteType getShareSiteType() {
        Log.d(TAG, "getShareSiteType");

        // The launch methods here add no shareSiteType extra, so the base handleIntent falls back
        // to its own default type. This override is what makes the title and the result extra
        // report GOOGLE_FIT.
        return ShareSiteType.GOOGLE_FIT;
    }

    @Override
    protected void initWebViewUrl(@NonNull WebView webView) {
        // Left empty so the web view created by the base handleIntent loads nothing; sign-in goes
        // through the API client instead.
        Log.d(TAG, "initWebViewUrl");

        // Not doing anything
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult, requestCode = ", requestCode);

        if (requestCode == REQUEST_RESOLVE_ERROR) {

            Log.d(TAG, "onActivityResult, requestCode == REQUEST_RESOLVE_ERROR");
            // Cleared for both outcomes because the resolution screen has closed either way.
            mResolvingError = false;

            if (resultCode == RESULT_OK) {
                Log.d(TAG, "onActivityResult, resultCode == RESULT_OK");

                // Skips connect when a connection is already in progress or done, so the client
                // does not connect twice.
                if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }
            } else {
                Log.e(TAG, "onActivityResult, Connection failed");

                // A cancelled or failed resolution closes the screen without setting a result
                // here.
                finish();

            }

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        Log.d(TAG, "onSaveInstanceState");

        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
        }
    }

    /**
     * Adds the permission only when it is not granted, so the list ends up holding exactly the
     * missing permissions.
     */
    private void addPermission(final List<String> permissionList, String permission) {
        Log.d(TAG, "addPermission");
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(permission);
            Log.v(TAG, "addPermission, permission added is ", permission);
        }
    }

    private void disconnectClient(GoogleApiClient apiClient) {

        Log.d(TAG, "disconnectClient");

        // Disconnects only a client that is connecting or connected; both onConnected and onStop
        // call this.
        if (apiClient.isConnecting() || apiClient.isConnected()) {
            Log.v(TAG, "apiClient about to attempt disconnection");
            apiClient.disconnect();
        }
    }

    private void requestPermissions() {
        Log.d(TAG, "requestPermissions");

        // Play services must be usable before any permission is requested. Otherwise the returned
        // code goes to the error dialog, and dismissing that dialog finishes the activity.
        final int connResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        if (connResult == ConnectionResult.SUCCESS) {

            Log.v(TAG, "requestPermissions, Google Play Services connResult == ConnectionResult.SUCCESS");

            final int numGoogleFitPermissions = mFitPermissionList.size();

            // Check the rights for all permissions, and store the ones we do not have.
            mReqPermissionsList.clear();
            // The request list is rebuilt on every call from the full Fit list, so a permission
            // revoked since the last start is asked for again.
            for (int c = 0; c < numGoogleFitPermissions; c++) {
                final String permission = mFitPermissionList.get(c);
                addPermission(mReqPermissionsList, permission);
            }

            // Request all the missing permissions together
            if (mReqPermissionsList.size() > 0) {

                Log.v(TAG, "requestPermissions, Requesting user permissions");
                // All missing permissions go in one request, so one onRequestPermissionsResult
                // call with REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS decides whether to connect.
                ActivityCompat.requestPermissions(getActivity(), mReqPermissionsList.toArray(new String[mReqPermissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);

            } else {

                Log.v(TAG, "requestPermissions, All required permissions granted, connecting client");
                // With nothing left to ask for, the client connects at once and no permission
                // callback follows.
                mGoogleApiClient.connect();

            }
        } else {

            Log.e(TAG, "requestPermissions, Google Play Services check fail, ConnectionResult code", connResult);

            showErrorDialog(connResult);
        }
    }

    private void showErrorDialog(int errorCode) {

        Log.d(TAG, "showErrorDialog", errorCode);

        // Create a fragment for the error dialog
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_ERROR, errorCode);

        dialogFragment.setArguments(bundle);

        // The error code goes in as an argument and is read back in
        // ErrorDialogFragment.onCreateDialog.
        dialogFragment.show(getFragmentManagerNonNull(), "errordialog");
    }

    public static void launch(Fragment fragment, int requestCode) {
        // No extras are added; the site type comes from this class's getShareSiteType override.
        Intent intent = new Intent(fragment.getActivity(), ShareSiteGoogleFitLoginActivity.class);

        fragment.startActivityForResult(intent, requestCode);
    }

    public static void launch(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ShareSiteGoogleFitLoginActivity.class);

        activity.startActivityForResult(intent, requestCode);
    }
}
